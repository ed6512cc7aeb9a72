/*
 * Hands every File model to a new FileFetcher: b ignores the size and options, and a accepts any
 * File.
 */
package app.loader.file;

import androidx.annotation.NonNull;

import java.io.File;

import m3.i_2;
import m3.k_2;

import o3.v_2;

public class FileLoaderFactory implements k_2<File, File> {

    @NonNull
    @Override
    public v_2<File> b(@NonNull File model, int width, int height, @NonNull i_2 options) {
        return new FileFetcher(model);
    }

    @Override
    public boolean a( @NonNull File model,@NonNull  i_2 options) {
        return true;
    }

}

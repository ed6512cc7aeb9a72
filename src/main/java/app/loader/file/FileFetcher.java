/*
 * Passes a File unchanged to the i_2 base class.
 */
package app.loader.file;

import java.io.File;

import app.image.i_2;

public class FileFetcher extends i_2<File> {

    public FileFetcher(File image) {
        super(image);
    }

}

package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Luban image compression library (top.zibin:Luban, not served by the registry
 * here), with only the members the app calls: {@code Luban.with(context).ignoreBy(kb)
 * .setTargetDir(dir).load(path).get()}. An image no larger than ignoreBy kilobytes comes back as
 * the same file; a larger one is decoded at a reduced sample size (its longer side at most 1280
 * pixels) and written as a JPEG into the target directory, and that new file comes back.
 */
public final class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private int ignoreByKb = 100;
        private String targetDir;
        private final List<String> paths = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Compresses each loaded image in turn, in the calling thread. */
        public List<File> get() throws IOException {
            List<File> out = new ArrayList<>();
            for (String path : paths) {
                out.add(compress(new File(path)));
            }
            return out;
        }

        private File compress(File source) throws IOException {
            if (!source.exists()) {
                throw new IOException("no such image: " + source);
            }
            if (source.length() <= ignoreByKb * 1024L) {
                return source;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Halves until the longer side fits 1280 pixels; Luban itself picks the sample size
            // from the side ratio.
            while (longer / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (bitmap == null) {
                throw new IOException("not an image: " + source);
            }
            // Luban itself defaults to a luban_disk_cache folder here.
            File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            File target = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                bitmap.recycle();
            }
            return target;
        }
    }
}

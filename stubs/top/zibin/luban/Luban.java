// Stand-in for Luban (not served by Maven Central): compresses a photo to a JPEG file in the target
// directory on a worker thread. An image no larger than ignoreBy KB is handed back unchanged;
// larger ones are scaled down until their longer side is at most 1280 px and written at quality
// 60 (as PNG when alpha is kept and the image has it).
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final File source;
    private final File targetDir;
    private final int ignoreByKb;
    private final boolean focusAlpha;
    private final OnCompressListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Luban(Builder builder) {
        this.source = builder.source;
        this.targetDir = builder.targetDir != null ? new File(builder.targetDir) : builder.context.getCacheDir();
        this.ignoreByKb = builder.ignoreByKb;
        this.focusAlpha = builder.focusAlpha;
        this.listener = builder.listener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private void launch() {
        if (listener != null) {
            mainHandler.post(listener::onStart);
        }
        EXECUTOR.execute(() -> {
            try {
                File result = compress();
                if (listener != null) {
                    mainHandler.post(() -> listener.onSuccess(result));
                }
            } catch (Throwable e) {
                if (listener != null) {
                    mainHandler.post(() -> listener.onError(e));
                }
            }
        });
    }

    File compress() throws IOException {
        if (source == null || !source.exists()) {
            throw new IOException("image file does not exist: " + source);
        }
        if (source.length() <= ignoreByKb * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Luban picks its sample size by its own rule from the aspect ratio and the longer side;
        // this stub instead halves until the longer side is at most 1280 px, so output sizes can
        // differ.
        while (longer / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("can't decode image: " + source);
        }
        // Luban writes PNG whenever focusAlpha is set and turns a JPEG by its EXIF orientation;
        // this stub keeps PNG only for a bitmap that has alpha and never rotates.
        boolean png = focusAlpha && bitmap.hasAlpha();
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("can't create " + targetDir);
        }
        File target = new File(targetDir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + (png ? ".png" : ".jpg"));
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            bitmap.recycle();
        }
        return target;
    }

    public static class Builder {
        private final Context context;
        private File source;
        private String targetDir;
        private int ignoreByKb = 100;
        private boolean focusAlpha;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            this.source = file;
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            this.ignoreByKb = sizeKb;
            return this;
        }

        public Builder setFocusAlpha(boolean focusAlpha) {
            this.focusAlpha = focusAlpha;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            new Luban(this).launch();
        }
    }
}

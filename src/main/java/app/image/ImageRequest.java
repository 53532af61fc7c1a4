package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One image to decode from its uri: resize(w, h) sets the target box, centerInside() keeps the
 * whole picture within it at its aspect ratio, into(view) decodes and shows it.
 */
public class ImageRequest {
    private final Context context;
    private final Uri uri;
    private int targetWidth;
    private int targetHeight;
    private boolean centerInside;

    ImageRequest(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public ImageRequest resize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
        return this;
    }

    public ImageRequest centerInside() {
        this.centerInside = true;
        return this;
    }

    public void into(ImageView view) {
        Bitmap bitmap = decode();
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    private Bitmap decode() {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // Decode at the largest power-of-two reduction that still covers the target box.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (targetWidth > 0 && targetHeight > 0) {
                while (bounds.outWidth / (options.inSampleSize * 2) >= targetWidth
                        && bounds.outHeight / (options.inSampleSize * 2) >= targetHeight) {
                    options.inSampleSize *= 2;
                }
            }
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null || targetWidth <= 0 || targetHeight <= 0) {
                return bitmap;
            }
            int width = targetWidth;
            int height = targetHeight;
            if (centerInside) {
                float scale = Math.min((float) targetWidth / bitmap.getWidth(), (float) targetHeight / bitmap.getHeight());
                width = Math.max(1, Math.round(bitmap.getWidth() * scale));
                height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            }
            if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
                return bitmap;
            }
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

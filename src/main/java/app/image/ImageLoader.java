package app.image;

import android.content.Context;
import android.net.Uri;

/**
 * Loads local images (content or file uris) into image views: with(context).load(uri) gives a
 * request to size and place.
 */
public class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageRequest load(Uri uri) {
        return new ImageRequest(context, uri);
    }
}

package base.permission.request;

import android.app.Activity;

/**
 * Entry point for runtime permission requests: Permissions.with(activity), then permissions(...),
 * then request(requestCode, callback).
 */
public class Permissions {

    public static PermissionRequest.Builder with(Activity activity) {
        return new PermissionRequest.Builder(activity);
    }
}

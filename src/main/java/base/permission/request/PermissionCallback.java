package base.permission.request;

/**
 * Told once per request: onGranted when every permission is held, else onDenied with those that
 * were refused.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(PermissionResult result);
}

package base.permission.request;

import java.util.List;

/**
 * The outcome of a refused request: its request code and the permissions that were not granted.
 */
public class PermissionResult {

    public final int requestCode;
    public final List<String> deniedPermissions;

    public PermissionResult(int requestCode, List<String> deniedPermissions) {
        this.requestCode = requestCode;
        this.deniedPermissions = deniedPermissions;
    }
}

package base.permission.request;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * One runtime permission request. Permissions already held are not asked again; when all are
 * held the callback hears onGranted at once. Otherwise a headless fragment asks the system and
 * receives onRequestPermissionsResult, so the calling activity needs no code of its own for it.
 */
public class PermissionRequest {

    private static final String FRAGMENT_TAG = "base.permission.request";

    public static class Builder {
        private final Activity activity;
        private String[] permissions = new String[0];

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void request(int requestCode, PermissionCallback callback) {
            new PermissionRequest(activity, permissions, requestCode, callback).execute();
        }
    }

    private final Activity activity;
    private final String[] permissions;
    private final int requestCode;
    private final PermissionCallback callback;

    private PermissionRequest(Activity activity, String[] permissions, int requestCode, PermissionCallback callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    private List<String> findMissing(String[] candidates) {
        List<String> missing = new ArrayList<>();
        for (String permission : candidates) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void execute() {
        List<String> missing = findMissing(permissions);
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.missing = missing.toArray(new String[0]);
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Reports the system's answer: denied are those whose grant result is not PERMISSION_GRANTED. */
    private void onResult(String[] asked, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(new PermissionResult(requestCode, denied));
        }
    }

    /**
     * Asks for the missing permissions once it is attached and removes itself when the answer
     * comes.
     */
    public static class RequestFragment extends Fragment {
        PermissionRequest request;
        String[] missing;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // Recreated by the system without its request: nothing to report to.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing, request.requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (request == null || requestCode != request.requestCode) {
                return;
            }
            PermissionRequest done = request;
            request = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            done.onResult(permissions.length > 0 ? permissions : missing, grantResults);
        }
    }
}

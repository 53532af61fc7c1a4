// Stand-in for the cloud account SDK's login callback.
package app.core.common.cloud;

import android.content.Context;

import app.core.common.dialog.RequestResult;

public interface LoginCallback {
    int onLoginResponse(Context context, RequestResult entity, String pkgName);

    void onLoginResult(Context context, int errCode, String pkgName);
}

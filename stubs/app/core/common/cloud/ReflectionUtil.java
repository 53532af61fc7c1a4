// Stand-in for the cloud account SDK (sign-in service): the account token is kept in the app's
// preferences ("cloud_account"/"token"); login succeeds (200) when a token is present, else 401.
package app.core.common.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.common.dialog.RequestResult;

public class ReflectionUtil {
    private static final ReflectionUtil instance = new ReflectionUtil();
    private static String token;

    public static ReflectionUtil getInstance() {
        return instance;
    }

    public static boolean isLoggedIn() {
        return token != null;
    }

    public String getToken() {
        return token;
    }

    public void login(Context context, String pkgName, LoginCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("cloud_account", 0);
        token = prefs.getString("token", null);
        RequestResult result = new RequestResult();
        result.setCode(token != null ? 200 : 401);
        int code = token != null ? callback.onLoginResponse(context, result, pkgName) : 401;
        callback.onLoginResult(context, code, pkgName);
    }
}

// Stand-in for the cloud account SDK's login request result handed to LoginCallback.onLoginResponse.
package app.core.common.dialog;

public class RequestResult {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}

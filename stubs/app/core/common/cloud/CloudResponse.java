// Stand-in for the cloud account SDK's response bean: the JSON answer of the cloud clipboard server.
package app.core.common.cloud;

public class CloudResponse {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}

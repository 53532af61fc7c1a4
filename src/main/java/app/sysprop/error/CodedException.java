/*
 * Checked exception that carries an integer code alongside the usual message and cause. The code
 * is fixed at construction and read back through getCode.
 */
package app.sysprop.error;

public class CodedException extends Exception {
    private final int code;

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }


    public CodedException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }


    public CodedException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

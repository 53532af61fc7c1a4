/*
 * Checked exception built from a single diagnostic message.
 */
package app.sysprop.error;

public class SimpleException extends Exception {
    public SimpleException(String diag) {
        super(diag);
    }

}

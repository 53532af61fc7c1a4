/*
 * Checked exception that carries only a message.
 */
package app.sysprop.error;

public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}

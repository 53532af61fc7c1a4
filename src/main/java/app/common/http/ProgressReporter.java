package app.common.http;

/**
 * Marks a callback that reports the progress of an HTTP task.
 */
public interface ProgressReporter {
}

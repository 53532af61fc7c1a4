/*
 * A cancelable progress dialog that runs a TaskCallback in an AsyncTask and keeps its displayed
 * and spoken message in step with the reported progress. start stores the callback, launches the
 * worker on a new thread pool and shows the dialog. The callback receives this dialog, and its
 * updateProgress calls post a message refresh to the dialog's handler. When the work ends, and
 * only if the dialog wasn't cancelled, a success or failure prompt is spoken and shown and the
 * dialog is dismissed; a cancel stops the worker and tells the callback. Touches and key releases
 * speak the current progress again.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.common.AppHelper;
import app.common.StringIds;
import app.common.http.ProgressReporter;

import com.elvator.common.KeyConfig;
import com.elvator.common.SpeakManager;

import java.util.concurrent.Executors;

public class TaskProgressDialog extends ProgressDialog
        implements ProgressReporter, DialogInterface.OnCancelListener {
    /**
     * Percent set through updateProgress; 0 selects the message without a percentage.
     */
    private int progress = 0;
    final Activity activity;
    protected String message;
    private TaskWorker worker;
    private TaskCallback callback;
    /**
     * Set by onCancel; the onPostExecute of both workers checks it and skips reporting a result.
     */
    boolean cancelled = false;

    /**
     * Bound to the thread that builds the dialog, so progressUpdater runs there and can update the
     * view.
     */
    private Handler handler = new Handler();
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (message == null) {
                return;
            }

            // For example, message "Uploading" with progress 40 uses the percent template; at 0
            // the plain in-progress template is used.
            String parts = progress > 0
                    ? getContext().getString(StringIds.in_progress_percent, message, progress)
                    : getContext().getString(StringIds.in_progress, message);
            setMessage(parts);
        }
    };

    public TaskProgressDialog(Activity activity, String title, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        setTitle(title);
        setMessage(message);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setOnCancelListener(this);
    }

    private void refreshMessage() {
        // Builds the same text as progressUpdater but speaks it instead of showing it, so a touch
        // or a key release reports the status.
        if (message == null) return;

        String text = progress > 0
                ? getContext().getString(StringIds.in_progress_percent, message, progress)
                : getContext().getString(StringIds.in_progress, message);
        SpeakManager.getInstance().speak(text);
    }

    public void start(String url, TaskCallback callback) {
        this.worker = new TaskWorker();
        this.callback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            worker.executeOnExecutor(Executors.newCachedThreadPool(), url);
        } else {
            worker.execute(url);
        }

        show();

        AppHelper.speakIfEnabled(getContext().getString(StringIds.in_progress, message));
    }

    public static void showTask(Activity activity, String title, String message, TaskCallback task) {
        // TaskWorker ignores its url argument, so an empty string is passed.
        new TaskProgressDialog(activity, title, message).start("", task);
    }

    public void updateProgress(int progress) {
        // The value is stored before the update is posted, so the runnable reads the newest
        // progress.
        this.progress = progress;
        handler.post(progressUpdater);
    }

    public class TaskWorker extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... urls) {
            if (callback != null) {
                return callback.runTask(TaskProgressDialog.this);
            } else {
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (cancelled) return;

            if (callback != null) {
                String text = null;
                // 200 counts as success; anything else, such as DefaultTaskCallback's -1, counts
                // as failure.
                if (result == 200) {
                    if (!callback.shouldShowSuccess()) {
                        text = TaskProgressDialog.this.message + getContext().getString(StringIds.success);
                    }
                } else {
                    if (!callback.shouldShowError(result)) {
                        text = TaskProgressDialog.this.message + getContext().getString(StringIds.failed);
                    }
                }
                if (text != null) {
                    AppHelper.speak(text);
                    KeyConfig.showPrompt(activity, text);
                }
            }
            // Dismissal comes after the prompt. A cancelled run returns above, because the cancel
            // already closed the dialog.
            dismissSafely();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Published progress takes the same path as updateProgress.
            Integer p = values[0];
            if (p != null) {
                updateProgress(p.intValue());
            }
        }
    }

    public void dismissSafely() {
        // Dismissal is posted to the UI thread because workers may call this from other threads;
        // an exception from dismiss is printed instead of thrown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        refreshMessage();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelled = true;
        // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so no result prompt follows.
        if (worker != null && !worker.isCancelled()) {
            worker.cancel(true);
        }
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        refreshMessage();
        return super.onKeyUp(keyCode, event);
    }
}

/*
 * A non-cancelable progress dialog that runs one HTTP GET in an AsyncTask and turns the outcome
 * into a prompt that is spoken and shown. startRequest stores the handler, starts the task and
 * shows the dialog. On the worker thread the task applies the timeout and headers, checks the
 * status, reads the body and lets the handler turn it into a result code. Codes from 1000 up mark
 * local failures, and getErrorMessage maps them to text. Back on the UI thread the dialog is
 * dismissed, and a success or failure prompt follows unless the handler takes it over.
 */
package app.dialog;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import app.common.AppHelper;
import app.common.DebugLog;
import app.common.StringIds;
import com.github.kevinsawicki.http.HttpRequest;

import com.elvator.common.KeyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class HttpRequestDialog extends TaskProgressDialog {

    /**
     * The task attaches these headers when it runs, so addHeader calls belong before startRequest.
     */
    final Map<String, String> headers = new HashMap<String, String>();
    private boolean showToast = true;
    private ResponseHandler listener;
    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    protected int timeout = 10000;

    public HttpRequestDialog(Activity activity, String title, String message) {
        super(activity, title, message);
        setCancelable(false);
    }

    protected int performRequest(HttpRequest request) {
        DebugLog.logDebug("[网络]请求URL  " + request.getConnection().getURL().toString());

        printHeaders(headers);

        // Status 200 logs the response headers and returns 200; any other status, such as 404, is
        // returned unchanged.
        if (request.ok()) {
            logResponseHeaders(request);
            return 200;
        } else {
            return request.code();
        }
    }

    public void startRequest(String url, ResponseHandler listener) {
        this.listener = listener;
        // The task ignores the url passed to execute and works only from this request object.
        HttpRequest request = HttpRequest.get((CharSequence)url);
        RequestTask task = new RequestTask(request);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            task.executeOnExecutor(Executors.newCachedThreadPool(), url);
        } else {
            task.execute(url);
        }

        show();

        // The in-progress announcement is spoken only when a message exists and showToast is true.
        if (!AppHelper.isEmptyValue(this.message) && showToast) {
            AppHelper.speakIfEnabled(getContext().getString(StringIds.in_progress, message));
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    void printHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
            DebugLog.logDebug("[网络]HEAD  " + headerEntry.getKey() + ":" + headerEntry.getValue());
        }
    }

    void logResponseHeaders(HttpRequest request) {
        for (Map.Entry<String, List<String>> headerEntry : request.headers().entrySet()) {
            String key = headerEntry.getKey();
            List<String> values = headerEntry.getValue();
            for (String value : values) {
                DebugLog.logDebug("[网络]HEAD  " + key + ":" + value);
            }
        }
    }

    public interface ResponseHandler {
        int handleResponse(String response);
        boolean shouldShowSuccess();
        boolean shouldShowFailure();
    }

    public class RequestTask extends AsyncTask<String, Integer, Integer> {

        private final HttpRequest request;

        public RequestTask(HttpRequest request) {
            this.request = request;
        }

        @Override
        protected Integer doInBackground(String... urls) {
            try {
                request.connectTimeout(timeout);
                request.readTimeout(timeout);

                request.headers(headers);
                // A status other than 200 ends the task with that code and skips reading the body.
                int responseCode = performRequest(request);
                if (responseCode != 200) {
                    return responseCode;
                }

                String response = request.body();
                if (response == null) {
                    // 1002 means no body, which maps to the server-data message.
                    return 1002;
                } else {
                    // The handler parses the body off the UI thread, and its return value becomes
                    // the result, so it must return 200 for success.
                    return listener.handleResponse(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a timeout, becomes 1001, which maps to the
                // unable-to-connect message.
                return 1001;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A cancelled dialog reports nothing.
            if (cancelled) return;

            dismissSafely();
            if (listener == null) return;

            String text = null;
            if (result.intValue() == 200) {
                // A handler that returns true here announces success itself, so no prompt is
                // built.
                if (!listener.shouldShowSuccess()) {
                    text = message + getContext().getString(StringIds.success);
                }
            } else {
                if (!listener.shouldShowFailure()) {
                    // For example, 404 falls to the default network-failure text, which goes into
                    // the failed template after the message.
                    text = message + getContext().getString(StringIds.failed_with_msg, getErrorMessage(result.intValue()));
                }
            }
            if (text != null) {
                AppHelper.speak(text);
                KeyConfig.showPrompt(activity, text);
            }
        }
    }

    protected String getErrorMessage(int errorCode) {
        // Only the local codes get specific text; every other value, HTTP statuses included, gets
        // the generic failure text.
        switch (errorCode) {
            case 1004:
                return getContext().getString(StringIds.user_cancel);
            case 1001:
                return getContext().getString(StringIds.unable_to_connect_t);
            case 1002:
                return getContext().getString(StringIds.server_returned_dat);
            case 1000:
                return getContext().getString(StringIds.an_exception_occurr);
            default:
                return getContext().getString(StringIds.network_request_fai);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

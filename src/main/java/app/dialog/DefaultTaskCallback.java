/*
 * A fallback TaskCallback. runTask only returns -1, which TaskProgressDialog reports as a failure,
 * and both checks return false, so the dialog shows its own prompts. A cancel speaks the cancel
 * text.
 */
package app.dialog;

import app.common.AppHelper;
import app.common.StringIds;

import com.elvator.common.DeviceUtil;

public class DefaultTaskCallback implements TaskCallback {
    @Override
    public boolean shouldShowSuccess() {
        return false;
    }

    @Override
    public boolean shouldShowError(int code) {
        return false;
    }

    @Override
    public Integer runTask(TaskProgressDialog dialog) {
        // 默认实现不做任何事情
        return -1;
    }

    @Override
    public void onCancelled() {
        // This is skipped when no shared context is set, since the string can't be resolved
        // without one.
        if (DeviceUtil.context != null) {
            AppHelper.speak(DeviceUtil.context.getString(StringIds.cancel));
        }
    }
}

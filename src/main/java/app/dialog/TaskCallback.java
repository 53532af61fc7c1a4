/*
 * Work plugged into TaskProgressDialog: runTask runs on a background thread with the dialog as its
 * progress reporter, and the other methods control the result prompts and report a cancel.
 */
package app.dialog;

import app.common.http.ProgressReporter;

public interface TaskCallback extends ProgressReporter {

    /**
     * @return 请求结果。200表示成功，其它表示错误码
     */
    Integer runTask(TaskProgressDialog dialog);

    /**
     * 请求成功后返回true则不再显示“成功”提示信息
     */
    boolean shouldShowSuccess();

    /**
     * 请求出错后返回true则不再显示“失败”提示信息
     */
    boolean shouldShowError(int errorCode);

    /**
     * 用户取消了任务执行
     */
    void onCancelled();
}

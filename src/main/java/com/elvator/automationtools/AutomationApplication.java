/*
 * Runs lists of IndependentTask objects on a "TaskWorker" background thread and reports back
 * through MainHandler on the main thread. startTasks posts message 1 to the worker, which calls
 * executeTasks and then posts 1100 with the same array so the callback gets the list on the main
 * thread. The currentTask field is set by the worker loop and read on the main thread by
 * pollCurrentTask and signalLoopComplete to end a task's loop. Download results arrive as message
 * 1000 carrying the DownloadInfo, and only then message 1 (verify) or 3 (network error); without
 * that order the stored download is null.
 */
package com.elvator.automationtools;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;

import com.elvator.common.DeviceUtil;
import com.elvator.common.ResultCallback;
import com.elvator.common.SpeakManager;
import com.elvator.common.WeakHandler;
import com.elvator.common.util.ApkFile;
import com.elvator.common.util.Md5Utils;
import com.elvator.tools.tasks.Conditions;
import com.elvator.tools.tasks.DownloadInfo;
import com.elvator.tools.tasks.IndependentTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutomationApplication extends Application {
    // 当前正在进行的任务
    private IndependentTask currentTask = null;
    private final MainHandler handler = new MainHandler(this);

    /**
     * 应用主线程的Handler
     *
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * 当前任务循环的结束
     *
     * @param ret
     */
    public void signalLoopComplete(int loopId, int ret) {
        // With no task running, a loop signal is dropped.
        if (currentTask != null) {
            currentTask.signalLoopTaskComplete(loopId, ret);
        }
    }

    /**
     * Speak text.
     */
    public void speak(String text, ResultCallback callback) {
        SpeakManager.getInstance().requestPrefixedAction(0, text, callback);
    }

    /**
     * Speak text but place this request into the queue.
     */
    public void speakQueued(String text, ResultCallback callback) {
        SpeakManager.getInstance().requestQueuedAction(0, text, callback);
    }

    private PowerManager.WakeLock wakeLock;

    // "TaskWorker"线程的Handler
    private Handler workerHandler;

    /**
     * Runs the task list on the worker thread; the callback gets the list on the main thread once
     * every task has run.
     */
    public void startTasks(List<IndependentTask> taskList, TaskCallback callback) {
        // workerHandler is only assigned in onCreate. The array carries the list and callback
        // together so the worker can forward the same object to the main handler.
        workerHandler.obtainMessage(1, new Object[] {taskList, callback}).sendToTarget();
    }

    private static final class MainHandler extends WeakHandler<AutomationApplication> {
        /**
         * Only read and written by this handler on the main thread. It holds the download
         * announced by message 1000 until message 1 or 3 consumes and clears it.
         */
        private DownloadInfo pendingDownload = null;

        public MainHandler(AutomationApplication owner) {
            super(owner);
        }

        @Override
        protected void handleMessage(Message msg, AutomationApplication owner) {
            switch (msg.what) {
                case 1:
                    // Clearing after use makes a second 1 or 3 without a new 1000 pass null, which
                    // verifyDownload and handleNetworkError skip.
                    owner.verifyDownload(pendingDownload);
                    pendingDownload = null;
                    break;
                case 2:
                    // arg1 carries the percentage, so an arg1 of 40 is spoken as forty percent
                    // downloaded.
                    owner.speak("已下载百分之" + msg.arg1, null);
                    break;
                case 3:
                    owner.handleNetworkError(pendingDownload);
                    pendingDownload = null;
                    break;
                case 1000:
                    pendingDownload = (DownloadInfo)msg.obj;
                    break;
                case 1100:
                {
                    Object[] objs = (Object[]) msg.obj;
                    @SuppressWarnings("unchecked") List<IndependentTask> taskList =
                            (List<IndependentTask>) objs[0];
                    TaskCallback callback = (TaskCallback) objs[1];
                    // Runs on the main thread, after executeTasks has finished on the worker.
                    callback.onTasksReady(taskList);
                    break;
                }
                case 1200:
                    owner.pollCurrentTask();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Polls once a second while the current task's loop id is 1 or 2, until
     * Conditions.ifByID(this, 2) holds. It then ends that loop with -1. Other loop ids stop the
     * polling.
     */
    private void pollCurrentTask() {
        if (currentTask != null) {
            int loopId = currentTask.getLoopId();
            switch (loopId) {
                case 1:
                case 2:
                    if (!Conditions.ifByID(this, 2)) {
                        handler.sendEmptyMessageDelayed(1200, 1000);
                    } else {
                        signalLoopComplete(currentTask.getLoopId(), -1);
                    }
                    break;
                default: {
                }
            }
        }
    }

    /**
     * Starts the polling for loop ids 1 and 2, with a 2000 ms first delay. If the condition
     * already holds, no poll is queued.
     */
    private void scheduleStateCheck(int loopId) {
        switch (loopId) {
            case 1:
            case 2:
                if (!Conditions.ifByID(this, 2)) {
                    handler.sendEmptyMessageDelayed(1200, 2000);
                }
                break;
            default:
        }
    }

    private void verifyDownload(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            String fullFile = Conditions.getDownloadDir(AutomationApplication.this) +
                    downloadInfo.mDownloadFileName;
            ApkFile apkFile = ApkFile.load(AutomationApplication.this, fullFile);
            String pkgName = apkFile.getPackageName();
            String mD5 = Md5Utils.getFileMd5(fullFile);
            long fileSize = apkFile.getFileSize();
            // Accepts the file only if all three checks pass. Size may differ by under 512 bytes:
            // expected 10000 and actual 9600 passes (400), actual 9400 fails (600).
            if (Math.abs(downloadInfo.mFileSize - fileSize) < 512 && mD5.equals(downloadInfo.mFileMD5)
                    && downloadInfo.mPkgName.equals(pkgName)) {
                // On a match the APK is installed and the loop is ended with -1; otherwise the
                // file is deleted and the loop is ended with 0.
                DeviceUtil.installApk(downloadInfo.mActivity, fullFile, downloadInfo.mLoopId);
                signalLoopComplete(downloadInfo.mLoopId, -1);
            } else {
                apkFile.delete();
                signalLoopComplete(downloadInfo.mLoopId, 0);
            }
        }
    }

    private void handleNetworkError(DownloadInfo downloadInfo) {
        speak("网络连接失败，请检查网络后再试！", null);
        if (downloadInfo != null) {
            signalLoopComplete(downloadInfo.mLoopId, 0);
        }
    }

    /**
     * Runs on the worker thread and blocks it until every task in the list has run or an install
     * task fails. The wake lock is held for the whole run.
     */
    private void executeTasks(List<IndependentTask> taskList, TaskCallback callback) {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // Both preferences are saved and then forced false for the run. They are written back only
        // if they were true, since a saved false is already in place.
        boolean isFirst = SpeakManager.getInstance().getBoolean("FirstOpenInputMethod", true);
        SpeakManager.getInstance().putBool("FirstOpenInputMethod", false);
        // 临时关闭LRU
        boolean lruAFEnable = SpeakManager.getInstance().getBoolean("LruAFEnable", true);
        SpeakManager.getInstance().putBool("LruAFEnable", false);

        int ret = 1;
        List<IndependentTask> onceTaskList = new ArrayList<>();
        Iterator<IndependentTask> iter = taskList.iterator();
        while (iter.hasNext()) {
            IndependentTask task = iter.next();
            int prepareId = task.getPrepareId();
            // Tasks with a prepare id from 30 to 50 inclusive are pulled out and reinserted after
            // the leading run of group-0 tasks. For example, [A g0, B g3, C g0 prep 35] becomes
            // [A, B], then index 1, giving [A, C, B].
            if (prepareId >= 30 && prepareId <= 50) {
                iter.remove();
                onceTaskList.add(task);
            }
        }
        if (!onceTaskList.isEmpty()) {
            int index = 0;
            for (IndependentTask task : taskList) {
                int groupId = Conditions.getGroupIdByTaskId(task.getTaskId());
                if (groupId == 0) {
                    ++index;
                } else {
                    break;
                }
            }
            // The index is counted on the list after removal. When every remaining task is group
            // 0, the moved tasks go at the end.
            taskList.addAll(index, onceTaskList);
        }

        for (int i = 0; i < taskList.size(); ++i) {
            currentTask = taskList.get(i);
            int loopId = currentTask.getLoopId();
            // Polling is queued before execute, so on the main thread it can end this task's loop
            // while execute is still running here.
            scheduleStateCheck(loopId);
            if (currentTask.execute(SpeakManager.getInstance())) {
                // A successful task is marked with state 2 if it ignores the state check,
                // otherwise 1.
                int checkState = currentTask.isIgnoreCheckState() ? 2 : 1;
                currentTask.setCheckState(checkState);
            } else {
                // 安装类型
                if (Conditions.isInstallTask(loopId)) {
                    ret = 0;
                    break;
                }
            }

            currentTask = null;
        }
        // 还原LRU
        if (lruAFEnable) {
            SpeakManager.getInstance().putBool("LruAFEnable", lruAFEnable);
        }

        // 还原首次开启输入法
        if (isFirst) {
            SpeakManager.getInstance().putBool("FirstOpenInputMethod", isFirst);
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        String msg;
        if (ret == 1) {
            msg = "自动化配置完成";
        } else {
            msg = "下载安装出错，请稍后再试！";
        }

        // Queued, so it does not cut off speech still playing from the tasks.
        speakQueued(msg, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A dim screen lock keeps the device awake during task runs, and ON_AFTER_RELEASE keeps
        // the screen on a short time after release.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "MainApplication");

        HandlerThread handlerThread = new HandlerThread("TaskWorker");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Object[] objs = (Object[]) msg.obj;
                        @SuppressWarnings("unchecked") List<IndependentTask> taskList =
                                (List<IndependentTask>) objs[0];
                        TaskCallback callback = (TaskCallback) objs[1];
                        executeTasks(taskList, callback);
                        // The same object array is forwarded, so the main handler's case 1100
                        // finds the list and callback at the same indexes.
                        handler.obtainMessage(1100, objs).sendToTarget();
                        break;
                    default:
                        break;
                }
            }
        };
    }
}

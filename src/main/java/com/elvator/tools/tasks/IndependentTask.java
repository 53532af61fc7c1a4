/*
 * Runs an ordered list of GenericTaskItem steps as one task. execute picks one way to run them
 * from loopId, prepareId, the task's group and desc: a single pass; passes repeated until a
 * condition holds; a pass that blocks on a latch; a batch that groups steps by key node text; or
 * an install run over APK files in a folder. Every way uses the same error rule: the index of the
 * first failing step becomes errorIndex, and a later step runs only if canExecuteWhileError
 * accepts that index. Each step that succeeds is followed by its configured delay. activity must
 * be set before execute, because every step receives it.
 */
package com.elvator.tools.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.TaskType;
import com.elvator.common.DeviceUtil;
import com.elvator.common.FinishedCallback;
import com.elvator.common.SpeakManager;
import com.elvator.common.util.Md5Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IndependentTask {
	/**
	 * Excluded from JSON, like the other fields annotated the same way below. It is passed to
	 * every step's execute and is used for package queries and for starting the uninstall screen.
	 */
	@JSONField(serialize = false)
	private Activity activity;
	/**
	 * Ordered steps. errorIndex, loopItemIndex and the batch tail arithmetic all refer to indexes
	 * in this list.
	 */
	private List<GenericTaskItem> taskItems = new ArrayList<GenericTaskItem>();
	/**
	 * Only stored and returned through getCheckState and setCheckState; nothing here reads it.
	 */
	@JSONField(serialize = false)
	private int mCheckState = 0;
	/**
	 * Non-null only while looping or loopingOnlyOnce is waiting. signalLoopTaskComplete counts it
	 * down, and a signal that arrives while it is null is dropped.
	 */
	@JSONField(serialize = false)
	private CountDownLatch mCountDownLatch = null;
	/**
	 * Value handed over by signalLoopTaskComplete before it releases the latch. looping treats -1
	 * as a successful wait.
	 */
	@JSONField(serialize = false)
	private int mLoopResult = 0;
	private String desc;
	/**
	 * Chooses the loop strategy in execute: 20, 19 or any other positive value; 0 means no loop.
	 */
	private int loopId = 0;
	/**
	 * Index of the step after which a loop strategy waits on the latch, and only when that step
	 * returned 0.
	 */
	private int loopItemIndex = 0;
	/**
	 * Milliseconds to wait on the latch; 0 or less skips the wait, and the step counts as
	 * succeeded.
	 */
	private long waitTime = 0;
	/**
	 * Values from 30 to 50 send execute to executePrepareTask; the value also keys the prepared
	 * flag in Conditions.
	 */
	private int prepareId = 0;
	private int taskId = 0;
	private boolean ignoreCheckState = false;//忽略Check状态

	public IndependentTask(){}

	public IndependentTask(int taskId, String desc) {
		this.desc = desc;
		this.taskId = taskId;
	}

	/**
	 * Appends at the end, so the order of additions is the run order.
	 */
	public boolean addTaskItem(GenericTaskItem taskItem) {
		return taskItems.add(taskItem);
	}

	/**
	 * Sleeps for the step's delayAfterRun in milliseconds, except for
	 * waitingForActivityUntilTimeout steps. A value of 0 or less adds no pause, and an interrupt
	 * is logged and ignored so the run goes on.
	 */
	private void delayIfNeed(GenericTaskItem taskItem){
		if (taskItem.getType() != TaskType.waitingForActivityUntilTimeout) {
			int delaytime = taskItem.getDelayAfterRun();
			if (delaytime > 0) {
				try {
					Thread.sleep(delaytime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Splits the steps into a head, keyed groups and a tail, then runs each group once the query
	 * answer names its key, scrolling between queries. If the first query gives an empty answer it
	 * returns false before running anything, and execute then falls back to executeNormalTask.
	 */
	private boolean executeBatchTask(SpeakManager speakManager){
		List<GenericTaskItem> firstTaskItems = new ArrayList<GenericTaskItem>();

		Map<String, List<GenericTaskItem>> taskItemsMap = new HashMap<String, List<GenericTaskItem>>();
		List<GenericTaskItem> nextTaskItems = new ArrayList<GenericTaskItem>();
		List<CmdNode> listNode = new ArrayList<CmdNode>();
		String curKey = null;
		int tailCount = 1;
		GenericTaskItem continueTask = null;
		boolean isFirst = true;

		// The last step is left out of this loop; tailCount starts at 1, so the tail loop at the
		// end runs it.
		for(int i = 0; i < taskItems.size() - 1; ++i){
			GenericTaskItem taskItem = taskItems.get(i);
			TaskType taskType = taskItem.getType();
			// Every step up to and including the first scrollBackwardUntil belongs to the head.
			// That step is deep-copied through a JSON round trip and retyped to scrollForward, so
			// the copy can be sent between queries while the original keeps its type.
			if(isFirst){
				firstTaskItems.add(taskItem);
				if(taskType == TaskType.scrollBackwardUntil){
					continueTask = JSON.parseObject(JSON.toJSONString(taskItem), GenericTaskItem.class);
					continueTask.setType(TaskType.scrollForward);
					isFirst = false;
				}
				continue;
			}
			// Each later scrollBackwardUntil closes the current group, which is stored only if a
			// key was found; the separator step itself never runs.
			if(taskType == TaskType.scrollBackwardUntil){
				if(curKey != null){
					taskItemsMap.put(curKey, nextTaskItems);
				}
				nextTaskItems = new ArrayList<GenericTaskItem>();
				curKey = null;
				continue;
			}
			// A group's key is the key node text of its first performActionWithNode or ifThenElse
			// step, read from the condition item's parameter for ifThenElse. Every step in the
			// group, before or after that one, is still added to the group. A later group with the
			// same key replaces the earlier one in the map.
			if(curKey == null && (taskType == TaskType.performActionWithNode || taskType == TaskType.ifThenElse)){
				CmdNode cmdNode;
				if(taskType == TaskType.ifThenElse) {
					cmdNode = JSON.parseObject(taskItem.getCondItem().getParameter(), CmdNode.class);
				} else {
					cmdNode = JSON.parseObject(taskItem.getParameter(), CmdNode.class);
				}

				curKey = cmdNode.keyNode().getText();
				listNode.add(cmdNode);
			}
			nextTaskItems.add(taskItem);
		}
		// If all stored groups have the same size, extra steps in the last group move to the tail.
		// Example: groups of 3 and a last group of 5 give tailCount 1+2=3 and keep the first 3, so
		// the tail runs the 2 extra steps plus the final step. With no stored groups, count stays
		// -1 and nothing moves.
		if(curKey != null){
			int count = -1;
			for(Map.Entry<String, List<GenericTaskItem>> entry : taskItemsMap.entrySet()) {
				List<GenericTaskItem> value = entry.getValue();
				if(count == -1) {
					count = value.size();
				} else if(count != value.size()){
					count = -1;
					break;
				}
			}
			if(count != -1 && nextTaskItems.size() > count){
				tailCount += nextTaskItems.size() - count;
				nextTaskItems = nextTaskItems.subList(0, count);
			}
			taskItemsMap.put(curKey,nextTaskItems);
		}

		// This first query only checks that an answer comes back; its text is not used further.
		String tips = speakManager.requestJsonQuery(JSON.toJSONString(listNode), (FinishedCallback) null);
		if(TextUtils.isEmpty(tips)){
			return false;
		}

		int errorIndex = -1;
		// Head steps run in order, and here errorIndex is the head index of the first failure.
		for(int i = 0; i < firstTaskItems.size(); ++i){
			GenericTaskItem taskItem = firstTaskItems.get(i);
			if(!taskItem.canExecuteWhileError(errorIndex)){
				continue;
			}

			int result = taskItem.execute(activity, speakManager, loopId);
			if(result == -1){
				if(errorIndex == -1){
					taskItem.isExecuteSuccess(i);
					errorIndex = i;
				}
			}else{
				delayIfNeed(taskItem);
			}
		}

		// Each round asks which keys match, runs those groups, and drops their nodes so the next
		// query asks only for the rest. It then scrolls forward with the copied step. The loop
		// ends when the answer does not parse to a list, when all nodes are done, or when the
		// scroll action returns non-zero.
		while(true){
			String jsonString = speakManager.requestJsonQuery(JSON.toJSONString(listNode), (FinishedCallback) null);
			List<String> listKey = JSON.parseArray(jsonString, String.class);
			if(listKey == null){
				break;
			}
			for(String key : listKey){
				List<GenericTaskItem> list = taskItemsMap.get(key);
				if(list == null) {
					continue;
				}
				for(int i = 0; i < list.size(); ++i) {
					GenericTaskItem taskItem = list.get(i);
					if(!taskItem.canExecuteWhileError(errorIndex)){
						continue;
					}

					int result = taskItem.execute(activity, speakManager, loopId);

					if(result == -1){
						if(errorIndex == -1){
							// Group failures are numbered after the head, and i restarts at 0 for
							// each group. Example: a failure at group index 1 after a 4-step head
							// gives errorIndex 5.
							errorIndex = firstTaskItems.size() + i;
							taskItem.isExecuteSuccess(errorIndex);
						}
					}else{
						delayIfNeed(taskItem);
					}
				}
				// Removes only the first node whose key text matches, which takes it out of the
				// next query.
				Iterator<CmdNode> it = listNode.iterator();
				while(it.hasNext()) {
					CmdNode item = it.next();
					if(item.keyNode().getText().equals(key)) {
						it.remove();
						break;
					}
				}
			}

			if(listNode.isEmpty()){
				break;
			}

			int ret = speakManager.requestJsonAction(JSON.toJSONString(continueTask), (FinishedCallback) null);
			if(ret != 0){
				break;
			}
			delayIfNeed(continueTask);
		}

		//末尾的任务单独执行
		for(int i = taskItems.size() - tailCount; i < taskItems.size(); ++i){
			// Tail steps run regardless of errorIndex and of their own result.
			GenericTaskItem taskItem = taskItems.get(i);
			taskItem.execute(activity, speakManager, loopId);
			delayIfNeed(taskItem);
		}
		return true;
	}


	/**
	 * Runs the first step once. If it passed, or its failure was accepted, it checks every .apk in
	 * the 点明软件 folder of external storage. For each APK that gotoInstall accepts, the step list is
	 * replayed with step 0 replaced by an installDMApps step for that file with a 1000 ms delay.
	 * errorIndex restarts for each APK, and ret takes isExecuteSuccess of the first failing step
	 * in the latest run that had a failure.
	 */
	private boolean executeInstallDMApps(SpeakManager speakManager){
		GenericTaskItem firstTaskItem = taskItems.get(0);
		boolean ret = true;

		if(firstTaskItem.canExecuteWhileError(-1)){
			int rc = firstTaskItem.execute(activity, speakManager, loopId);
			if (rc == -1) {
				ret = firstTaskItem.isExecuteSuccess(-1);
			} else {
				delayIfNeed(firstTaskItem);
			}
		}

		if(ret){
			File file = new File(Environment.getExternalStorageDirectory(), "点明软件");
			FilenameFilter filenameFilter = new FilenameFilter() {
				@Override
				public boolean accept(File file, String s) {
					return s.endsWith(".apk");
				}
			};
			String[] apks = file.list(filenameFilter);
			// list returns null when the folder is missing or cannot be read; the first step's
			// result is returned in that case.
			if(apks == null){
				return ret;
			}
			for(String apk : apks){
				file = new File(new File(Environment.getExternalStorageDirectory(), "点明软件"), apk);
				if(!gotoInstall(getActivity(), file.getAbsolutePath())){
					continue;
				}

				int errorIndex = -1;
				for(int i1 = 0; i1 < taskItems.size(); ++i1){
					GenericTaskItem taskItem;
					if(i1 == 0){
						taskItem = new GenericTaskItem(TaskType.installDMApps, file.getAbsolutePath());
						taskItem.setDelayAfterRun(1000);
					}else{
						taskItem = taskItems.get(i1);
					}
					if(!taskItem.canExecuteWhileError(errorIndex)){
						continue;
					}
					int result = taskItem.execute(activity, speakManager, loopId);
					if(result == -1) {
						if(errorIndex == -1){
							errorIndex = i1;
							ret = taskItem.isExecuteSuccess(i1);
						}
					}else{
						delayIfNeed(taskItem);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Repeats full passes until a judgeCondition step returns 0, and always returns true. That 0
	 * is turned into a failure, so the rest of that pass runs only steps that canExecuteWhileError
	 * accepts and that are marked isExecuteWhileTrue. Any non-zero judgeCondition result counts as
	 * success, and the loop goes on.
	 */
	private boolean executeJudgeConditionLoopTask(SpeakManager speakManager){
		boolean isJudgeConditionLoop = false;

		while (!isJudgeConditionLoop) {
			int errorIndex = -1;
			for(int i = 0; i < taskItems.size(); ++i) {
				GenericTaskItem taskItem = taskItems.get(i);
				if(!taskItem.canExecuteWhileError(errorIndex)){
					continue;
				}

				if(isJudgeConditionLoop && !taskItem.isExecuteWhileTrue()){
					continue;
				}

				int result = taskItem.execute(activity, speakManager, loopId);
				if(taskItem.getType() == TaskType.judgeCondition){
					if(result == 0){
						isJudgeConditionLoop = true;
						result = -1;
					}else{
						result = 0;
					}
				}
				// The loop step then waits for a signal; looping decides whether the signal maps
				// to 0 or -1.
				if(result == 0 && i == loopItemIndex){
					result = looping(taskItem);
				}
				if(result == -1){
					if(errorIndex == -1) {
						errorIndex = i;
					}
				}else{
					delayIfNeed(taskItem);
				}
			}
		}

		return true;
	}

	/**
	 * A single pass. When the step at loopItemIndex returns 0, it waits on the latch: a signal
	 * within waitTime turns it into a failure, and a timeout turns it into a success.
	 */
	private boolean executeLoopOnlyOnceTask(SpeakManager speakManager){
		boolean ret = true;
		int errorIndex = -1;
		for(int i = 0; i < taskItems.size(); ++i) {
			GenericTaskItem taskItem = taskItems.get(i);
			if(!taskItem.canExecuteWhileError(errorIndex)){
				continue;
			}
			int result = taskItem.execute(activity, speakManager, loopId);
			if (result == 0 && i == loopItemIndex) {
				result = loopingOnlyOnce(taskItem);
			}
			if(result == -1){
				if(errorIndex == -1) {
					errorIndex = i;
					ret = taskItem.isExecuteSuccess(i);
				}
			}else{
				delayIfNeed(taskItem);
			}
		}
		return ret;
	}

	/**
	 * Repeats full passes while Conditions.ifByID reports loopId as unmet, up to 5 passes. It
	 * returns true after the fifth pass even if the condition never holds. For loops that
	 * Conditions.isInstallTask marks, the first failing step ends the task with false.
	 */
	private boolean executeLoopTask(SpeakManager speakManager){
		int iLoopFailCount = 5;
		while (!Conditions.ifByID(activity, loopId) && iLoopFailCount > 0) {
			int errorIndex = -1;
			for(int i = 0; i < taskItems.size(); ++i) {
				GenericTaskItem taskItem = taskItems.get(i);
				if(!taskItem.canExecuteWhileError(errorIndex)){
					continue;
				}
				int result = taskItem.execute(activity, speakManager, loopId);
				if (result == 0 && i == loopItemIndex) {
					result = looping(taskItem);
				}
				if(result == -1){
					if(errorIndex == -1) {
						errorIndex = i;
					}
					if (Conditions.isInstallTask(loopId)) {
						//安装类任务出错时直接中断
						return false;
					}
				}else{
					delayIfNeed(taskItem);
				}
			}
			--iLoopFailCount;
		}
		return true;
	}

	/**
	 * One pass over the steps. The return is isExecuteSuccess of the first failing step, or true
	 * when no step fails.
	 */
	private boolean executeNormalTask(SpeakManager speakManager){
		boolean ret = true;
		int errorIndex = -1;
		for(int i = 0; i < taskItems.size(); ++i) {
			GenericTaskItem taskItem = taskItems.get(i);
			if(!taskItem.canExecuteWhileError(errorIndex)){
				continue;
			}
			if(taskItem.execute(activity, speakManager, loopId) == -1){
				if(errorIndex == -1){
					errorIndex = i;
					ret = taskItem.isExecuteSuccess(i);
				}
			}else{
				// Steps with this settings action get a fixed 500 ms pause that overrides their
				// own delay.
				if(TextUtils.equals("com.android.settings.PREFERRED_SETTINGS", taskItem.getAction())) {
					taskItem.setDelayAfterRun(500);
				}
				delayIfNeed(taskItem);
			}
		}
		// For this desc, the result comes from Conditions.ifByID with id 8 instead of from the
		// step results.
		if (TextUtils.equals("\u8bbe\u7f6e\u70b9\u660e\u684c\u9762", desc)) {
			return Conditions.ifByID(activity, 8);
		}
		return ret;
	}

	/**
	 * Runs the normal pass only until it succeeds once for this prepareId, as recorded in
	 * Conditions. It returns true whether or not the pass succeeded, so execute reports success
	 * either way.
	 */
	private boolean executePrepareTask(SpeakManager speakManager){
		if(!Conditions.isTaskPrepared(prepareId)) {
			if(executeNormalTask(speakManager)){
				Conditions.setTaskPrepared(prepareId, true);
			}
		}
		return true;
	}

	/**
	 * Decides whether an APK file should be installed. It returns true when the file's package is
	 * not installed, or DeviceUtil reports the installed one unavailable, or the installed
	 * versionCode is lower than the file's. It returns false for the two excluded package names,
	 * when parsing fails, and on any exception.
	 */
	private boolean gotoInstall(Context context, String installApkPath) {
		File file = new File(installApkPath);

		try {
			// Reads the archive's package name through PackageParser by reflection. It first tries
			// the constructor that takes a path together with the four-argument parsePackage, then
			// the no-argument constructor with parsePackage(File, int).
			Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
			Class<?>[] typeArgs = new Class<?>[1];
			typeArgs[0] = String.class;
			Constructor<?> pkgParserCt = null;
			Object pkgParser = null;
			Object[] valueArgs = null;
			Method pkgParser_parsePackageMethod = null;
			try {
				pkgParserCt = pkgParserCls.getConstructor(typeArgs);
				valueArgs = new Object[1];
				valueArgs[0] = installApkPath;
				pkgParser = pkgParserCt.newInstance(valueArgs);
				DisplayMetrics metrics = new DisplayMetrics();
				metrics.setToDefaults();
				typeArgs = new Class<?>[4];
				typeArgs[0] = File.class;
				typeArgs[1] = String.class;
				typeArgs[2] = DisplayMetrics.class;
				typeArgs[3] = int.class;
				pkgParser_parsePackageMethod = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
				valueArgs = new Object[4];
				valueArgs[0] = file;
				valueArgs[1] = installApkPath;
				valueArgs[2] = metrics;
				valueArgs[3] = 0;
			} catch (NoSuchMethodException e) {
			}

			// The constructor is null here only when the String constructor was not found.
			if(pkgParserCt == null){
				pkgParserCt = pkgParserCls.getConstructor();
				pkgParser = pkgParserCt.newInstance();
				typeArgs = new Class<?>[2];
				typeArgs[0] = File.class;
				typeArgs[1] = int.class;
				pkgParser_parsePackageMethod = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
				valueArgs = new Object[2];
				valueArgs[0] = file;
				valueArgs[1] = 0;
			}

			// 调用 pkgParser_parsePackageMethod 方法读取
			Object pkg = pkgParser_parsePackageMethod.invoke(pkgParser, valueArgs);
			if (pkg == null) {
				return false;
			}
			// 从返回的对象得到名为"applicationInfo"的字段对象
			Field appInfoFld = pkg.getClass().getDeclaredField("applicationInfo");
			if (appInfoFld.get(pkg) == null) {
				return false;
			}
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkg);

			PackageManager packageManager = context.getPackageManager();

			if (info != null) {
				String pkname = info.packageName;// 得到apk包名
				// The version code is read separately through getPackageArchiveInfo; a null answer
				// means the file cannot be read as an APK, so it is skipped.
				PackageInfo info2 = packageManager.getPackageArchiveInfo(installApkPath, PackageManager.GET_ACTIVITIES);
				if (info2 == null) {
					return false;
				}
				int apkVersionCode = info2.versionCode;

				if ("com.elvator.phoneapp".equals(pkname)
						|| "com.elvator.settings".equals(pkname)) {
					// 特殊处理
					return false;
				}

				// Only the first installed entry with this name decides: a newer file means
				// install, and the same or an older one means skip.
				List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
				for (PackageInfo packageInfo : packages) {
					if (pkname.equals(packageInfo.packageName) && DeviceUtil.isPackageAvailable(context, packageInfo.packageName)) {
						return (packageInfo.versionCode < apkVersionCode);
					}
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Blocks for up to waitTime ms for signalLoopTaskComplete. It returns 0 only when the signal
	 * came in time carrying -1; a timeout or any other carried value gives -1. With waitTime 0 or
	 * less it returns 0 at once, and an interrupt also leaves 0.
	 */
	private int looping(GenericTaskItem taskItem){
		int ret = 0;
		if(waitTime > 0){
			try {
				mCountDownLatch = new CountDownLatch(1);
				boolean ok = mCountDownLatch.await(waitTime, TimeUnit.MILLISECONDS);
				if(ok && mLoopResult == -1){
					ret = 0;
				}else{
					ret = -1;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Cleared after the wait so that later signals are ignored.
			mCountDownLatch = null;
		}
		return ret;
	}

	/**
	 * Uses the same wait as looping but ignores the carried value. A signal in time gives -1 and a
	 * timeout gives 0; waitTime 0 or less, or an interrupt, gives 0.
	 */
	private int loopingOnlyOnce(GenericTaskItem taskItem){
		int ret = 0;
		if(waitTime > 0){
			try {
				mCountDownLatch = new CountDownLatch(1);
				boolean ok = mCountDownLatch.await(waitTime, TimeUnit.MILLISECONDS);
				if(ok){
					ret = -1;
				}else{
					ret = 0;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mCountDownLatch = null;
		}
		return ret;
	}

	/**
	 * For one specific desc, it first checks the MD5 of one installed package's APK. It acts when
	 * the MD5 equals one fixed value, or when the device has SDK 31 or higher, comes from one
	 * manufacturer, and the MD5 differs from another fixed value. It then opens the system
	 * uninstall screen for that package and clicks a Button node matched by fixed text, pausing 1
	 * s before and after the click. After that it dispatches to one of the run strategies.
	 */
	public boolean execute(SpeakManager speakManager) {
		if (TextUtils.equals("\u8bbe\u7f6e\u70b9\u660e\u684c\u9762", desc)) {
			// A missing package or any other failure here is logged, and the task goes on to
			// dispatch.
			try {
				ApplicationInfo applicationInfo = activity.getPackageManager()
						.getApplicationInfo("com.elvator.desktopshell", 0);
				String md5 = Md5Utils.getFileMd5(applicationInfo.sourceDir);
				if ("6474b9b43acf5cb94adf446db1006d98".equals(md5) || (Build.VERSION.SDK_INT >= 31
						&& "HONOR".equals(Build.MANUFACTURER)
						&& !"d4c3cf7ffd652d562955525883d84609".equals(md5))) {
					Uri packageUri = Uri.parse("package:com.elvator.desktopshell");
					Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
					activity.startActivity(uninstallIntent);
					Thread.sleep(1000);
					GenericTaskItem taskItem = GenericTaskItem.clickNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"\u5378\u8f7d\"}");
					taskItem.execute(activity, speakManager, 0);
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Dispatch order matters: any positive loopId wins over prepareId, prepareId wins over the
		// task group, and the group wins over the batch check.
		if (loopId > 0) {
			if (loopId == 20) {
				return executeJudgeConditionLoopTask(speakManager);
			} else if (loopId == 19) {
				return executeLoopOnlyOnceTask(speakManager);
			} else {
				return executeLoopTask(speakManager);
			}
		}
		if (prepareId >= 30 && prepareId <= 50){
			return executePrepareTask(speakManager);
		}else if(Conditions.getGroupIdByTaskId(taskId) == 12){
			return executeInstallDMApps(speakManager);
		}
		// The batch path is tried only for these descriptions; when it returns false, the normal
		// pass runs instead.
		if((desc.startsWith("全部") || desc.equals("忽略电池优化")) && executeBatchTask(speakManager)){
			return true;
		}
		return executeNormalTask(speakManager);
	}

	public Activity getActivity() {
		return activity;
	}

	public int getCheckState() {
		return mCheckState;
	}

	public String getDesc() {
		return desc;
	}

	public int getLoopId() {
		return loopId;
	}

	public int getLoopItemIndex() {
		return loopItemIndex;
	}

	public int getPrepareId() {
		return prepareId;
	}

	public int getTaskId() {
		return taskId;
	}

	public List<GenericTaskItem> getTaskItems() {
		return taskItems;
	}

	public long getWaitTime() {
		return waitTime;
	}

	public boolean isIgnoreCheckState() {
		return ignoreCheckState;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setCheckState(int checkState) {
		mCheckState = checkState;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIgnoreCheckState(boolean ignoreCheckState) {
		this.ignoreCheckState = ignoreCheckState;
	}

	public void setLoopId(int loopId) {
		this.loopId = loopId;
	}

	public void setLoopItemIndex(int loopItemIndex) {
		this.loopItemIndex = loopItemIndex;
	}

	public void setPrepareId(int prepareId) {
		this.prepareId = prepareId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setTaskItems(List<GenericTaskItem> taskItems) {
		this.taskItems = taskItems;
	}

	public void setWaitTime(long waitTime) {
		this.waitTime = waitTime;
	}
	
	/**
	 * Called to end a wait in looping or loopingOnlyOnce; it acts only while a wait is in progress
	 * and conditionID equals this task's loopId. The latch is read once into a local so a
	 * concurrent clear cannot cause a null dereference. mLoopResult is written before countDown so
	 * the released wait reads the new value.
	 */
	public void signalLoopTaskComplete(int conditionID, int ret){
		CountDownLatch countDownLatch = mCountDownLatch;
		if(countDownLatch != null && loopId == conditionID){
			mLoopResult = ret;
			countDownLatch.countDown();
		}
	}
}

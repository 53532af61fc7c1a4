/*
 * Describes one step of an accessibility-driven automation script, either as a leaf action or as
 * an if/then/else block over child steps, and runs it against an Activity and a SpeakManager.
 * Static factories build steps whose parameter is a fastjson-serialized CmdNode tree carrying a
 * CmdIfThen with clusters and actions. execute() speaks the optional hint, then either runs a
 * branch through executeIfThenElse or dispatches on the TaskType in realExecute. Local types such
 * as launch, download, unzip and touch-explore are handled here; every other type is serialized
 * whole and passed to SpeakManager.requestJsonAction. Each step returns 0 for success and -1 for
 * failure, and callers may sleep for getDelayAfterRun() between steps.
 */
package com.elvator.tools.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.github.kevinsawicki.http.HttpRequest;

import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdIfThen;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.IfCluster;
import com.elvator.accessibility.SingleTask;
import com.elvator.accessibility.TaskType;
import com.elvator.automationtools.AutomationApplication;
import com.elvator.common.DeviceUtil;
import com.elvator.common.DownloadTask;
import com.elvator.common.SpeakManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericTaskItem extends SingleTask {
	
	/**
	 * Tells fastjson which properties to write: returning true keeps a property. Fields still at
	 * their defaults are left out (MAX_VALUE error index, empty categories or branch lists, flags
	 * of -1, executeWhileTrue false). Any object that is not a GenericTaskItem has all of its
	 * properties dropped.
	 */
	public static final PropertyFilter JSON_FILTER = new PropertyFilter() {
		@Override
		public boolean apply(Object object, String name, Object value) {
			if (object instanceof GenericTaskItem) {
				GenericTaskItem item = (GenericTaskItem) object;
				if (TextUtils.equals(name, "executeWhileErrorIndexMin")) {
					return item.executeWhileErrorIndexMin != Integer.MAX_VALUE ;
				} else if (TextUtils.equals(name, "categories")) {
					return !item.categories.isEmpty();
				} else if (TextUtils.equals(name, "flags")) {
					return item.flags != -1;
				} else if (TextUtils.equals(name, "executeWhileTrue")) {
					return item.executeWhileTrue;
				} else if (TextUtils.equals(name, "thenItems")) {
					return !item.thenItems.isEmpty();
				} else if (TextUtils.equals(name, "elseItems")) {
					return !item.elseItems.isEmpty();
				}
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Sets how early a failure may come before this step is skipped; see canExecuteWhileError. The
	 * default MAX_VALUE skips the step after any earlier failure in the branch.
	 */
	private int executeWhileErrorIndexMin = Integer.MAX_VALUE;
	private String speakHint;
	
	private String className;
	private String pkgName;
	private String action;
	private String ssp;
	private String scheme;
	private List<String> categories = new ArrayList();
	/**
	 * A value of -1 means unset. In executeLaunchActivity any other value replaces the intent
	 * flags. In executeIfThenElse the value 15 acts as a condition id when condItem is null.
	 */
	private int flags = -1;
	
	private boolean executeWhileTrue = false;
	/**
	 * Its return value picks the branch: nonzero selects thenItems and 0 selects elseItems.
	 */
	private GenericTaskItem condItem;
	private List<GenericTaskItem> thenItems = new ArrayList();
	private List<GenericTaskItem> elseItems = new ArrayList();
	

	public GenericTaskItem() {
	}

	public GenericTaskItem(TaskType eType) {
		super(eType);
	}
	public GenericTaskItem(TaskType eType, String cmd) {
		super(eType, cmd);
	}
	
	
	/**
	 * Builds a global back action followed by a 500 ms pause.
	 */
	public static GenericTaskItem back() {
		GenericTaskItem item = new GenericTaskItem(TaskType.globalActionBack);
		item.setDelayAfterRun(500);
		return item;
	}
	
	public static GenericTaskItem clickNode(String curStandNodeJson, Map<IfCluster, String> map, int[] indexPath, boolean then, int... clickIndexPath) {
		return performWithNode(curStandNodeJson, ActionType.clickAction, map, indexPath, then, clickIndexPath);
	}
	
	/**
	 * Parses both trees, adds the target node as a child of the current node, and serializes the
	 * result again. The click then carries targetIndexPath as its parameters, with no clusters and
	 * no index path on the condition.
	 */
	public static GenericTaskItem clickNode(String curStandNodeJson, String targetNodeJson, int... targetIndexPath) {
		CmdNode child = JSON.parseObject(curStandNodeJson, CmdNode.class);
		CmdNode tmpNode = JSON.parseObject(targetNodeJson, CmdNode.class);
		child.AddChild(tmpNode);
		return clickNode(JSON.toJSONString(child), null, null, true, targetIndexPath);
	}
	
	public static GenericTaskItem clickNode(String targetNodeJson, int... clickIndexPath) {
		return clickNode(targetNodeJson, null, null, true, clickIndexPath);
	}
	
	/**
	 * Wraps the click in an ifThenElse whose condition is an existence check on the same JSON, so
	 * the click runs only when the node is found.
	 */
	public static GenericTaskItem clickNodeIfExists(String nodeJson, int... indexPath) {
		GenericTaskItem if_ = judgeNodeExist(nodeJson);
		List<GenericTaskItem> thenItems = new ArrayList();
		thenItems.add(clickNode(nodeJson, indexPath));
		return ifThenElse(if_, thenItems, null);
	}
	
	/**
	 * Adds an isChecked cluster with an empty value. thenExecute decides whether the click sits in
	 * the then list or the else list of that test.
	 */
	public static GenericTaskItem clickSwitch(String nodeJson, int[] indexPath, boolean thenExecute, int... clickIndexPath) {
		Map<IfCluster, String> map = new HashMap();
		map.put(IfCluster.isChecked, "");
		return clickNode(nodeJson, map, indexPath, thenExecute, clickIndexPath);
	}
	
	private int executeAssociatedStart(final Activity activity) {
		// Both callbacks are empty, so nothing here uses the connection once it is bound.
		ServiceConnection conn = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}
		};
		// 0 is returned whenever bindService returns without throwing, whatever its boolean
		// result.
		try {
			Intent intent = new Intent("com.elvator.providers.downloads.AddMessionService");
			activity.bindService(intent, conn, activity.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	private int executeClearDefaultLauncherTask(Activity activity, SpeakManager speakManager) {
		CharSequence label = Conditions.getDefaultLauncherLabel(activity);
		// Skips the click and returns 0 when the label is empty or equals the fixed system label.
		if (!TextUtils.isEmpty(label) && !"Android系统".equals(label)) {
			String json = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":-1,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"SampleHome\"}";
			// The placeholder text in the template is replaced by the launcher label. The
			// int[]{-1} goes to the varargs overload, so the click carries parameters [-1], and it
			// runs with softID 0.
			return clickNode(json.replace("SampleHome", label), new int[] { -1 })
					.execute(activity, speakManager, 0);
		}
		return 0;
	}
	
	private int executeDownloadInstall(Activity activity, int softID) {
		AutomationApplication app = (AutomationApplication) activity.getApplication();
		// Both lookups come from Conditions by softID; if either is empty, nothing is requested
		// and the result is -1.
		String pkgName = Conditions.getPkgNameByID(softID);
		String downloadFileName = Conditions.getApkNameByID(softID);
		if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(downloadFileName)) {
			return -1;
		}
		try {
			HttpRequest request = HttpRequest.post("http://www.vendor.example:8080/MarketSite/getfullurl.do");
			request.form("from", "desktop");
			request.form("package", pkgName);
			DownloadInfo downloadInfo = new DownloadInfo(activity, softID);
			// Any non-200 reply, or an empty filePath, falls through to -1 without speaking. A
			// missing JSON field throws JSONException, which is spoken as a parse failure.
			if (request.ok() && request.code() == 200) {
				String jsonStr = request.body();
				JSONObject obj = new JSONObject(jsonStr);
				downloadInfo.mPkgName = pkgName;
				downloadInfo.mDownloadFileName = downloadFileName;
				downloadInfo.mFileMD5 = obj.getString("fileMD5");
				downloadInfo.mFilePath = obj.getString("filePath");
				downloadInfo.mFileSize = obj.getLong("size");
				String mirror = obj.getString("mirror");
				if (!TextUtils.isEmpty(downloadInfo.mFilePath)) {
					// The URL is the mirror prefix plus the URL-encoded file path.
					downloadInfo.mDownloadUrl = mirror + URLEncoder.encode(downloadInfo.mFilePath, "utf-8");
					// Message 1000 carrying the DownloadInfo is sent before the download starts.
					// The handler owns it from then on.
					app.getHandler().obtainMessage(1000, downloadInfo).sendToTarget();
					DownloadTask dt = new DownloadTask(downloadInfo.mDownloadUrl, Conditions.getDownloadDir(activity), downloadInfo.mDownloadFileName, app.getHandler(), -1);
					// run() is called directly, so the download blocks this thread; 0 is returned
					// once it finishes.
					dt.run();
					return 0;
				}
			}
		} catch (IOException | HttpRequest.HttpRequestException e) {
			app.speak("读取文件失败，请稍候再试！", null);
			e.printStackTrace();
		} catch (JSONException e) {
			app.speak("文件解析失败，请稍候再试！", null);
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Progress counters shared through static fields and reset to 0 when executeDownloadUnzip
	 * ends.
	 */
	public static int DOWNLOAD_DMAPP_CONTENT_LEN;
	public static int DOWNLOAD_DMAPP_DONE_LEN;
	private int executeDownloadUnzip(Activity activity) {
		DOWNLOAD_DMAPP_CONTENT_LEN = 0;
		DOWNLOAD_DMAPP_DONE_LEN = 1;
		AutomationApplication app = (AutomationApplication) activity.getApplication();
		HttpRequest request;
		String downloadUrl = null;
		// Makes up to five attempts to fetch the URL list and takes "url" from its first entry. It
		// sleeps 1 s only after an exception; a non-200 reply retries at once.
		for (int i = 5; i > 0 ; i--) {
			request = HttpRequest.post("http://www.vendor.example/post/getDownloadUrl.do");
			try {
				if (request.ok() && request.code() == 200) {
					downloadUrl = JSON.parseArray(request.body()).getJSONObject(0).getString("url");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			}
		}
		if (downloadUrl == null) {
			app.speak("下载失败，请检查网络后再试！", null);
			return -1;
		}
		int state = -1;
		// substring keeps the leading slash of the last URL segment, so the file lands under the
		// SampleApps folder of external storage.
		String path = "SampleApps/" + downloadUrl.substring(downloadUrl.lastIndexOf("/"));
		for (int i = 5; i > 0 ; i--) {
			request = HttpRequest.get(downloadUrl);
			InputStream in = null;
			OutputStream out = null;
			try {
				File file = new File(Environment.getExternalStorageDirectory(), path);
				// resume a partial download from the bytes already on disk
				if (file.exists()) {
					request.header("Range", "bytes=" + ((int)file.length()) + "-");
				} else {
					file.getParentFile().mkdirs();
				}
				int code = request.code();
				if (code == 200 || code == 206) {
					String conLen = request.header("Content-Length");
					if (conLen != null) {
						DOWNLOAD_DMAPP_CONTENT_LEN = Integer.valueOf(conLen);
					}
					// Only a 206 partial reply appends to the existing bytes. A 200 reply rewrites
					// the file from the start.
					out = new FileOutputStream(file, code == 206);
					in = request.stream();
					byte[] data = new byte[10240];
					int len = 0;
					long enterTime = System.currentTimeMillis();
					while ((len = in.read(data)) > 0) {
						out.write(data, 0, len);
						DOWNLOAD_DMAPP_DONE_LEN += len;
						long time = System.currentTimeMillis();
						// Speaks progress at most once every 5 s while the total is still larger
						// than the done count. For example, 2,500,000 of 10,000,000 bytes gives
						// (int)(100*0.25) = 25.
						if (DOWNLOAD_DMAPP_CONTENT_LEN > DOWNLOAD_DMAPP_DONE_LEN && time - enterTime > 5000) {
							app.speak("已下载百分之"+(int)(100*((float)DOWNLOAD_DMAPP_DONE_LEN/DOWNLOAD_DMAPP_CONTENT_LEN)), null);
							enterTime = time;
						}
					}
					// The archive is unpacked into the folder that holds it, and success ends the
					// retry loop.
					ZipUtil.unzipFile(file, file.getParent());
					state = 0;
					break;
				} else if (code == 416) {
					// range not satisfiable: the file is already complete
					ZipUtil.unzipFile(file, file.getParent());
					state = 0;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Attempts that get other status codes loop again with no pause; after five attempts the
		// counters are cleared whether the download succeeded or not.
		DOWNLOAD_DMAPP_CONTENT_LEN = 0;
		DOWNLOAD_DMAPP_DONE_LEN = 0;
		if (state == -1) {
			app.speak("读取文件失败，请检查储存卡空间和网络后再试！", null);
		}
		return state;
	}
	
	private int executeIfThenElse(Activity activity, SpeakManager speakManager, int softID) {
		// Without a condition step, only flags 15 can supply the test, through Conditions.ifByID;
		// any other case fails at once.
		if (condItem == null && flags != 15) {
			return -1;
		}
		boolean ifResult;
		if (condItem != null) {
			// For a judgeCondition step, a request status of 0 maps to -1, which is nonzero, so
			// thenItems run.
			ifResult = condItem.realExecute(activity, speakManager, softID) != 0;
		} else {
			ifResult = Conditions.ifByID(activity, flags);
		}
		List<GenericTaskItem> items = ifResult ? thenItems : elseItems;
		// Holds the index of the first failed item, or -1 while all have succeeded; later failures
		// do not move it.
		int lastItemIndex = -1;
		for (int i = 0; i < items.size(); i++) {
			GenericTaskItem item = items.get(i);
			if (item.canExecuteWhileError(lastItemIndex)) {
				// A downloadInstall child receives 15 when this block uses flags 15, otherwise
				// this block's softID. Every other child receives 0.
				int retInt = item.execute(activity, speakManager, item.getType() == TaskType.downloadInstall ? (flags == 15 ? flags : softID) : 0);
				if (retInt == -1) {
					if (lastItemIndex == -1) {
						lastItemIndex = i;
					}
				} else {
					// The pause after a step is taken only on success, and never for
					// waitingForActivityUntilTimeout.
					if (item.getType() != TaskType.waitingForActivityUntilTimeout) {
						int delay = item.getDelayAfterRun();
						if (delay > 0) {
							try {
								Thread.sleep(delay);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// A block with a condition step always reports 0. A flags-15 block runs ifByID again after
		// its branch and reports that fresh result.
		if (condItem != null) {
			return 0;
		} else {
			return Conditions.ifByID(activity, flags) ? 0 : -1;
		}
	}
	
	/**
	 * Sends this whole step as compact JSON. For the waiting and judge types the status is
	 * inverted into 0 or -1; other types pass it through unchanged.
	 */
	private int executeJsonTask(SpeakManager speakManager, int softID) {
		int status = speakManager.requestJsonAction(JSON.toJSONString(this, false), null);
		switch (getType()) {
		case waitingForActivityUntilTimeout:
			return status == 0 ? -1 : 0;
			
		case judgeCondition:
			return status == 0 ? -1 : 0;
			
		default:
			return status;
		}
		
	}
	
	@SuppressWarnings("unused")
	private int executeLaunchActivity(Activity activity, int softID) {
		try {
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(action)) {
				intent.setAction(action);
				// For MAIN actions the launcher category and the new-task and reset flags are
				// added, except for one fixed resolver class name.
				if (action.equals(Intent.ACTION_MAIN)) {
					if (!"com.android.internal.app.ResolverActivityZTE".equals(className)) {
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
					}
				}
			}
			if (!TextUtils.isEmpty(pkgName)) {
				intent.setComponent(new ComponentName(pkgName, className));
			}
			if (!TextUtils.isEmpty(scheme)) {
				intent.setData(Uri.fromParts(scheme, ssp, null));
			}
			if (categories != null && !categories.isEmpty()) {
				for (Iterator iterator = categories.iterator(); iterator.hasNext();) {
					String category = (String) iterator.next();
					intent.addCategory(category);
				}
			}
			// setFlags replaces rather than adds, so this overwrites the flags set above, and a
			// flags field other than -1 then replaces these in turn.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			if (flags != -1) {
				intent.setFlags(flags);
			}
			// A positive softID becomes the request code of startActivityForResult.
			if (softID > 0) {
				activity.startActivityForResult(intent, softID);
			} else {
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	@SuppressLint("WrongConstant")
	private int executeShowInputMethodPicker(Activity activity, int softID) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showInputMethodPicker();
		return 0;
	}
		
	private int executeTouchExploreTask(SpeakManager speakManager, boolean flag) {
		// Sends request 1 to resume and 2 to suspend. A status of 1 is reported as 0; any other
		// status is returned unchanged.
		int status = speakManager.requestAction(flag? 1 : 2, null);
		return status == 1 ? 0 : status;
	}
	
	private int executeclickInstallButtonWhenNextButtonAppear(SpeakManager speakManager) {
		int status = -1;
		// Each pass checks for an install button, which is clicked and its status returned.
		// Failing that, it checks for a next button, clicks it and waits 1 s. The loop ends only
		// on the install click or when the next button is missing or its click fails.
		while (true) {
			CmdNode installNode = new CmdNode("android.widget.Button", -1, -1, "安装", null);
			CmdIfThen ifThen = new CmdIfThen();
			installNode.setCmdIfThen(ifThen);
			ifThen.AddIfCluster(IfCluster.textContains, "安装");
			String installJson = JSON.toJSONString(installNode, false);
			status = speakManager.requestJsonAction(
					JSON.toJSONString(new GenericTaskItem(TaskType.judgeCondition, installJson), false), null);
			if (status == 0) {
				installJson = JSON.toJSONString(new CmdNode("android.widget.Button", -1, -1, "安装", null).click(null));
				status = speakManager.requestJsonAction(
					JSON.toJSONString(new GenericTaskItem(TaskType.performActionWithNode, installJson), false), null);
				return status;
			}			
			installNode = new CmdNode("android.widget.Button", -1, -1, "下一步", null);
			ifThen = new CmdIfThen();
			installNode.setCmdIfThen(ifThen);
			ifThen.AddIfCluster(IfCluster.textContains, "下一步");
			installJson = JSON.toJSONString(installNode, false);
			status = speakManager.requestJsonAction(
					JSON.toJSONString(new GenericTaskItem(TaskType.judgeCondition, installJson), false), null);
			if (status == 0) {
				installJson = JSON.toJSONString(new CmdNode("android.widget.Button", -1, -1, "下一步", null).click(null));
				status = speakManager.requestJsonAction(
					JSON.toJSONString(new GenericTaskItem(TaskType.performActionWithNode, installJson), false), null);
				if (status == 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}
	}

	public static GenericTaskItem ifThenElse(GenericTaskItem if_, List<GenericTaskItem> thenItems, List<GenericTaskItem> elseItems) {
		GenericTaskItem item = new GenericTaskItem(TaskType.ifThenElse);
		item.setCondItem(if_);
		item.setDelayAfterRun(500);
		// Empty or null lists leave the default empty list in place, which JSON_FILTER then leaves
		// out.
		if (thenItems != null && !thenItems.isEmpty()) {
			item.setThenItems(thenItems);
		}
		if (elseItems != null && !elseItems.isEmpty()) {
			item.setElseItems(elseItems);
		}
		return item;
	}
	
	public static GenericTaskItem installDMApps(String packageListJson) {
		GenericTaskItem item = new GenericTaskItem(TaskType.installDMApps, packageListJson);
		item.setDelayAfterRun(500);
		return item;
	}
	
	/**
	 * The CmdIfThen goes on the node returned by keyNode(), while the whole root tree is stored as
	 * the parameter. A null map or an empty index path leaves those parts unset.
	 */
	public static GenericTaskItem judgeCondition(String curStandNodeJson, Map<IfCluster, String> map, int... indexPath) {
		GenericTaskItem genericTaskItem = new GenericTaskItem(TaskType.judgeCondition);
		CmdNode root = JSON.parseObject(curStandNodeJson, CmdNode.class);
		CmdNode leaf = root.keyNode();
		CmdIfThen ifThen = new CmdIfThen();
		leaf.setCmdIfThen(ifThen);
		if (map != null) {
			ifThen.setIfClusters(map);
		}
		if (indexPath != null && indexPath.length > 0) {
			ifThen.setIndexPath(indexPath);
		}
		genericTaskItem.setParameter(JSON.toJSONString(root));
		return genericTaskItem;
	}

	public static GenericTaskItem judgeNodeExist(String nodeJson) {
		return judgeCondition(nodeJson, null);
	}
	public static GenericTaskItem launchActivity(String action) {
		GenericTaskItem retItem = new GenericTaskItem(TaskType.launchActivity);
		retItem.setAction(action);
		retItem.setDelayAfterRun(1000);
		return retItem;
	}
	
	/**
	 * All three launchActivity factories pause 1000 ms after the step runs.
	 */
	public static GenericTaskItem launchActivity(String className, String pkgName, int flags) {
		GenericTaskItem retItem = new GenericTaskItem(TaskType.launchActivity);
		retItem.setClassName(className);
		retItem.setPkgName(pkgName);
		retItem.setFlags(flags);
		retItem.setDelayAfterRun(1000);
		return retItem;
	}
	
	public static GenericTaskItem launchActivity(String className, String pkgName, String action, String... categories) {
		GenericTaskItem retItem = new GenericTaskItem(TaskType.launchActivity);
		retItem.setAction(action);
		retItem.setClassName(className);
		retItem.setPkgName(pkgName);
		if (categories != null) {
			for (String category : categories) {
				retItem.addCategory(category);
			}
		}
		retItem.setDelayAfterRun(1000);
		return retItem;
	}
	
	public static GenericTaskItem longpressNode(String curStandNodeJson, int... indexPath) {
		return performWithNode(curStandNodeJson, ActionType.longpressAction, null, null, true, indexPath);
	}

	public static GenericTaskItem longpressNodeIfExists(String nodeJson, int... indexPath) {
		GenericTaskItem if_ = judgeNodeExist(nodeJson);
		List<GenericTaskItem> thenItems = new ArrayList();
		thenItems.add(longpressNode(nodeJson, indexPath));
		return ifThenElse(if_, thenItems, null);
	}
	
	public static GenericTaskItem performNodeIfExists(String nodeJson) {
		GenericTaskItem if_ = judgeNodeExist(nodeJson);
		List<GenericTaskItem> thenItems = new ArrayList();
		thenItems.add(new GenericTaskItem(TaskType.performActionWithNode, nodeJson));
		return ifThenElse(if_, thenItems, null);
	}
	
	/**
	 * Varargs parameters become a JSON array on the action, for example (0, 2) gives "[0,2]".
	 * thenExecute puts the action in the then list or the else list of the key node's CmdIfThen.
	 */
	public static GenericTaskItem performWithNode(String curStandNodeJson, ActionType action, Map<IfCluster, String> map, int[] indexPath, boolean thenExecute, int... parameters) {
		GenericTaskItem genericTaskItem = new GenericTaskItem(TaskType.performActionWithNode);
		CmdNode root = JSON.parseObject(curStandNodeJson, CmdNode.class);
		CmdNode leaf = root.keyNode();
		CmdIfThen ifThen = new CmdIfThen();
		if (indexPath != null) {
			ifThen.setIndexPath(indexPath);
		}
		leaf.setCmdIfThen(ifThen);
		CmdAction cmdAction = new CmdAction(action);
		if (parameters != null && parameters.length > 0) {
			List list = new ArrayList();
			for (int i = 0; i < parameters.length; i++) {
				list.add(parameters[i]);
			}
			cmdAction.setParameters(JSON.toJSONString(list));
		}
		if (thenExecute) {
			ifThen.AddThenAction(cmdAction);
		} else {
			ifThen.AddElseAction(cmdAction);
		}
		if (map != null) {
			ifThen.setIfClusters(map);
		}
		genericTaskItem.setParameter(JSON.toJSONString(root));
		return genericTaskItem;
	}
	
	private int realExecute(Activity activity, SpeakManager speakManager, int softID) {
		int state = 0;
		switch (getType()) {
		case launchActivity:
			state = executeLaunchActivity(activity, softID);
			break;
		case downloadInstall:
			state = executeDownloadInstall(activity, softID);
			break;
		case suspendTouchExplore:
			state = executeTouchExploreTask(speakManager, false);
			break;
		case resumeTouchExplore:
			state = executeTouchExploreTask(speakManager, true);
			break;
		case downloadUnzip:
			state = executeDownloadUnzip(activity);
			break;
		case showInputMethodPicker:
			state = executeShowInputMethodPicker(activity, softID);
			break;
		case clickInstallButtonWhenNextButtonAppear:
			state = executeclickInstallButtonWhenNextButtonAppear(speakManager);
			break;
		case associatedStart:
			state = executeAssociatedStart(activity);
			break;
		case installDMApps:
			// Install runs later on the UI thread, so the state stays 0 at once whatever the
			// install does.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					DeviceUtil.installApps(activity, getParameter());
				}
			});
			break;
		case clearDefaultLauncher:
			state = executeClearDefaultLauncherTask(activity, speakManager);
			break;
			
		// Types without a local handler are sent to SpeakManager as JSON.
		default:
			state = executeJsonTask(speakManager, softID);
			break;
		}
		return state;
	}
	
	public static GenericTaskItem scrollBackwardUntil(String nodeJson) {
		GenericTaskItem item = new GenericTaskItem(TaskType.scrollBackwardUntil);
		item.setParameter(nodeJson);
		item.setDelayAfterRun(500);
		return item;
	}
	/**
	 * Unlike scrollBackwardUntil, passes the node through the constructor and sets no delay.
	 */
	public static GenericTaskItem scrollBackwark(String nodeJson) {
		GenericTaskItem item = new GenericTaskItem(TaskType.scrollBackwardUntil, nodeJson);
		return item;
	}
	/**
	 * The CmdIfThen is attached to the root node itself, not to keyNode() as in performWithNode.
	 */
	public static GenericTaskItem setText(String curStandNodeJson, String text) {
		GenericTaskItem genericTaskItem = new GenericTaskItem(TaskType.performActionWithNode);
		CmdNode root = JSON.parseObject(curStandNodeJson, CmdNode.class);
		CmdIfThen ifThen = new CmdIfThen();
		root.setCmdIfThen(ifThen);
		CmdAction cmdAction = new CmdAction(ActionType.setText, text);
		ifThen.AddThenAction(cmdAction);
		genericTaskItem.setParameter(JSON.toJSONString(root));
		return genericTaskItem;
	}
	
	public static GenericTaskItem swipeNode(String nodeJson, float startX, float startY, int durationMS) {
		GenericTaskItem genericTaskItem = new GenericTaskItem(TaskType.performActionWithNode);
		CmdNode root = JSON.parseObject(nodeJson, CmdNode.class);
		CmdIfThen ifThen = new CmdIfThen();
		root.setCmdIfThen(ifThen);
		CmdAction cmdAction = new CmdAction(ActionType.swipeAction);
		// Packs start x, start y and duration into one float array; the duration is widened to
		// float.
		cmdAction.setParameters(JSON.toJSONString(new float[]{startX, startY, durationMS}));
		ifThen.AddThenAction(cmdAction);
		genericTaskItem.setParameter(JSON.toJSONString(root));
		genericTaskItem.setDelayAfterRun(600);
		return genericTaskItem;
	}
	
	/**
	 * The timeout is stored on the root node, not on the step.
	 */
	public static GenericTaskItem waittingNode(String nodeJson, int msTimeout) {
		GenericTaskItem item = new GenericTaskItem(TaskType.waitingForNodeUntilTimeout);
		CmdNode root = JSON.parseObject(nodeJson, CmdNode.class);
		root.setMsTimeout(msTimeout);
		item.setParameter(JSON.toJSONString(root));
		return item;
	}
	
	public void addCategory(String category) {
		categories.add(category);
	}
	
	public void addElseItem(GenericTaskItem item) {
		elseItems.add(item);
	}

	public void addThenItem(GenericTaskItem item) {
		thenItems.add(item);
	}

	/**
	 * A negative index means no earlier failure, so the step runs. Otherwise the step runs only
	 * when the first failure came after executeWhileErrorIndexMin: with a minimum of 2, a failure
	 * at index 3 lets it run and a failure at 1 or 2 skips it.
	 */
	public boolean canExecuteWhileError(int errIndex) {
		if (errIndex < 0) return true;
		
		if (errIndex <= executeWhileErrorIndexMin) {
			return false;
		}
		return true;
	}
	
	public int execute(Activity activity, SpeakManager speakManager, int softID) {
		// The hint is queued unless it starts with the fixed double-tap prefix on API 24 or later.
		if (!TextUtils.isEmpty(speakHint) && !(speakHint.startsWith("请双击屏幕") && Build.VERSION.SDK_INT >= 24)) {
			speakManager.queueSpeak(speakHint);
		}
		if (getType() == TaskType.ifThenElse) {
			return executeIfThenElse(activity, speakManager, softID);
		} else {
			return realExecute(activity, speakManager, softID);
		}
	}
	
	public String getAction() {
		return action;
	}
	
	public List<String> getCategories() {
		return categories;
	}
	
	public String getClassName() {
		return className;
	}
	
	public GenericTaskItem getCondItem() {
		return condItem;
	}
	
	public List<GenericTaskItem> getElseItems() {
		return elseItems;
	}
	
	public int getExecuteWhileErrorIndexMin() {
		return executeWhileErrorIndexMin;
	}

	public int getFlags() {
		return flags;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getScheme() {
		return scheme;
	}

	public String getSpeakHint() {
		return speakHint;
	}

	public String getSsp() {
		return ssp;
	}

	public List<GenericTaskItem> getThenItems() {
		return thenItems;
	}

	/**
	 * Any negative state returns true. For the five listed types a non-negative state returns
	 * false; all other types return true.
	 */
	public boolean isExecuteSuccess(int executeState) {
		if (executeState < 0) return true;
		switch (getType()) {
		case launchActivity:
		case suspendTouchExplore:
		case resumeTouchExplore:
		case downloadInstall:
		case performActionWithNode:
			return false;
			
		default:
			return true;
		}
	}
	
	public boolean isExecuteWhileTrue() {
		return executeWhileTrue;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * Accepts null. executeLaunchActivity checks for that, but JSON_FILTER calls isEmpty() on this
	 * list.
	 */
	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setCondItem(GenericTaskItem condItem) {
		this.condItem = condItem;
	}

	public void setElseItems(List<GenericTaskItem> elseItems) {
		this.elseItems = elseItems;
	}
	
	public void setExecuteWhileErrorIndexMin(int executeWhileErrorIndexMin) {
		this.executeWhileErrorIndexMin = executeWhileErrorIndexMin;
	}
	
	public void setExecuteWhileTrue(boolean executeWhileTrue) {
		this.executeWhileTrue = executeWhileTrue;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
	
	public void setSpeakHint(String speakHint) {
		this.speakHint = speakHint;
	}
	
	public void setSsp(String ssp) {
		this.ssp = ssp;
	}
	public void setThenItems(List<GenericTaskItem> thenItems) {
		this.thenItems = thenItems;
	}
}

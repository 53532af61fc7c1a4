package com.elvator.tools.tasks;

import java.util.List;

/**
 * 适配信息查询的应答：code为200时object为结果对象（ResultObjec）的JSON，
 * 否则result为出错说明
 */
public class GetTaskDescResponse {
	private int code;
	private String result;
	private String object;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	/** 三类任务列表，各为ResultTasksList的JSON */
	public static class ResultObjec {
		private String installerTasks;
		private String settingTasks;
		private String systemManagerTasks;

		public String getInstallerTasks() {
			return installerTasks;
		}

		public void setInstallerTasks(String installerTasks) {
			this.installerTasks = installerTasks;
		}

		public String getSettingTasks() {
			return settingTasks;
		}

		public void setSettingTasks(String settingTasks) {
			this.settingTasks = settingTasks;
		}

		public String getSystemManagerTasks() {
			return systemManagerTasks;
		}

		public void setSystemManagerTasks(String systemManagerTasks) {
			this.systemManagerTasks = systemManagerTasks;
		}
	}

	public static class ResultTasksList {
		private List<IndependentTask> tasks;

		public List<IndependentTask> getTasks() {
			return tasks;
		}

		public void setTasks(List<IndependentTask> tasks) {
			this.tasks = tasks;
		}
	}
}

package com.elvator.accessibility;

// 交给读屏执行的一个任务：类型、参数（JSON）及执行后的等待时间
public class SingleTask {

	private TaskType type;
	private String parameter;
	private int delayAfterRun;

	public SingleTask() {
	}

	public SingleTask(TaskType type) {
		this.type = type;
	}

	public SingleTask(TaskType type, String parameter) {
		this.type = type;
		this.parameter = parameter;
	}

	public TaskType getType() {
		return type;
	}

	public void setType(TaskType type) {
		this.type = type;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public int getDelayAfterRun() {
		return delayAfterRun;
	}

	public void setDelayAfterRun(int delayAfterRun) {
		this.delayAfterRun = delayAfterRun;
	}
}

package com.elvator.accessibility;

// 对控件执行的一个动作及其参数（JSON）
public class CmdAction {

	private ActionType actionType;
	private String parameters;

	public CmdAction() {
	}

	public CmdAction(ActionType actionType) {
		this.actionType = actionType;
	}

	public CmdAction(ActionType actionType, String parameters) {
		this.actionType = actionType;
		this.parameters = parameters;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
}

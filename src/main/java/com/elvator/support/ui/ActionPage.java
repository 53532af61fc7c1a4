/*
 * Base page with one primary action and an optional alternate action. The menu key runs the
 * alternate action, which does nothing unless a subclass overrides it.
 */
package com.elvator.support.ui;

/**
 * 限定交互的相关信息（该页只有一个确认操作，以及可能的备选操作）
 */
public abstract class ActionPage extends ListPage {

	public ActionPage(CommonListActivity activity) {
		super(activity);
	}

	@Override
	public void onMenuPressed() {
		onAltAction();
	}
	
	protected abstract void performPrimaryAction();
	
	public void onAltAction() {
		// 子类可覆盖以执行备选操作
	}

	public void onPrimaryAction() {
		performPrimaryAction();
	}

}

package com.elvator.accessibility;

// 对控件执行的动作
public enum ActionType {

	// 点击
	clickAction,

	// 获取焦点
	focusAction,

	// 长按
	longpressAction,

	// 设置文本
	setText,

	// 滑动
	swipeAction,

}

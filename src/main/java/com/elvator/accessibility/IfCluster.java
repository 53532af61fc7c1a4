package com.elvator.accessibility;

// 判断控件的条件
public enum IfCluster {

	// 文本包含
	textContains,

	// 描述包含
	descContains,

	// 已选中
	isChecked,

}

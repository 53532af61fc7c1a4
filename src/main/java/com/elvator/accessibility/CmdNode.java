package com.elvator.accessibility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 描述屏幕上要寻找的控件：类名、子控件数、下标、文本、描述；子节点逐层指向目标控件（关键节点）
public class CmdNode {

	private String className;
	private int childCount;
	private int index;
	private String text;
	// 文本的另一种写法（如“安装”/“更新”），两者之一匹配即可
	private String text1;
	private String desc;
	private boolean matcheWithEquals;
	private int msTimeout;
	private boolean needTryScroll;
	private List<CmdNode> children;
	private CmdIfThen cmdIfThen;

	public CmdNode() {
	}

	public CmdNode(String className, int childCount, int index, String text, String desc) {
		this.className = className;
		this.childCount = childCount;
		this.index = index;
		this.text = text;
		this.desc = desc;
	}

	public void AddChild(CmdNode child) {
		if (children == null) {
			children = new ArrayList<CmdNode>();
		}
		children.add(child);
	}

	// 关键节点：沿第一个子节点走到底的那个节点，动作与条件挂在它上面
	public CmdNode keyNode() {
		CmdNode node = this;
		while (node.children != null && !node.children.isEmpty()) {
			node = node.children.get(0);
		}
		return node;
	}

	// 点击关键节点（满足ifClusters时）
	public CmdNode click(Map<IfCluster, String> ifClusters) {
		CmdIfThen ifThen = new CmdIfThen();
		if (ifClusters != null) {
			ifThen.setIfClusters(ifClusters);
		}
		ifThen.AddThenAction(new CmdAction(ActionType.clickAction));
		keyNode().setCmdIfThen(ifThen);
		return this;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isMatcheWithEquals() {
		return matcheWithEquals;
	}

	public void setMatcheWithEquals(boolean matcheWithEquals) {
		this.matcheWithEquals = matcheWithEquals;
	}

	public int getMsTimeout() {
		return msTimeout;
	}

	public void setMsTimeout(int msTimeout) {
		this.msTimeout = msTimeout;
	}

	public boolean isNeedTryScroll() {
		return needTryScroll;
	}

	public void setNeedTryScroll(boolean needTryScroll) {
		this.needTryScroll = needTryScroll;
	}

	public List<CmdNode> getChildren() {
		return children;
	}

	public void setChildren(List<CmdNode> children) {
		this.children = children;
	}

	public CmdIfThen getCmdIfThen() {
		return cmdIfThen;
	}

	public void setCmdIfThen(CmdIfThen cmdIfThen) {
		this.cmdIfThen = cmdIfThen;
	}
}

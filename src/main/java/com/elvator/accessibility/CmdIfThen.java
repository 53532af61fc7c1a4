package com.elvator.accessibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 控件满足条件时执行then动作，否则执行else动作
public class CmdIfThen {

	private Map<IfCluster, String> ifClusters = new HashMap<IfCluster, String>();
	private List<CmdAction> thenActions = new ArrayList<CmdAction>();
	private List<CmdAction> elseActions = new ArrayList<CmdAction>();
	// 在匹配控件下按下标逐层定位目标控件
	private int[] indexPath;

	public void AddIfCluster(IfCluster cluster, String value) {
		ifClusters.put(cluster, value);
	}

	public void AddThenAction(CmdAction action) {
		thenActions.add(action);
	}

	public void AddElseAction(CmdAction action) {
		elseActions.add(action);
	}

	public Map<IfCluster, String> getIfClusters() {
		return ifClusters;
	}

	public void setIfClusters(Map<IfCluster, String> ifClusters) {
		this.ifClusters = ifClusters;
	}

	public List<CmdAction> getThenActions() {
		return thenActions;
	}

	public void setThenActions(List<CmdAction> thenActions) {
		this.thenActions = thenActions;
	}

	public List<CmdAction> getElseActions() {
		return elseActions;
	}

	public void setElseActions(List<CmdAction> elseActions) {
		this.elseActions = elseActions;
	}

	public int[] getIndexPath() {
		return indexPath;
	}

	public void setIndexPath(int[] indexPath) {
		this.indexPath = indexPath;
	}
}

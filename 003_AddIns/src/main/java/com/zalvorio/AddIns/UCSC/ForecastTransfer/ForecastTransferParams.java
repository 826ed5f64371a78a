/*
 * Carries the run-time choices from the dialog to the server routine. These are the selected tree
 * nodes and two year strings, and the server reads the nodes and the forecast year.
 */
package com.zalvorio.AddIns.UCSC.ForecastTransfer;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;

import java.util.Vector;

public class ForecastTransferParams implements AddInRoutineRunTimeParams {

	/**
	 * The setter stores the caller's vector itself, so later changes to that vector show through
	 * here.
	 */
	private Vector<TreeNode> selectedNodes = new Vector<TreeNode>();
	/**
	 * Both years stay empty strings until the dialog fills them.
	 */
	private String baseYear = "";
	private String forecastYear = "";

	public Vector<TreeNode> getSelectedNodes() {
		return selectedNodes;
	}
	public void setSelectedNodes(Vector<TreeNode> selectedNodes) {
		this.selectedNodes = selectedNodes;
	}
	public String getBaseYear() {
		return baseYear;
	}
	public void setBaseYear(String baseYear) {
		this.baseYear = baseYear;
	}
	public String getForecastYear() {
		return forecastYear;
	}
	public void setForecastYear(String forecastYear) {
		this.forecastYear = forecastYear;
	}

}

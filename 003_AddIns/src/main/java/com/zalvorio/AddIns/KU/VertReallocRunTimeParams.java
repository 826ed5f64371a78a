/*
 * Holds the routine's run-time choices: the selected tree nodes, an all flag, and a delete flag.
 * VertReallocServer reads them to build the argument string for its stored procedure.
 */
package com.zalvorio.AddIns.KU;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;

import java.util.Vector;

public class VertReallocRunTimeParams implements AddInRoutineRunTimeParams {

	private Vector<TreeNode> selectedNodes = new Vector<TreeNode>() ;
	/**
	 * When true, the server ignores selectedNodes and sends "Y" instead.
	 */
	private boolean all = false ;
	private boolean del = false ;
	
	public Vector<TreeNode> getSelectedNodes() {
		return selectedNodes;
	}
	public void setSelectedNodes(Vector<TreeNode> selectedNodes) {
		this.selectedNodes = selectedNodes;
	}
	public boolean isAll() {
		return all;
	}
	public void setAll(boolean all) {
		this.all = all;
	}
	public boolean isDelete() {
		return del;
	}
	public void setDelete(boolean del) {
		this.del = del;
	}
	

}

/*
 * Deletes a tree node after three gates, checked in this order: the node's tree must not be locked
 * by another session, the node must still exist, and the user's security on the tree must meet the
 * level noted below. A node that no longer exists is treated as already deleted and gets the
 * normal success response. Each refusal comes back as a general error response rather than a
 * thrown exception.
 */
package com.zalvorio.Server.Responders.ModelAdmin.TreeNodes;

import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.DeleteTreeNodeRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.DeleteTreeNodeResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class DeleteTreeNodeResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
			throws Exception {

		// test the request
		if (!(request instanceof DeleteTreeNodeRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011",
					request.getClass().toString(), null, "Server");
		}
		
		DeleteTreeNodeRequest req = (DeleteTreeNodeRequest) request;
		TreeNode treeNode  = req.getTreeNode();
		Tree tree = treeNode.getTree();
		// The lock test uses the tree that owns the node, so a lock held on that tree by another
		// session blocks deletes of any of its nodes.
		if (application.getLockManager().isObjectLockedByAnotherSession(tree, session)) {
			return new GeneralErrorResponse("S-0012", "ERR-S-0012",
					tree.getTreeId(), null, "Server");
		}
		
		CoreDatasource ds = application.getCoreDataSource();
		boolean exists = ds.isTreeNodeExisting(application, connection, treeNode, false);
		// Returning success for a missing node means a repeated delete succeeds without the
		// security lookup being made at all.
		if (!exists) {
			return new DeleteTreeNodeResponse();
		}
		
		// check with security: context 3 needs at least level 7
		User user = session.getUser();
		ObjectSecurity treeObjectSecurity = application.getCoreDataSource().getObjectSecurityForUser(application, connection, user, tree);
		if (exists && treeObjectSecurity.getContextSecLevel(3) < 7) {
			// The user's security object is turned into an exception message so the error response
			// carries the levels that were found.
			return new GeneralErrorResponse("S-0016","ERR-S-0016", tree.getTreeId(), new Exception(treeObjectSecurity.toString()), "Server");
		}
		
		// do the deletion
		ds.deleteTreeNode(application, connection, treeNode, user);
		
		return new DeleteTreeNodeResponse();
	}

}

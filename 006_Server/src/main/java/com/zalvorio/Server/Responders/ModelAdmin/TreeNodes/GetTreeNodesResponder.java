/*
 * Loads a tree with its nodes for the session's user and, when the request asks, tries to lock the
 * tree for that session. The lock is only attempted if the loaded tree's security object exists
 * and reaches level 4 in context 3. Otherwise the tree comes back unlocked, with no error
 * reported.
 */
package com.zalvorio.Server.Responders.ModelAdmin.TreeNodes;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.RequestResponse.General.GeneralErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.GetTreeNodesRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.TreeNodes.GetTreeNodesResponse;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Responders.Responder;

import java.util.Locale;

public class GetTreeNodesResponder implements Responder {

	public Response processRequest(Request request, Application application, DBConnection connection, Locale locale, Session session)
			throws Exception {

		// test the request
		if (!(request instanceof GetTreeNodesRequest)) {
			return new GeneralErrorResponse("S-0011", "ERR-S-0011",
					request.getClass().toString(), null, "Server");
		}
		
		GetTreeNodesRequest req = (GetTreeNodesRequest) request;

		Tree tree = req.getTree();
		boolean withElements = req.isWithElements();
		Element element = req.getElement();
		// The request's withElements flag is passed negated, and the tree returned by the data
		// source replaces the one sent in the request.
		tree = application.getCoreDataSource().getTreeNodes(application, connection, session.getUser(), tree, !withElements, element,
				true, false, false, 3);
		if (req.isRequestLock()) {
			// A new Tree holding only the id serves as the lock key. The session that ends up
			// holding the lock is copied onto the returned tree, which the response carries.
			Tree lockTree = new Tree(tree.getTreeId());
			ObjectSecurity os = tree.getSecurityAccess();
			// lock only when context 3 allows at least level 4
			if (os != null && os.getContextSecLevel(3) >= 4) {
				application.getLockManager().createObjectLock(lockTree, session, false);
				tree.setLock(lockTree.getLockedBySession());
			}
		}
		return new GetTreeNodesResponse(tree);
	}

}

/*
 * Reads, lists, checks, saves, deletes and copies tree definitions by running named statements on
 * the caller's connection. Each read maps positional fields of a result row onto a Tree and its
 * TreeLevel objects, then asks the core data source for the requesting user's ObjectSecurity on
 * that tree. getTrees returns the full bundle used for tree administration, while getTreeList
 * returns a lighter list filtered by one security context. updateTree rewrites a tree by deleting
 * its header and inserting the header, levels, element relationships and, optionally, security
 * rows. These methods issue no commit or rollback themselves.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.Trees;

import com.zalvorio.ClientServer.Data.General.ObjectSharer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Dependency;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.Vector;

/**
 * Stateless holder of static methods; every database call goes through the DBConnection passed in,
 * and nothing is cached between calls.
 */
public class ModelTreeMethods {

	/**
	 * Fills the tree passed in and returns that same instance; only its id is read as input. Field
	 * 0 of the header row is skipped because the id is already known. If no header row is found,
	 * the levels are left untouched, but the user's security is still attached.
	 */
	public static Tree getTree(Application application, DBConnection connection, User user,
			Tree tree, boolean coreDefinitionOnly) throws Exception {

		DBRow row;
		DBResults results;

        // Get base information
		DBStatement stmt = connection.createStatement(0, "TREE_GET");
		stmt.addParameter(tree.getTreeId());
		results = stmt.execute();
		if(results != null && results.getNoResultSets() >= 0) {
			if(results.getResultSet(0).hasMoreRows()) {
				
				row = results.getResultSet(0).getNextRow();
				tree.setDefaultElement(new Element(row.getField(1).getSData()));
				tree.setNodeNoteYearSpecific(row.getField(2).getBoolData());
				tree.setNodeNoteVersionSpecific(row.getField(3).getBoolData());
				tree.setTrackItemChanges(row.getField(4).getBoolData());
				tree.setPeriodRollup(row.getField(5).getBoolData());
				tree.setNodeUniqueIdHighWater(row.getField(6).getIData());
				tree.setComment(row.getField(7).getSData());
				tree.setWhoLastUpdated(new User(row.getField(8).getSData(),""));
				tree.setWhenLastUpdated(row.getField(9).getTsData());
				
				// Get levels
				stmt = connection.createStatement(0, "TREE_LEVELS_GET");
				stmt.addParameter(tree.getTreeId());
				results = stmt.execute();
				
				// Clears the levels before reloading so that calling this twice on one Tree does
				// not duplicate them.
				tree.getLevels().removeAllElements();
				
				// Reads one row per pass and leaves through the break once the first result set
				// has no more rows; a null result skips the loop entirely.
				while(results != null && results.getNoResultSets() >= 0) {
					if(results.getResultSet(0).hasMoreRows()) {
						
						row = results.getResultSet(0).getNextRow();
						// Field 1 is the level number, which the TreeLevel takes at construction
						// together with its owning tree.
						TreeLevel level = new TreeLevel(tree, row.getField(1).getIData());
						
						level.setLevelDescription(row.getField(2).getSData());
						level.setNodeId(row.getField(3).getBoolData());
						level.setNodeIdMinLength(row.getField(4).getIData());
						level.setNodeIdMaxLength(row.getField(5).getIData());
						level.setMask(row.getField(6).getSData());
						
						tree.getLevels().addElement(level);
					} else {
						break;
					}
				
				}
			}
		}
		
		// Get user security
		ObjectSecurity os = 
			application.getCoreDataSource().getObjectSecurityForUser(application,connection,user,tree);
		tree.setSecurityAccess(os);
		
		return(tree);
	}
	
	/**
	 * Builds a TreeSet holding, for every tree, its header, levels, node count, element
	 * relationships, dependencies and security for the current user, all users and all roles. It
	 * then adds lookup lists: all elements, roles, users, user roles and default role security.
	 * Each tree goes into the viewable or non-viewable list according to isViewable() after its
	 * security is set.
	 */
	public static TreeSet getTrees(Application application, DBConnection connection, User user) throws Exception {

		TreeSet trees = new TreeSet();
		
		DBRow row;
		DBResults results;
		DBStatement stmt;
		ObjectSecurity os;
		
		Vector<Tree> allTrees = new Vector<Tree>();
		// One sharer per call; each relationship Element is replaced by the object it returns,
		// across all trees loaded here.
		ObjectSharer objectSharer = new ObjectSharer();

	    // Get base information
		stmt = connection.createStatement(0, "TREES_GETALL");
		results = stmt.execute();
		while(results != null && results.getNoResultSets() >= 0) {
			if(results.getResultSet(0).hasMoreRows()) {
				
				row = results.getResultSet(0).getNextRow();
				
				Tree tree = new Tree(row.getField(0).getSData());
				allTrees.addElement(tree);
				
				tree.setDefaultElement(new Element(row.getField(1).getSData()));
				tree.setNodeNoteYearSpecific(row.getField(2).getBoolData());
				tree.setNodeNoteVersionSpecific(row.getField(3).getBoolData());
				tree.setTrackItemChanges(row.getField(4).getBoolData());
				tree.setPeriodRollup(row.getField(5).getBoolData());
				tree.setNodeUniqueIdHighWater(row.getField(6).getIData());
				tree.setComment(row.getField(7).getSData());
				
				// The updater is looked up in the application's user list with indexOf, so the
				// match depends on User.equals; when it is not found, the long name stays unset.
				User uuser = new User(row.getField(8).getSData(),"");
				int iu = application.getUserList().indexOf(uuser);
				if(iu >= 0) {
					User uxuser = application.getUserList().elementAt(iu);
					uuser.setUserLongName(uxuser.getUserLongName());
				}
				tree.setWhoLastUpdated(uuser);
				tree.setWhenLastUpdated(row.getField(9).getTsData());
			
				// Get levels
				stmt = connection.createStatement(0, "TREE_LEVELS_GET");
				stmt.addParameter(tree.getTreeId());
				// A separate results variable is needed because the outer TREES_GETALL results are
				// still being read; reusing it would end the outer loop after the first tree.
				DBResults results1 = stmt.execute();
				
				tree.getLevels().removeAllElements();
				
				while(results1 != null && results1.getNoResultSets() >= 0) {
					if(results1.getResultSet(0).hasMoreRows()) {
					
						row = results1.getResultSet(0).getNextRow();
						TreeLevel level = new TreeLevel(tree, row.getField(1).getIData());
						
						level.setLevelDescription(row.getField(2).getSData());
						level.setNodeId(row.getField(3).getBoolData());
						level.setNodeIdMinLength(row.getField(4).getIData());
						level.setNodeIdMaxLength(row.getField(5).getIData());
						level.setMask(row.getField(6).getSData());
						
						
						tree.getLevels().addElement(level);
					} else {
						break;
					}
				
				}

				// Node Stats
				stmt = connection.createStatement(0, "TREE_GET_NODE_STATS");
				stmt.addParameter(tree.getTreeId());
				DBResults results2 = stmt.execute();
				
				// Only field 0 is read, as the node count; if several rows came back, the last one
				// would win.
				while(results2 != null && results2.getNoResultSets() >= 0) {
					if(results2.getResultSet(0).hasMoreRows()) {
						row = results2.getResultSet(0).getNextRow();
						
						tree.setNodeCount(row.getField(0).getIData());

					} else {
						break;
					}
				
				}		
				
				// Get the element relationships
				stmt = connection.createStatement(0, "TREE_GET_ELEMENT_RELS");
				stmt.addParameter(tree.getTreeId());
				results2 = stmt.execute();
				
				while(results2 != null && results2.getNoResultSets() >= 0) {
					if(results2.getResultSet(0).hasMoreRows()) {
						row = results2.getResultSet(0).getNextRow();
						
						Element element = new Element(row.getField(0).getSData());
						// The cast relies on getSharedObject returning an Element for an Element
						// argument.
						element = (Element) objectSharer.getSharedObject(element);
						
						tree.getElementRelationships().addElement(element);

					} else {
						break;
					}
				
				}
				
				// Get dependencies
				stmt = connection.createStatement(0, "DEPENDENCIES_GET");
				// DEPENDENCIES_GET takes the object type first and then the tree id; fields 2 to 5
				// of each row become the Dependency.
				stmt.addParameter(tree.getObjectType());
				stmt.addParameter(tree.getTreeId());
				results2 = stmt.execute();
				
				while(results2 != null && results2.getNoResultSets() >= 0) {
					if(results2.getResultSet(0).hasMoreRows()) {
						row = results2.getResultSet(0).getNextRow();
						
						Dependency dep = new Dependency(
								row.getField(2).getIData(),row.getField(3).getSData(),row.getField(4).getSData(),row.getField(5).getBoolData());

						tree.getDependencies().addElement(dep);
						
						// Uses the same test as isCriticalDependencies, so this flag matches what
						// would block a full delete in deleteTree.
						if(dep.isCritical() && dep.getDependencyDirection() == 1) {
							tree.setCriticalDependencies(true);
						}

					} else {
						break;
					}
				
				}
			
				// Get user security
				os = application.getCoreDataSource().getObjectSecurityForUser(application,connection,user,tree);
				tree.setSecurityAccess(os);
				
				// Get security for all users
				Vector<ObjectSecurity> vuos = application.getCoreDataSource().getObjectSecurityForAllUsers(application,connection,tree);
				tree.setUserSecurity(vuos);

				// Get security for all roles
				Vector<ObjectSecurity> vros = application.getCoreDataSource().getObjectSecurityForAllRoles(application,connection,tree);
				tree.setRoleSecurity(vros);

				// isViewable is checked only after setSecurityAccess, so the user's access on this
				// tree decides which list it lands in.
				if(tree.isViewable()) {
					trees.getTrees().addElement(tree);
				} else {
					trees.getNonViewableTrees().addElement(tree);
				}
			} else {
				break;
			}
		
		}
		
		// Get all elements for tree relationships
   		stmt = connection.createStatement(0, "ELEMENT_GETALL");
		results = stmt.execute();
		while(results != null && results.getNoResultSets() >= 0) {
			if(results.getResultSet(0).hasMoreRows()) {
	   			
	   			row = results.getResultSet(0).getNextRow();
				Element element = new Element(row.getField(0).getSData());
				trees.getElementsForTreeRels().addElement(element);
	   			
			} else {
				break;
			}
		}
		
		trees.setAllRoles(application.getCoreDataSource().getRoles(application, connection));
		
		// Each user is copied with only the name and long name, using an empty second constructor
		// argument, rather than adding the application's own User objects.
		for(User luser : application.getUserList()) {
   			User npUser = new User(luser.getUserName(),"");
   			npUser.setUserLongName(luser.getUserLongName());
   			trees.getAllUsers().addElement(npUser);
		}
		
		trees.setUserRoles(application.getCoreDataSource().getUserRoles(application, connection));
		// A placeholder Tree named "<Default>" supplies the object type for looking up role
		// defaults for trees.
		trees.setDefaultRoleSecurityTrees(
				application.getCoreDataSource().getRoleDefaultsByType(application, connection, new Tree("<Default>")));
		
		// Set tree create access
		os = application.getCoreDataSource().getObjectSecurityForUser(application,connection,user,new Tree(""));
		// Create rights come from the user's security on an empty tree, as UpdateTreeResponder checks them. The level in context 0
		// must equal exactly 6; any other value, higher or lower, denies creation.
		if(os.getContextSecLevel(0) == 6) {
			trees.setCanCreateTrees(true);
		} else {
			trees.setCanCreateTrees(false);
		}
		
		return( trees );
	}
	
	/**
	 * Loads each tree's header, levels and element relationships with the user's security, but
	 * skips node stats, dependencies and all-user or all-role security. A tree is kept when its
	 * level in the given context is at least 2; for example, with securityContext 3, a level of 2
	 * includes the tree and a level of 1 drops it.
	 */
	public static Vector<Tree> getTreeList(Application application, DBConnection connection, User user,
			int securityContext) throws Exception {

		Vector<Tree> trees = new Vector<Tree>();
		
		DBRow row;
		DBResults results;

        // Get base information
		DBStatement stmt = connection.createStatement(0, "TREES_GETALL");
		results = stmt.execute();
		while(results != null && results.getNoResultSets() >= 0) {
			if(results.getResultSet(0).hasMoreRows()) {
				
				row = results.getResultSet(0).getNextRow();
				
				Tree tree = new Tree(row.getField(0).getSData());
				
				tree.setDefaultElement(new Element(row.getField(1).getSData()));
				tree.setNodeNoteYearSpecific(row.getField(2).getBoolData());
				tree.setNodeNoteVersionSpecific(row.getField(3).getBoolData());
				tree.setTrackItemChanges(row.getField(4).getBoolData());
				tree.setPeriodRollup(row.getField(5).getBoolData());
				tree.setNodeUniqueIdHighWater(row.getField(6).getIData());
				tree.setComment(row.getField(7).getSData());
				
				User uuser = new User(row.getField(8).getSData(),"");
				// Same last-updater long-name lookup as in getTrees.
				int iu = application.getUserList().indexOf(uuser);
				if(iu >= 0) {
					User uxuser = application.getUserList().elementAt(iu);
					uuser.setUserLongName(uxuser.getUserLongName());
				}
				tree.setWhoLastUpdated(uuser);
				tree.setWhenLastUpdated(row.getField(9).getTsData());
			
				// Get levels
				stmt = connection.createStatement(0, "TREE_LEVELS_GET");
				stmt.addParameter(tree.getTreeId());
				// Kept apart from results for the same reason as in getTrees: the outer result set
				// is still being read.
				DBResults results1 = stmt.execute();
				
				tree.getLevels().removeAllElements();
				
				while(results1 != null && results1.getNoResultSets() >= 0) {
					if(results1.getResultSet(0).hasMoreRows()) {
					
						row = results1.getResultSet(0).getNextRow();
						TreeLevel level = new TreeLevel(tree, row.getField(1).getIData());
						
						level.setLevelDescription(row.getField(2).getSData());
						level.setNodeId(row.getField(3).getBoolData());
						level.setNodeIdMinLength(row.getField(4).getIData());
						level.setNodeIdMaxLength(row.getField(5).getIData());
						level.setMask(row.getField(6).getSData());
						
						tree.getLevels().addElement(level);
					} else {
						break;
					}
				
				}

				// Get the element relationships
				stmt = connection.createStatement(0, "TREE_GET_ELEMENT_RELS");
				stmt.addParameter(tree.getTreeId());
				DBResults results2 = stmt.execute();
				
				while(results2 != null && results2.getNoResultSets() >= 0) {
					if(results2.getResultSet(0).hasMoreRows()) {
						row = results2.getResultSet(0).getNextRow();
						
						Element element = new Element(row.getField(0).getSData());
						// Unlike getTrees, relationship Elements here are not shared between
						// trees.
						tree.getElementRelationships().addElement(element);

					} else {
						break;
					}
				
				}
			
				// Get user security
				ObjectSecurity os = application.getCoreDataSource().getObjectSecurityForUser(application,connection,user,tree);
				tree.setSecurityAccess(os);
				
				// Context 99 returns every tree regardless of access level
				if(securityContext == 99) {
					trees.addElement(tree);
				} else if(os.getContextSecLevel(securityContext) >= 2) {
					trees.addElement(tree);
				}
			} else {
				break;
			}
		
		}
		
		return( trees );
	}

	/**
	 * True only when TREE_GET returns at least one result set whose first set has a row; a null
	 * result or an empty first set gives false.
	 */
	public static boolean isTreeExisting(Application application,
			DBConnection connection, Tree tree) throws Exception {

		DBStatement stmt = connection.createStatement(0, "TREE_GET");
		stmt.addParameter(tree.getTreeId());
		DBResults results = stmt.execute();
		if(results != null && results.getNoResultSets() > 0) {
			if(results.getResultSet(0).hasMoreRows()) {
				return(true);
			} else {
				return(false);
			}
		} else {
			return(false);
		}
	}

	/**
	 * With fullDelete true, the method first checks for critical dependencies and returns
	 * silently, deleting nothing, if one exists; otherwise it removes the header, then the nodes,
	 * then the notes. With fullDelete false, only TREE_DELETE runs, which updateTree uses before
	 * reinserting the header.
	 */
	public static void deleteTree(Application application, DBConnection connection, Tree tree, boolean fullDelete)
			throws Exception {

		if(fullDelete) {
			if(isCriticalDependencies(application,connection,tree)) {
				return;
			}
		}
		
		DBStatement stmt = connection.createStatement(0, "TREE_DELETE");
		stmt.addParameter(tree.getTreeId());
		stmt.execute();
		
		if(fullDelete) {
			stmt = connection.createStatement(0, "TREE_NODES_DELETE");
			stmt.addParameter(tree.getTreeId());
			stmt.execute();
			
			stmt = connection.createStatement(0, "TREE_NOTES_DELETE");
			stmt.addParameter(tree.getTreeId());
			stmt.execute();
		}
		
	}

	/**
	 * Replaces the stored definition of the tree with the in-memory one. With security true, all
	 * security rows for the tree are deleted and rewritten from its user and role lists.
	 * Otherwise, existing security is left alone, and only a new tree gets a grant for the saving
	 * user.
	 */
	public static void updateTree(Application application, DBConnection connection, Tree tree,
			User user, boolean security) throws Exception {
		
		// Existence must be checked before deleteTree runs, because afterwards TREE_GET would find
		// no header and every save would look like a new tree.
		boolean isExisting = isTreeExisting(application,connection,tree);

		deleteTree(application,connection,tree,false);
				
		// Delete security
		if(security) {
			application.getCoreDataSource().deleteObjectSecurity(application,connection,tree);
		}
		
		DBStatement stmt;
		
		// Insert base record
		stmt = connection.createStatement(0, "TREE_INSERT_HEADER");
		stmt.addParameter(tree.getTreeId());
		
		// A tree without a default element is stored with an empty string as its element id.
		if(tree.getDefaultElement() == null) {
			stmt.addParameter("");
		} else {
			stmt.addParameter(tree.getDefaultElement().getElementId());
		}
		
		stmt.addParameter(tree.isNodeNoteYearSpecific());
		stmt.addParameter(tree.isNodeNoteVersionSpecific());
		stmt.addParameter(tree.isTrackItemChanges());
		stmt.addParameter(tree.isPeriodRollup());
		stmt.addParameter(tree.getNodeUniqueIdHighWater());
		stmt.addParameter(tree.getComment());
		stmt.addParameter(user.getUserName());
		// The update time written is the server's current time at save, not the tree's
		// whenLastUpdated value.
		stmt.addParameter(new java.util.Date());
		// TREE_INSERT_HEADER is bound with eleven parameters in this order, with the tree id both
		// first and last.
		stmt.addParameter(tree.getTreeId());
		
		stmt.execute();
		
		// Insert levels
		for(TreeLevel lvl : tree.getLevels()) {
			// Level 0 is never written; only levels numbered other than 0 are inserted.
			if(lvl.getLevelNo() == 0) {
				continue;
			}
			stmt = connection.createStatement(0, "TREE_INSERT_LEVEL");
			stmt.addParameter(tree.getTreeId());
			stmt.addParameter(lvl.getLevelNo());
			stmt.addParameter(lvl.getLevelDescription());
			stmt.addParameter(lvl.isNodeId());
			stmt.addParameter(lvl.getNodeIdMinLength());
			stmt.addParameter(lvl.getNodeIdMaxLength());
			stmt.addParameter(lvl.getMask());
			stmt.execute();
		}
		
		// Element relationships
		for(Element element : tree.getElementRelationships()) {
			// A new statement is created for each element, each with the same five-parameter
			// order.
			stmt = connection.createStatement(0, "ELEMENT_INSERT_TREE_REL");
			stmt.addParameter(element.getElementId());
			stmt.addParameter(tree.getTreeId());
			stmt.addParameter(false);
			stmt.addParameter(element.getElementId());
			stmt.addParameter(tree.getTreeId());
			stmt.execute();
		}

		if(security) {
			// Update user security
			for(ObjectSecurity os : tree.getUserSecurity()) {
				stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");
				stmt.addParameter(os.getUserOrRoleId().getId());
				stmt.addParameter(os.getSecurable().getObjectType());
				stmt.addParameter(os.getSecurable().getObjectId());
				// Security is bound for the ten contexts 0 to 9 in order, between the object id
				// and the repeated user or role id.
				for(int i=0;i<=9;i++) {
					stmt.addParameter(os.getContextSecLevel(i));
				}
				stmt.addParameter(os.getUserOrRoleId().getId());
				stmt.execute();
			}
			
			// Update role security
			for(ObjectSecurity os : tree.getRoleSecurity()) {
				stmt = connection.createStatement(0, "SECURITY_ROLE_OBJECT_INSERT");
				stmt.addParameter(os.getUserOrRoleId().getId());
				stmt.addParameter(os.getSecurable().getObjectType());
				stmt.addParameter(os.getSecurable().getObjectId());
				for(int i=0;i<=9;i++) {
					stmt.addParameter(os.getContextSecLevel(i));
				}
				stmt.addParameter(os.getUserOrRoleId().getId());
				stmt.execute();
			}
		} else {
			// For a tree that already existed, no security rows are changed on this path.
			if(!isExisting) {
				// Any earlier row for this user and tree is removed first so that the insert below
				// is the only one. For example, the ten levels bound are 6, 7, 6, 7, 7, 7, 7, 7,
				// 7, 7 for contexts 0 to 9.
				application.getCoreDataSource().deleteObjectSecurityUser(application, connection, tree, user);
				
				stmt = connection.createStatement(0, "SECURITY_USER_OBJECT_INSERT");
				stmt.addParameter(user.getId());
				stmt.addParameter(tree.getObjectType());
				stmt.addParameter(tree.getObjectId());
				// Contexts 0 and 2 get level 6, all other contexts level 7
				for(int i=0;i<=9;i++) {		
					if(i == 0 || i == 2) {
						stmt.addParameter(6);
					} else {
						stmt.addParameter(7);
					}
				}
				stmt.addParameter(user.getId());
				stmt.execute();
			}
		}
		
		return;
	}

	/**
	 * Returns true at the first dependency that is critical and has direction 1; false when there
	 * are none, when no result comes back, or when no row matches.
	 */
	public static boolean isCriticalDependencies(Application application,
			DBConnection connection, Tree tree) throws Exception {
		
		// Get dependencies
		DBStatement stmt = connection.createStatement(0, "DEPENDENCIES_GET");
		stmt.addParameter(tree.getObjectType());
		stmt.addParameter(tree.getTreeId());
		DBResults results = stmt.execute();
		
		while(results != null && results.getNoResultSets() >= 0) {
			if(results.getResultSet(0).hasMoreRows()) {
				DBRow row = results.getResultSet(0).getNextRow();
				
				Dependency dep = new Dependency(
						row.getField(2).getIData(),row.getField(3).getSData(),row.getField(4).getSData(),row.getField(5).getBoolData());

				if(dep.isCritical() && dep.getDependencyDirection() == 1) {
					return(true);
				}

			} else {
				break;
			}
		
		}
		
		return(false);
	}

	/**
	 * Runs a single TREE_DUPLICATE statement with the user name, the source id and the new id.
	 * Only the ids are read from the two trees, and newTree is not filled in from the copy.
	 */
	public static void duplicateTree(Application application, DBConnection connection, User user, Tree sourceTree,
			Tree newTree) throws Exception {

		// Duplicate the source tree under the new id
		DBStatement stmt = connection.createStatement(0, "TREE_DUPLICATE");
		stmt.addParameter(user.getUserName());
		stmt.addParameter(sourceTree.getTreeId());
		stmt.addParameter(newTree.getTreeId());
		
		stmt.execute();
		
	}

}

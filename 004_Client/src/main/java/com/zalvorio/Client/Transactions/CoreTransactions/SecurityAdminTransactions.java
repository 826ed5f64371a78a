/*
 * Builds request batches for security administration (roles, user role assignments, object
 * security and element item security), sends them through the given pipe and turns the replies
 * into client objects. Every method follows the same path: the session manager creates a batch, a
 * description is set, the pipe sends it, and the error manager inspects the returned batch, where
 * a true result ends the call with null, false or a plain return. Reads use DB_AUTO_COMMIT, while
 * updates use DB_COMMIT_AFTER_ALL_REQUESTS. Most update methods clear the changed flag on each
 * entry they queue and set it again if the batch fails. Loaders that take an Element or
 * ElementItem send a stripped clone and merge the reply into the caller's object in place.
 */
package com.zalvorio.Client.Transactions.CoreTransactions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SecurityAdmin.Role;
import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleElementItemSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.RoleObjectSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserElementItemSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserObjectSet;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRole;
import com.zalvorio.ClientServer.Data.SecurityAdmin.UserRoleSet;
import com.zalvorio.ClientServer.Interfaces.Secureable;
import com.zalvorio.ClientServer.Interfaces.SecurityEntity;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.ModelAdmin.ElementItems.GetElementItemsResponse;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;
import com.zalvorio.ClientServer.RequestResponse.Response;
import com.zalvorio.ClientServer.RequestResponse.ResponseBatch;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.DuplicateRoleRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityByElementRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityByElementResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityByUserRoleRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityByUserRoleResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetElementItemSecurityResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRoleElementItemSetRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRoleElementItemSetResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRoleObjectsRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRoleObjectsResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRolesRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetRolesResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetUserElementItemSetRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetUserElementItemSetResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetUserObjectsRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetUserObjectsResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetUserRolesRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.GetUserRolesResponse;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.UpdateRolesRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.UpdateUserOrRoleElementItemsRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.UpdateUserOrRoleObjectsRequest;
import com.zalvorio.ClientServer.RequestResponse.SecurityAdmin.UpdateUserRolesRequest;

import java.util.Vector;

/**
 * Purpose:
 *      This class should be used to communicate information to/from the 
 *      SecurityAdmin server
 */

public class SecurityAdminTransactions {
    
    /**
     * Supplies the session manager that creates batches and the error manager that judges replies;
     * the five methods that take their own Application argument use that argument instead of this
     * field.
     */
    private Application application;
    
    /**
     * The reference is stored unchecked, so a null only fails on the first transaction call.
     */
    public SecurityAdminTransactions(Application application)
    {
        this.application = application;
    }

    /**
     * Returns the server's role list, or null when the error manager reports a problem with the
     * reply batch.
     */
    public Vector<Role> getRoles(ClientToServerPipe pipe)
    {
        RequestBatch reqBatch = null;
        GetRolesResponse response = null;
        ResponseBatch respBatch = null;

        // A single read request goes out with auto commit, so no explicit commit step follows.
        reqBatch = application.getSessionManager().createRequestBatch(new GetRolesRequest(), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Roles");
        
        respBatch = pipe.sendRequestBatch(reqBatch);
        // A true result from processErrors is treated as failure and the caller receives null
        // instead of a role list.
        if (application.getErrorManager().processErrors(respBatch))
        {
             return null;
        }
        
        else
            response = (GetRolesResponse)respBatch.getFirstResponse();  

        return response.getRoles();
    }
    
    /**
     * Same read pattern as getRoles, returning the whole UserRoleSet from the first response, or
     * null on error.
     */
    public UserRoleSet getUserRoles(ClientToServerPipe pipe)
    {
        RequestBatch reqBatch = null;
        GetUserRolesResponse response = null;
        ResponseBatch respBatch = null;

        reqBatch = application.getSessionManager().createRequestBatch(new GetUserRolesRequest(), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get User Roles");

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
        {
             return null;
        }

        else
            response = (GetUserRolesResponse)respBatch.getFirstResponse();

        return response.getUserRoleSet();
    }
    
    /**
     * Only assignments marked new to the database are sent as additions, and the deletes are
     * passed on as given; for example, three userRoles with one new entry send one addition plus
     * every delete. No changed flags are touched here.
     */
    public boolean updateUserRoles(ClientToServerPipe pipe, Application application, Vector<UserRole> userRoles, Vector<UserRole> userRoleDeletes)
    {
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        // The batch starts empty and the update request is added afterwards; the commit mode is
        // named for committing after all requests in the batch.
        reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update User Roles");

        Vector<UserRole> addedUserRoles = new Vector<UserRole>();
        for (UserRole userRole : userRoles)
            if (userRole.isNewToDatabase())
                addedUserRoles.add(userRole);
        // A request is added even when both additions and deletes are empty.
        reqBatch.addRequest(new UpdateUserRolesRequest(addedUserRoles, userRoleDeletes));

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
            return false;

        return true;
    }
    
    /**
     * Returns true when the server accepts the changed roles and the deletes, false otherwise;
     * unchanged roles are never sent.
     */
    public boolean updateRoles(ClientToServerPipe pipe, Application application, Vector<Role> roles, Vector<Role> roleDeletes)
    {
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Roles");

        Vector<Role> changedRoles = new Vector<Role>();
        for (Role role : roles)
        {
            // Only roles flagged as changed are sent, and each flag is cleared while it is queued,
            // before the send; if the batch fails, those roles are marked changed again.
            if (!role.isChanged())
                continue;
            changedRoles.add(role);
            role.setChanged(false);
        }
            
        // The request is built even when no role was changed, so an empty update is still sent.
        reqBatch.addRequest(new UpdateRolesRequest(changedRoles, roleDeletes));

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
        {
            // Only the roles queued by this call get their flag back, so a retry sends the same
            // set again.
            for (Role role : changedRoles)
                role.setChanged(true);
            return false;
        }

        return true;
    }
    
    /**
     * Returns the RoleObjectSet from the first response, or null when the reply carries errors.
     */
    public RoleObjectSet getRoleObjectSet(ClientToServerPipe pipe)
    {
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        reqBatch = application.getSessionManager().createRequestBatch(new GetRoleObjectsRequest(), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Role Objects");

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
            return null;

        return ((GetRoleObjectsResponse)respBatch.getFirstResponse()).getRoleObjectSet();
    }
    
    /**
     * Gathers the changed role security entries of every secured object into one request, together
     * with the given deletes.
     */
    public boolean updateRoleObjects(ClientToServerPipe pipe, Application application, Vector<Secureable> securedObjects, Vector<ObjectSecurity> roleObjectDeletes)
    {
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update Role Objects");

        Vector<ObjectSecurity> changedRoleObjects = new Vector<ObjectSecurity>();
        for (Secureable securable : securedObjects)
            for (ObjectSecurity os : securable.getRoleSecurity())
            {
                // Only role security entries flagged as changed are sent, and each flag is cleared
                // before the batch is sent and set again if it fails.
                if (!os.isChanged())
                    continue;
                changedRoleObjects.add(os);
                os.setChanged(false);
            }
        // The final false selects role security; updateUserObjects sends the same request type
        // with true for user security.
        reqBatch.addRequest(new UpdateUserOrRoleObjectsRequest(changedRoleObjects, roleObjectDeletes, false));

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
        {
            for (ObjectSecurity os : changedRoleObjects)
                os.setChanged(true);
            return false;
        }

        return true;
    }
    
    /**
     * Returns the UserObjectSet from the first response, or null on error.
     */
    public UserObjectSet getUserObjectSet(ClientToServerPipe pipe)
    {
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        reqBatch = application.getSessionManager().createRequestBatch(new GetUserObjectsRequest(), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get User Objects");

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
            return null;

        return ((GetUserObjectsResponse)respBatch.getFirstResponse()).getUserObjectSet();
    }
    
    /**
     * Mirror of updateRoleObjects that reads each object's user security list instead of its role
     * security list.
     */
    public boolean updateUserObjects(ClientToServerPipe pipe, Application application, Vector<Secureable> securedObjects, Vector<ObjectSecurity> userObjectDeletes)
    {
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update User Objects");

        Vector<ObjectSecurity> changedUserObjects = new Vector<ObjectSecurity>();
        for (Secureable securable : securedObjects)
            for (ObjectSecurity os : securable.getUserSecurity())
            {
                // Unchanged entries are skipped; each queued entry has its flag cleared now and
                // restored below if the batch fails.
                if (!os.isChanged())
                    continue;
                changedUserObjects.add(os);
                os.setChanged(false);
            }
        reqBatch.addRequest(new UpdateUserOrRoleObjectsRequest(changedUserObjects, userObjectDeletes, true));

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
        {
            for (ObjectSecurity os : changedUserObjects)
                os.setChanged(true);
            return false;
        }

        return true;
    }
    
    /**
     * Returns the RoleElementItemSet from the first response, or null on error.
     */
    public RoleElementItemSet getRoleElementItemSet(ClientToServerPipe pipe)
    {
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        reqBatch = application.getSessionManager().createRequestBatch(new GetRoleElementItemSetRequest(), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Role Element Items");

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
            return null;

        return ((GetRoleElementItemSetResponse)respBatch.getFirstResponse()).getRoleElementItemSet();
    }
    
    /**
     * Loads the items of an element from the server and copies them into the caller's element,
     * returning that same instance. It returns null for a null element or an erroneous reply, and
     * returns the element untouched when the first response is missing or of another type.
     */
    public Element getElementItems(ClientToServerPipe pipe, Element element, boolean requestLock)
    {
        if (element == null)
            return null;
        
        // The request carries sElement, not the caller's element, which changes only after a good
        // reply arrives.
        Element sElement = element.cloneStripped();

        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        // requestLock is passed through to the server; the reply's lockedBySession value is stored
        // on the element below.
        reqBatch = application.getSessionManager().createRequestBatch(new GetElementItemsRequest(sElement, requestLock, false, true, 3), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Element Items");

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
            return null;

        Response response = respBatch.getFirstResponse();
        // This case returns the element as it was, unlike the error case above, which returns
        // null.
        if (response == null || !(response instanceof GetElementItemsResponse))
            return element;
        GetElementItemsResponse resp = (GetElementItemsResponse) response;

        Element eo = resp.getElement();

        // We do this in case we are updating one already loaded
        element.getElementItems().removeAllElements();
        // Deleted and non viewable items are cleared as well, so any pending deletions on an
        // already loaded element are dropped by a reload.
        element.getDeletedElementItems().removeAllElements();
        element.getNonViewableElementItems().removeAllElements();
        // isItemsLoaded gates updateUserOrRoleElementItems and both getElementItemSecurityBy
        // methods, so those only act on elements that went through this load.
        element.setItemsLoaded(true);
        element.getElementItems().addAll(eo.getElementItems());
        element.getNonViewableElementItems().addAll(eo.getNonViewableElementItems());
        element.setLock(eo.getLockedBySession());
        element.setDefaultElementItem(eo.getDefaultElementItem());
        // Items arrive attached to the server's element eo, so each is pointed back at the
        // caller's element.
        for (ElementItem ei : element.getElementItems())
            ei.setElement(element);

        return element;
    }
    
    /**
     * Loads role security, and user security when forUser is true, for one element item into the
     * caller's instance. It returns null for a null item, an erroneous reply or a reply without an
     * item, and returns the item unchanged when the response has the wrong type.
     */
    public ElementItem getElementItemSecurity(ClientToServerPipe pipe, ElementItem elementItem, boolean forUser)
    {
        if (elementItem == null)
            return null;
        
        ElementItem sElementItem = elementItem.cloneStripped();

        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        reqBatch = application.getSessionManager().createRequestBatch(new GetElementItemSecurityRequest(sElementItem, forUser), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Element Item Security");

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
            return null;

        Response response = respBatch.getFirstResponse();
        if (response == null || !(response instanceof GetElementItemSecurityResponse))
            return elementItem;
        GetElementItemSecurityResponse resp = (GetElementItemSecurityResponse) response;

        ElementItem ei = resp.getElementItem();
        if (ei == null)
            return null;

        // The flag is set even when forUser is false and user security is left as it was.
        elementItem.setSecurityLoaded(true);

        // Role security is replaced rather than merged, so local unsaved role entries on this item
        // are lost.
        elementItem.getRoleSecurity().clear();
        elementItem.getRoleSecurity().addAll(ei.getRoleSecurity());

        // Without forUser the existing user security list is kept unchanged.
        if (!forUser)
            return elementItem;

        elementItem.getUserSecurity().clear();
        elementItem.getUserSecurity().addAll(ei.getUserSecurity());

        return elementItem;
    }
    
    //---------------------------------------------------------------------------------------------------------------------------------------  
    //  Name:       updateUserOrRoleElementItems
    //--------------------------------------------------------------------------------------------------------------------------------------- 
    public boolean updateUserOrRoleElementItems(ClientToServerPipe pipe, Application application, Vector<Element> elements, Vector<ObjectSecurity> elementItemDeletes, boolean isUser)
    {
        // A null element list returns false without sending anything.
        if (elements == null)
            return false;
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        reqBatch = application.getSessionManager().createRequestBatch(RequestBatch.DB_COMMIT_AFTER_ALL_REQUESTS);
        reqBatch.setRequestDescription("Update User or Role Element Items");

        // changedElementItems holds rebuilt entries for the request, and changedEntries holds the
        // caller's originals so their flags can be restored on failure.
        Vector<ObjectSecurity> changedElementItems = new Vector<ObjectSecurity>();
        Vector<ObjectSecurity> changedEntries = new Vector<ObjectSecurity>();
        for (Element element : elements)
        {
            // Elements whose items were never loaded are skipped.
            if (!element.isItemsLoaded())
                continue;
            for (ElementItem ei : element.getElementItems())
            {
                Vector<ObjectSecurity> objectSecurities;
                // isUser picks which security list of each item is scanned; the same flag goes to
                // the server request below.
                if (isUser)
                    objectSecurities = ei.getUserSecurity();
                else
                    objectSecurities = ei.getRoleSecurity();
                for (ObjectSecurity os : objectSecurities)
                {
                    if (!os.isChanged())
                        continue;
                    // The queued entry is rebuilt around a stripped clone of the item, so the
                    // request carries that clone instead of ei.
                    ObjectSecurity osx = new ObjectSecurity(os.getUserOrRoleId(), ei.cloneStripped(), os.getContextSecLevels());
                    changedElementItems.add(osx);
                    // The changed flag is cleared as soon as the entry is queued, before the
                    // server has answered, and set again if the batch is rejected.
                    os.setChanged(false);
                    changedEntries.add(os);
                }
            }
        }
        
        // Deletes are rebuilt the same way; entries whose securable is not an ElementItem are
        // dropped without notice, so five deletes with one such entry send four.
        Vector<ObjectSecurity> clonedDeletes = new Vector<ObjectSecurity>();
        for (ObjectSecurity os : elementItemDeletes)
        {
            if (!(os.getSecurable() instanceof ElementItem))
                continue;
            ObjectSecurity osx = new ObjectSecurity(os.getUserOrRoleId(), ((ElementItem)os.getSecurable()).cloneStripped(), os.getContextSecLevels());
            clonedDeletes.add(osx);
        }
        
        // One request carries both the changes and the deletes, even when both lists are empty.
        reqBatch.addRequest(new UpdateUserOrRoleElementItemsRequest(changedElementItems, clonedDeletes, isUser));

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
        {
            // Only the originals collected in changedEntries get their flag back; the rebuilt
            // copies are discarded.
            for (ObjectSecurity os : changedEntries)
                os.setChanged(true);
            return false;
        }

        return true;
    }
    
    //---------------------------------------------------------------------------------------------------------------------------------------  
    //  Name:       getUserElementItemSet
    //--------------------------------------------------------------------------------------------------------------------------------------- 
    public UserElementItemSet getUserElementItemSet(ClientToServerPipe pipe)
    {
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        // Returns the UserElementItemSet from the first response, or null when the reply has
        // errors.
        reqBatch = application.getSessionManager().createRequestBatch(new GetUserElementItemSetRequest(), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get User Element Items");

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
            return null;

        return ((GetUserElementItemSetResponse)respBatch.getFirstResponse()).getUserElementItemSet();
    }
    
    //---------------------------------------------------------------------------------------------------------------------------------------  
    //  Name:       getElementItemSecurityByUserOrRole
    //--------------------------------------------------------------------------------------------------------------------------------------- 
    public void getElementItemSecurityByUserOrRole(ClientToServerPipe pipe, SecurityEntity userOrRole, Element element)
    {
        // Nothing is requested unless the element's items are loaded, because returned entries are
        // matched against that list.
        if (element == null || !element.isItemsLoaded())
            return;
        Element sElement = element.cloneStripped();
        
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        // The server is asked for the security of this element's items for one user or role only.
        reqBatch = application.getSessionManager().createRequestBatch(new GetElementItemSecurityByUserRoleRequest(userOrRole, sElement), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Element Item Security");

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
            return;

        Response response = respBatch.getFirstResponse();
        if (response == null || !(response instanceof GetElementItemSecurityByUserRoleResponse))
            return;
        GetElementItemSecurityByUserRoleResponse resp = (GetElementItemSecurityByUserRoleResponse) response;
        
        // Each returned entry is matched to a loaded item, and entries that are not for an
        // ElementItem or that match no loaded item are skipped.
        for (ObjectSecurity os : resp.getElementItemSecurities())
        {
            if (!(os.getSecurable() instanceof ElementItem))
                continue;
            // indexOf finds the item by equals, so a returned item matches a local one that is a
            // different instance.
            int index = element.getElementItems().indexOf((ElementItem)os.getSecurable());
            if (index < 0)
                continue;
            ElementItem elementItem = element.getElementItems().get(index);
            // Role entries are added only when not already contained, but user entries are
            // appended without that check.
            if (os.getUserOrRoleId().isRole())
            {
                if (elementItem.getRoleSecurity().contains(os))
                    continue;
                elementItem.getRoleSecurity().add(os);
            }
            else
                elementItem.getUserSecurity().add(os);
        }
    }
    
    //---------------------------------------------------------------------------------------------------------------------------------------  
    //  Name:       getElementItemSecurityByElement
    //--------------------------------------------------------------------------------------------------------------------------------------- 
    public void getElementItemSecurityByElement(ClientToServerPipe pipe, Element element, boolean forUser)
    {
        // Same precondition as getElementItemSecurityByUserOrRole: a null element or unloaded
        // items means no request.
        if (element == null || !element.isItemsLoaded())
            return;
        Element sElement = element.cloneStripped();
        
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        // Here the whole element's security is requested, with forUser passed to the server.
        reqBatch = application.getSessionManager().createRequestBatch(new GetElementItemSecurityByElementRequest(sElement, forUser), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Get Element Item Security");

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
            return;

        Response response = respBatch.getFirstResponse();
        if (response == null || !(response instanceof GetElementItemSecurityByElementResponse))
            return;
        GetElementItemSecurityByElementResponse resp = (GetElementItemSecurityByElementResponse) response;
        
        // Merge rules match getElementItemSecurityByUserOrRole: unmatched entries are skipped, and
        // only role entries are checked for duplicates.
        for (ObjectSecurity os : resp.getElementItemSecurities())
        {
            if (!(os.getSecurable() instanceof ElementItem))
                continue;
            int index = element.getElementItems().indexOf((ElementItem)os.getSecurable());
            if (index < 0)
                continue;
            ElementItem elementItem = element.getElementItems().get(index);
            if (os.getUserOrRoleId().isRole())
            {
                if (elementItem.getRoleSecurity().contains(os))
                    continue;
                elementItem.getRoleSecurity().add(os);
            }
            else
                elementItem.getUserSecurity().add(os);
        }
    }
    
    //---------------------------------------------------------------------------------------------------------------------------------------  
    //  Name:       duplicateRole
    //--------------------------------------------------------------------------------------------------------------------------------------- 
    public boolean duplicateRole(ClientToServerPipe pipe, Role existingRole, Role newRole)
    {
        // Asks the server to duplicate existingRole as newRole and returns whether the reply had
        // no errors; the response contents are not read.
        RequestBatch reqBatch = null;
        ResponseBatch respBatch = null;

        reqBatch = application.getSessionManager().createRequestBatch(new DuplicateRoleRequest(existingRole, newRole), RequestBatch.DB_AUTO_COMMIT);
        reqBatch.setRequestDescription("Duplicate Role");

        respBatch = pipe.sendRequestBatch(reqBatch);
        if (application.getErrorManager().processErrors(respBatch))
            return false;

        return true;
    }
}

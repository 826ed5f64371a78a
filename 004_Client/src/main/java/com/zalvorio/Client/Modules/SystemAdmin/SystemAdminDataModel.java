/*
 * Holds the client-side working copies of the data behind each system-administration panel: SQL
 * executable objects, locks, sessions, cache entries, modules, users, locale strings, parameters,
 * add-ins and free-form reports. Each panel's data is fetched from the server through a
 * transaction helper over the application's main pipe, then edited in place by the UI through the
 * live collections the getters return. Edits are tracked with a per-panel "updated" flag plus
 * delete buffers, and the save or release methods send pending changes only when that flag is set.
 * Lockable panels copy the server's lock owner onto the component at load and release the server
 * lock through a separate unlock call. The users, add-ins and reports loaders first fill the
 * module list when it is empty.
 */
package com.zalvorio.Client.Modules.SystemAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.UsersDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.SystemAdmin.AddInsComponent.AddInsComponent;
import com.zalvorio.Client.Modules.SystemAdmin.CacheComponent.CacheComponent;
import com.zalvorio.Client.Modules.SystemAdmin.CacheComponent.CachedItemWrapper;
import com.zalvorio.Client.Modules.SystemAdmin.LocalizationComponent.LocalizationComponent;
import com.zalvorio.Client.Modules.SystemAdmin.LocksComponent.LocksComponent;
import com.zalvorio.Client.Modules.SystemAdmin.ModulesComponent.ModulesComponent;
import com.zalvorio.Client.Modules.SystemAdmin.ParametersComponent.ParametersComponent;
import com.zalvorio.Client.Modules.SystemAdmin.ReportsComponent.ReportsComponent;
import com.zalvorio.Client.Modules.SystemAdmin.SQLComponent.SQLComponent;
import com.zalvorio.Client.Modules.SystemAdmin.SessionsComponent.SessionsComponent;
import com.zalvorio.Client.Modules.SystemAdmin.UsersComponent.UsersComponent;
import com.zalvorio.Client.Transactions.ClientToServerPipe;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.MessengerTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ProcessMonitorTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.SessionTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.SystemAdminTransactions;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.Locale.LocaleInfo;
import com.zalvorio.ClientServer.Data.Locale.LocaleString;
import com.zalvorio.ClientServer.Data.Locale.LocaleStringKey;
import com.zalvorio.ClientServer.Data.Locale.LocaleStrings;
import com.zalvorio.ClientServer.Data.Locking.AddInsComponentLock;
import com.zalvorio.ClientServer.Data.Locking.LocalizationComponentLock;
import com.zalvorio.ClientServer.Data.Locking.Lock;
import com.zalvorio.ClientServer.Data.Locking.ReportsComponentLock;
import com.zalvorio.ClientServer.Data.Locking.SQLComponentLock;
import com.zalvorio.ClientServer.Data.Locking.UsersComponentLock;
import com.zalvorio.ClientServer.Data.Messenger.MessengerParams;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessMonitorParams;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;
import com.zalvorio.ClientServer.Data.SystemAdmin.CachedItem;
import com.zalvorio.ClientServer.Data.SystemAdmin.ExecutableObject;
import com.zalvorio.ClientServer.Data.SystemAdmin.SystemUpdate;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAddInsResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetAllLocaleInfoResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetExecutableObjectsResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetFreeFormReportsResponse;
import com.zalvorio.ClientServer.RequestResponse.SystemAdmin.GetUsersResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Implements UsersDataModel by exposing the loaded users, user deletes, modules and named-user
 * limit. Every loader shows a message-bar text and a wait cursor, and resets both once the server
 * call returns.
 */
public class SystemAdminDataModel implements UsersDataModel {

    /**
     * Gives access to the main pipe, the module manager, the messenger and the status bar.
     */
    private Application application;
    /**
     * Taken from the application once in the constructor; every server call in this class goes
     * through it.
     */
    private ClientToServerPipe pipe;
    private SystemAdminTransactions sat;
    private SessionTransactions snt;
    private LocksTransactions ltn;
    private ProcessMonitorTransactions pmt;
    private MessengerTransactions mst;
    
    //the data kept for each component
            
    private Vector executableObjectsDeletes=new Vector();
    /**
     * Replaced by the list from the server on each load. The UI edits it in place and marks each
     * changed object.
     */
    private Vector executableObjects=new Vector();
    /**
     * When false, saveSQLComponent makes no server call.
     */
    private boolean isExecutableObjectsUpdated=false;       
    /**
     * Each element is a Lock whose release flag the UI sets before releaseLocks runs.
     */
    private Vector locks=new Vector();
    private boolean isLocksUpdated=false;
    private Vector<Session> sessions = new Vector<Session>();
    private boolean isSessionsUpdated=false;  
    private Vector<AppModule> appModules = new Vector<AppModule>();
    /**
     * Refilled only when loadModulesComponent is given a non-null component.
     */
    private List<SystemUpdate> systemUpdates=new ArrayList<SystemUpdate>();
    private boolean isAppModulesUpdated=false;   
       
    private Vector<User> userDeletes=new Vector<User>();
    /**
     * Kept sorted by User's natural order after each load.
     */
    private Vector<User> users=new Vector<User>();
    private boolean isUsersUpdated=false;
    /**
     * Stays 0 until loadUsersComponent has run.
     */
    private int maxNamedUsers=0;   
    
    /**
     * Replaced on each localization load and used only to build localeStringKeyVector.
     */
    private LocaleInfo localeInfo=new LocaleInfo();    
    /**
     * Cleared and refilled in place on load, so a reference obtained earlier from
     * getAvailableLocales stays current.
     */
    private Vector availableLocales=new Vector();
    /**
     * Pending inserted or changed LocaleString objects. updateLocaleString and deleteLocaleKey
     * keep each string in at most one of this buffer and localeStringDeletes.
     */
    private Vector localeStringUpdates=new Vector();
    private Vector localeStringDeletes=new Vector();
    private boolean isLocalizationUpdated=false;
    /**
     * One LocaleStringKey per distinct key, each holding that key's strings for every locale. The
     * index of an element is the row number that getLocaleString(int, Locale) uses.
     */
    private Vector localeStringKeyVector=new Vector();
    
    private ProcessMonitorParams pmParams=new ProcessMonitorParams();
    /**
     * Default used until loadParamsComponent replaces it with the server's values.
     */
    private MessengerParams mParams=new MessengerParams(true,3);
    private boolean paramsUpdated=false;
    private Vector <AddIn> addIns=new Vector<AddIn>();
    private Vector <AddIn> addInDeletes=new Vector<AddIn>();
    private boolean isAddInsUpdated=false;
    /**
     * Flat list of one wrapper per (session, cached item) pair, built from the server's
     * per-session map.
     */
    private Vector <CachedItemWrapper> cache=new Vector<CachedItemWrapper>();
    private boolean isCacheUpdated=false;    
    private List<FreeFormReport> reports=new ArrayList<FreeFormReport>();
    private List<FreeFormReport> reportDeletes=new ArrayList<FreeFormReport>();
    private boolean isReportsUpdated=false;    
    
    /**
     * Builds one transaction helper of each kind, all bound to the same application, so any method
     * can be called straight after construction.
     */
    public SystemAdminDataModel(Application application) {
        this.application = application;
        sat=new SystemAdminTransactions(application);
        snt=new SessionTransactions(application);
        ltn=new LocksTransactions(application);
        pmt=new ProcessMonitorTransactions(application);
        mst=new MessengerTransactions(application);    
        pipe=application.getMainPipe();
    }

//the following code loads, saves and unlocks the SQL Component   
    
    /**
     * @return the executableObjects
     */
    public Vector getExecutableObjects() {
        // Returns the live Vector, not a copy, so edits made through it are what saveSQLComponent
        // sends.
        return executableObjects;
    }

    /**
     * @return the executableObjectsDeletes
     */
    public Vector getExecutableObjectsDeletes() {
        // Callers add removed objects here; a successful save sends them and then empties the
        // buffer.
        return executableObjectsDeletes;
    }    
    
    /**
     * Replaces the object list and copies the server's lock holder and lock state onto the
     * component.
     */
    public void loadSQLComponent(SQLComponent component) {
        application.setMessageBarMessage("Loading SQL Component data...");
        application.setCursorWait();
        
        GetExecutableObjectsResponse resp = sat.getExecutableObjects(pipe);
        Vector v=resp.getExecutableObjects();
        // A null list leaves the previous contents in place. On the first load that is the empty
        // initial Vector.
        if (v!=null) executableObjects=v;
        
        component.setLockedBy(resp.getLockedBy());
        component.setLocked(resp.isLocked());
        
        application.setMessageBarReset();
        application.setCursorDefault();
    }    
    
    /**
     * Returns true without a server call when nothing is marked changed. On a failed update the
     * delete buffer, the per-object changed marks and the updated flag all stay, so a later save
     * resends the same changes.
     */
    public boolean saveSQLComponent() {
        if(isExecutableObjectsUpdated) {
            boolean ret=sat.updateExecutableObjects(pipe,executableObjectsDeletes,executableObjects);

            if(ret) {
                //reset the deletes
                executableObjectsDeletes.removeAllElements();

                //reset the updates
                Enumeration e=executableObjects.elements();
                // Clears each object's changed mark so the next save does not send the same edits
                // again; every element must be an ExecutableObject.
                while(e.hasMoreElements()) {
                    ExecutableObject eo=(ExecutableObject)e.nextElement();
                    eo.setChanged(false);
                }

                setIsExecutableObjectsUpdated(false);
            }
            return ret;
        }
        else
            return true;
    }
    
    /**
     * Releases the server lock on the SQL panel. It does not look at the updated flag, so any
     * ordering with saveSQLComponent is up to the caller.
     */
    public void unlockSQLComponent() {
        ltn.releaseLock(pipe,new SQLComponentLock());            
    }
    
    public void setIsExecutableObjectsUpdated(boolean state) {
        isExecutableObjectsUpdated=state;
    }

// the following code loads and releases the Locks Component      

    /**
     * @return the locks
     */
    public Vector getLocks() {
        return locks;
    }

    /**
     * @param state the isLocksUpdated to set
     */
    public void setIsLocksUpdated(boolean state) {
        isLocksUpdated=state;
    }
    
    /**
     * A null result from the server keeps the previously loaded locks.
     */
    public void loadLocksComponent(LocksComponent component) {
        application.setMessageBarMessage("Loading Locks Component data...");
        application.setCursorWait();
        
        Vector v=ltn.getLocks(pipe);
        if (v!=null) locks=v;
        
        application.setMessageBarReset();
        application.setCursorDefault();
    }

    /**
     * Sends the locked object of every lock the UI flagged, in one call. For example, with three
     * loaded locks and only the second flagged, one object is sent. Always returns true, and
     * clears the updated flag even when nothing was flagged.
     */
    public boolean releaseLocks() {
        Vector releaseLockables=new Vector();
        
        if(!isLocksUpdated) return true;
        
        Enumeration e=locks.elements();
        while(e.hasMoreElements()) {
            Lock lock=(Lock)e.nextElement();
            if(lock.isReleaseLock()) {
                releaseLockables.addElement(lock.getLockedObject());
            }
        }
        
        // Skips the server call when no lock is flagged.
        if(releaseLockables.size()>0) {
            ltn.releaseLocks(pipe, releaseLockables,false);
        }
        
        setIsLocksUpdated(false);
        return true;
    }
    
    
// the following code loads and releases the Sessions Component        
    
    /**
     * @return the sessions
     */
    public Vector getSessions() {
        return sessions;
    }

    /**
     * @param state the isSessionsUpdated to set
     */
    public void setIsSessionsUpdated(boolean state) {
        isSessionsUpdated=state;
    }
    
    /**
     * A null result keeps the previously loaded sessions.
     */
    public void loadSessionsComponent(SessionsComponent comp) {
        application.setMessageBarMessage("Loading Sessions Component data...");
        application.setCursorWait();
        
        Vector v=snt.getSessions(pipe);
        if (v!=null) sessions=v;
        
        application.setMessageBarReset();
        application.setCursorDefault();
    }
    
    /**
     * A session can be flagged both for release and for log deletion, in which case it goes into
     * both lists. Once the flag is set, both server calls are made even if a list is empty, and
     * the result is always true.
     */
    public boolean releaseSessions() {
        if(!isSessionsUpdated) return true;
        
        Enumeration e=getSessions().elements();
        Vector releaseSessions=new Vector();
        Vector deleteLoggedSessions=new Vector();
        while(e.hasMoreElements()) {
            Session session=(Session)e.nextElement();
            if(session.getReleaseSession()) {
                releaseSessions.addElement(session);
            }
            if(session.getDeleteFromLog()) {
                deleteLoggedSessions.addElement(session);
            }            
        }
        snt.releaseOtherSessions(pipe, releaseSessions);
        snt.deleteLoggedSessions(pipe, deleteLoggedSessions);
        setIsSessionsUpdated(false);
        return true;
    }


// the following code loads and releases the Cache Component

    public Vector<CachedItemWrapper> getCache() {
        return cache;
    }

    /**
     * @param state the isCacheUpdated to set
     */
    public void setIsCacheUpdated(boolean state) {
        isCacheUpdated=state;
    }

    /**
     * Clearing before the fetch means a null map leaves the list empty rather than stale. The map
     * is flattened in key order: session A with two items and session B with one give three
     * wrappers, A's two first.
     */
    public void loadCacheComponent(CacheComponent comp) {
        application.setMessageBarMessage("Loading Cache Component data...");
        application.setCursorWait();
        
        cache.clear();
        
        TreeMap<Session, Vector<CachedItem>> t=snt.getCache(pipe);
        if (t!=null) {
            Iterator i=t.keySet().iterator();
            while(i.hasNext()) {
                Session session=(Session)i.next();
                Vector<CachedItem> v=t.get(session);
                Iterator j=v.iterator();
                while(j.hasNext()) {
                    CachedItem ci = (CachedItem)j.next();
                    CachedItemWrapper w=new CachedItemWrapper(session,ci);
                    cache.add(w);
                }
            }
        }

        application.setMessageBarReset();
        application.setCursorDefault();
    }
    
    /**
     * Sends only the cached items whose release mark the UI set, skips the call when there are
     * none, and always returns true.
     */
    public boolean releaseCacheItems() {
        if(!isCacheUpdated) return true;
        
        Vector<CachedItem> releaseCache=new Vector<CachedItem>();
        Iterator i=cache.iterator();
        while(i.hasNext()) {
            CachedItemWrapper item=(CachedItemWrapper)i.next();
            if(item.getCachedItem().isRelease()) {
                releaseCache.add(item.getCachedItem());
            }            
        }
        
        if(releaseCache.size()>0) {
            snt.releaseCache(pipe,releaseCache);
        }
        
        setIsCacheUpdated(false);
        return true;        
    }

// the following code loads and updates the Modules Component
    
    /**
     * @return the appModules
     */
    @Override
    public Vector<AppModule> getAppModules() {
        // Returns the Vector built by the latest loadModulesComponent. A reference taken before a
        // reload points at the discarded list.
        return appModules;
    }

    public List<SystemUpdate> getSystemUpdates() {
        return systemUpdates;
    }

    /**
     * @param state the isAppModulesUpdated to set
     */
    public void setIsAppModulesUpdated(boolean state) {
        isAppModulesUpdated=state;
    }

    /**
     * Builds the module list from the fixed ids below, looking each one up in the module manager
     * for its app id, image and display name. It then overlays availability and licence state from
     * the server's list when that list holds an equal AppModule. Modules the server does not list
     * keep the values set at construction.
     */
    public void loadModulesComponent(ModulesComponent comp) {
        application.setMessageBarMessage("Loading Modules Component data...");
        application.setCursorWait();
        Module mod;
        AppModule appMod;        
        
        Vector<AppModule> appModsFromDB=sat.getAvailableAppModules(pipe);
        
        // Creates a new Vector instead of clearing the old one, so the order always follows the
        // ids added below.
        appModules=new Vector<AppModule>();
        Vector modIds=new Vector();
        modIds.addElement("SystemAdmin");
        modIds.addElement("SecurityAdmin");
        modIds.addElement("ModelAdmin");
        modIds.addElement("Scheduler");
        modIds.addElement("ProcessMonitor");
        modIds.addElement("Reporting");
        modIds.addElement("Operating");
        modIds.addElement("Salary");
        modIds.addElement("Capital");
        modIds.addElement("Request");
        Enumeration en=modIds.elements();
        while(en.hasMoreElements()) {
            String modId=en.nextElement().toString();
            mod=application.getModuleManager().getModule(modId);
            appMod=new AppModule(mod.getAppId(),mod.getId(),true);
            appMod.setImage(mod.getImageIconLarge());
            appModules.addElement(appMod);
            // Starts each module unmarked, so updateAppModules later sends only the modules the UI
            // changes.
            appMod.setIsUpdated(false);
            appMod.setDisplayName(mod.getDisplayName());
            
            AppModule appModDB;
            // The match depends on AppModule.equals; a negative index skips the server overlay for
            // this module.
            int i=appModsFromDB.indexOf(appMod);
            if(i<0) continue;
            appModDB=appModsFromDB.elementAt(i);
            appMod.setIsAvailable(appModDB.isAvailable());
            appMod.setIsLicensed(appModDB.isLicensed());
            // The licence overrides the stored availability: a module stored as available but
            // unlicensed is shown as unavailable.
            if(!appMod.isLicensed()) {
                appMod.setIsAvailable(false);
            }            
        }
        
        // The other loaders pass null to fill only the module list, which skips fetching the
        // system updates.
        if(comp!=null) {
            systemUpdates.clear();
            systemUpdates.addAll(sat.getSystemUpdates(pipe));
        }
        application.setMessageBarReset();
        application.setCursorDefault();
    }

    /**
     * Sends only the modules marked as updated. If the flag is set but no module is marked, it
     * returns true and leaves the flag set.
     */
    public boolean updateAppModules() {
        if(!isAppModulesUpdated) return true;
        
        Enumeration e=this.getAppModules().elements();
        Vector updateAppModules=new Vector();
        while(e.hasMoreElements()) {
            AppModule appModule=(AppModule)e.nextElement();
            if(appModule.isUpdated()) {
                updateAppModules.addElement(appModule);
            }            
        }
        if(updateAppModules.isEmpty()) return true;
        
        sat.updateAvailableAppModules(pipe, updateAppModules);
        this.setIsAppModulesUpdated(false);
        return true;        
    }
    
    /**
     * @return the users
     */
    @Override
    public Vector<User> getUsers() {
        return users;
    }

    /**
     * @return the userDeletes
     */
    @Override
    public Vector getUserDeletes() {
        return userDeletes;
    }     
    
// the following code loads, saves and unlocks the Users Component

    /**
     * @param state the isUsersUpdated to set
     */
    public void setIsUsersUpdated(boolean state) {
        isUsersUpdated=state;
    }
 
    /**
     * The module list is loaded first when empty, with a null component so system updates are not
     * fetched.
     */
    public void loadUsersComponent(UsersComponent component) {
        if(getAppModules().isEmpty()) {
            loadModulesComponent(null);
        }
        
        application.setMessageBarMessage("Loading Users Component data...");
        application.setCursorWait();
        
        // The response also carries the named-user limit and the panel's lock state.
        GetUsersResponse resp =sat.getUsers(pipe,true,true);
        Vector v=resp.getUsers();
        if (v!=null) users=v;
        // The sort runs even when the server returned null, in which case it re-sorts the previous
        // list.
        Collections.sort(users);
        maxNamedUsers=resp.getMaxNamedUsers();
        
        component.setLockedBy(resp.getLockedBy());
        component.setLocked(resp.isLocked());
        
        application.setMessageBarReset();
        application.setCursorDefault();
    }
    
    @Override
    public int getMaxNamedUsers() {
        return maxNamedUsers;
    }

    /**
     * Unlike the SQL save, no per-user marks are cleared here; only the delete buffer and the flag
     * are reset after success.
     */
    public boolean saveUsersComponent() {
        if(!isUsersUpdated) return true;
        
        boolean ret=sat.updateUsers(pipe, application, userDeletes,users);
        
        if(ret) {
            userDeletes.removeAllElements();
            setIsUsersUpdated(false);
        }
        return ret;
    }
    
    public void unlockUsersComponent() {
        ltn.releaseLock(pipe, new UsersComponentLock());
    }

// the following code loads, saves and unlocks the Localization Component    
    
    /**
     * @return the availableLocales
     */
    public Vector getAvailableLocales() {
        return availableLocales;
    }

    /**
     * @return the localeStringUpdates
     */
    public Vector getLocalizationUpdates() {
        return localeStringUpdates;
    }

    /**
     * @return the localeStringDeletes
     */
    public Vector getLocalizationDeletes() {
        return localeStringDeletes;
    }
    
    /**
     * @param state the isLocalizationUpdated to set
     */
    public void setIsLocalizationUpdated(boolean state) {
        isLocalizationUpdated=state;
    }


    /**
     * The update and delete buffers are not touched here, so edits made before a reload are still
     * sent by the next save.
     */
    public void loadLocalizationComponent(LocalizationComponent component) {
        application.setMessageBarMessage("Loading Localization Component data...");
        application.setCursorWait();
        
        GetAllLocaleInfoResponse resp=sat.getAllLocaleStrings(pipe);
        localeInfo=resp.getLocaleInfo();
        
        availableLocales.removeAllElements();
        availableLocales.addAll(resp.getAvailableLocales());

        // Rebuilds the key rows from the new localeInfo, dropping rows added locally since the
        // previous load.
        localeStringKeyVector=createLocaleStringKeyVector();
        
        component.setLockedBy(resp.getLockedBy());
        component.setLocked(resp.isLocked());
        
        application.setMessageBarReset();
        application.setCursorDefault();
    }
    
    public Vector getLocaleStringKeys() {
        return localeStringKeyVector;
    }    
    
    /**
     * Returns null for a row outside 0 to size-1, as well as whatever the key returns for a
     * missing locale.
     */
    public LocaleString getLocaleString(int row, Locale locale) {
        if(row>=0 && row<localeStringKeyVector.size()) {
            LocaleStringKey lsk=(LocaleStringKey)localeStringKeyVector.elementAt(row);
            return lsk.getLocaleString(locale);
        }
        return null;
    }
    
    /**
     * Builds a probe key so indexOf can find the row through LocaleStringKey equality. This is a
     * linear search over all rows.
     */
    public LocaleString getLocaleString(String key, Locale locale) {
        LocaleStringKey lsk=new LocaleStringKey(key);
        int i=localeStringKeyVector.indexOf(lsk);
        if(i<0) return null;
        else {
            lsk=(LocaleStringKey)localeStringKeyVector.elementAt(i);
            return lsk.getLocaleString(locale);
        }
    }
    
    /**
     * For a new key, a row is appended at the end. For an existing key, the string is removed and
     * re-added, so the key's entry matching ls (by LocaleString equality) is replaced.
     */
    public void updateLocaleString(LocaleString ls) {
        LocaleStringKey lsk=new LocaleStringKey(ls.getKey());
        int i=localeStringKeyVector.indexOf(lsk);
        if(i<0) {
            localeStringKeyVector.addElement(lsk);
            lsk.addLocaleString(ls);
        }
        else {
            lsk=(LocaleStringKey)localeStringKeyVector.elementAt(i);
            lsk.removeLocaleString(ls);
            lsk.addLocaleString(ls);
        }
        //If it is in deletes buffer, we have to remove it
        //doing so here avoids having to worry about this scenario
        //when the user is trying to save the changes
        localeStringUpdates.remove(ls);
        localeStringDeletes.remove(ls);
        localeStringUpdates.addElement(ls);
    }
    
    /**
     * Moves every string of the key, across all locales, out of the update buffer and into the
     * delete buffer, then removes the row. Every later row shifts up by one, so row-based callers
     * must refresh. An unknown key does nothing.
     */
    public void deleteLocaleKey(String key) {
        LocaleStringKey lsk=new LocaleStringKey(key);
        int i=localeStringKeyVector.indexOf(lsk);
        if(i<0) return;
        else {
            lsk=(LocaleStringKey)localeStringKeyVector.elementAt(i);
            localeStringUpdates.removeAll(lsk.getLocaleStrings());
            localeStringDeletes.removeAll(lsk.getLocaleStrings());
            // Removing first, then adding, keeps a string from appearing twice in the delete
            // buffer.
            localeStringDeletes.addAll(lsk.getLocaleStrings());
            localeStringKeyVector.removeElementAt(i);
        }
    }
    
    /**
     * Groups the strings of all locales by key, in order of first appearance. For example, if one
     * locale has keys a and b and another has b and c, the rows are a, b, c, and row b holds two
     * strings.
     */
    private Vector<LocaleStringKey> createLocaleStringKeyVector(){
        Vector<LocaleStringKey> v=new Vector<LocaleStringKey>();
        
        Enumeration<LocaleStrings> elss=localeInfo.getLocaleStrings().elements();
        while(elss.hasMoreElements()) {
            Collection<LocaleString> c=elss.nextElement().getLocaleStrings().values();
            for(LocaleString ls:c) {
                LocaleStringKey lsk=new LocaleStringKey(ls.getKey());
                int i=v.indexOf(lsk);
                if(i<0) {
                    v.addElement(lsk);
                }
                else {
                    lsk=v.elementAt(i);
                }
                lsk.addLocaleString(ls);
            }
        }
        
        return v;
    }
    
    /**
     * On success both buffers are emptied together; on failure both are kept for a retry.
     */
    public boolean saveLocalizationComponent() {
        if(!isLocalizationUpdated) return true;

        boolean ret=sat.updateLocaleStrings(pipe,getLocalizationDeletes(), getLocalizationUpdates());

        if(ret) {
            getLocalizationDeletes().removeAllElements();
            getLocalizationUpdates().removeAllElements();
            setIsLocalizationUpdated(false);
        }
        return ret;
    }

    public void unlockLocalizationComponent() {
        ltn.releaseLock(pipe, new LocalizationComponentLock());
    }



// the following code loads and saves the Parameters Component    
    
    public void loadParamsComponent(ParametersComponent component) {
        // Unlike the other loaders, this one sets no lock state on the component. Both parameter
        // objects are replaced by the server's copies.
        application.setMessageBarMessage("Loading Parameters Component data...");
        application.setCursorWait();
 
        pmParams=pmt.getProcessMonitorParams(pipe);
        mParams=mst.getMessengerParams(pipe);
 
        application.setMessageBarReset();
        application.setCursorDefault();
    }
    
    /**
     * Returns true at once when the parameters are not marked as updated. Otherwise it ignores the
     * results of both update calls and always returns true.
     */
    public boolean saveParamsComponent() {
        if(!isParamsUpdated()) return true;

        pmt.updateProcessMonitorParams(pipe, pmParams);
        
        // The running messenger gets the new parameters before the start or stop below, so a start
        // uses the new values.
        application.getMessenger().setParams(mParams);
        mst.updateMessengerParams(pipe, mParams);
        if(mParams.isEnabled()) {
            application.getMessenger().start();
        }
        else {
            application.getMessenger().stop();
        }
        
        setParamsUpdated(false);

        return true;
    }

    /**
     * @return the pmParams
     */
    public ProcessMonitorParams getPmParams() {
        return pmParams;
    }

    /**
     * @param pmParams the pmParams to set
     */
    public void setPmParams(ProcessMonitorParams pmParams) {
        // Replacing the object does not set paramsUpdated; without setParamsUpdated(true),
        // saveParamsComponent sends nothing.
        this.pmParams = pmParams;
    }

    /**
     * @return the mParams
     */
    public MessengerParams getMsgParams() {
        return mParams;
    }

    /**
     * @param mParams the mParams to set
     */
    public void setMsgParams(MessengerParams mParams) {
        // Like setPmParams, this does not mark the parameters as updated.
        this.mParams = mParams;
    }

    /**
     * @return the paramsUpdated
     */
    public boolean isParamsUpdated() {
        return paramsUpdated;
    }

    /**
     * @param paramsUpdated the paramsUpdated to set
     */
    public void setParamsUpdated(boolean paramsUpdated) {
        this.paramsUpdated = paramsUpdated;
    }    
    
 // the following code loads, saves and unlocks the Addins Component   
    
    /**
     * @return the addIns
     */
    public Vector getAddIns() {
        // Returns the live Vector that saveAddInsComponent sends.
        return addIns;
    }

    /**
     * @return the addInDeletes
     */
    public Vector getAddInDeletes() {
        return addInDeletes;
    }    
    
    public void setIsAddInsUpdated(boolean state) {
        isAddInsUpdated=state;
    }
    
    /**
     * As with users, the module list is loaded first when empty. A null add-in list from the
     * server keeps the previous one.
     */
    public void loadAddInsComponent(AddInsComponent component) {
        if(getAppModules().isEmpty()) {
            loadModulesComponent(null);
        }
        
        application.setMessageBarMessage("Loading Addins Component data...");
        application.setCursorWait();
        
        GetAddInsResponse resp =sat.getAddIns(pipe);
        Vector v=resp.getAddIns();
        if (v!=null) addIns=v;
        
        component.setLockedBy(resp.getLockedBy());
        component.setLocked(resp.isLocked());
        
        application.setMessageBarReset();
        application.setCursorDefault();
    }    
    
    /**
     * After success only the delete buffer and the flag are reset; on failure both stay for a
     * retry.
     */
    public boolean saveAddInsComponent() {
        if(!isAddInsUpdated) return true;

        boolean ret=sat.updateAddIns(pipe, addInDeletes, addIns);

        if(ret) {
            addInDeletes.removeAllElements();
            setIsAddInsUpdated(false);
        }       
        
        return ret;
    }    

    public void unlockAddInsComponent() {
        ltn.releaseLock(pipe, new AddInsComponentLock());            
    }
    
//asks the application server to duplicate a given user
    public boolean duplicateUser(User existingUser, User newUser) {
        // Returns the server's result directly; the local users list is left as is.
        return sat.duplicateUser(pipe,existingUser, newUser);
    }

    /**
     * @return the reports
     */
    public List<FreeFormReport> getReports() {
        // Returns the live list; saveReportsComponent sends its current contents.
        return reports;
    }

    /**
     * @return the reportDeletes
     */
    public List<FreeFormReport> getReportDeletes() {
        return reportDeletes;
    }    
    
    /**
     * @return the isReportsUpdated
     */
    public boolean isReportsUpdated() {
        return isReportsUpdated;
    }

    /**
     * @param isReportsUpdated the isReportsUpdated to set
     */
    public void setReportsUpdated(boolean isReportsUpdated) {
        this.isReportsUpdated = isReportsUpdated;
    }

    /**
     * A null report list from the server keeps the previously loaded reports, while lock state is
     * always copied onto the component.
     */
    public void loadReportsComponent(ReportsComponent component) {
        if(getAppModules().isEmpty()) {
            loadModulesComponent(null);
        }
        
        application.setMessageBarMessage("Loading Ad-hoc Reports Component data...");
        application.setCursorWait();
        
        GetFreeFormReportsResponse resp =sat.getFreeFormReports(pipe,true);
        List<FreeFormReport> xreports=resp.getReports();
        if (xreports!=null) reports=xreports;
        
        component.setLockedBy(resp.getLockedBy());
        component.setLocked(resp.isLocked());
        
        application.setMessageBarReset();
        application.setCursorDefault();
    }    
    
    /**
     * Same pattern as the other saves: no call when the flag is clear, and buffers are reset only
     * after success.
     */
    public boolean saveReportsComponent() {
        if(!isReportsUpdated) return true;

        boolean ret=sat.updateFreeFormReports(pipe, reportDeletes, reports);

        if(ret) {
            reportDeletes.clear();
            setReportsUpdated(false);
        }       
        
        return ret;
    }    

    /**
     * Releases the server lock on the reports panel without checking for unsaved changes.
     */
    public void unlockReportsComponent() {
        ltn.releaseLock(pipe, new ReportsComponentLock());            
    }
    
    
}

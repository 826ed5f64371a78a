/*
 * Static helpers that do the system-administration work for the datasource over a DBConnection:
 * reading and rewriting executable-object definitions, checking the database version, managing
 * application modules, maintaining users and their application areas, copying user security and
 * listing applied updates. Each method creates a DBStatement from a statement key, adds parameters
 * in the exact order that keyed statement expects, and executes it. Reads walk the rows of the
 * first result set and map fields by position into client data objects. Several writes replace
 * rows by deleting and then inserting. Of all the methods, only getAvailableApps reads the
 * Application argument, for its license check.
 */
package com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents;

import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AppModule;
import com.zalvorio.ClientServer.Data.SystemAdmin.SystemUpdate;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.PwdEncryption.PasswordUtil;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResultSet;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/*
 * System Methods class
 * Supports the Datasource, does the work for methods relating
 *  to the system administration
 */

public class SystemAdminMethods {

    /**
     * Returns all the executable objects from the data base
     * @param appl
     * @param dbConn
     * @return
     * @throws Exception
     */
    public static Vector<DBExecutableObject> getExecutableObjects( Application appl, DBConnection dbConn ) throws Exception {
        Vector exObjects = new Vector();
        // Ad hoc executable object that carries its own SQL instead of a statement key; "order by
        // 2" sorts the rows by the second column, which becomes the object's key string.
        DBExecutableObject eo = 
            new DBExecutableObject( 0, " ", 0, 0, 0, 
                                    false, 1, 100, 
                                    "select * from system_executable_objects " +
                                    "order by 2", "" );
        DBStatement stmt = dbConn.createStatement( eo );
        DBResults result = stmt.execute();
        Vector rs = result.getResultSets();
        // With no result set, the empty vector is returned.
        if( rs.size() <= 0 ) {
            return( exObjects );
        }
        else {
            exObjects.removeAllElements();
            DBResultSet rset = (DBResultSet)rs.elementAt( 0 );
            while( rset.hasMoreRows() ) {
                DBRow row = rset.getNextRow();
                // Fields 0 to 9 map by position onto the DBExecutableObject constructor; only the
                // local statement in field 9 is trimmed.
                String estmt = row.getField( 8 ).getSData();
                String lstmt = row.getField( 9 ).getSData().trim();
                DBExecutableObject exObject =
                    new DBExecutableObject( row.getField( 0 ).getIData(),
                            row.getField( 1 ).getSData(),
                            row.getField( 2 ).getIData(),
                            row.getField( 3 ).getIData(),
                            row.getField( 4 ).getIData(),
                            CommonUtilities.YNToBoolean( row.getField( 5 ).getSData() ),
                            row.getField( 6 ).getIData(),
                            row.getField( 7 ).getIData(),
                            estmt, lstmt );
                exObjects.addElement( exObject );
            }
        }
        return( exObjects );
    }

    public static void updateExecutableObjects( Application appl, DBConnection dbConn, DBExecutableObject dbExecutableObject ) throws Exception {
        // Removes any existing row with this key first, so the following statement acts as an
        // insert and a changed key cannot leave a duplicate.
        deleteExecutableObjects( appl, dbConn, dbExecutableObject );
        DBStatement stmt = dbConn.createStatement( 0, "SYSTEM_EXOBJ_UPDATE" );
        // The ten parameters follow the same column order that getExecutableObjects reads, from
        // category through local statement.
        stmt.addParameter( dbExecutableObject.getCategory() );
        stmt.addParameter( dbExecutableObject.getKey() );
        stmt.addParameter( dbExecutableObject.getType() );
        stmt.addParameter( dbExecutableObject.getStmtAction() );
        stmt.addParameter( dbExecutableObject.getNoParameters() );
        stmt.addParameter( dbExecutableObject.isReturnParameter() );
        stmt.addParameter( dbExecutableObject.getNoResultSets() );
        stmt.addParameter( dbExecutableObject.getCacheSize() );
        stmt.addParameter( dbExecutableObject.getStdStatement() );
        stmt.addParameter( dbExecutableObject.getLocalStatement() );
        stmt.execute();
    }

    public static void deleteExecutableObjects( Application appl, DBConnection dbConn, DBExecutableObject dbExecutableObject ) throws Exception {
        DBStatement stmt = dbConn.createStatement( 0, "SYSTEM_EXOBJ_DELETE" );
        stmt.addParameter( dbExecutableObject.getKey() );
        stmt.execute();
    }

    /**
     * Checks the database version against the application version
     * @param appl
     * @param dbConn
     * @return
     * @throws Exception
     */
    public static boolean validateVersion( Application appl, DBConnection dbConn, String version ) throws Exception {
        // Reads field 1 of the first row of the module statement as the database version; this
        // chain assumes at least one row comes back.
        String dbVersion = dbConn.createStatement( 0, "SYSTEM_GETMODULE" ).execute().getResultSet( 0 ).getNextRow().getField(1).getSData();
        // Only the first four characters are compared, ignoring case; for example "1.2.3" and
        // "1.2.9" both reduce to "1.2." and match, while "1.10" and "1.1" do not.
        String pversion = (version.length() > 4 ? version.substring( 0, 4 ) : version );
        String pdbversion = (dbVersion.length() > 4 ? dbVersion.substring( 0,4 ) : dbVersion );
        if( pversion.equalsIgnoreCase( pdbversion ) ) {
            return( true );
        }
        else {
            return( false );
        }
    }

    /**
     * Updates the availability of an application module in the database
     * @param appl
     * @param dbConn
     * @param appModule
     * @throws Exception
     */
    public static void updateAvailableApp( Application appl, DBConnection dbConn, AppModule appModule ) throws Exception {
        // Deleting by app id and then inserting replaces the module's availability row, whether or
        // not one existed.
        DBStatement stmt = dbConn.createStatement( 0, "SYSTEM_AVAILABLE_APPS_DELETE" );
        stmt.addParameter( appModule.getAppId() );
        stmt.execute();
        stmt = dbConn.createStatement( 0, "SYSTEM_AVAILABLE_APPS_INSERT" );
        stmt.addParameter( appModule.getAppId() );
        stmt.addParameter( appModule.getId() );
        // The third parameter binds the availability flag as a boolean.
        stmt.addParameter( appModule.isAvailable() );
        stmt.execute();
    }

    /**
     * Returns a list of all the available apps in the database for
     * the system
     * @param appl
     * @param dbConn
     * @return
     * @throws Exception
     */
    public static Vector<AppModule> getAvailableApps( Application appl, DBConnection dbConn ) throws Exception {
        Vector v = new Vector();
        DBStatement stmt = dbConn.createStatement( 0, "SYSTEM_AVAILABLE_APPS_GETALL" );
        DBResults results = stmt.execute();
        if( results != null && results.getNoResultSets() > 0 ) {
            // Each row gives the app id, the module name and a Y/N availability flag.
            while( results.getResultSet( 0 ).hasMoreRows() ) {
                DBRow row = results.getResultSet( 0 ).getNextRow();
                AppModule module = new AppModule( row.getField(0).getIData(),
                        row.getField( 1 ).getSData(),
                        CommonUtilities.YNToBoolean( row.getField( 2 ).getSData() ) );
                // The license in the application parameters overrides the stored flag: an
                // unlicensed module is always reported as unavailable, while a licensed one keeps
                // its stored availability.
                boolean lic = appl.getParameters().getLicense().isModuleLicensed( module.getAppId() );
                module.setIsLicensed( lic );
                if( lic == false ) {
                    module.setIsAvailable( false );
                }
                v.addElement( module );
            }
            return( v );
        }
        else {
            return( v );
        }
    }

    /**
     * Updates or adds a user
     * @param appl
     * @param dbConn
     * @param user
     * @throws Exception
     */
    public static void updateUser( Application appl, DBConnection dbConn, User user, boolean isNewUser ) throws Exception {

        // The insert and update statements take the same fields but in different order: the user
        // name comes first for an insert and last for an update, where it selects the row.
        String sqlKey = ( isNewUser ? "SECURITY_USER_INSERT" : "SECURITY_USER_UPDATE" );
        DBStatement stmt = dbConn.createStatement( 0, sqlKey );
        if( isNewUser == true ) {
            stmt.addParameter( user.getUserName() );
        }
        String plainPassword = user.getPassword().trim();
        // The trimmed password is encrypted with a fixed key string and stored with an "(e)"
        // prefix; a null password makes trim throw before any statement runs.
        String encryptedPassword = "(e)" + PasswordUtil.encrypt( plainPassword, "ENCRYPTION_KEY_PLACEHOLDER" );
        stmt.addParameter( encryptedPassword );
        stmt.addParameter( user.getPasswordLastUpdated() );
        stmt.addParameter( user.isActive() );
        stmt.addParameter( user.getMajorRole() );
        stmt.addParameter( user.getUserLongName() );
        stmt.addParameter( user.getUserEMail() );
        if( isNewUser == false ) {
            stmt.addParameter( user.getUserName() );
        }
        stmt.execute();

        // For an existing user, all application-area rows are removed so the loop below rewrites
        // them from the User object; a new user has none to remove.
        if( isNewUser == false ) {
            stmt = dbConn.createStatement( 0, "SECURITY_USER_AVAIL_APP_DELETE" );
            stmt.addParameter( user.getUserName() );
            stmt.execute();
        }

        // One insert per application area, each marked enabled with true; an empty area list
        // leaves the user with no area rows.
        Enumeration e = user.getAppAreas().elements();
        while( e.hasMoreElements() ) {
            User.AppArea aa = (User.AppArea)e.nextElement();
            stmt = dbConn.createStatement( 0, "SECURITY_USER_AVAIL_APP_INSERT" );
            stmt.addParameter( user.getUserName() );
            stmt.addParameter( aa.appId );
            stmt.addParameter( true );
            stmt.execute();
        }
    }

    /**
     * Deletes the specified user
     * @param appl
     * @param dbConn
     * @param user
     * @throws Exception
     */
    public static void deleteUser( Application appl, DBConnection dbConn, User user ) throws Exception {
        // The user is found by user name only.
        DBStatement stmt = dbConn.createStatement( 0, "SECURITY_USER_DELETE" );
        stmt.addParameter( user.getUserName() );
        stmt.execute();
    }

    /**
     * Duplicates the user security from one source to another
     * @param appl
     * @param dbConn
     * @param sourceUser
     * @param destUser
     * @throws Exception
     */
    public static void duplicateUserSecurity( Application appl, DBConnection dbConn, User sourceUser, User destUser ) throws Exception {
        // Source id is bound first and destination id second; reversing them would copy in the
        // opposite direction.
        DBStatement stmt = dbConn.createStatement( 0, "USER_SECURITY_DUPLICATE" );
        stmt.addParameter( sourceUser.getId() );
        stmt.addParameter( destUser.getId() );
        stmt.execute();
    }

    /***
     * return an ordered list of all updates and dates that have been applied to the system
     * @param dbConn
     * @param appl
     * @return
     */
    public static List<SystemUpdate> getUpdates( Application appl, DBConnection dbConn ) throws Exception {
        List<SystemUpdate> updates = new ArrayList();

        DBStatement stmt = dbConn.createStatement( 0, "SYSTEM_GETUPDATES" );
        DBResults results = stmt.execute();
        if( results != null && results.getNoResultSets() > 0 ) {
                while( results.getResultSet( 0 ).hasMoreRows() ) {
                    DBRow row = results.getResultSet( 0 ).getNextRow();
                    String version = row.getField(0).getSData();
                    int updateNo = row.getField( 1 ).getIData();
                    // Field 2 is read as a timestamp for the date the update was applied.
                    Date date = row.getField( 2 ).getTsData();
                    SystemUpdate update = new SystemUpdate( version, updateNo, date );
                    updates.add( update );
                }
            // Sorting relies on SystemUpdate's natural ordering, so the returned order is whatever
            // its compareTo defines, not the database row order.
            Collections.sort( updates );
        }
        // Returns an empty list when the statement gives no results.
        return( updates );
    }

}

/*
 * Builds and serves the client's icon catalogue. The constructor first loads every bundled image
 * from the classpath image folder into a list of entries, each keyed by an int id and a name. It
 * then fills a table that maps object-type words to pairs of ids. Last, it lets "-image" arguments
 * swap entries for images read from a URL or from the user home directory. Lookups go by id, by
 * name or by type word, and fall back to an empty ImageIcon or a gear icon when nothing matches.
 * The static helpers copy icons into ARGB BufferedImages to scale, rotate, flip, crop, recentre or
 * gray them, and to build cursors.
 */
package com.zalvorio.Client.Managers;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Image.CompositeIcon;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * The unqualified ids used as entry keys here (LOGO, GEAR, TREE_TOP_NODE and the rest) are
 * inherited from UIConstants or its supertypes.
 */
public class ImageManager extends UIConstants
{
	/**
	 * Size selectors for getImageForObject. SMALL picks a row's small id and MEDIUM its regular
	 * id. LARGE, like any other value, ends on the small gear icon.
	 */
	public static final int SMALL = 0;
	public static final int MEDIUM = 1;
	public static final int LARGE = 2;
	
	/**
	 * Entries kept in insertion order. Lookups scan from the front, so the first entry with a
	 * given id or name wins. loadImages replaces this list with a fresh one before filling it.
	 */
	private Vector<AppImage> imageIcons = new Vector<AppImage>();

	/**
	 * Absolute classpath folder (note the leading slash) that loadImage puts in front of each file
	 * name before resolving it through this class's getResource.
	 */
	private static String imageLocation = "/com/zalvorio/Client/Resources/Images/";
	
	/**
	 * The order of the three calls matters. loadImages must fill the catalogue before
	 * replaceImages looks entries up by name. loadKeyToImages only fills its own table, which the
	 * field initializer has already created before this body runs.
	 */
	public ImageManager(Application ma)
	{
		loadImages();
		loadKeyToImages();
		replaceImages(ma.getInargs());
	}
	
	/**
	 * Each entry pairs an inherited id with a name that getImage(String), getAppImage and "-image"
	 * arguments match ignoring case, so renaming an entry changes which arguments reach it. A file
	 * missing from the image folder gives an empty icon instead of an exception, and loading
	 * carries on. Entries built from other entries read them back with getImage(int), so they must
	 * come after the entries they use.
	 */
	private void loadImages()
	{		
		imageIcons = new Vector<AppImage>();
		
		// One ImageIcon instance is shared by LOGO and LOGO_LAUNCHER. A later "-image" replacement
		// of one name changes only that entry's reference, not the other's.
		ImageIcon image = loadImage("logo.gif");
		imageIcons.addElement(new AppImage(LOGO, "logo", image));
		imageIcons.addElement(new AppImage(LOGO_LAUNCHER, "logoLauncher", image));
		imageIcons.addElement(new AppImage(APP_LOGO_SMALL, "appLogo", loadImage("atom.png")));
		imageIcons.addElement(new AppImage(APP_LOGO_BIG, "appLogoBig", loadImage("atom_big.png")));
		imageIcons.addElement(new AppImage(APP_LOGO_MID, "appLogoMid", loadImage("atom_mid.png")));
		imageIcons.addElement(new AppImage(LOCK_CLOSED, "lockClosed", loadImage("lock_closed.png")));
		imageIcons.addElement(new AppImage(LOGIN_BUTTON, "logonButton", loadImage("key1.png")));
		imageIcons.addElement(new AppImage(EXIT, "exitButton", loadImage("link_delete.png")));
		imageIcons.addElement(new AppImage(LOCK_WAIT, "lockWait", loadImage("lock_wait.png")));
		imageIcons.addElement(new AppImage(LOCK_OPEN, "lockOpen", loadImage("lock_open.png")));
		imageIcons.addElement(new AppImage(PREFERENCES_SMALL, "prefsSmall", loadImage("preferences_small.png")));
		
		imageIcons.addElement(new AppImage(SERVICES_SMALL, "servicesSmall", loadImage("services_small.png")));
		
		imageIcons.addElement(new AppImage(TABLE_INSERT_BEFORE_SMALL, "tableInsertBeforeSmall", loadImage("row_add_before_small.png")));
		imageIcons.addElement(new AppImage(TABLE_INSERT_AFTER_SMALL, "tableInsertAfterSmall", loadImage("row_add_after_small.png")));
		imageIcons.addElement(new AppImage(TABLE_DELETE_SMALL, "tableDeleteSmall", loadImage("row_delete_small.png")));
		// This arrow, the down arrow and the row indicator are passed through
		// CommonUtilitiesClient.scaleIcon with 50. Other scaleIcon calls below pass 75, 65, 70 or
		// 100.
		imageIcons.addElement(new AppImage(NAVIGATE_UP_SMALL, "tableNavigateUpSmall", CommonUtilitiesClient.scaleIcon(loadImage("navigate_up.png"), 50)));
		imageIcons.addElement(new AppImage(NAVIGATE_DOWN_SMALL, "tableNavigateDownSmall", CommonUtilitiesClient.scaleIcon(loadImage("navigate_down.png"), 50)));
		imageIcons.addElement(new AppImage(SELECT_ALL_SMALL, "selectAllSmall", loadImage("checks.png")));
		imageIcons.addElement(new AppImage(SELECT_ALL_OFF_SMALL, "selectAllOffSmall", loadImage("checks_off.png")));
		imageIcons.addElement(new AppImage(TABLE_ROW_IND, "tableRowInd", CommonUtilitiesClient.scaleIcon(loadImage("navigate_right.png"), 50)));
		imageIcons.addElement(new AppImage(ARROW_UP_SMALL, "arrowUpSmall", loadImage("arrow_up_blue.png")));
		imageIcons.addElement(new AppImage(ARROW_DOWN_SMALL, "arrowDownSmall", loadImage("arrow_down_blue.png")));
		
		// APPLICATIONS
		imageIcons.addElement(new AppImage(APP_REPORTING, "appReporting", loadImage("app_reporting.png")));
		imageIcons.addElement(new AppImage(APP_OPERATING, "appOperating", loadImage("app_operating.png")));
		
		imageIcons.addElement(new AppImage(APP_SALARY, "appSalary", loadImage("app_salary.png")));
		// APP_CAPITAL loads project.png, the same file that PROJECT loads further down. Each call
		// to loadImage gives its own ImageIcon instance.
		imageIcons.addElement(new AppImage(APP_CAPITAL, "appCapital", loadImage("project.png")));
		imageIcons.addElement(new AppImage(APP_REQUEST, "appRequest", loadImage("app_requests.png")));

		imageIcons.addElement(new AppImage(APP_SYSADMIN, "appSysAdmin", loadImage("app_sysadmin.png")));
		imageIcons.addElement(new AppImage(APP_SYSADMIN_SMALL, "appSysAdminSmall", loadImage("app_sysadmin_small.png")));
		imageIcons.addElement(new AppImage(APP_SECADMIN, "appSecAdmin", loadImage("app_secadmin.png")));
		imageIcons.addElement(new AppImage(APP_MODELADMIN, "appModelAdmin", loadImage("app_modeladmin.png")));
		imageIcons.addElement(new AppImage(APP_SCHEDULER, "appScheduler", loadImage("app_scheduler.png")));
		imageIcons.addElement(new AppImage(APP_PROCESSES, "appProcesses", loadImage("app_processes.png")));
		imageIcons.addElement(new AppImage(APP_LOGOUT, "appLogout", loadImage("app_logout.png")));
		
		imageIcons.addElement(new AppImage(ABOUT_SMALL, "about", loadImage("about_small.png")));
		
		imageIcons.addElement(new AppImage(FILE_XLS, "xls", loadImage("xls.png")));
		imageIcons.addElement(new AppImage(FILE_XML, "xml", loadImage("xml.png")));
		
		imageIcons.addElement(new AppImage(FILE_DOC, "doc", loadImage("doc.png")));
		
		imageIcons.addElement(new AppImage(CLONE, "clone", loadImage("clone.png")));
		
		// FILE
		imageIcons.addElement(new AppImage(SAVE_ALL, "saveAll", loadImage("save_all.png")));
		imageIcons.addElement(new AppImage(SAVE, "save", loadImage("save.png")));
		imageIcons.addElement(new AppImage(CUT, "cut", loadImage("cut.png")));
		imageIcons.addElement(new AppImage(COPY, "copy", loadImage("copy.png")));
		imageIcons.addElement(new AppImage(PASTE, "paste", loadImage("paste.png")));
		imageIcons.addElement(new AppImage(DELETE, "delete", loadImage("delete.png")));
		imageIcons.addElement(new AppImage(UNDO, "undo", loadImage("undo.png")));
		imageIcons.addElement(new AppImage(REDO, "redo", loadImage("redo.png")));
		imageIcons.addElement(new AppImage(RELOAD, "reload", loadImage("reload.png")));
		imageIcons.addElement(new AppImage(PRINT, "print", loadImage("print.png")));
		
		imageIcons.addElement(new AppImage(SAVE_ALL_SMALL, "saveAllSmall", loadImage("save_all_small.png")));
		imageIcons.addElement(new AppImage(SAVE_SMALL, "saveSmall", loadImage("save_small.png")));
		
		imageIcons.addElement(new AppImage(CUT_SMALL, "cutSmall", loadImage("cut_small.png")));
		imageIcons.addElement(new AppImage(COPY_SMALL, "copySmall", loadImage("copy_small.png")));
		imageIcons.addElement(new AppImage(PASTE_SMALL, "pasteSmall", loadImage("paste_small.png")));
		imageIcons.addElement(new AppImage(DELETE_SMALL, "deleteSmall", loadImage("delete_small.png")));
		imageIcons.addElement(new AppImage(ADD_SMALL, "addSmall", loadImage("add_small.png")));
		imageIcons.addElement(new AppImage(UNDO_SMALL, "undoSmall", loadImage("undo_small.png")));
		imageIcons.addElement(new AppImage(REDO_SMALL, "redoSmall", loadImage("redo_small.png")));
		imageIcons.addElement(new AppImage(RELOAD_SMALL, "reloadSmall", loadImage("reload_small.png")));
		imageIcons.addElement(new AppImage(PRINT_SMALL, "printSmall", loadImage("print_small.png")));
		imageIcons.addElement(new AppImage(PRINTER_SETUP_SMALL, "printSetupSmall", loadImage("printer_setup_small.png")));
		imageIcons.addElement(new AppImage(APP_LOGOUT_SMALL, "appLogoutSmall", loadImage("app_logout_small.png")));
		
		imageIcons.addElement(new AppImage(NAVIGATE_LEFT_SMALL, "navLeftSmall", loadImage("navigate_left2.png")));
		imageIcons.addElement(new AppImage(NAVIGATE_RIGHT_SMALL, "navRightSmall", loadImage("navigate_right2.png")));
		
		imageIcons.addElement(new AppImage(FIND, "find", loadImage("find.png")));
		imageIcons.addElement(new AppImage(FIND_SMALL, "findSmall", loadImage("find_small.png")));
		imageIcons.addElement(new AppImage(FIND_AGAIN, "findAgain", loadImage("find_again.png")));
		imageIcons.addElement(new AppImage(FIND_AGAIN_SMALL, "findAgainSmall", loadImage("find_again_small.png")));
		imageIcons.addElement(new AppImage(EXCEL, "excel", loadImage("excel.png")));
		imageIcons.addElement(new AppImage(EXCEL_SMALL, "excelSmall", loadImage("excel_small.png")));
		
		imageIcons.addElement(new AppImage(DUPLICATE, "duplicate", loadImage("duplicate.png")));
		imageIcons.addElement(new AppImage(DUPLICATE_SMALL, "duplicateSmall", loadImage("duplicate_small.png")));
		
		imageIcons.addElement(new AppImage(PINNED, "pinned", loadImage("pinned.png")));
		imageIcons.addElement(new AppImage(UNPINNED, "unpinned", loadImage("unpinned.png")));
		
		// SYSADMIN
		imageIcons.addElement(new AppImage(SYSADMIN_MODULES, "sysAdminModules", loadImage("sysadmin_modules.png")));
		imageIcons.addElement(new AppImage(SYSADMIN_USERS, "sysAdminUsers", loadImage("sysadmin_users.png")));
		imageIcons.addElement(new AppImage(SYSADMIN_LOCALIZATION, "sysAdminLocalization", loadImage("sysadmin_localization.png")));
		imageIcons.addElement(new AppImage(SYSADMIN_SQL, "sysAdminSQL", loadImage("sysadmin_sql.png")));
		imageIcons.addElement(new AppImage(SYSADMIN_LOCKS, "sysAdminLocks", loadImage("sysadmin_locks.png")));
		imageIcons.addElement(new AppImage(SYSADMIN_SESSIONS, "sysAdminSessions", loadImage("sysadmin_sessions.png")));
		
		imageIcons.addElement(new AppImage(SQL_STANDARD, "sysAdminSQLStandard", loadImage("text_code.png")));
		imageIcons.addElement(new AppImage(SQL_LOCAL, "sysAdminSQLLocal", loadImage("text_code_colored.png")));
		
		imageIcons.addElement(new AppImage(PREFERENCES, "preferences", loadImage("preferences.png")));
		imageIcons.addElement(new AppImage(CACHE, "cache", loadImage("chest_into.png")));
		
		// START and STOP are passed through scaleIcon with 75. The other scheduler entries are
		// loaded unscaled.
		imageIcons.addElement(new AppImage(START, "schedStart", CommonUtilitiesClient.scaleIcon(loadImage("gears_run.png"),75)));
		imageIcons.addElement(new AppImage(STOP, "schedStop", CommonUtilitiesClient.scaleIcon(loadImage("gears_stop.png"),75)));
		imageIcons.addElement(new AppImage(STEPS, "schedSteps", loadImage("step.png")));
		imageIcons.addElement(new AppImage(FREQUENCY, "schedFrequency", loadImage("stopwatch_run.png")));
		imageIcons.addElement(new AppImage(NOTIFICATIONS, "schedNotifications", loadImage("mail_forward.png")));
		
		imageIcons.addElement(new AppImage(NOTE, "note", loadImage("note_pinned.png")));
		imageIcons.addElement(new AppImage(MESSENGER, "messenger", loadImage("messenger.png")));
		imageIcons.addElement(new AppImage(CONNECTED_SMALL, "connectedSmall", loadImage("plug_add.png")));
		imageIcons.addElement(new AppImage(DISCONNECTED_SMALL, "disconnectedSmall", loadImage("plug_delete.png")));
		imageIcons.addElement(new AppImage(SEND_MESSAGE_SMALL, "sendMessageSmall", loadImage("mail_exchange.png")));
		
		imageIcons.addElement(new AppImage(LOCKED_SMALL, "lockedSmall", loadImage("lock_delete.png")));
		
		imageIcons.addElement(new AppImage(VALID, "valid", loadImage("valid.png")));
		imageIcons.addElement(new AppImage(INVALID, "invalid", loadImage("invalid.png")));
		imageIcons.addElement(new AppImage(UNKNOWN, "unknown", loadImage("unknown.png")));
		
		imageIcons.addElement(new AppImage(FORMAT, "format", loadImage("format.png")));
		
		imageIcons.addElement(new AppImage(FILTER_ON, "filterOn", loadImage("filter_on.png")));
		imageIcons.addElement(new AppImage(FILTER_OFF, "filterOff", loadImage("filter_off.png")));	
		
		imageIcons.addElement(new AppImage(GEAR_SMALL, "gearSmall", loadImage("gear_sm.png")));
		imageIcons.addElement(new AppImage(GEAR, "gear", loadImage("gear.png")));
		imageIcons.addElement(new AppImage(REPORT_SMALL, "reportSmall", loadImage("report_sm.png")));
		imageIcons.addElement(new AppImage(REPORT, "report", loadImage("report.png")));
		imageIcons.addElement(new AppImage(APP_SCHEDULER_SMALL, "appSchedulerSmall", loadImage("app_scheduler_sm.png")));
		imageIcons.addElement(new AppImage(CALENDAR_SMALL, "calendarSmall", loadImage("calendar.png")));
		
		imageIcons.addElement(new AppImage(OBJECTS, "objects", loadImage("objects.png")));
		imageIcons.addElement(new AppImage(OBJECTS_SMALL, "objectsSmall", loadImage("objects_small.png")));
		
		imageIcons.addElement(new AppImage(CANCEL_SMALL, "cancelSmall", loadImage("cancel_sm.png")));
		
		imageIcons.addElement(new AppImage(DRILL_DOWN, "drillDown", loadImage("down_plus.png")));
		imageIcons.addElement(new AppImage(EXPAND_NEXT, "drillDownNode", loadImage("expand_next.png")));
		imageIcons.addElement(new AppImage(EXPAND_ALL, "drillDownAll", loadImage("expand_all.png")));
		imageIcons.addElement(new AppImage(COLLAPSE_ALL, "collapseAll", loadImage("collapse_all.png")));
		
		imageIcons.addElement(new AppImage(DETAILS_SMALL, "detailsSmall", loadImage("details_small.png")));
		imageIcons.addElement(new AppImage(RELATIONSHIPS_SMALL, "relationshipsSmall", loadImage("relationships_small.png")));
		imageIcons.addElement(new AppImage(SECURITY_SMALL, "securitySmall", loadImage("security_small.png")));
		imageIcons.addElement(new AppImage(DEPENDENCIES_SMALL, "dependenicesSmall", loadImage("dependencies_small.png")));

		imageIcons.addElement(new AppImage(ARROW_PREV_SMALL, "arrowPrevSmall", loadImage("arrow_left_green.png")));
		imageIcons.addElement(new AppImage(ARROW_NEXT_SMALL, "arrowNextSmall", loadImage("arrow_right_green.png")));
		
		imageIcons.addElement(new AppImage(ARROW_RIGHT_SMALL, "arrowRightSmall", loadImage("arrow_right_blue.png")));
		
		imageIcons.addElement(new AppImage(PIPE_ACTIVITY_INDICATOR, "pipeIndicator", loadImage("pipe_activity.png")));

		imageIcons.addElement(new AppImage(COLOR_FILL, "colorFill", loadImage("color_fill.png")));
		imageIcons.addElement(new AppImage(COLOR, "color", loadImage("colors.png")));
		imageIcons.addElement(new AppImage(TEXT_COLOR, "textColor", loadImage("text_color.png")));

		imageIcons.addElement(new AppImage(COLUMN_INSERT_BEFORE, "columnInsertBefore", loadImage("column_add_before.png")));
		imageIcons.addElement(new AppImage(COLUMN_INSERT_AFTER, "columnInsertAfter", loadImage("column_add_after.png")));
		imageIcons.addElement(new AppImage(ARROW_LEFT_SMALL, "arrowLeft", loadImage("arrow_left_blue.png")));

		// MODEL DESIGN
		imageIcons.addElement(new AppImage(MODEL_COMPONENTS, "modelComponents", loadImage("model_components.png")));
		imageIcons.addElement(new AppImage(ELEMENT, "element", loadImage("element.png")));
		imageIcons.addElement(new AppImage(TREE, "tree", loadImage("tree.png")));
		imageIcons.addElement(new AppImage(CLASS, "class", loadImage("class.png")));
		imageIcons.addElement(new AppImage(VERSION, "version", loadImage("version.png")));
		imageIcons.addElement(new AppImage(INTERFACES, "interfaces", loadImage("interface.png")));
		imageIcons.addElement(new AppImage(IMPORT, "import", loadImage("import.png")));
		imageIcons.addElement(new AppImage(EXPORT, "export", loadImage("export.png")));
		imageIcons.addElement(new AppImage(OPERATIONS, "operations", loadImage("operations.png")));
		imageIcons.addElement(new AppImage(ALLOCATION, "allocation", loadImage("allocation.png")));
		imageIcons.addElement(new AppImage(REFORECAST, "reforecast", loadImage("reforecast.png")));
		imageIcons.addElement(new AppImage(CALCULATION, "calculation", loadImage("calculation.png")));
		imageIcons.addElement(new AppImage(ADD_IN_ROUTINE, "addInRoutine", loadImage("addin_routine.png")));
		imageIcons.addElement(new AppImage(TASKS, "tasks", loadImage("tasks.png")));
		imageIcons.addElement(new AppImage(CURRENT_YEAR_PERIOD, "currentYearPeriod", loadImage("current_year_period.png")));
		
		imageIcons.addElement(new AppImage(MODEL_COMPONENTS_SMALL, "modelComponentsSmall", loadImage("model_components_small.png")));
		imageIcons.addElement(new AppImage(ELEMENT_SMALL, "elementSmall", loadImage("element_small.png")));
		
		imageIcons.addElement(new AppImage(ELEMENT_RELATED_SMALL, "elementRelatedSmall", loadImage("element_related_small.png")));
		
		imageIcons.addElement(new AppImage(TREE_SMALL, "treeSmall", loadImage("tree_small.png")));
		imageIcons.addElement(new AppImage(CLASS_SMALL, "classSmall", loadImage("class_small.png")));
		imageIcons.addElement(new AppImage(VERSION_SMALL, "versionSmall", loadImage("version_small.png")));
		imageIcons.addElement(new AppImage(INTERFACES_SMALL, "interfacesSmall", loadImage("interface_small.png")));
		imageIcons.addElement(new AppImage(IMPORT_SMALL, "importSmall", loadImage("import_small.png")));
		imageIcons.addElement(new AppImage(EXPORT_SMALL, "exportSmall", loadImage("export_small.png")));
		imageIcons.addElement(new AppImage(OPERATIONS_SMALL, "operationsSmall", loadImage("operations_small.png")));
		imageIcons.addElement(new AppImage(ALLOCATION_SMALL, "allocationSmall", loadImage("allocation_small.png")));
		imageIcons.addElement(new AppImage(REFORECAST_SMALL, "reforecastSmall", loadImage("reforecast_small.png")));
		imageIcons.addElement(new AppImage(CALCULATION_SMALL, "calculationSmall", loadImage("calculation_small.png")));
		imageIcons.addElement(new AppImage(ADD_IN_ROUTINE_SMALL, "addInRoutineSmall", loadImage("addin_routine_small.png")));
		imageIcons.addElement(new AppImage(TASKS_SMALL, "tasksSmall", loadImage("tasks_small.png")));
		imageIcons.addElement(new AppImage(CURRENT_YEAR_PERIOD_SMALL, "currentYearPeriodSmall", loadImage("current_year_period_small.png")));
		
		// This entry reads down_plus.png, which DRILL_DOWN also loads. The two are separate
		// instances, so each can be replaced on its own.
		imageIcons.addElement(new AppImage(DEPENDENT_THIS_ON, "dependentThisOn", loadImage("down_plus.png")));
		imageIcons.addElement(new AppImage(DEPENDENT_ON_THIS, "dependentOnThis", loadImage("up_plus.png")));
		imageIcons.addElement(new AppImage(DEPENDENT_ON_THIS_CRIT, "dependentOnThisCrit", loadImage("up_minus.png")));
		
		imageIcons.addElement(new AppImage(LEVELS, "levels", loadImage("levels.png")));
		
		imageIcons.addElement(new AppImage(STATS, "stats", loadImage("potion_blue.png")));
		
		imageIcons.addElement(new AppImage(TARGET, "target", loadImage("target.png")));
		
		imageIcons.addElement(new AppImage(USERS_SMALL, "usersSmall", loadImage("users_small.png")));
		imageIcons.addElement(new AppImage(ROLES_SMALL, "rolesSmall", loadImage("roles_small.png")));
		
		imageIcons.addElement(new AppImage(USERS, "users", loadImage("users.png")));
		imageIcons.addElement(new AppImage(ROLES, "roles", loadImage("roles.png")));
		
		imageIcons.addElement(new AppImage(DOCUMENT_NEW, "documentNew", loadImage("document_new.png")));
		imageIcons.addElement(new AppImage(FOLDER, "folder", loadImage("folder.png")));
		imageIcons.addElement(new AppImage(FONT, "font", loadImage("font.png")));
		imageIcons.addElement(new AppImage(TABLE_ADD, "tableAdd", loadImage("table_add.png")));
		imageIcons.addElement(new AppImage(TABLE_CELL_DELETE, "tableCellDelete", loadImage("table_cell_delete.png")));
		imageIcons.addElement(new AppImage(TABLE_CELL_PROPERTIES, "tableCellProperties", loadImage("table_cell_properties.png")));
		imageIcons.addElement(new AppImage(TABLE_COLUMN_ADD, "tableColumnAdd", loadImage("table_column_add.png")));
		imageIcons.addElement(new AppImage(TABLE_MERGE_CELLS, "tableMergeCells", loadImage("table_merge_cells.png")));
		imageIcons.addElement(new AppImage(TABLE_NEW, "tableNew", loadImage("table_new.png")));
		imageIcons.addElement(new AppImage(TABLE_PREFERENCES, "tablePreferences", loadImage("table_preferences.png")));
		
		imageIcons.addElement(new AppImage(TABLE_SELECTION_ALL, "tableSelectionAll", loadImage("table_selection_all.png")));
		imageIcons.addElement(new AppImage(TABLE_SELECTION_CELL, "tableSelectionCell", loadImage("table_selection_cell.png")));
		imageIcons.addElement(new AppImage(TABLE_SELECTION_COLUMN, "tableSelectionColumn", loadImage("table_selection_column.png")));
		imageIcons.addElement(new AppImage(TABLE_SELECTION_ROW, "tableSelectionRow", loadImage("table_selection_row.png")));
		
		imageIcons.addElement(new AppImage(TABLE_SPLIT_CELLS, "tableSplitCells", loadImage("table_split_cells.png")));
		
		imageIcons.addElement(new AppImage(TEXT_ALIGN_CENTER, "textAlignCenter", loadImage("text_align_center.png")));
		imageIcons.addElement(new AppImage(TEXT_ALIGN_RIGHT, "textAlighnRight", loadImage("text_align_right.png")));
		imageIcons.addElement(new AppImage(TEXT_ALIGN_LEFT, "textAlignLeft", loadImage("text_align_left.png")));
		imageIcons.addElement(new AppImage(TEXT_BOLD, "textBold", loadImage("text_bold.png")));
		
		imageIcons.addElement(new AppImage(TEXT_ITALICS, "textItalics", loadImage("text_italics.png")));
		imageIcons.addElement(new AppImage(TEXT_UNDERLINED, "textUnderlined", loadImage("text_underlined.png")));
		
		imageIcons.addElement(new AppImage(ZOOM_IN, "zoomIn", loadImage("zoom_in.png")));
		
		// TREE
		imageIcons.addElement(new AppImage(TREE_TOP_NODE, "treeTopNode", loadImage("tree_top_node.png")));
		imageIcons.addElement(new AppImage(TREE_TOP_NODE_OPEN, "treeTopNodeOpen", loadImage("tree_top_node_open.png")));
		imageIcons.addElement(new AppImage(TREE_REGULAR_NODE, "treeRegularNode", loadImage("tree_regular_node.png")));
		imageIcons.addElement(new AppImage(TREE_REGULAR_NODE_OPEN, "treeRegularNodeOpen", loadImage("tree_regular_node_open.png")));
		imageIcons.addElement(new AppImage(TREE_UNALLOCATED_NODE, "treeUnallocatedNode", loadImage("tree_unallocated_node.png")));
		imageIcons.addElement(new AppImage(TREE_UNALLOCATED_NODE_OPEN, "treeUnallocatedNodeOpen", loadImage("tree_unallocated_node_open.png")));
		
		imageIcons.addElement(new AppImage(TREE_NODE_ADD, "treeNodeAdd", loadImage("node_add.png")));
		imageIcons.addElement(new AppImage(TREE_NODE_RENAME, "treeNodeRename", loadImage("node_rename.png")));
		imageIcons.addElement(new AppImage(TREE_NODE_DELETE, "treeNodeDelete", loadImage("node_delete.png")));
		
		imageIcons.addElement(new AppImage(TREE_NODE_DROP, "treeNodeDrop", loadImage("node_drop.png")));
		imageIcons.addElement(new AppImage(TREE_NODE_NO_DROP, "treeNodeNoDrop", loadImage("node_no_drop.png")));
		
		// The pencil is loaded once. A copy mirrored left to right (flipHorizontal true) becomes
		// NOTE_INDICATOR, and a 70% copy, mirrored again, is laid over the four tree node icons
		// below.
		ImageIcon noteIndicator = loadImage("pencil.png");
		imageIcons.addElement(new AppImage(NOTE_INDICATOR, "noteIndicator", getFlippedIcon(noteIndicator, false, true)));
		
		// getScaledIcon truncates the new size: a 16x16 pencil would become 11x11, since 16 × 70 /
		// 100 = 11.2.
		noteIndicator = getScaledIcon(noteIndicator, 70);
		noteIndicator = getFlippedIcon(noteIndicator, false, true);
		// getImage(TREE_TOP_NODE) finds the node icon only because that entry was added earlier.
		// An id not yet in the catalogue returns a new empty ImageIcon, and the composite would
		// then be built over it.
		imageIcons.addElement(new AppImage(TREE_TOP_NODE_NOTES, "treeTopNodeNotes", new CompositeIcon(getImage(TREE_TOP_NODE), noteIndicator, 4)));
		imageIcons.addElement(new AppImage(TREE_TOP_NODE_OPEN_NOTES, "treeTopNodeOpenNotes", new CompositeIcon(getImage(TREE_TOP_NODE_OPEN), noteIndicator, 4)));
		imageIcons.addElement(new AppImage(TREE_REGULAR_NODE_NOTES, "treeRegularNodeNotes", new CompositeIcon(getImage(TREE_REGULAR_NODE), noteIndicator, 4)));
		imageIcons.addElement(new AppImage(TREE_REGULAR_NODE_OPEN_NOTES, "treeRegularNodeOpenNotes", new CompositeIcon(getImage(TREE_REGULAR_NODE_OPEN), noteIndicator, 4)));
	
		// CLASS
		imageIcons.addElement(new AppImage(CLASS_VIEWS_SMALL, "classViewsSmall", loadImage("view_small.png")));
		imageIcons.addElement(new AppImage(CLASS_VIEWS, "classViews", loadImage("view.png")));
		imageIcons.addElement(new AppImage(CLASS_KEYS, "classKeys", loadImage("keys.png")));
		imageIcons.addElement(new AppImage(CLASS_COLUMNS, "classColumns", loadImage("columns.png")));
		imageIcons.addElement(new AppImage(CLASS_CONTROLS, "classControls", loadImage("controls.png")));
		imageIcons.addElement(new AppImage(CLASS_CELLS, "classCells", loadImage("cells.png")));
		imageIcons.addElement(new AppImage(CLASS_SELECTIONS, "classSelections", loadImage("selections.png")));
	
		imageIcons.addElement(new AppImage(FOLDER_OPEN, "folderOpen", loadImage("folder_open.png")));
		imageIcons.addElement(new AppImage(FOLDER_CLOSED, "folderClosed", loadImage("folder_closed.png")));
		imageIcons.addElement(new AppImage(FOLDER_ADD, "folderAdd", loadImage("folder_add.png")));
		imageIcons.addElement(new AppImage(FOLDER_DELETE, "folderDelete", loadImage("folder_delete.png")));
		imageIcons.addElement(new AppImage(FOLDER_RENAME, "folderRename", loadImage("folder_rename.png")));
		imageIcons.addElement(new AppImage(FOLDER_OUT, "folderOut", loadImage("folder_out.png")));
		
		imageIcons.addElement(new AppImage(NOTE_EDIT, "noteEdit", loadImage("note_edit.png")));
		
		imageIcons.addElement(new AppImage(DRILL_DOWN_LI_EXIST, "drillDownLiExist", loadImage("down_li_exist.png")));
		imageIcons.addElement(new AppImage(DRILL_DOWN_LI_NONE, "drillDownLiNone", loadImage("down_li_none.png")));
		
		// Reads back the three entries just added. Both drill-down icons are shrunk to 70% and
		// laid over the one shared note icon.
		ImageIcon note = getImage(NOTE_EDIT);
		ImageIcon drillDownLiExist = getImage(DRILL_DOWN_LI_EXIST);
		drillDownLiExist = getScaledIcon(drillDownLiExist, 70);
		imageIcons.addElement(new AppImage(DRILL_DOWN_LI_EXIST_NOTE, "drillDownLiExistNote", new CompositeIcon(note, drillDownLiExist, 6)));
		ImageIcon drillDownLiNone = getImage(DRILL_DOWN_LI_NONE);
		drillDownLiNone = getScaledIcon(drillDownLiNone, 70);
		imageIcons.addElement(new AppImage(DRILL_DOWN_LI_NONE_NOTE, "drillDownLiNoneNote", new CompositeIcon(note, drillDownLiNone, 6)));
		
		imageIcons.addElement(new AppImage(SPREAD, "spread", loadImage("column-chart.png")));
		
		imageIcons.addElement(new AppImage(JOURNAL, "journal", loadImage("journal.png")));
		
		imageIcons.addElement(new AppImage(WORKFLOW_SMALL, "workflowSmall", loadImage("workflow_small.png")));
		imageIcons.addElement(new AppImage(WORKFLOW, "workflow", loadImage("workflow.png")));
		imageIcons.addElement(new AppImage(WORKFLOW_PROMOTED, "workflowPromoted", loadImage("workflow_promoted.png")));
		imageIcons.addElement(new AppImage(WORKFLOW_DEMOTED, "workflowDemoted", loadImage("workflow_demoted.png")));
		imageIcons.addElement(new AppImage(WORKFLOW_CURRENT, "workflowCurrent", loadImage("workflow_current.png")));
		imageIcons.addElement(new AppImage(WORKFLOW_FINALIZED, "workflowFinalized", loadImage("workflow_finalized.png")));
		imageIcons.addElement(new AppImage(WORKFLOW_UNKNOWN, "workflowUnknown", loadImage("workflow_unknown.png")));
		
		imageIcons.addElement(new AppImage(DESIGN, "design", loadImage("design.png")));
		
		imageIcons.addElement(new AppImage(PROGRESS_1, "progress_1", loadImage("progress_1.png")));
		imageIcons.addElement(new AppImage(PROGRESS_2, "progress_2", loadImage("progress_2.png")));
		imageIcons.addElement(new AppImage(PROGRESS_3, "progress_3", loadImage("progress_3.png")));
		imageIcons.addElement(new AppImage(PROGRESS_4, "progress_4", loadImage("progress_4.png")));
		
		imageIcons.addElement(new AppImage(PAGES, "pages", loadImage("page.png")));
		
		imageIcons.addElement(new AppImage(HEADERS, "headers", loadImage("headers.png")));
		
		imageIcons.addElement(new AppImage(COMPONENT_EDIT, "component_edit", loadImage("component_edit.png")));
		
		imageIcons.addElement(new AppImage(LAYOUT, "layout", loadImage("layout.png")));
		imageIcons.addElement(new AppImage(DISTRIBUTE, "distribute", loadImage("distribute.png")));
		imageIcons.addElement(new AppImage(PICTURE, "picture", loadImage("picture.png")));
		imageIcons.addElement(new AppImage(TITLE, "title", loadImage("title.png")));
		
		imageIcons.addElement(new AppImage(LAYOUT_SOUTH, "layoutSouth", loadImage("layout_south.png")));
		imageIcons.addElement(new AppImage(LAYOUT_WEST, "layoutWest", loadImage("layout_west.png")));
		imageIcons.addElement(new AppImage(LAYOUT_CENTER, "layoutCenter", loadImage("layout_center.png")));
		imageIcons.addElement(new AppImage(LAYOUT_EAST, "layoutEast", loadImage("layout_east.png")));
		
		// COLUMN_WIDTH is DRILL_DOWN_LI_EXIST turned -90 degrees, a quarter turn counterclockwise
		// in AWT's y-down space, and then flipped upside down (flipVertical true).
		imageIcons.addElement(new AppImage(COLUMN_WIDTH,"columnWidth",getFlippedIcon(getRotatedIcon(getImage(DRILL_DOWN_LI_EXIST), -90), true, false)));
		
		// SELECTIONS reuses the ImageIcon instance already stored for CLASS_SELECTIONS instead of
		// loading the file again.
		imageIcons.addElement(new AppImage(SELECTIONS, "selections", getImage(CLASS_SELECTIONS)));
		
		imageIcons.addElement(new AppImage(NAVIGATE_NEXT, "navigateNext", loadImage("navigate_right.png")));
		
		imageIcons.addElement(new AppImage(DRILL, "drill", loadImage("drill.png")));
	
		imageIcons.addElement(new AppImage(SAVE_AS, "saveAs", loadImage("save_as.png")));
		
		// report file icon -> folder + small report
		ImageIcon smallReport = CommonUtilitiesClient.scaleIcon(getImage(REPORT_SMALL), 65);
		
		// smallReport is one instance laid over five base icons. Each base entry (FOLDER,
		// WORKFLOW_CURRENT, SAVE_SMALL, SAVE_AS, PRINT_SMALL) must already be in the catalogue
		// when this runs.
		ImageIcon openReportFile = new CompositeIcon(getImage(FOLDER), smallReport, 8);
		imageIcons.addElement(new AppImage(OPEN_REPORT_FILE, "openReportFile", openReportFile));
		ImageIcon openSchedReport = new CompositeIcon(getImage(WORKFLOW_CURRENT), smallReport, 8);
		imageIcons.addElement(new AppImage(OPEN_SCHED_REPORT, "openSchedReport", openSchedReport));
		ImageIcon saveReport = new CompositeIcon(getImage(SAVE_SMALL), smallReport, 8);
		imageIcons.addElement(new AppImage(SAVE_REPORT, "saveReport", saveReport));
		ImageIcon saveReportAs = new CompositeIcon(getImage(SAVE_AS), smallReport, 8);
		imageIcons.addElement(new AppImage(SAVE_REPORT_AS, "saveReportAs", saveReportAs));
		ImageIcon printPreview = new CompositeIcon(getImage(PRINT_SMALL), smallReport, 8);
		imageIcons.addElement(new AppImage(PRINT_PREVIEW, "printPreview", printPreview));
		
		imageIcons.addElement(new AppImage(LINE_CHART,"lineChart",loadImage("line-chart.png")));
		
		imageIcons.addElement(new AppImage(COMPENSATION, "compensation", loadImage("compensation.png")));
		imageIcons.addElement(new AppImage(BENEFIT, "benefit", loadImage("benefit.png")));
	
		imageIcons.addElement(new AppImage(GROUP, "group", loadImage("group.png")));
		imageIcons.addElement(new AppImage(POSITION_SMALL, "positionSmall", loadImage("position_small.png")));
		imageIcons.addElement(new AppImage(POSITION, "position", loadImage("position.png")));
		imageIcons.addElement(new AppImage(PLAN, "plan", loadImage("plan.png")));
		imageIcons.addElement(new AppImage(PLAN_SMALL, "planSmall", loadImage("plan_small.png")));
		imageIcons.addElement(new AppImage(EMPLOYEE, "employee", loadImage("employee.png")));
		imageIcons.addElement(new AppImage(EMPLOYEE_SMALL, "employeeSmall", loadImage("employee_small.png")));
		
		// Built from the four employee and position entries added just above. The employee image
		// goes through scaleIcon with 70 before being layered on the position icon.
		ImageIcon employeePositionSmall = new CompositeIcon(getImage(POSITION_SMALL),
				CommonUtilitiesClient.scaleIcon(getImage(EMPLOYEE_SMALL),70),8);
		imageIcons.addElement(new AppImage(EMPLOYEE_POSITION_SMALL,"employeePositionSmall",employeePositionSmall));
		
		ImageIcon employeePosition = new CompositeIcon(getImage(POSITION),
				CommonUtilitiesClient.scaleIcon(getImage(EMPLOYEE),70),8);
		imageIcons.addElement(new AppImage(EMPLOYEE_POSITION,"employeePosition",employeePosition));
		
		imageIcons.addElement(new AppImage(EMPLOYEE_UNFILLED,"employeeUnfilled",loadImage("user1_view.png")));
		
		// The organization icon layers the calendar icon, passed through scaleIcon with 50, over
		// the small tree icon. Both must already be in the catalogue.
		ImageIcon organization = new CompositeIcon(getImage(TREE_SMALL),
				CommonUtilitiesClient.scaleIcon(getImage(CALENDAR_SMALL),50),2);
		imageIcons.addElement(new AppImage(ORGANIZATION,"organization",organization));
		
		// The red triangle is loaded here for the "to Excel" composite. There it is mirrored left
		// to right with getFlippedIcon.
		ImageIcon triangle = CommonUtilitiesClient.scaleIcon(loadImage("bullet_triangle_red.png"),100);
		
		ImageIcon toExcel = new CompositeIcon(getImage(EXCEL_SMALL),
				getFlippedIcon(triangle,false,true),4);
		imageIcons.addElement(new AppImage(TRANSFER_DATA_TO_EXCEL,"transferDataToExcel",toExcel));
		
		// The "from Excel" composite loads the triangle again and uses it unmirrored, so the two
		// composites point opposite ways.
		ImageIcon fromExcel = new CompositeIcon(getImage(EXCEL_SMALL),
				CommonUtilitiesClient.scaleIcon(loadImage("bullet_triangle_red.png"),100),4);
		imageIcons.addElement(new AppImage(TRANSFER_DATA_FROM_EXCEL,"transferDataFromExcel",fromExcel));
		
		imageIcons.addElement(new AppImage(PROJECT_SMALL,"projectSmall",loadImage("project_small.png")));
		// PROJECT uses the same file as APP_CAPITAL but a separate instance.
		imageIcons.addElement(new AppImage(PROJECT,"project",loadImage("project.png")));
	
		imageIcons.addElement(new AppImage(MAPPING,"mapping",loadImage("mapping.png")));
		imageIcons.addElement(new AppImage(ROLLOVER,"rollover",loadImage("rollover.png")));
		imageIcons.addElement(new AppImage(ARCHIVING,"archiving",loadImage("archiving.png")));
		
		imageIcons.addElement(new AppImage(FIELDS,"fields",loadImage("fields.png")));
		imageIcons.addElement(new AppImage(ATTRIBUTES,"attributes",loadImage("attributes.png")));
		imageIcons.addElement(new AppImage(PRIORITIES,"priorities",loadImage("priorities.png")));
		imageIcons.addElement(new AppImage(CHART,"chart",loadImage("chart.png")));
		imageIcons.addElement(new AppImage(LINKS,"links",loadImage("links.png")));
		imageIcons.addElement(new AppImage(GALLERY,"gallery",loadImage("gallery.png")));
		imageIcons.addElement(new AppImage(EVENTS,"events",loadImage("events.png")));
		imageIcons.addElement(new AppImage(DESCRIPTION,"description",loadImage("description.png")));
		imageIcons.addElement(new AppImage(OP_IMPACT,"opimpact",loadImage("op_impact.png")));
		imageIcons.addElement(new AppImage(RANKING,"ranking",loadImage("ranking.png")));
		imageIcons.addElement(new AppImage(FUNDS,"funds",loadImage("funds.png")));
		imageIcons.addElement(new AppImage(SUM,"sum",loadImage("text_sum.png")));
		
		imageIcons.addElement(new AppImage(REQUEST_SMALL, "requestSmall", loadImage("app_requests_small.png")));
		// REQUEST and APP_REQUEST both load app_requests.png as separate instances.
		imageIcons.addElement(new AppImage(REQUEST, "request", loadImage("app_requests.png")));
	
		imageIcons.addElement(new AppImage(NAV_FIRST, "navFirst", loadImage("nav_first.png")));
		imageIcons.addElement(new AppImage(NAV_PREV, "navPrev", loadImage("nav_prev.png")));
		imageIcons.addElement(new AppImage(NAV_NEXT, "navNext", loadImage("nav_next.png")));
		imageIcons.addElement(new AppImage(NAV_LAST, "navLast", loadImage("nav_last.png")));
	
		imageIcons.addElement(new AppImage(ACTUAL_SIZE, "actualSize", loadImage("actual_size.png")));
		imageIcons.addElement(new AppImage(FIT_HEIGHT, "fitHeight", loadImage("fit_height.png")));
		imageIcons.addElement(new AppImage(FIT_WIDTH, "fitWidth", loadImage("fit_width.png")));
		
		imageIcons.addElement(new AppImage(ZOOM_OUT, "zoomOut", loadImage("zoom_out.png")));
	}
	
	/**
	 * Replace icons named by "-image key url" arguments with images of the same size.
	 * An image read from the URL is also written to the user home directory; if the URL
	 * cannot be read, a file of the same name in the user home directory is used instead.
	 */
	private void replaceImages(String args[])
	{
		// A null array means there is nothing to replace. Each argument is handled on its own, and
		// the catch at the end prints a failure and moves to the next argument.
		if (args == null)
			return;
		
		for (String arg : args)
		{
			try
			{
				// Arguments that do not start with -image after trimming are ignored. The whole
				// directive is one argument string, e.g. "-image lockOpen|lockClosed lock.png".
				if (!arg.trim().startsWith("-image"))
					continue;
				
				// Every "-image" occurrence is removed and the rest is split on single spaces. The
				// first token is the name list and the second the URL; further tokens are ignored.
				// Two spaces in a row produce an empty token.
				String argSplits[] = arg.replace("-image", "").trim().split(" ");
				
				// Directives with fewer than two tokens, such as "-image lockOpen", are skipped.
				if ((argSplits.length < 2) || (argSplits[0] == null) || (argSplits[1] == null))
					continue;
				
				String key = argSplits[0].trim();
				String url = argSplits[1].trim();
				
				// Each name is resolved by getAppImage, ignoring case. Unknown names are dropped.
				// If none match, the directive is skipped before any image is read.
				List<AppImage> appImages = new ArrayList<AppImage>();

				// several keys may be given, separated by '|'
				for (String k : key.split("\\|"))
				{
					AppImage appImage = getAppImage(k);
					
					if (appImage != null)
						appImages.add(appImage);
				}
				
				if (appImages.isEmpty())
					continue;

				// try the URL first, otherwise the same file name in the user home directory
				ImageIcon replacementImage = loadImageFromURL(url);
				// Decides later whether the image is written to the user home directory. Only an
				// image obtained from the URL is saved.
				boolean loadedFromFile = false;
				
				if (replacementImage == null)
				{
					// Fallback: only the last path element is kept and looked for in the user home
					// directory, e.g. "/a/b/lock_open.png" becomes lock_open.png there. A bare
					// path like that has no protocol, so loadImageFromURL returns null for it and
					// this branch runs.
					File file = new File(url);
					String filename = file.getName();
					
					// -image	lockOpen	/com/zalvorio/Client/Resources/Images/lock_open.png
					if (filename == null)
						continue;
					
					String dir = CommonUtilities.getUserHomeDirectory();
					file = new File(dir, filename);
					replacementImage = loadImageFromFile(file.getPath());
					
					// With no readable file either, the directive is skipped and no entry changes.
					if (replacementImage == null)
						continue;
					
					loadedFromFile = true;
				}
				
				// check for same dimensions
				for (AppImage appImage : appImages)
				{
					// An entry is replaced only when both width and height equal those of its
					// current icon. A 32x32 image given for a 16x16 entry leaves that entry alone,
					// while a 32x32 entry in the same list is still replaced. All replaced entries
					// then share the one new ImageIcon.
					if ((replacementImage.getIconHeight() != appImage.getImage().getIconHeight()) ||
						(replacementImage.getIconWidth() != appImage.getImage().getIconWidth()))
						continue;
					
					// Only the entry's reference changes. ImageIcon objects already returned by
					// getImage keep the old image, including those loadImages passed to
					// composites.
					appImage.setImage(replacementImage);
				}
				
				// keep a copy of the downloaded image in the user home directory
				if (!loadedFromFile)
				{
					// Saves the downloaded image under its own file name in the user home
					// directory, so a later run whose URL cannot be read finds it through the
					// fallback. This happens even when no entry matched in size.
					File file = new File(url);
						
					String filename = file.getName();
						
					// -image	lockOpen	/com/zalvorio/Client/Resources/Images/lock_open.png
					if (filename == null)
						continue;
						
					String dir = CommonUtilities.getUserHomeDirectory();
					file = new File(dir, filename);

					// The format comes from the last test that matches the file name: "logo.png"
					// gives PNG and "pic.jpeg" gives JPG. A name matching none leaves the format
					// empty. ImageIO then has no writer for it, and write returns false.
					String type = "";
					
					if (filename.toLowerCase().contains(".gif"))
						type = "GIF";
					
					if (filename.toLowerCase().contains(".png"))
						type = "PNG";
					
					if (filename.toLowerCase().contains(".jpg"))
						type = "JPG";
					
					if (filename.toLowerCase().contains(".jpeg"))
						type = "JPG";
					
					// getBufferedImage paints the icon into an ARGB copy of its own size, which is
					// what ImageIO.write takes.
					ImageIO.write(getBufferedImage(replacementImage), type, file);
				}
			}
			catch (Exception ex)
			{
				// Any exception in this directive, including a write error, is printed together
				// with the argument. The loop then continues with the next argument.
				System.out.println(arg);
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Load image
	 * @param fileName Image file name, relative to the images folder
	 * @return Image icon or empty icon if unable to find it
	 */
	private ImageIcon loadImage(String fileName)
	{
		try
		{
			// getResource resolves the folder plus file name against the classpath. A missing
			// resource gives a null URL, which makes the ImageIcon constructor throw and lands in
			// the catch.
			return new ImageIcon(this.getClass().getResource(imageLocation + fileName));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return new ImageIcon();
		}
	}

	/**
	 * Returns null, never throws, in three cases: the text is not a URL (MalformedURLException is
	 * an IOException, as with a bare path that has no protocol), reading fails, or ImageIO.read
	 * finds no reader for the data. replaceImages uses null to fall back to the user home
	 * directory.
	 */
	private ImageIcon loadImageFromURL(String url)
	{
		try
		{
			Image img = ImageIO.read(new URL(url));
			
			if (img == null)
				return null;
			
			return new ImageIcon(img);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Load image from a file
	 * @param path Image file path
	 * @return Image icon or null if unable to read it
	 */
	private ImageIcon loadImageFromFile(String path)
	{
		try
		{
			File file = new File(path);
			
			// A missing file returns null before ImageIO is tried. ImageIO.read also returns null
			// for data no reader recognises.
			if (!file.exists())
				return null;
			
			Image img = ImageIO.read(file);
			
			if (img == null)
				return null;
			
			return new ImageIcon(img);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Finds the first entry whose id equals the argument. Vector.indexOf compares a probe entry
	 * with each stored entry, and AppImage equality looks only at id. An unknown id gives a new
	 * empty ImageIcon, never null, so callers get a blank icon rather than an exception.
	 */
	public ImageIcon getImage(int id)
	{
		// The probe's empty name and null icon play no part in the match.
		AppImage in = new AppImage(id, "", null);
		int index = imageIcons.indexOf(in);
		
		if (index < 0)
			return new ImageIcon();
		
		return imageIcons.elementAt(index).getImage();
	}
	
	/**
	 * Linear, case-insensitive match against entry names, which AppImage.toString returns; e.g.
	 * "LOCKOPEN" finds the lockOpen entry. No match gives an empty ImageIcon, and a null id never
	 * matches because equalsIgnoreCase returns false for null.
	 */
	public ImageIcon getImage(String id)
	{
		Enumeration e = imageIcons.elements();
		while (e.hasMoreElements())
		{
			AppImage ai = (AppImage) e.nextElement();
			if (ai.toString().equalsIgnoreCase(id))
				return ai.getImage();
		}
		return new ImageIcon();
	}
	
	/**
	 * Same name search as getImage(String), but returns the entry itself so replaceImages can swap
	 * its icon. Returns null when nothing matches.
	 */
	public AppImage getAppImage(String id)
	{
		Enumeration e = imageIcons.elements();
		while (e.hasMoreElements())
		{
			AppImage ai = (AppImage) e.nextElement();
			if (ai.toString().equalsIgnoreCase(id))
				return ai;
		}
		return null;
	}	

    /**
     * Maps up to two type words to a small and a regular image id for getImageForObject. The ids
     * are plain numbers passed to getImage(int), so an id with no catalogue entry shows as an
     * empty icon.
     */
    private class KeyToImage
    {
    	public String[] key;
    	public int imageSmall;
    	public int imageRegular;
    	
    	/**
    	 * Two-word form used by loadKeyToImages. An empty second word is stored as given.
    	 */
    	public KeyToImage(String key1, String key2, int imageSmall, int imageRegular)
    	{
    		key = new String[2];
    		key[0] = key1;
    		key[1] = key2;
    		this.imageSmall = imageSmall;
    		this.imageRegular = imageRegular;
    	}
       	
    	/**
    	 * Stores the caller's array itself, not a copy, so later changes to that array change the
    	 * keys.
    	 */
    	public KeyToImage(String[] key, int imageSmall, int imageRegular)
    	{
    		this.key = key;
    		this.imageSmall = imageSmall;
    		this.imageRegular = imageRegular;
    	}
    	
		/**
		 * Matches when any non-null word of this object equals, ignoring case, the other object's
		 * first word; the other's second word is never consulted, so the test is one-sided.
		 * Vector.indexOf calls equals on the probe it is given. In getImageForObject, the probe's
		 * words are therefore compared with each stored row's first word.
		 */
		public boolean equals(Object o)
		{
			if (!(o instanceof KeyToImage))
				return false;
			KeyToImage in = (KeyToImage) o;
			for (int i = 0; i < key.length; i++)
			{
				if (key[i] == null)
					continue;
				
				if (key[i].equalsIgnoreCase(in.key[0]))
					return true;
			}
			return false;
		}
    }

	/**
	 * The type-word table. Its initializer runs before the constructor body even though it is
	 * declared lower down, and loadKeyToImages fills it once. The first matching row in insertion
	 * order is the one used.
	 */
	private Vector<KeyToImage> keyToImages = new Vector<KeyToImage>();
	
	/**
	 * Each row gives a singular and a plural word, then the small and regular ids. Some rows leave
	 * the second word empty or repeat the first, and some use one id for both sizes.
	 */
	private void loadKeyToImages()
	{
		keyToImages.addElement(new KeyToImage("report", "reports", 73, 72));
		keyToImages.addElement(new KeyToImage("schedule", "schedules", 74, 27));
		keyToImages.addElement(new KeyToImage("version", "versions", 106, 91));
		keyToImages.addElement(new KeyToImage("tree", "trees", 104, 89));
		keyToImages.addElement(new KeyToImage("view", "views", 190, 171));
		keyToImages.addElement(new KeyToImage("class", "classes", 105, 90));
		keyToImages.addElement(new KeyToImage("element", "elements", 103, 88));
		keyToImages.addElement(new KeyToImage("element item", "element items", 103, 88));
		keyToImages.addElement(new KeyToImage("import", "imports", 108, 93));
		keyToImages.addElement(new KeyToImage("export", "exports", 109, 94));
		keyToImages.addElement(new KeyToImage("allocation", "allocations", 111, 96));
		keyToImages.addElement(new KeyToImage("reforecast", "reforecasts", 112, 97));
		keyToImages.addElement(new KeyToImage("calculation", "calculations", 113, 98));
		keyToImages.addElement(new KeyToImage("add-in routine", "add-in routines", 114, 99));
		keyToImages.addElement(new KeyToImage("dependentOnThisCrit", "", 123, 123));
		keyToImages.addElement(new KeyToImage("dependentOnThis", "", 122, 122));
		keyToImages.addElement(new KeyToImage("dependentThisOn", "", 121, 121));
		keyToImages.addElement(new KeyToImage("addin", "addins", 71, 70));
		keyToImages.addElement(new KeyToImage("tree level", "tree levels", 164, 164));
		keyToImages.addElement(new KeyToImage("workflow", "workflow", 202, 203));
		keyToImages.addElement(new KeyToImage("journal", "journal", 211, 211));
		keyToImages.addElement(new KeyToImage("salary plan","salary plan",124,204));
		keyToImages.addElement(new KeyToImage("plan requests","plan requests",298,299));
	}
	
	/*
	 * Find the icon for a key
	 * @param key to find icon for
	 * @param size - the icon size e.g., ImageManager.SMALL and ImageManager.MEDIUM
	 */
	public ImageIcon getImageForObject(String key, int size)
	{
		// The probe carries the key plus an empty second word, so by KeyToImage.equals the key is
		// compared, ignoring case, with each row's first word. For example, "Report" matches the
		// first row.
		int i = keyToImages.indexOf(new KeyToImage(key, "",0,0));
		
		if (i >= 0)
		{
			KeyToImage ki = keyToImages.elementAt(i);
	   		// For a matched key, SMALL returns the row's small id and MEDIUM its regular id. With
	   		// LARGE neither branch returns, so control falls through and returns GEAR_SMALL, the
	   		// same as for an unmatched key with any size other than MEDIUM.
	   		if (size == ImageManager.SMALL)
    			return getImage(ki.imageSmall);
	   		else if (size == ImageManager.MEDIUM)
	    		return getImage(ki.imageRegular);
		}
	
   		// Default for unmatched keys and unhandled sizes: the large gear only for MEDIUM, the
   		// small gear otherwise.
   		if (size == MEDIUM)
   			return getImage(GEAR);
   		else
   			return getImage(GEAR_SMALL);
		
	}
	
	/**
	 * Get a scaled icon.
	 * <p>
	 * @param image the image to scale.
	 * @param percentOfOriginal the desired image size in percent of the original.
	 * @return the scaled image icon.
	 */
	public static ImageIcon getScaledIcon (ImageIcon image, float percentOfOriginal)
	{
		// A null icon gives a new empty icon, and exactly 100 returns the very same instance, not
		// a copy.
		if (image == null)
			return new ImageIcon();
		
		if (percentOfOriginal == 100f)
			return image;
		
		Dimension originalSize = new Dimension();
		originalSize.width = image.getIconWidth();
		originalSize.height = image.getIconHeight();
		Image originalImage = image.getImage();
        // The new size is truncated toward zero: a 16x16 icon at 70 becomes 11x11 (16 × 70 / 100 =
        // 11.2), and at 50 becomes 8x8. SCALE_SMOOTH asks AWT to favour smoothness over speed.
        Image scaled = originalImage.getScaledInstance(((int)(originalSize.width * percentOfOriginal/100.f)), ((int)(originalSize.height *percentOfOriginal/100.f)), java.awt.Image.SCALE_SMOOTH);
        ImageIcon scaledIcon = new ImageIcon();
        scaledIcon.setImage(scaled);
        return scaledIcon;
	}
	
    /**
     * Same null and 100 rules and the same truncation as the ImageIcon overload. Here the size
     * comes from getWidth(null) and getHeight(null), which report -1 while the size is still
     * unknown, so the image should already be loaded. The scaled image is passed through an
     * ImageIcon and taken back out.
     */
    public static Image getScaledIcon(Image image, float percentOfOriginal)
    {
       if (image == null)
          return (new ImageIcon()).getImage();

       if (percentOfOriginal == 100f)
          return image;

       Dimension originalSize = new Dimension();
       originalSize.width = image.getWidth(null);
       originalSize.height = image.getHeight(null);
       Image originalImage = image;
       Image scaled = originalImage.getScaledInstance(((int)(originalSize.width * percentOfOriginal/100.f)), ((int)(originalSize.height *percentOfOriginal/100.f)), java.awt.Image.SCALE_SMOOTH);
       ImageIcon scaledIcon = new ImageIcon();
       scaledIcon.setImage(scaled);
       return scaledIcon.getImage();
    }	

	/**
	 * Get a scaled icon.
	 * <p>
	 * @param icon the icon to scale.
	 * @param percentOfOriginal the desired image size in percent of the original.
	 * @return the scaled image icon.
	 */
	public static ImageIcon getScaledIcon (Component c, Icon icon, float percentOfOriginal)
	{
        // Paints any Icon, a composite for instance, into a transparent ARGB buffer of the icon's
        // own size so it can be scaled like an image icon. c is only handed to paintIcon.
        BufferedImage bi = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        icon.paintIcon(c, g2, 0, 0);
        ImageIcon ii = new ImageIcon(bi);
        return getScaledIcon(ii, percentOfOriginal);
	}
	
	/**
	 * Get the rotated copy of the specified image
	 * <p>
	 * @param image the image whose rotated copy should be obtained.
	 * @param angle the angle to rotate
	 * @return the requested image.
	 */
    public static ImageIcon getRotatedIcon(ImageIcon image, double angle)
    {
        // Copies the icon into an ARGB buffer of its own size, with a throwaway JButton as image
        // observer. rotate then turns it by the angle converted from degrees to radians; in AWT's
        // y-down space a positive angle turns clockwise.
        BufferedImage bi = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        g2.drawImage(image.getImage(), 0, 0, new JButton());
        return new ImageIcon(rotate(bi, Math.toRadians(angle)));
    }
	
	/**
	 * Get a flipped copy of the specified image
	 * <p>
	 * @param image the image whose flipped copy should be obtained.
	 * @param flipVertical the flip image vertical flag.
	 * @param flipHorizontal the flip image horizontal flag.
	 * @return the requested image.
	 */
    public static ImageIcon getFlippedIcon(ImageIcon image, boolean flipVertical, boolean flipHorizontal)
    {
        // flipVertical turns the copy upside down and flipHorizontal mirrors it left to right;
        // both together give a half turn. The copy keeps the icon's width and height.
        BufferedImage bi = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        g2.drawImage(image.getImage(), 0, 0, new JButton());
        return new ImageIcon(flip(bi, flipVertical, flipHorizontal));
    }
    
    /**
     * Get a partial copy of the specified image
     * <p>
     * @param image the image whose partial copy should be obtained.
     * @param x left of image to copy.
     * @param y top of image to copy.
     * @param width of image to copy.
     * @param height of image to copy.
     * @return the requested image.
     */
      public static ImageIcon getPartialIcon(ImageIcon image, int x, int y, int width, int height)
      {
          // Copies the source rectangle from (x, y) to (x + width, y + height) into a new
          // transparent width × height image, without scaling. For example, x 4, y 0, width 8,
          // height 16 takes source columns 4 to 11. Any part of the rectangle outside the source
          // stays transparent.
          BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
          Graphics2D g2 = bi.createGraphics();
          g2.drawImage(image.getImage(), 0, 0, width, height, x,y,width+x,height+y, new JButton());
          return new ImageIcon(bi);
      }
      
    /**
     * neww and newh are the bounding box of the turned image: a 32x16 image turned 90 degrees
     * gives 16x32. The canvas keeps the source size, though. The drawing is shifted by half the
     * size difference, here (-8, 8), then turned about the source centre (16, 8), and whatever
     * falls outside the canvas is cut off. For a square image at multiples of 90 degrees the shift
     * is zero and nothing is lost.
     */
    private static BufferedImage rotate(BufferedImage image,double angle)
    {
        double sin = Math.abs(Math.sin(angle));
        double cos = Math.abs(Math.cos(angle));
        int w = image.getWidth();
        int h = image.getHeight();
        int neww = (int) Math.floor(w*cos+h*sin);
        int newh = (int) Math.floor(h*cos+w*sin);      
       
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = result.createGraphics();

        g2.translate((neww-w)/2, (newh-h)/2);
        g2.rotate(angle, w/2, h/2);
        g2.drawRenderedImage(image, null);
        g2.dispose();
        
        return result;
    }
         
    private static BufferedImage flip(BufferedImage image, boolean flipVertical, boolean flipHorizontal)
    {
    	// Translate to the centre, scale by -1 on each chosen axis, then translate back, so a
    	// point at x maps to width - x. With width 16, the pixel spanning 0 to 1 ends up spanning
    	// 15 to 16, and the mirror image stays on the same canvas. With neither flag set, the
    	// transform is the identity.
    	AffineTransform moveToImageCenter =
            AffineTransform.getTranslateInstance(image.getWidth()/2.0, image.getHeight()/2.0);

    	moveToImageCenter.concatenate(AffineTransform.getScaleInstance((flipHorizontal ? -1: 1), (flipVertical ? -1: 1)));
    	
    	moveToImageCenter.concatenate(AffineTransform.getTranslateInstance(image.getWidth()/-2.0, image.getHeight()/-2.0));
    	
    	AffineTransform flip = moveToImageCenter;
    	
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = result.createGraphics();
        g2.transform(flip);
        g2.drawRenderedImage(image, null);
        g2.dispose();
        
        return result;
    }
    
    public static BufferedImage getBufferedImage(ImageIcon image)
    {
        // Returns a transparent ARGB copy at the icon's reported size, drawn at the origin.
        // replaceImages uses it to hand an icon to ImageIO.
        BufferedImage bi = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        g2.drawImage(image.getImage(), 0, 0, new JButton());
        return bi;
    }

	/**
	 * One catalogue entry: an int id, a name that name lookups match and toString returns, and a
	 * replaceable icon. Equality is by id only, which is what lets getImage(int) find an entry
	 * with a probe.
	 */
	public static class AppImage
	{
		private ImageIcon image;
		private int id;
		private String name;
		
		public AppImage(int id, String name, ImageIcon image)
		{
			this.id = id;
			this.name = name;
			this.image = image;
		}
		public ImageIcon getImage() {
			return image;
		}
		/**
		 * replaceImages calls this to swap the icon in place. The id and name stay the same.
		 */
		public void setImage(ImageIcon image) {
			this.image = image;
		}
		public String toString()
		{
			return name;
		}
		public boolean equals(Object o)
		{
			if (!(o instanceof AppImage))
				return false;
			
			AppImage ai = (AppImage) o;
			
			if (ai.id == this.id)
				return true;
			
			return false;
		}
	}
	
	/**
	 * This method draws the image, unscaled, onto a new image of the given size.
	 * If the new size is larger than the image, the image is centered.
	 * @param imageToScale the image to draw
	 * @param newSize the size of the new image
	 * @return the new image
	 */
	public static BufferedImage resizeImage(Image imageToScale, Dimension newSize)
	{
		// Keep an alpha channel if the source image has one.
		boolean preserveAlpha = hasAlpha(imageToScale);
		BufferedImage resizedImage = null;
		// An image compatible with the default screen is tried first; BITMASK transparency keeps
		// only fully clear or fully opaque pixels. Without a display, getDefaultScreenDevice
		// throws HeadlessException and resizedImage stays null. The plain BufferedImage below is
		// then used, which keeps full ARGB alpha when the source has alpha.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		try
		{
			int transparency = Transparency.OPAQUE;
			if (preserveAlpha)
	    		transparency = Transparency.BITMASK;
				
			GraphicsDevice gs = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gs.getDefaultConfiguration();
			resizedImage = gc.createCompatibleImage(newSize.width, newSize.height, transparency);
		}
		catch (HeadlessException e)
		{ }
		
		if (resizedImage == null)
		{
			int type = BufferedImage.TYPE_INT_RGB;
			if (preserveAlpha)
				type = BufferedImage.TYPE_INT_ARGB;
			resizedImage = new BufferedImage(newSize.width, newSize.height, type);
		}
		
		Graphics g = resizedImage.createGraphics();
		int x = 0;
		int y = 0;
		// The offsets centre a smaller image: 16x16 on a 32x32 canvas gives x = y = 8. A larger
		// image keeps offset 0, and its right and bottom parts are cut off.
		if (newSize.width > imageToScale.getWidth(null))
		    x = (newSize.width - imageToScale.getWidth(null)) / 2;
		if (newSize.height > imageToScale.getHeight(null))
			y = (newSize.height - imageToScale.getHeight(null)) / 2;
		
		g.drawImage(imageToScale, x, y, null);
		g.dispose();
		
		return resizedImage;
	}
	
	/**
	 * This method returns true if the color model of the specified image has an alpha channel.
	 * <p>
	 * @param image the image whose alpha flag should be obtained.
	 * @return true if the color model of the specified image has an alpha channel
	 */
    public static boolean hasAlpha(Image image)
    {
        // If buffered image, the color model is readily available
        if (image instanceof BufferedImage)
            return ((BufferedImage)image).getColorModel().hasAlpha();

        // Use a pixel grabber to retrieve the image's color model
        PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
        // Grabbing a single pixel with forceRGB false is enough for the grabber to learn the
        // image's own color model. If the wait is interrupted, the interruption is swallowed and
        // the method still reads whatever color model the grabber holds.
        try
        {
			pg.grabPixels();
		}
        catch (InterruptedException e)
		{ }

        // Get the image's color model
        return pg.getColorModel().hasAlpha();
    }
	
    
    /**
     * Create a grayscale cursor from an image icon.
     * <p>
     *
     * @param icon - Image to be translated to the cursor
     * @param name - Name of the cursor to be created
     * @param altCursor - Alternate cursor used when icon or size are null
     * @param cursorTop - hotspot near the top instead of the center
     * @return the created cursor or the specified altCursor
     */
	@Deprecated
    public static Cursor cursorFromImageIcon(ImageIcon icon, String name, Cursor altCursor, boolean cursorTop)
	{
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // getBestCursorSize returns the platform size nearest to 16x16. For a 32x32 result the
        // hotspot is (16, 5) with cursorTop, otherwise the centre (16, 16).
        Dimension size = toolkit.getBestCursorSize(16, 16);
        int colors = toolkit.getMaximumCursorColors();
        Point hotspot = new Point((size.width/2),5);
        if (!cursorTop)
        	hotspot = new Point((size.width/2),(size.height/2));

        // Returns altCursor instead when there is no icon, the platform supports no cursor colors,
        // or the cursor size is unusable.
        if ( icon == null || colors <= 0 || size == null || size.height <= 0)
            return altCursor;
        
        Image cimage = icon.getImage();
        
		// place the image on a canvas of the cursor size
		BufferedImage bimage = resizeImage(cimage, size);
		// The icon is not scaled. resizeImage places it unscaled on a canvas of cursor size,
		// centred if smaller, and the whole canvas is then converted to gray.
		cimage = convertToGrayscale(bimage);

        return Toolkit.getDefaultToolkit().createCustomCursor(cimage, hotspot, name);
	}

	public static BufferedImage convertToGrayscale(BufferedImage image)
	{
		// Converts into the gray color space. With a null destination, ColorConvertOp creates a
		// new image, so the argument is left unchanged.
		ColorConvertOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
		return op.filter(image, null);
	}
}

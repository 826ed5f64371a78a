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

public class ImageManager extends UIConstants
{
	public static final int SMALL = 0;
	public static final int MEDIUM = 1;
	public static final int LARGE = 2;
	
	private Vector<AppImage> imageIcons = new Vector<AppImage>();

	private static String imageLocation = "/com/zalvorio/Client/Resources/Images/";
	
	public ImageManager(Application ma)
	{
		loadImages();
		loadKeyToImages();
		replaceImages(ma.getInargs());
	}
	
	private void loadImages()
	{		
		imageIcons = new Vector<AppImage>();
		
		ImageIcon image = loadImage("logo.gif");
		imageIcons.addElement(new AppImage(0, "logo", image));
		imageIcons.addElement(new AppImage(1, "logoLauncher", image));
		imageIcons.addElement(new AppImage(2, "appLogo", loadImage("atom.png")));
		imageIcons.addElement(new AppImage(49, "appLogoBig", loadImage("atom_big.png")));
		imageIcons.addElement(new AppImage(268, "appLogoMid", loadImage("atom_mid.png")));
		imageIcons.addElement(new AppImage(3, "lockClosed", loadImage("lock_closed.png")));
		imageIcons.addElement(new AppImage(4, "logonButton", loadImage("key1.png")));
		imageIcons.addElement(new AppImage(5, "exitButton", loadImage("link_delete.png")));
		imageIcons.addElement(new AppImage(6, "lockWait", loadImage("lock_wait.png")));
		imageIcons.addElement(new AppImage(7, "lockOpen", loadImage("lock_open.png")));
		imageIcons.addElement(new AppImage(15, "prefsSmall", loadImage("preferences_small.png")));
		
		imageIcons.addElement(new AppImage(14, "servicesSmall", loadImage("services_small.png")));
		
		imageIcons.addElement(new AppImage(11, "tableInsertBeforeSmall", loadImage("row_add_before_small.png")));
		imageIcons.addElement(new AppImage(12, "tableInsertAfterSmall", loadImage("row_add_after_small.png")));
		imageIcons.addElement(new AppImage(13, "tableDeleteSmall", loadImage("row_delete_small.png")));
		imageIcons.addElement(new AppImage(57, "tableNavigateUpSmall", CommonUtilitiesClient.scaleIcon(loadImage("navigate_up.png"), 50)));
		imageIcons.addElement(new AppImage(58, "tableNavigateDownSmall", CommonUtilitiesClient.scaleIcon(loadImage("navigate_down.png"), 50)));
		imageIcons.addElement(new AppImage(59, "selectAllSmall", loadImage("checks.png")));
		imageIcons.addElement(new AppImage(60, "selectAllOffSmall", loadImage("checks_off.png")));
		imageIcons.addElement(new AppImage(61, "tableRowInd", CommonUtilitiesClient.scaleIcon(loadImage("navigate_right.png"), 50)));
		imageIcons.addElement(new AppImage(76, "arrowUpSmall", loadImage("arrow_up_blue.png")));
		imageIcons.addElement(new AppImage(75, "arrowDownSmall", loadImage("arrow_down_blue.png")));
		
		// APPLICATIONS
		imageIcons.addElement(new AppImage(20, "appReporting", loadImage("app_reporting.png")));
		imageIcons.addElement(new AppImage(21, "appOperating", loadImage("app_operating.png")));
		
		imageIcons.addElement(new AppImage(22, "appSalary", loadImage("app_salary.png")));
		imageIcons.addElement(new AppImage(23, "appCapital", loadImage("project.png")));
		imageIcons.addElement(new AppImage(19, "appRequest", loadImage("app_requests.png")));

		imageIcons.addElement(new AppImage(24, "appSysAdmin", loadImage("app_sysadmin.png")));
		imageIcons.addElement(new AppImage(198, "appSysAdminSmall", loadImage("app_sysadmin_small.png")));
		imageIcons.addElement(new AppImage(25, "appSecAdmin", loadImage("app_secadmin.png")));
		imageIcons.addElement(new AppImage(26, "appModelAdmin", loadImage("app_modeladmin.png")));
		imageIcons.addElement(new AppImage(27, "appScheduler", loadImage("app_scheduler.png")));
		imageIcons.addElement(new AppImage(28, "appProcesses", loadImage("app_processes.png")));
		imageIcons.addElement(new AppImage(29, "appLogout", loadImage("app_logout.png")));
		
		imageIcons.addElement(new AppImage(263, "about", loadImage("about_small.png")));
		
		imageIcons.addElement(new AppImage(265, "xls", loadImage("xls.png")));
		imageIcons.addElement(new AppImage(266, "xml", loadImage("xml.png")));
		
		imageIcons.addElement(new AppImage(267, "doc", loadImage("doc.png")));
		
		imageIcons.addElement(new AppImage(301, "clone", loadImage("clone.png")));
		
		// FILE
		imageIcons.addElement(new AppImage(30, "saveAll", loadImage("save_all.png")));
		imageIcons.addElement(new AppImage(31, "save", loadImage("save.png")));
		imageIcons.addElement(new AppImage(32, "cut", loadImage("cut.png")));
		imageIcons.addElement(new AppImage(33, "copy", loadImage("copy.png")));
		imageIcons.addElement(new AppImage(34, "paste", loadImage("paste.png")));
		imageIcons.addElement(new AppImage(35, "delete", loadImage("delete.png")));
		imageIcons.addElement(new AppImage(36, "undo", loadImage("undo.png")));
		imageIcons.addElement(new AppImage(37, "redo", loadImage("redo.png")));
		imageIcons.addElement(new AppImage(126, "reload", loadImage("reload.png")));
		imageIcons.addElement(new AppImage(38, "print", loadImage("print.png")));
		
		imageIcons.addElement(new AppImage(39, "saveAllSmall", loadImage("save_all_small.png")));
		imageIcons.addElement(new AppImage(40, "saveSmall", loadImage("save_small.png")));
		
		imageIcons.addElement(new AppImage(8, "cutSmall", loadImage("cut_small.png")));
		imageIcons.addElement(new AppImage(9, "copySmall", loadImage("copy_small.png")));
		imageIcons.addElement(new AppImage(10, "pasteSmall", loadImage("paste_small.png")));
		imageIcons.addElement(new AppImage(41, "deleteSmall", loadImage("delete_small.png")));
		imageIcons.addElement(new AppImage(212, "addSmall", loadImage("add_small.png")));
		imageIcons.addElement(new AppImage(42, "undoSmall", loadImage("undo_small.png")));
		imageIcons.addElement(new AppImage(43, "redoSmall", loadImage("redo_small.png")));
		imageIcons.addElement(new AppImage(127, "reloadSmall", loadImage("reload_small.png")));
		imageIcons.addElement(new AppImage(44, "printSmall", loadImage("print_small.png")));
		imageIcons.addElement(new AppImage(45, "printSetupSmall", loadImage("printer_setup_small.png")));
		imageIcons.addElement(new AppImage(46, "appLogoutSmall", loadImage("app_logout_small.png")));
		
		imageIcons.addElement(new AppImage(85, "navLeftSmall", loadImage("navigate_left2.png")));
		imageIcons.addElement(new AppImage(86, "navRightSmall", loadImage("navigate_right2.png")));
		
		imageIcons.addElement(new AppImage(129, "find", loadImage("find.png")));
		imageIcons.addElement(new AppImage(130, "findSmall", loadImage("find_small.png")));
		imageIcons.addElement(new AppImage(131, "findAgain", loadImage("find_again.png")));
		imageIcons.addElement(new AppImage(132, "findAgainSmall", loadImage("find_again_small.png")));
		imageIcons.addElement(new AppImage(133, "excel", loadImage("excel.png")));
		imageIcons.addElement(new AppImage(134, "excelSmall", loadImage("excel_small.png")));
		
		imageIcons.addElement(new AppImage(185, "duplicate", loadImage("duplicate.png")));
		imageIcons.addElement(new AppImage(186, "duplicateSmall", loadImage("duplicate_small.png")));
		
		imageIcons.addElement(new AppImage(191, "pinned", loadImage("pinned.png")));
		imageIcons.addElement(new AppImage(192, "unpinned", loadImage("unpinned.png")));
		
		// SYSADMIN
		imageIcons.addElement(new AppImage(50, "sysAdminModules", loadImage("sysadmin_modules.png")));
		imageIcons.addElement(new AppImage(51, "sysAdminUsers", loadImage("sysadmin_users.png")));
		imageIcons.addElement(new AppImage(52, "sysAdminLocalization", loadImage("sysadmin_localization.png")));
		imageIcons.addElement(new AppImage(53, "sysAdminSQL", loadImage("sysadmin_sql.png")));
		imageIcons.addElement(new AppImage(54, "sysAdminLocks", loadImage("sysadmin_locks.png")));
		imageIcons.addElement(new AppImage(55, "sysAdminSessions", loadImage("sysadmin_sessions.png")));
		
		imageIcons.addElement(new AppImage(67, "sysAdminSQLStandard", loadImage("text_code.png")));
		imageIcons.addElement(new AppImage(68, "sysAdminSQLLocal", loadImage("text_code_colored.png")));
		
		imageIcons.addElement(new AppImage(80, "preferences", loadImage("preferences.png")));
		imageIcons.addElement(new AppImage(197, "cache", loadImage("chest_into.png")));
		
		imageIcons.addElement(new AppImage(63, "schedStart", CommonUtilitiesClient.scaleIcon(loadImage("gears_run.png"),75)));
		imageIcons.addElement(new AppImage(62, "schedStop", CommonUtilitiesClient.scaleIcon(loadImage("gears_stop.png"),75)));
		imageIcons.addElement(new AppImage(64, "schedSteps", loadImage("step.png")));
		imageIcons.addElement(new AppImage(65, "schedFrequency", loadImage("stopwatch_run.png")));
		imageIcons.addElement(new AppImage(66, "schedNotifications", loadImage("mail_forward.png")));
		
		imageIcons.addElement(new AppImage(69, "note", loadImage("note_pinned.png")));
		imageIcons.addElement(new AppImage(83, "messenger", loadImage("messenger.png")));
		imageIcons.addElement(new AppImage(81, "connectedSmall", loadImage("plug_add.png")));
		imageIcons.addElement(new AppImage(82, "disconnectedSmall", loadImage("plug_delete.png")));
		imageIcons.addElement(new AppImage(84, "sendMessageSmall", loadImage("mail_exchange.png")));
		
		imageIcons.addElement(new AppImage(56, "lockedSmall", loadImage("lock_delete.png")));
		
		imageIcons.addElement(new AppImage(183, "valid", loadImage("valid.png")));
		imageIcons.addElement(new AppImage(184, "invalid", loadImage("invalid.png")));
		imageIcons.addElement(new AppImage(213, "unknown", loadImage("unknown.png")));
		
		imageIcons.addElement(new AppImage(189, "format", loadImage("format.png")));
		
		imageIcons.addElement(new AppImage(214, "filterOn", loadImage("filter_on.png")));
		imageIcons.addElement(new AppImage(215, "filterOff", loadImage("filter_off.png")));	
		
		imageIcons.addElement(new AppImage(71, "gearSmall", loadImage("gear_sm.png")));
		imageIcons.addElement(new AppImage(70, "gear", loadImage("gear.png")));
		imageIcons.addElement(new AppImage(73, "reportSmall", loadImage("report_sm.png")));
		imageIcons.addElement(new AppImage(72, "report", loadImage("report.png")));
		imageIcons.addElement(new AppImage(74, "appSchedulerSmall", loadImage("app_scheduler_sm.png")));
		imageIcons.addElement(new AppImage(77, "calendarSmall", loadImage("calendar.png")));
		
		imageIcons.addElement(new AppImage(200, "objects", loadImage("objects.png")));
		imageIcons.addElement(new AppImage(201, "objectsSmall", loadImage("objects_small.png")));
		
		imageIcons.addElement(new AppImage(78, "cancelSmall", loadImage("cancel_sm.png")));
		
		imageIcons.addElement(new AppImage(79, "drillDown", loadImage("down_plus.png")));
		imageIcons.addElement(new AppImage(169, "drillDownNode", loadImage("expand_next.png")));
		imageIcons.addElement(new AppImage(168, "drillDownAll", loadImage("expand_all.png")));
		imageIcons.addElement(new AppImage(170, "collapseAll", loadImage("collapse_all.png")));
		
		imageIcons.addElement(new AppImage(117, "detailsSmall", loadImage("details_small.png")));
		imageIcons.addElement(new AppImage(118, "relationshipsSmall", loadImage("relationships_small.png")));
		imageIcons.addElement(new AppImage(119, "securitySmall", loadImage("security_small.png")));
		imageIcons.addElement(new AppImage(120, "dependenicesSmall", loadImage("dependencies_small.png")));

		imageIcons.addElement(new AppImage(128, "arrowPrevSmall", loadImage("arrow_left_green.png")));
		imageIcons.addElement(new AppImage(229, "arrowNextSmall", loadImage("arrow_right_green.png")));
		
		imageIcons.addElement(new AppImage(239, "arrowRightSmall", loadImage("arrow_right_blue.png")));
		
		imageIcons.addElement(new AppImage(162, "pipeIndicator", loadImage("pipe_activity.png")));

		imageIcons.addElement(new AppImage(187, "colorFill", loadImage("color_fill.png")));
		imageIcons.addElement(new AppImage(234, "color", loadImage("colors.png")));
		imageIcons.addElement(new AppImage(235, "textColor", loadImage("text_color.png")));

		imageIcons.addElement(new AppImage(236, "columnInsertBefore", loadImage("column_add_before.png")));
		imageIcons.addElement(new AppImage(237, "columnInsertAfter", loadImage("column_add_after.png")));
		imageIcons.addElement(new AppImage(238, "arrowLeft", loadImage("arrow_left_blue.png")));

		// MODEL DESIGN
		imageIcons.addElement(new AppImage(87, "modelComponents", loadImage("model_components.png")));
		imageIcons.addElement(new AppImage(88, "element", loadImage("element.png")));
		imageIcons.addElement(new AppImage(89, "tree", loadImage("tree.png")));
		imageIcons.addElement(new AppImage(90, "class", loadImage("class.png")));
		imageIcons.addElement(new AppImage(91, "version", loadImage("version.png")));
		imageIcons.addElement(new AppImage(92, "interfaces", loadImage("interface.png")));
		imageIcons.addElement(new AppImage(93, "import", loadImage("import.png")));
		imageIcons.addElement(new AppImage(94, "export", loadImage("export.png")));
		imageIcons.addElement(new AppImage(95, "operations", loadImage("operations.png")));
		imageIcons.addElement(new AppImage(96, "allocation", loadImage("allocation.png")));
		imageIcons.addElement(new AppImage(97, "reforecast", loadImage("reforecast.png")));
		imageIcons.addElement(new AppImage(98, "calculation", loadImage("calculation.png")));
		imageIcons.addElement(new AppImage(99, "addInRoutine", loadImage("addin_routine.png")));
		imageIcons.addElement(new AppImage(100, "tasks", loadImage("tasks.png")));
		imageIcons.addElement(new AppImage(101, "currentYearPeriod", loadImage("current_year_period.png")));
		
		imageIcons.addElement(new AppImage(102, "modelComponentsSmall", loadImage("model_components_small.png")));
		imageIcons.addElement(new AppImage(103, "elementSmall", loadImage("element_small.png")));
		
		imageIcons.addElement(new AppImage(188, "elementRelatedSmall", loadImage("element_related_small.png")));
		
		imageIcons.addElement(new AppImage(104, "treeSmall", loadImage("tree_small.png")));
		imageIcons.addElement(new AppImage(105, "classSmall", loadImage("class_small.png")));
		imageIcons.addElement(new AppImage(106, "versionSmall", loadImage("version_small.png")));
		imageIcons.addElement(new AppImage(107, "interfacesSmall", loadImage("interface_small.png")));
		imageIcons.addElement(new AppImage(108, "importSmall", loadImage("import_small.png")));
		imageIcons.addElement(new AppImage(109, "exportSmall", loadImage("export_small.png")));
		imageIcons.addElement(new AppImage(110, "operationsSmall", loadImage("operations_small.png")));
		imageIcons.addElement(new AppImage(111, "allocationSmall", loadImage("allocation_small.png")));
		imageIcons.addElement(new AppImage(112, "reforecastSmall", loadImage("reforecast_small.png")));
		imageIcons.addElement(new AppImage(113, "calculationSmall", loadImage("calculation_small.png")));
		imageIcons.addElement(new AppImage(114, "addInRoutineSmall", loadImage("addin_routine_small.png")));
		imageIcons.addElement(new AppImage(115, "tasksSmall", loadImage("tasks_small.png")));
		imageIcons.addElement(new AppImage(116, "currentYearPeriodSmall", loadImage("current_year_period_small.png")));
		
		imageIcons.addElement(new AppImage(121, "dependentThisOn", loadImage("down_plus.png")));
		imageIcons.addElement(new AppImage(122, "dependentOnThis", loadImage("up_plus.png")));
		imageIcons.addElement(new AppImage(123, "dependentOnThisCrit", loadImage("up_minus.png")));
		
		imageIcons.addElement(new AppImage(164, "levels", loadImage("levels.png")));
		
		imageIcons.addElement(new AppImage(177, "stats", loadImage("potion_blue.png")));
		
		imageIcons.addElement(new AppImage(269, "target", loadImage("target.png")));
		
		imageIcons.addElement(new AppImage(124, "usersSmall", loadImage("users_small.png")));
		imageIcons.addElement(new AppImage(125, "rolesSmall", loadImage("roles_small.png")));
		
		imageIcons.addElement(new AppImage(204, "users", loadImage("users.png")));
		imageIcons.addElement(new AppImage(205, "roles", loadImage("roles.png")));
		
		imageIcons.addElement(new AppImage(135, "documentNew", loadImage("document_new.png")));
		imageIcons.addElement(new AppImage(136, "folder", loadImage("folder.png")));
		imageIcons.addElement(new AppImage(137, "font", loadImage("font.png")));
		imageIcons.addElement(new AppImage(138, "tableAdd", loadImage("table_add.png")));
		imageIcons.addElement(new AppImage(139, "tableCellDelete", loadImage("table_cell_delete.png")));
		imageIcons.addElement(new AppImage(140, "tableCellProperties", loadImage("table_cell_properties.png")));
		imageIcons.addElement(new AppImage(141, "tableColumnAdd", loadImage("table_column_add.png")));
		imageIcons.addElement(new AppImage(142, "tableMergeCells", loadImage("table_merge_cells.png")));
		imageIcons.addElement(new AppImage(143, "tableNew", loadImage("table_new.png")));
		imageIcons.addElement(new AppImage(144, "tablePreferences", loadImage("table_preferences.png")));
		
		imageIcons.addElement(new AppImage(145, "tableSelectionAll", loadImage("table_selection_all.png")));
		imageIcons.addElement(new AppImage(146, "tableSelectionCell", loadImage("table_selection_cell.png")));
		imageIcons.addElement(new AppImage(147, "tableSelectionColumn", loadImage("table_selection_column.png")));
		imageIcons.addElement(new AppImage(148, "tableSelectionRow", loadImage("table_selection_row.png")));
		
		imageIcons.addElement(new AppImage(149, "tableSplitCells", loadImage("table_split_cells.png")));
		
		imageIcons.addElement(new AppImage(150, "textAlignCenter", loadImage("text_align_center.png")));
		imageIcons.addElement(new AppImage(152, "textAlighnRight", loadImage("text_align_right.png")));
		imageIcons.addElement(new AppImage(151, "textAlignLeft", loadImage("text_align_left.png")));
		imageIcons.addElement(new AppImage(153, "textBold", loadImage("text_bold.png")));
		
		imageIcons.addElement(new AppImage(154, "textItalics", loadImage("text_italics.png")));
		imageIcons.addElement(new AppImage(155, "textUnderlined", loadImage("text_underlined.png")));
		
		imageIcons.addElement(new AppImage(163, "zoomIn", loadImage("zoom_in.png")));
		
		// TREE
		imageIcons.addElement(new AppImage(156, "treeTopNode", loadImage("tree_top_node.png")));
		imageIcons.addElement(new AppImage(157, "treeTopNodeOpen", loadImage("tree_top_node_open.png")));
		imageIcons.addElement(new AppImage(158, "treeRegularNode", loadImage("tree_regular_node.png")));
		imageIcons.addElement(new AppImage(159, "treeRegularNodeOpen", loadImage("tree_regular_node_open.png")));
		imageIcons.addElement(new AppImage(160, "treeUnallocatedNode", loadImage("tree_unallocated_node.png")));
		imageIcons.addElement(new AppImage(161, "treeUnallocatedNodeOpen", loadImage("tree_unallocated_node_open.png")));
		
		imageIcons.addElement(new AppImage(166, "treeNodeAdd", loadImage("node_add.png")));
		imageIcons.addElement(new AppImage(165, "treeNodeRename", loadImage("node_rename.png")));
		imageIcons.addElement(new AppImage(167, "treeNodeDelete", loadImage("node_delete.png")));
		
		imageIcons.addElement(new AppImage(302, "treeNodeDrop", loadImage("node_drop.png")));
		imageIcons.addElement(new AppImage(303, "treeNodeNoDrop", loadImage("node_no_drop.png")));
		
		ImageIcon noteIndicator = loadImage("pencil.png");
		imageIcons.addElement(new AppImage(311, "noteIndicator", getFlippedIcon(noteIndicator, false, true)));
		
		noteIndicator = getScaledIcon(noteIndicator, 70);
		noteIndicator = getFlippedIcon(noteIndicator, false, true);
		imageIcons.addElement(new AppImage(308, "treeTopNodeNotes", new CompositeIcon(getImage(156), noteIndicator, 4)));
		imageIcons.addElement(new AppImage(307, "treeTopNodeOpenNotes", new CompositeIcon(getImage(157), noteIndicator, 4)));
		imageIcons.addElement(new AppImage(310, "treeRegularNodeNotes", new CompositeIcon(getImage(158), noteIndicator, 4)));
		imageIcons.addElement(new AppImage(309, "treeRegularNodeOpenNotes", new CompositeIcon(getImage(159), noteIndicator, 4)));
	
		// CLASS
		imageIcons.addElement(new AppImage(190, "classViewsSmall", loadImage("view_small.png")));
		imageIcons.addElement(new AppImage(171, "classViews", loadImage("view.png")));
		imageIcons.addElement(new AppImage(172, "classKeys", loadImage("keys.png")));
		imageIcons.addElement(new AppImage(173, "classColumns", loadImage("columns.png")));
		imageIcons.addElement(new AppImage(174, "classControls", loadImage("controls.png")));
		imageIcons.addElement(new AppImage(175, "classCells", loadImage("cells.png")));
		imageIcons.addElement(new AppImage(176, "classSelections", loadImage("selections.png")));
	
		imageIcons.addElement(new AppImage(178, "folderOpen", loadImage("folder_open.png")));
		imageIcons.addElement(new AppImage(179, "folderClosed", loadImage("folder_closed.png")));
		imageIcons.addElement(new AppImage(180, "folderAdd", loadImage("folder_add.png")));
		imageIcons.addElement(new AppImage(181, "folderDelete", loadImage("folder_delete.png")));
		imageIcons.addElement(new AppImage(182, "folderRename", loadImage("folder_rename.png")));
		imageIcons.addElement(new AppImage(217, "folderOut", loadImage("folder_out.png")));
		
		imageIcons.addElement(new AppImage(196, "noteEdit", loadImage("note_edit.png")));
		
		imageIcons.addElement(new AppImage(193, "drillDownLiExist", loadImage("down_li_exist.png")));
		imageIcons.addElement(new AppImage(194, "drillDownLiNone", loadImage("down_li_none.png")));
		
		ImageIcon note = getImage(196);
		ImageIcon drillDownLiExist = getImage(193);
		drillDownLiExist = getScaledIcon(drillDownLiExist, 70);
		imageIcons.addElement(new AppImage(304, "drillDownLiExistNote", new CompositeIcon(note, drillDownLiExist, 6)));
		ImageIcon drillDownLiNone = getImage(194);
		drillDownLiNone = getScaledIcon(drillDownLiNone, 70);
		imageIcons.addElement(new AppImage(305, "drillDownLiNoneNote", new CompositeIcon(note, drillDownLiNone, 6)));
		
		imageIcons.addElement(new AppImage(195, "spread", loadImage("column-chart.png")));
		
		imageIcons.addElement(new AppImage(211, "journal", loadImage("journal.png")));
		
		imageIcons.addElement(new AppImage(202, "workflowSmall", loadImage("workflow_small.png")));
		imageIcons.addElement(new AppImage(203, "workflow", loadImage("workflow.png")));
		imageIcons.addElement(new AppImage(206, "workflowPromoted", loadImage("workflow_promoted.png")));
		imageIcons.addElement(new AppImage(207, "workflowDemoted", loadImage("workflow_demoted.png")));
		imageIcons.addElement(new AppImage(208, "workflowCurrent", loadImage("workflow_current.png")));
		imageIcons.addElement(new AppImage(209, "workflowFinalized", loadImage("workflow_finalized.png")));
		imageIcons.addElement(new AppImage(210, "workflowUnknown", loadImage("workflow_unknown.png")));
		
		imageIcons.addElement(new AppImage(216, "design", loadImage("design.png")));
		
		imageIcons.addElement(new AppImage(218, "progress_1", loadImage("progress_1.png")));
		imageIcons.addElement(new AppImage(219, "progress_2", loadImage("progress_2.png")));
		imageIcons.addElement(new AppImage(220, "progress_3", loadImage("progress_3.png")));
		imageIcons.addElement(new AppImage(221, "progress_4", loadImage("progress_4.png")));
		
		imageIcons.addElement(new AppImage(222, "pages", loadImage("page.png")));
		
		imageIcons.addElement(new AppImage(223, "headers", loadImage("headers.png")));
		
		imageIcons.addElement(new AppImage(224, "component_edit", loadImage("component_edit.png")));
		
		imageIcons.addElement(new AppImage(225, "layout", loadImage("layout.png")));
		imageIcons.addElement(new AppImage(226, "distribute", loadImage("distribute.png")));
		imageIcons.addElement(new AppImage(227, "picture", loadImage("picture.png")));
		imageIcons.addElement(new AppImage(228, "title", loadImage("title.png")));
		
		imageIcons.addElement(new AppImage(230, "layoutSouth", loadImage("layout_south.png")));
		imageIcons.addElement(new AppImage(231, "layoutWest", loadImage("layout_west.png")));
		imageIcons.addElement(new AppImage(232, "layoutCenter", loadImage("layout_center.png")));
		imageIcons.addElement(new AppImage(233, "layoutEast", loadImage("layout_east.png")));
		
		imageIcons.addElement(new AppImage(240,"columnWidth",getFlippedIcon(getRotatedIcon(getImage(193), -90), true, false)));
		
		imageIcons.addElement(new AppImage(241, "selections", getImage(176)));
		
		imageIcons.addElement(new AppImage(242, "navigateNext", loadImage("navigate_right.png")));
		
		imageIcons.addElement(new AppImage(243, "drill", loadImage("drill.png")));
	
		imageIcons.addElement(new AppImage(257, "saveAs", loadImage("save_as.png")));
		
		// report file icon -> folder + small report
		ImageIcon smallReport = CommonUtilitiesClient.scaleIcon(getImage(73), 65);
		
		ImageIcon openReportFile = new CompositeIcon(getImage(136), smallReport, 8);
		imageIcons.addElement(new AppImage(258, "openReportFile", openReportFile));
		ImageIcon openSchedReport = new CompositeIcon(getImage(208), smallReport, 8);
		imageIcons.addElement(new AppImage(259, "openSchedReport", openSchedReport));
		ImageIcon saveReport = new CompositeIcon(getImage(40), smallReport, 8);
		imageIcons.addElement(new AppImage(260, "saveReport", saveReport));
		ImageIcon saveReportAs = new CompositeIcon(getImage(257), smallReport, 8);
		imageIcons.addElement(new AppImage(261, "saveReportAs", saveReportAs));
		ImageIcon printPreview = new CompositeIcon(getImage(44), smallReport, 8);
		imageIcons.addElement(new AppImage(262, "printPreview", printPreview));
		
		imageIcons.addElement(new AppImage(306,"lineChart",loadImage("line-chart.png")));
		
		imageIcons.addElement(new AppImage(244, "compensation", loadImage("compensation.png")));
		imageIcons.addElement(new AppImage(245, "benefit", loadImage("benefit.png")));
	
		imageIcons.addElement(new AppImage(246, "group", loadImage("group.png")));
		imageIcons.addElement(new AppImage(247, "positionSmall", loadImage("position_small.png")));
		imageIcons.addElement(new AppImage(248, "position", loadImage("position.png")));
		imageIcons.addElement(new AppImage(249, "plan", loadImage("plan.png")));
		imageIcons.addElement(new AppImage(250, "planSmall", loadImage("plan_small.png")));
		imageIcons.addElement(new AppImage(251, "employee", loadImage("employee.png")));
		imageIcons.addElement(new AppImage(252, "employeeSmall", loadImage("employee_small.png")));
		
		ImageIcon employeePositionSmall = new CompositeIcon(getImage(247),
				CommonUtilitiesClient.scaleIcon(getImage(252),70),8);
		imageIcons.addElement(new AppImage(254,"employeePositionSmall",employeePositionSmall));
		
		ImageIcon employeePosition = new CompositeIcon(getImage(248),
				CommonUtilitiesClient.scaleIcon(getImage(251),70),8);
		imageIcons.addElement(new AppImage(255,"employeePosition",employeePosition));
		
		imageIcons.addElement(new AppImage(256,"employeeUnfilled",loadImage("user1_view.png")));
		
		ImageIcon organization = new CompositeIcon(getImage(104),
				CommonUtilitiesClient.scaleIcon(getImage(77),50),2);
		imageIcons.addElement(new AppImage(253,"organization",organization));
		
		ImageIcon triangle = CommonUtilitiesClient.scaleIcon(loadImage("bullet_triangle_red.png"),100);
		
		ImageIcon toExcel = new CompositeIcon(getImage(134),
				getFlippedIcon(triangle,false,true),4);
		imageIcons.addElement(new AppImage(270,"transferDataToExcel",toExcel));
		
		ImageIcon fromExcel = new CompositeIcon(getImage(134),
				CommonUtilitiesClient.scaleIcon(loadImage("bullet_triangle_red.png"),100),4);
		imageIcons.addElement(new AppImage(271,"transferDataFromExcel",fromExcel));
		
		imageIcons.addElement(new AppImage(272,"projectSmall",loadImage("project_small.png")));
		imageIcons.addElement(new AppImage(273,"project",loadImage("project.png")));
	
		imageIcons.addElement(new AppImage(274,"mapping",loadImage("mapping.png")));
		imageIcons.addElement(new AppImage(275,"rollover",loadImage("rollover.png")));
		imageIcons.addElement(new AppImage(276,"archiving",loadImage("archiving.png")));
		
		imageIcons.addElement(new AppImage(277,"fields",loadImage("fields.png")));
		imageIcons.addElement(new AppImage(278,"attributes",loadImage("attributes.png")));
		imageIcons.addElement(new AppImage(279,"priorities",loadImage("priorities.png")));
		imageIcons.addElement(new AppImage(280,"chart",loadImage("chart.png")));
		imageIcons.addElement(new AppImage(281,"links",loadImage("links.png")));
		imageIcons.addElement(new AppImage(282,"gallery",loadImage("gallery.png")));
		imageIcons.addElement(new AppImage(283,"events",loadImage("events.png")));
		imageIcons.addElement(new AppImage(284,"description",loadImage("description.png")));
		imageIcons.addElement(new AppImage(285,"opimpact",loadImage("op_impact.png")));
		imageIcons.addElement(new AppImage(286,"ranking",loadImage("ranking.png")));
		imageIcons.addElement(new AppImage(287,"funds",loadImage("funds.png")));
		imageIcons.addElement(new AppImage(288,"sum",loadImage("text_sum.png")));
		
		imageIcons.addElement(new AppImage(298, "requestSmall", loadImage("app_requests_small.png")));
		imageIcons.addElement(new AppImage(299, "request", loadImage("app_requests.png")));
	
		imageIcons.addElement(new AppImage(289, "navFirst", loadImage("nav_first.png")));
		imageIcons.addElement(new AppImage(290, "navPrev", loadImage("nav_prev.png")));
		imageIcons.addElement(new AppImage(291, "navNext", loadImage("nav_next.png")));
		imageIcons.addElement(new AppImage(292, "navLast", loadImage("nav_last.png")));
	
		imageIcons.addElement(new AppImage(293, "actualSize", loadImage("actual_size.png")));
		imageIcons.addElement(new AppImage(294, "fitHeight", loadImage("fit_height.png")));
		imageIcons.addElement(new AppImage(295, "fitWidth", loadImage("fit_width.png")));
		
		imageIcons.addElement(new AppImage(297, "zoomOut", loadImage("zoom_out.png")));
	}
	
	/**
	 * Replace icons named by "-image key url" arguments with images of the same size.
	 * An image read from the URL is also written to the user home directory; if the URL
	 * cannot be read, a file of the same name in the user home directory is used instead.
	 */
	private void replaceImages(String args[])
	{
		if (args == null)
			return;
		
		for (String arg : args)
		{
			try
			{
				if (!arg.trim().startsWith("-image"))
					continue;
				
				String argSplits[] = arg.replace("-image", "").trim().split(" ");
				
				if ((argSplits.length < 2) || (argSplits[0] == null) || (argSplits[1] == null))
					continue;
				
				String key = argSplits[0].trim();
				String url = argSplits[1].trim();
				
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
				boolean loadedFromFile = false;
				
				if (replacementImage == null)
				{
					File file = new File(url);
					String filename = file.getName();
					
					// -image	lockOpen	/com/zalvorio/Client/Resources/Images/lock_open.png
					if (filename == null)
						continue;
					
					String dir = CommonUtilities.getUserHomeDirectory();
					file = new File(dir, filename);
					replacementImage = loadImageFromFile(file.getPath());
					
					if (replacementImage == null)
						continue;
					
					loadedFromFile = true;
				}
				
				// check for same dimensions
				for (AppImage appImage : appImages)
				{
					if ((replacementImage.getIconHeight() != appImage.getImage().getIconHeight()) ||
						(replacementImage.getIconWidth() != appImage.getImage().getIconWidth()))
						continue;
					
					appImage.setImage(replacementImage);
				}
				
				// keep a copy of the downloaded image in the user home directory
				if (!loadedFromFile)
				{
					File file = new File(url);
						
					String filename = file.getName();
						
					// -image	lockOpen	/com/zalvorio/Client/Resources/Images/lock_open.png
					if (filename == null)
						continue;
						
					String dir = CommonUtilities.getUserHomeDirectory();
					file = new File(dir, filename);

					String type = "";
					
					if (filename.toLowerCase().contains(".gif"))
						type = "GIF";
					
					if (filename.toLowerCase().contains(".png"))
						type = "PNG";
					
					if (filename.toLowerCase().contains(".jpg"))
						type = "JPG";
					
					if (filename.toLowerCase().contains(".jpeg"))
						type = "JPG";
					
					ImageIO.write(getBufferedImage(replacementImage), type, file);
				}
			}
			catch (Exception ex)
			{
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
			return new ImageIcon(this.getClass().getResource(imageLocation + fileName));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return new ImageIcon();
		}
	}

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

	public ImageIcon getImage(int id)
	{
		AppImage in = new AppImage(id, "", null);
		int index = imageIcons.indexOf(in);
		
		if (index < 0)
			return new ImageIcon();
		
		return imageIcons.elementAt(index).getImage();
	}
	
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

    private class KeyToImage
    {
    	public String[] key;
    	public int imageSmall;
    	public int imageRegular;
    	
    	public KeyToImage(String key1, String key2, int imageSmall, int imageRegular)
    	{
    		key = new String[2];
    		key[0] = key1;
    		key[1] = key2;
    		this.imageSmall = imageSmall;
    		this.imageRegular = imageRegular;
    	}
       	
    	public KeyToImage(String[] key, int imageSmall, int imageRegular)
    	{
    		this.key = key;
    		this.imageSmall = imageSmall;
    		this.imageRegular = imageRegular;
    	}
    	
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

	private Vector<KeyToImage> keyToImages = new Vector<KeyToImage>();
	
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
		int i = keyToImages.indexOf(new KeyToImage(key, "",0,0));
		
		if (i >= 0)
		{
			KeyToImage ki = keyToImages.elementAt(i);
	   		if (size == ImageManager.SMALL)
    			return getImage(ki.imageSmall);
	   		else if (size == ImageManager.MEDIUM)
	    		return getImage(ki.imageRegular);
		}
	
   		if (size == MEDIUM)
   			return getImage(70);
   		else
   			return getImage(71);
		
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
		if (image == null)
			return new ImageIcon();
		
		if (percentOfOriginal == 100f)
			return image;
		
		Dimension originalSize = new Dimension();
		originalSize.width = image.getIconWidth();
		originalSize.height = image.getIconHeight();
		Image originalImage = image.getImage();
        Image scaled = originalImage.getScaledInstance(((int)(originalSize.width * percentOfOriginal/100.f)), ((int)(originalSize.height *percentOfOriginal/100.f)), java.awt.Image.SCALE_SMOOTH);
        ImageIcon scaledIcon = new ImageIcon();
        scaledIcon.setImage(scaled);
        return scaledIcon;
	}
	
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
          BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
          Graphics2D g2 = bi.createGraphics();
          g2.drawImage(image.getImage(), 0, 0, width, height, x,y,width+x,height+y, new JButton());
          return new ImageIcon(bi);
      }
      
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
        BufferedImage bi = new BufferedImage(image.getIconWidth(), image.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        g2.drawImage(image.getImage(), 0, 0, new JButton());
        return bi;
    }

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
        Dimension size = toolkit.getBestCursorSize(16, 16);
        int colors = toolkit.getMaximumCursorColors();
        Point hotspot = new Point((size.width/2),5);
        if (!cursorTop)
        	hotspot = new Point((size.width/2),(size.height/2));

        if ( icon == null || colors <= 0 || size == null || size.height <= 0)
            return altCursor;
        
        Image cimage = icon.getImage();
        
		// place the image on a canvas of the cursor size
		BufferedImage bimage = resizeImage(cimage, size);
		cimage = convertToGrayscale(bimage);

        return Toolkit.getDefaultToolkit().createCustomCursor(cimage, hotspot, name);
	}

	public static BufferedImage convertToGrayscale(BufferedImage image)
	{
		ColorConvertOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
		return op.filter(image, null);
	}
}

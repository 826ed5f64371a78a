/*
 * Holds a flat table of public static final int codes, grouped under comment headings, which other
 * UI code refers to by name; the class has no state or behavior of its own. Every value is
 * distinct, from 0 up to 311, though not every number in that range is taken. Each field is a
 * compile-time constant, so classes that reference it embed the number itself and see a
 * renumbering only after they are recompiled. This also lets the names serve as switch case
 * labels.
 */
package com.zalvorio.Client.UIComponents;

/**
 * 
 * This class provides constants for use throughout the UI. 
 *
 */
public class UIConstants
	{
	// Images...
	public static final int LOGO_LAUNCHER = 1;
	/**
	 * Zero is one of the assigned codes, so within this class it identifies this entry rather than
	 * meaning "none".
	 */
	public static final int LOGO = 0;
	public static final int APP_LOGO_SMALL = 2;
	/**
	 * The numbers don't follow size: SMALL is 2, BIG is 49 and MID is 268, so comparing codes says
	 * nothing about which logo is larger.
	 */
	public static final int APP_LOGO_MID = 268;
	public static final int APP_LOGO_BIG = 49;
	
	/**
	 * The three lock states are 3, 6 and 7, with LOGIN_BUTTON and EXIT taking 4 and 5 between
	 * them, so the states can't be walked as a consecutive range.
	 */
	public static final int LOCK_CLOSED = 3;
	public static final int LOCK_WAIT = 6;
	public static final int LOCK_OPEN = 7;
	public static final int LOGIN_BUTTON = 4;
	public static final int EXIT = 5;
	
	public static final int CUT_SMALL = 8;
	public static final int COPY_SMALL = 9;
	public static final int PASTE_SMALL = 10;
	public static final int TABLE_INSERT_BEFORE_SMALL = 11;
	public static final int TABLE_INSERT_AFTER_SMALL = 12;
	public static final int TABLE_DELETE_SMALL = 13;
	public static final int SERVICES_SMALL = 14;
	public static final int PREFERENCES_SMALL = 15;
	
	/**
	 * The eleven application codes run consecutively from 19 (REQUEST) to 29 (LOGOUT) in
	 * declaration order. Their small variants (APP_LOGOUT_SMALL 46, APP_SCHEDULER_SMALL 74,
	 * APP_SYSADMIN_SMALL 198) share no common offset from them.
	 */
	public static final int APP_REQUEST = 19;
	public static final int APP_REPORTING = 20;
	public static final int APP_OPERATING = 21;
	public static final int APP_SALARY = 22;
	public static final int APP_CAPITAL = 23;
	public static final int APP_SYSADMIN = 24;
	public static final int APP_SECADMIN = 25;
	public static final int APP_MODELADMIN = 26;
	public static final int APP_SCHEDULER = 27;
	public static final int APP_PROCESSES = 28;
	public static final int APP_LOGOUT = 29;
	
	// DropDown menu items
	public static final int SAVE_ALL = 30;
	/**
	 * SAVE through PRINT run from 31 to 38, with SAVE_ALL at 30 before them. DUPLICATE sits among
	 * them in the source, but its value, 185, lies outside that run.
	 */
	public static final int SAVE = 31;
	public static final int CUT = 32;
	public static final int COPY = 33;
	public static final int PASTE = 34;
	public static final int DELETE = 35;
	public static final int DUPLICATE = 185;
	public static final int UNDO = 36;
	public static final int REDO = 37;
	public static final int PRINT = 38;
	public static final int SAVE_AS = 257;
	public static final int EMAIL = 264;
	public static final int FILE_XLS = 265;
	public static final int FILE_XML = 266;
	public static final int FILE_DOC = 267;
	public static final int FORMAT = 189;
	public static final int OPEN_REPORT_FILE = 258;
	public static final int OPEN_SCHED_REPORT = 259;
	public static final int SAVE_REPORT = 260;
	public static final int SAVE_REPORT_AS = 261;
	public static final int PRINT_PREVIEW = 262;
	public static final int ABOUT = 48;
	
	// Small menu items
	public static final int SAVE_ALL_SMALL = 39;
	/**
	 * No fixed offset turns a menu code into its small variant. SAVE_ALL 30 maps to 39 and SAVE 31
	 * to 40 (plus 9), but DELETE 35 maps to 41 (plus 6) and DUPLICATE 185 to 186 (plus 1). Each
	 * pair has to be named explicitly.
	 */
	public static final int SAVE_SMALL = 40;
	public static final int DELETE_SMALL = 41;
	public static final int DUPLICATE_SMALL = 186;
	public static final int UNDO_SMALL = 42;
	public static final int REDO_SMALL = 43;
	public static final int PRINT_SMALL = 44;
	public static final int PRINTER_SETUP = 47;
	/**
	 * Here the small variant, 45, is numbered below the full-size PRINTER_SETUP at 47.
	 */
	public static final int PRINTER_SETUP_SMALL = 45;
	public static final int APP_LOGOUT_SMALL = 46;
	public static final int LOCKED_SMALL = 56;
	public static final int ABOUT_SMALL = 263;
	
	//Navigation
	public static final int NAVIGATE_UP_SMALL = 57;
	public static final int NAVIGATE_DOWN_SMALL = 58;
	public static final int NAVIGATE_LEFT_SMALL = 85;
	public static final int NAVIGATE_RIGHT_SMALL = 86;
	public static final int NAVIGATE_NEXT = 242;
	public static final int ARROW_LEFT_SMALL = 238;
	public static final int ARROW_RIGHT_SMALL = 239;
	public static final int ARROW_UP_SMALL = 76;
	/**
	 * ARROW_DOWN_SMALL is 75 and ARROW_UP_SMALL is 76, the reverse of their order in the source.
	 */
	public static final int ARROW_DOWN_SMALL = 75;
	public static final int ARROW_NEXT_SMALL = 229;
	public static final int ARROW_PREV_SMALL = 128;
	/**
	 * NAV_FIRST, NAV_PREV, NAV_NEXT and NAV_LAST are consecutive (289 to 292) in navigation order,
	 * so NAV_FIRST + 3 equals NAV_LAST. They are separate from the NAVIGATE_ and ARROW_ codes
	 * above.
	 */
	public static final int NAV_FIRST = 289;
	public static final int NAV_PREV = 290;
	public static final int NAV_NEXT = 291;
	public static final int NAV_LAST = 292;
	
	// Misc
	public static final int SELECT_ALL_SMALL = 59;
	public static final int SELECT_ALL_OFF_SMALL = 60;
	public static final int TABLE_ROW_IND = 61;
	public static final int STOP = 62;
	public static final int START = 63;
	public static final int STEPS = 64;
	public static final int FREQUENCY = 65;
	public static final int NOTIFICATIONS = 66;
	public static final int SQL_STANDARD = 67;
	public static final int SQL_LOCAL = 68;
	public static final int NOTE = 69;
	public static final int GEAR = 70;
	public static final int GEAR_SMALL = 71;
	public static final int REPORT = 72;
	public static final int REPORT_SMALL = 73;
	public static final int APP_SCHEDULER_SMALL = 74;
	public static final int CALENDAR_SMALL = 77;
	public static final int CANCEL_SMALL = 78;
	public static final int DRILL_DOWN = 79;
	public static final int PREFERENCES = 80;
	public static final int CONNECTED_SMALL = 81;
	public static final int DISCONNECTED_SMALL = 82;
	public static final int MESSENGER = 83;
	public static final int SEND_MESSAGE_SMALL = 84;
	public static final int TITLE = 228;
	
	// App Services
	public static final int USER_OPTIONS = 199;
	public static final int COLOR = 234;
	public static final int TEXT_COLOR = 235;
	public static final int FOLDER_OUT = 217;
	
	//System Admin 
	public static final int SYSADMIN_MODULES = 50;
	public static final int SYSADMIN_USERS = 51;
	public static final int SYSADMIN_LOCALIZATION = 52;
	public static final int SYSADMIN_SQL = 53;
	public static final int SYSADMIN_LOCKS = 54;
	public static final int SYSADMIN_SESSIONS = 55;
	public static final int OBJECTS = 200;
	public static final int OBJECTS_SMALL = 201;
	/**
	 * The order of large and small pairs varies: OBJECTS 200 has its small form at 201, but
	 * WORKFLOW 203 has its small form one below, at 202.
	 */
	public static final int WORKFLOW = 203;
	public static final int WORKFLOW_SMALL = 202;
	public static final int USERS = 204;
	public static final int ROLES = 205;
	public static final int USERS_SMALL = 124;
	public static final int ROLES_SMALL = 125;
	public static final int JOURNAL = 211;
	public static final int CACHE = 197;
	public static final int APP_SYSADMIN_SMALL = 198;
	
	// Workflow objects
	public static final int WORKFLOW_PROMOTED = 206;
	public static final int WORKFLOW_DEMOTED = 207;
	public static final int WORKFLOW_CURRENT = 208;
	public static final int WORKFLOW_FINALIZED = 209;
	public static final int WORKFLOW_UNKNOWN = 210;
	
	//Model Admin
	public static final int MODEL_COMPONENTS = 87;
	public static final int MODEL_COMPONENTS_SMALL = 102;
	public static final int ELEMENT = 88;
	public static final int ELEMENT_SMALL = 103;
	public static final int TREE = 89;
	public static final int TREE_SMALL = 104;
	public static final int CLASS = 90;
	public static final int CLASS_SMALL = 105;
	public static final int CLASS_VIEWS_SMALL = 190;
	public static final int VERSION = 91;
	public static final int VERSION_SMALL = 106;
	public static final int INTERFACES = 92;
	public static final int INTERFACES_SMALL = 107;
	public static final int IMPORT = 93;
	public static final int IMPORT_SMALL = 108;
	public static final int EXPORT = 94;
	public static final int EXPORT_SMALL = 109;
	public static final int OPERATIONS = 95;
	public static final int OPERATIONS_SMALL = 110;
	public static final int ALLOCATION = 96;
	public static final int ALLOCATION_SMALL = 111;
	public static final int REFORECAST = 97;
	public static final int REFORECAST_SMALL = 112;
	public static final int CALCULATION = 98;
	public static final int CALCULATION_SMALL = 113;
	public static final int PAGES = 222;
	public static final int HEADERS = 223;
	/**
	 * CLASS_VIEWS is 171, while CLASS_VIEWS_SMALL above is 190, so the plus-15 rule of this block
	 * doesn't apply. The six CLASS_ codes here run consecutively from 171 to 176.
	 */
	public static final int CLASS_VIEWS = 171;
	public static final int CLASS_KEYS = 172;
	public static final int CLASS_COLUMNS = 173;
	public static final int CLASS_CONTROLS = 174;
	public static final int CLASS_CELLS = 175;
	public static final int CLASS_SELECTIONS = 176;
	
	//Drill down
	public static final int DETAILS_SMALL = 117;
	public static final int RELATIONSHIPS_SMALL = 118;
	public static final int SECURITY_SMALL = 119;
	public static final int DEPENDENCIES_SMALL = 120;
	/**
	 * The three dependency directions are consecutive, 121 to 123, after DEPENDENCIES_SMALL at
	 * 120.
	 */
	public static final int DEPENDENT_THIS_ON = 121;
	public static final int DEPENDENT_ON_THIS = 122;
	public static final int DEPENDENT_ON_THIS_CRIT = 123;
	public static final int DRILL_DOWN_LI_EXIST = 193;
	public static final int DRILL_DOWN_LI_NONE = 194;
	/**
	 * The note variants keep the order of the plain pair: EXIST 193 goes with 304 and NONE 194
	 * with 305, a constant difference of 111.
	 */
	public static final int DRILL_DOWN_LI_EXIST_NOTE = 304;
	public static final int DRILL_DOWN_LI_NONE_NOTE = 305;

	
	// Tree
	public static final int ELEMENT_RELATED_SMALL = 188;
	public static final int FOLDER = 136;
	public static final int FOLDER_OPEN = 178;
	public static final int FOLDER_CLOSED = 179;
	public static final int FOLDER_ADD = 180;
	public static final int FOLDER_DELETE = 181;
	public static final int FOLDER_RENAME = 182;
	public static final int RELOAD = 126;
	public static final int RELOAD_SMALL = 127;
	public static final int PINNED = 191;
	public static final int UNPINNED = 192;
	
	// Report menu items
	public static final int ACTUAL_SIZE = 293;
	public static final int FIT_HEIGHT = 294;
	public static final int FIT_WIDTH = 295;
	public static final int ZOOM_OUT = 297;
	
	// Progress
	public static final int PROGRESS_1 = 218;
	public static final int PROGRESS_2 = 219;
	public static final int PROGRESS_3 = 220;
	public static final int PROGRESS_4 = 221;
	
	//Document editing
	public static final int COLOR_FILL = 187;
	public static final int FONT = 137;
	public static final int SPREAD = 195;
	public static final int TABLE_ADD = 138;
	public static final int TABLE_CELL_DELETE = 139;
	public static final int TABLE_CELL_PROPERTIES = 140;
	public static final int TABLE_COLUMN_ADD = 141;
	public static final int TABLE_MERGE_CELLS = 142;
	public static final int TABLE_NEW = 143;
	public static final int TABLE_PREFERENCES = 144;
	/**
	 * The four selection modes are consecutive, 145 to 148. The alignment codes (150 to 152) and
	 * the bold, italics and underlined codes (153 to 155) likewise form consecutive runs.
	 */
	public static final int TABLE_SELECTION_ALL = 145;
	public static final int TABLE_SELECTION_CELL = 146;
	public static final int TABLE_SELECTION_COLUMN = 147;
	public static final int TABLE_SELECTION_ROW = 148;
	public static final int TABLE_SPLIT_CELLS = 149;
	public static final int TEXT_ALIGN_CENTER = 150;
	public static final int TEXT_ALIGN_LEFT = 151;
	public static final int TEXT_ALIGN_RIGHT = 152;
	public static final int TEXT_BOLD = 153;
	public static final int TEXT_ITALICS = 154;
	public static final int TEXT_UNDERLINED = 155;
	public static final int DOCUMENT_NEW = 135;
	public static final int NOTE_EDIT = 196;
	public static final int DESIGN = 216;
	
	public static final int COLUMN_INSERT_BEFORE = 236;
	public static final int COLUMN_INSERT_AFTER = 237;
	public static final int COLUMN_WIDTH = 240;
	
	//Tree
	public static final int TREE_REGULAR_NODE = 158;
	public static final int TREE_REGULAR_NODE_OPEN = 159;
	public static final int TREE_REGULAR_NODE_NOTES = 310;
	public static final int TREE_REGULAR_NODE_OPEN_NOTES = 309;
	
	/**
	 * Top nodes follow the same pattern: closed 156 and open 157, but NOTES 308 and OPEN_NOTES
	 * 307.
	 */
	public static final int TREE_TOP_NODE = 156;
	public static final int TREE_TOP_NODE_OPEN = 157;
	public static final int TREE_TOP_NODE_NOTES = 308;
	public static final int TREE_TOP_NODE_OPEN_NOTES = 307;
	
	public static final int TREE_UNALLOCATED_NODE = 160;
	public static final int TREE_UNALLOCATED_NODE_OPEN = 161;
	public static final int TREE_NODE_ADD = 166;
	public static final int TREE_NODE_DELETE = 167;
	public static final int TREE_NODE_RENAME = 165;
	/**
	 * The drop and no-drop codes are adjacent, 302 and 303.
	 */
	public static final int TREE_NODE_DROP= 302;
	public static final int TREE_NODE_NO_DROP= 303;

	
	//Others
	public static final int ATTRIBUTES = 278;
	public static final int ZOOM_IN = 163;
	public static final int LEVELS = 164;
	public static final int EXPAND_ALL = 168;
	public static final int EXPAND_NEXT = 169;
	public static final int COLLAPSE_ALL = 170;
	public static final int STATS = 177;
	public static final int VALID = 183;
	public static final int INVALID = 184;
	
	//dataForm editors
	public static final int PIPE_ACTIVITY_INDICATOR = 162;
	public static final int PICTURE = 227;

	public static final int CLONE = 301;

	// Reports
	public static final int EXCEL = 133;
	/**
	 * In this block each small form is one above its large form: EXCEL 133 and 134, FIND 129 and
	 * 130, FIND_AGAIN 131 and 132.
	 */
	public static final int EXCEL_SMALL = 134;
	public static final int FIND = 129;
	public static final int FIND_SMALL = 130;
	public static final int FIND_AGAIN = 131;
	public static final int FIND_AGAIN_SMALL = 132;
	public static final int CHART = 280;
	public static final int LINE_CHART = 306;
	public static final int TRANSFER_DATA_TO_EXCEL = 270;
	public static final int TRANSFER_DATA_FROM_EXCEL = 271;
	
	//Form Editor
	public static final int DISTRIBUTE = 226;
	
	public static final int PLAN = 249;
	/**
	 * PLAN is followed by its small form (249, then 250), as are EMPLOYEE and EMPLOYEE_SMALL (251,
	 * 252).
	 */
	public static final int PLAN_SMALL = 250;
	
	public static final int EMPLOYEE = 251;
	public static final int EMPLOYEE_SMALL = 252;
	public static final int ORGANIZATION = 253;
	
	/**
	 * Here the order is reversed: the small form comes first, with 254 then 255, as for POSITION
	 * (247, 248) and PROJECT (272, 273).
	 */
	public static final int EMPLOYEE_POSITION_SMALL = 254;
	public static final int EMPLOYEE_POSITION = 255;
		
	public static final int EMPLOYEE_UNFILLED = 256;
	
	public static final int POSITION_SMALL = 247;
	public static final int POSITION = 248;
	
	public static final int MAPPING = 274;
	public static final int PROJECT_SMALL = 272;
	public static final int PROJECT = 273;
	
	
	public static final int BENEFIT = 245;
	public static final int COMPENSATION = 244;
	/**
	 * At 311, NOTE_INDICATOR holds the highest value in the class.
	 */
	public static final int NOTE_INDICATOR = 311;
	public static final int DRILL = 243;
	
	public static final int FILTER_ON = 214;
	public static final int FILTER_OFF = 215;
	
	public static final int UNKNOWN = 213;
	public static final int ADD_SMALL = 212;

	public static final int ROLLOVER = 275;
	public static final int ARCHIVING = 276;
	
	public static final int FIELDS = 277;
	public static final int OP_IMPACT = 285;
	public static final int PRIORITIES = 279;
	public static final int RANKING = 286;
	public static final int DESCRIPTION = 284;
	public static final int EVENTS = 283;
	public static final int GALLERY = 282;
	public static final int LINKS = 281;
	public static final int FUNDS = 287;
	public static final int SUM = 288;
	public static final int COMPONENT_EDIT = 224;
	public static final int ADD_IN_ROUTINE = 99;
	public static final int ADD_IN_ROUTINE_SMALL = 114;
	public static final int HELP = 300;
	
	public static final int TASKS = 100;
	public static final int TASKS_SMALL = 115;
	public static final int TARGET = 269;
	public static final int CURRENT_YEAR_PERIOD = 101;
	public static final int CURRENT_YEAR_PERIOD_SMALL = 116;
	
	// Layout Editor
	public static final int LAYOUT = 225;
	/**
	 * The four positions are consecutive, 230 to 233, in the order south, west, center, east,
	 * while LAYOUT itself is 225.
	 */
	public static final int LAYOUT_SOUTH = 230;
	public static final int LAYOUT_WEST = 231;
	public static final int LAYOUT_CENTER = 232;
	public static final int LAYOUT_EAST = 233;
	
	/**
	 * REQUEST_SMALL 298 and REQUEST 299 are separate from APP_REQUEST, which is 19.
	 */
	public static final int REQUEST_SMALL = 298;
	public static final int REQUEST = 299;
	public static final int SELECTIONS = 241;
	public static final int GROUP = 246;
	}

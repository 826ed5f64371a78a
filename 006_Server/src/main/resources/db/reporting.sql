-- The Reporting module's first steps: entering it (GetReportsRequest: ReportingMethodsDesigner.getReports
-- reads the report headers, each user's security on them and the navigator's folder tree of type
-- "Report") and saving a report (UpdateReportRequest: isReportExisting, the security checks of
-- UpdateReportResponder, then ReportingMethodsDesigner.updateReport, which deletes the report and
-- inserts it again with its whole definition; UpdateReportFoldersRequest: NavigatorTreeMethods.
-- updateNavigatorTree; UpdateReportFolderRequest: REPORT_UPDATE_FOLDER_ID). The columns of each
-- table are in the order in which its insert gives them, and so in the order the reader takes
-- them by position. Y/N columns hold 'Y' or 'N'; the fonts and colors (Utilities.
-- addFontAndColorParams) are name, style, size, background red, green, blue, text red, green, blue.

-- Security of objects, shared by all modules (SecurityMethods): a user's or a role's levels on an
-- object (ten contexts, SECURITY_CONTEXT_*), the roles, the users' roles, and the roles' default
-- levels on each object type (the level of an object that has no row of its own).
CREATE TABLE IF NOT EXISTS security_user_objects (
    user_name    varchar(40)   NOT NULL,
    object_type  varchar(64)   NOT NULL,
    object_id    varchar(255)  NOT NULL,
    sec_level_0 integer NOT NULL DEFAULT 0, sec_level_1 integer NOT NULL DEFAULT 0,
    sec_level_2 integer NOT NULL DEFAULT 0, sec_level_3 integer NOT NULL DEFAULT 0,
    sec_level_4 integer NOT NULL DEFAULT 0, sec_level_5 integer NOT NULL DEFAULT 0,
    sec_level_6 integer NOT NULL DEFAULT 0, sec_level_7 integer NOT NULL DEFAULT 0,
    sec_level_8 integer NOT NULL DEFAULT 0, sec_level_9 integer NOT NULL DEFAULT 0,
    PRIMARY KEY (user_name, object_type, object_id)
);
CREATE TABLE IF NOT EXISTS security_roles (
    role_id            varchar(40)  NOT NULL PRIMARY KEY,
    who_last_updated   varchar(40),
    when_last_updated  timestamp
);
CREATE TABLE IF NOT EXISTS security_role_objects (
    role_id      varchar(40)   NOT NULL,
    object_type  varchar(64)   NOT NULL,
    object_id    varchar(255)  NOT NULL,
    sec_level_0 integer NOT NULL DEFAULT 0, sec_level_1 integer NOT NULL DEFAULT 0,
    sec_level_2 integer NOT NULL DEFAULT 0, sec_level_3 integer NOT NULL DEFAULT 0,
    sec_level_4 integer NOT NULL DEFAULT 0, sec_level_5 integer NOT NULL DEFAULT 0,
    sec_level_6 integer NOT NULL DEFAULT 0, sec_level_7 integer NOT NULL DEFAULT 0,
    sec_level_8 integer NOT NULL DEFAULT 0, sec_level_9 integer NOT NULL DEFAULT 0,
    PRIMARY KEY (role_id, object_type, object_id)
);
CREATE TABLE IF NOT EXISTS security_user_roles (
    user_name  varchar(40)  NOT NULL,
    role_id    varchar(40)  NOT NULL,
    PRIMARY KEY (user_name, role_id)
);
CREATE TABLE IF NOT EXISTS security_role_defaults (
    role_id      varchar(40)  NOT NULL,
    object_type  varchar(64)  NOT NULL,
    sec_level_0 integer NOT NULL DEFAULT 0, sec_level_1 integer NOT NULL DEFAULT 0,
    sec_level_2 integer NOT NULL DEFAULT 0, sec_level_3 integer NOT NULL DEFAULT 0,
    sec_level_4 integer NOT NULL DEFAULT 0, sec_level_5 integer NOT NULL DEFAULT 0,
    sec_level_6 integer NOT NULL DEFAULT 0, sec_level_7 integer NOT NULL DEFAULT 0,
    sec_level_8 integer NOT NULL DEFAULT 0, sec_level_9 integer NOT NULL DEFAULT 0,
    PRIMARY KEY (role_id, object_type)
);
-- The first user's role: ADMIN may create, design and run reports (context 0 create Yes, 6;
-- 1 definition Unlimited, 7, as a delete needs; 2 execute 3).
INSERT INTO security_roles VALUES ('ADMIN', 'ADMIN', now()) ON CONFLICT DO NOTHING;
INSERT INTO security_user_roles VALUES ('ADMIN', 'ADMIN') ON CONFLICT DO NOTHING;
INSERT INTO security_role_defaults VALUES ('ADMIN', 'Report', 6, 7, 3, 0, 0, 0, 0, 0, 0, 0)
ON CONFLICT DO NOTHING;
-- ADMIN may also create, change, delete and run every object type of Model admin, at the levels of
-- Security admin's lists: a Yes/No context (create; an element's items, a class's views, a tree's
-- nodes; an operation's, import's or export's execute; workflow maintenance) at exactly 6, Yes,
-- which the server's checks ask for, and the other contexts Unlimited, 7, which a delete asks for
-- (the definition, context 1; the items, views and nodes, context 3; the data of a version,
-- context 2, and of a class, context 4). A tree's context 4 has no level.
INSERT INTO security_role_defaults VALUES ('ADMIN', 'Element', 6, 7, 6, 7, 7, 7, 0, 0, 0, 0),
 ('ADMIN', 'Tree', 6, 7, 6, 7, 0, 7, 0, 0, 0, 0), ('ADMIN', 'Version', 6, 7, 7, 7, 0, 0, 0, 0, 0, 0),
 ('ADMIN', 'Class', 6, 7, 6, 7, 7, 0, 0, 0, 0, 0), ('ADMIN', 'Import', 6, 7, 6, 0, 0, 0, 0, 0, 0, 0),
 ('ADMIN', 'Export', 6, 7, 6, 0, 0, 0, 0, 0, 0, 0), ('ADMIN', 'Reforecast', 6, 7, 6, 0, 0, 0, 0, 0, 0, 0),
 ('ADMIN', 'Add-in Routine', 6, 7, 6, 0, 0, 0, 0, 0, 0, 0), ('ADMIN', 'Allocation', 6, 7, 6, 0, 0, 0, 0, 0, 0, 0),
 ('ADMIN', 'Calculation', 6, 7, 6, 0, 0, 0, 0, 0, 0, 0), ('ADMIN', 'Workflow', 6, 0, 0, 0, 0, 0, 0, 0, 0, 0)
ON CONFLICT DO NOTHING;

-- The error keys that the save of a report answers with (UpdateReportResponder,
-- UpdateReportFoldersResponder).
INSERT INTO system_messages VALUES
 ('ERR-S-0012', 'en', 'US', 'The object is locked by another session', ''),
 ('ERR-S-0016', 'en', 'US', 'The user does not have the security level that the change needs', '')
ON CONFLICT DO NOTHING;

-- The folders of the navigators, by type of object ("Report", ...), and the highest folder id
-- given out for each type (NavigatorTreeMethods). Parent 0 is the top.
CREATE TABLE IF NOT EXISTS navigator_folders (
    folder_type        varchar(64)   NOT NULL,
    folder_id          integer       NOT NULL,
    description        varchar(255),
    parent_id          integer       NOT NULL DEFAULT 0,
    seq_within_parent  integer       NOT NULL DEFAULT 0,
    PRIMARY KEY (folder_type, folder_id)
);
CREATE TABLE IF NOT EXISTS navigator_folders_control (
    folder_type  varchar(64)  NOT NULL PRIMARY KEY,
    high_water   integer      NOT NULL DEFAULT 0
);

-- The reports: the header, and the parts of its definition, each deleted with it.
CREATE TABLE IF NOT EXISTS reports (
    report_id          varchar(255)   NOT NULL PRIMARY KEY,
    report_comment     varchar(2000),
    folder_id          integer        NOT NULL DEFAULT 0,
    who_last_updated   varchar(40),
    when_last_updated  timestamp
);
CREATE TABLE IF NOT EXISTS report_control (
    report_id  varchar(255)  NOT NULL PRIMARY KEY REFERENCES reports ON DELETE CASCADE,
    negatives_as_brackets char(1), vertical_grid char(1), horizontal_grid char(1), rounding char(1),
    rounding_factor integer, rounding_no_decimals integer,
    column_source_type integer, column_source_class_id varchar(255),
    column_source_view_class_id varchar(255), column_source_view_id varchar(255),
    last_date_run timestamp,
    font_name varchar(255), font_style integer, font_size integer,
    bg_red integer, bg_green integer, bg_blue integer, text_red integer, text_green integer, text_blue integer,
    override_default_font_color char(1),
    drop_empty_rows char(1)
);
CREATE TABLE IF NOT EXISTS report_page_layout (
    report_id  varchar(255)  NOT NULL PRIMARY KEY REFERENCES reports ON DELETE CASCADE,
    header_height integer, footer_height integer,
    display_notes char(1), all_notes_years char(1), run_time_notes_year char(1), notes_year varchar(64),
    run_time_notes_version char(1), notes_version_id varchar(255), display_notes_above char(1),
    page_title_option integer, title_mask varchar(2000), page_break_for_notes char(1),
    display_charts char(1), display_charts_above char(1), page_break_for_charts char(1),
    chart_width integer, chart_height integer, no_charts_per_row integer,
    chart_to_excel_as_images char(1), no_fixed_columns integer
);
CREATE TABLE IF NOT EXISTS report_page_col_hdrs (
    report_id  varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    hdr_no     integer       NOT NULL,
    height     integer,
    PRIMARY KEY (report_id, hdr_no)
);
CREATE TABLE IF NOT EXISTS report_page_printing (
    report_id  varchar(255)  NOT NULL PRIMARY KEY REFERENCES reports ON DELETE CASCADE,
    page_break_option integer, fit_width_to_page char(1), fit_height_to_page char(1),
    default_orientation integer, print_automatically char(1), distribute_automatically char(1),
    margin_unit integer,
    margin_top double precision, margin_left double precision,
    margin_bottom double precision, margin_right double precision,
    horz_alignment integer, stretch_notes_across_page char(1)
);
CREATE TABLE IF NOT EXISTS report_page_hdr_ftrs (
    report_id  varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    seq_no     integer       NOT NULL,
    location integer, element_type integer, position_x integer, position_y integer,
    horizontal_alignment integer, element_text varchar(2000),
    graphic bytea, graphic_scale double precision,
    font_name varchar(255), font_style integer, font_size integer,
    bg_red integer, bg_green integer, bg_blue integer, text_red integer, text_green integer, text_blue integer,
    PRIMARY KEY (report_id, seq_no)
);
CREATE TABLE IF NOT EXISTS report_page_selection (
    report_id  varchar(255)  NOT NULL PRIMARY KEY REFERENCES reports ON DELETE CASCADE,
    run_time_selection char(1), selection_type integer, element_id varchar(255),
    limit_element_range char(1), base_element_id varchar(255), related_element_id varchar(255),
    tree_element_id varchar(255), tree_id varchar(255),
    show_only_nodes char(1), show_only_viewable_nodes char(1), show_one_level_only char(1),
    show_tree_level_only integer, allow_selections_below_level_only char(1),
    allow_selection_below_level integer, initial_expand_state integer
);
CREATE TABLE IF NOT EXISTS report_page_selection_element_rgs (
    report_id  varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    seq_no     integer       NOT NULL,
    wild_card varchar(255), from_range varchar(255), to_range varchar(255), nat_account_type varchar(64),
    PRIMARY KEY (report_id, seq_no)
);
CREATE TABLE IF NOT EXISTS report_page_selection_st_ele_items (
    report_id     varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    element_id    varchar(255),
    element_item  varchar(255)
);
CREATE TABLE IF NOT EXISTS report_page_selection_st_rel_ele_items (
    report_id     varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    element_id    varchar(255),
    element_item  varchar(255)
);
CREATE TABLE IF NOT EXISTS report_page_selection_st_nodes (
    report_id        varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    tree_id          varchar(255),
    node_unique_id   integer,
    is_element_item  char(1),
    element_id       varchar(255),
    element_item     varchar(255)
);
CREATE TABLE IF NOT EXISTS report_columns (
    report_id  varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    seq_no     integer       NOT NULL,
    column_type integer, version_id varchar(255), run_time_version char(1),
    year varchar(64), run_time_year char(1), year_offset integer,
    view_class_id varchar(255), view_id varchar(255), view_column_seq_no integer,
    class_id varchar(255), physical_col_no integer,
    run_time_period char(1), year_to_date char(1), rollup char(1),
    rollup_tree_id varchar(255), rollup_node_unique_id integer, period_offset integer,
    use_alternative_class char(1), alternative_class_id varchar(255),
    formula varchar(4000), vertical_percentage char(1),
    base_level_seq_no integer, base_row_seq_no integer,
    lookup_type integer, lookup_class_id varchar(255), lookup_element_id varchar(255),
    lookup_col_class_id varchar(255), lookup_physical_col_no integer,
    lookup_run_time_version char(1), lookup_version_id varchar(255),
    lookup_run_time_year char(1), lookup_year_offset integer, lookup_year varchar(64),
    tree_element_relationship_id varchar(255), relationship_tree_id varchar(255),
    lowest_level char(1), relationship_tree_level_no integer,
    base_element_id varchar(255), related_element_id varchar(255),
    limited char(1), limit_operation integer,
    header_flags integer, column_width integer,
    display_currency_symbol char(1), currency_symbol varchar(64), currency_symbol_first_line_only char(1),
    override_class_decimals char(1), no_decimals integer, override_standard_formatting char(1),
    font_name varchar(255), font_style integer, font_size integer,
    bg_red integer, bg_green integer, bg_blue integer, text_red integer, text_green integer, text_blue integer,
    rollup_and_subtotal char(1), balance_from_lines char(1), calc_apply_to_balance char(1),
    calc_balance_from_lines char(1), calc_apply_to_summary char(1), calc_rollup_and_subtotal char(1),
    calc_override_auto_subtotals char(1),
    PRIMARY KEY (report_id, seq_no)
);
CREATE TABLE IF NOT EXISTS report_column_headers (
    report_id       varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    column_seq_no   integer       NOT NULL,
    hdr_seq_no      integer       NOT NULL,
    description     varchar(2000),
    PRIMARY KEY (report_id, column_seq_no, hdr_seq_no)
);
CREATE TABLE IF NOT EXISTS report_column_limits (
    report_id      varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    column_seq_no  integer       NOT NULL,
    limit_seq_no   integer       NOT NULL,
    limit_type integer, element_id varchar(255), base_element_id varchar(255),
    tree_id varchar(255), tree_level_no integer,
    PRIMARY KEY (report_id, column_seq_no, limit_seq_no)
);
CREATE TABLE IF NOT EXISTS report_column_limit_ranges (
    report_id      varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    column_seq_no  integer       NOT NULL,
    limit_seq_no   integer       NOT NULL,
    seq_no         integer       NOT NULL,
    wild_card varchar(255), from_range varchar(255), to_range varchar(255), nat_account_type varchar(64),
    PRIMARY KEY (report_id, column_seq_no, limit_seq_no, seq_no)
);
CREATE TABLE IF NOT EXISTS report_levels (
    report_id  varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    seq_no     integer       NOT NULL,
    level_type integer, element_id varchar(255), tree_id varchar(255), tree_level_no integer,
    base_element_id varchar(255),
    pivot char(1), reverse_displayed_sign char(1), display_zeros char(1), auto_total char(1),
    auto_expand char(1), single_row char(1),
    title_sort_option integer, mask varchar(2000), title_alignment integer,
    limit_range char(1), limit_operation integer,
    font_from_column char(1), font_color_from_column char(1), background_color_from_column char(1),
    font_name varchar(255), font_style integer, font_size integer,
    bg_red integer, bg_green integer, bg_blue integer, text_red integer, text_green integer, text_blue integer,
    no_decimals_from_column char(1), no_decimals integer,
    curr_symbol_from_column char(1), currency_symbol varchar(64), level_height integer,
    PRIMARY KEY (report_id, seq_no)
);
CREATE TABLE IF NOT EXISTS report_level_ranges (
    report_id      varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    level_seq_no   integer       NOT NULL,
    seq_no         integer       NOT NULL,
    wild_card varchar(255), from_range varchar(255), to_range varchar(255), nat_account_type varchar(64),
    PRIMARY KEY (report_id, level_seq_no, seq_no)
);
CREATE TABLE IF NOT EXISTS report_rows (
    report_id      varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    level_seq_no   integer       NOT NULL,
    seq_no         integer       NOT NULL,
    row_type integer, limit_range char(1), limit_operation integer,
    override_col_formula char(1), formula varchar(4000), row_title varchar(2000),
    mask varchar(2000), title_alignment integer,
    font_from_column char(1), font_color_from_column char(1), background_color_from_column char(1),
    font_name varchar(255), font_style integer, font_size integer,
    bg_red integer, bg_green integer, bg_blue integer, text_red integer, text_green integer, text_blue integer,
    no_decimals_from_column char(1), no_decimals integer,
    curr_symbol_from_column char(1), currency_symbol varchar(64),
    reverse_displayed_sign char(1), underscore char(1), overscore char(1), double_underscore char(1),
    row_height integer, page_break_option integer, limited char(1),
    PRIMARY KEY (report_id, level_seq_no, seq_no)
);
CREATE TABLE IF NOT EXISTS report_row_ranges (
    report_id      varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    level_seq_no   integer       NOT NULL,
    row_seq_no     integer       NOT NULL,
    seq_no         integer       NOT NULL,
    wild_card varchar(255), from_range varchar(255), to_range varchar(255), nat_account_type varchar(64),
    PRIMARY KEY (report_id, level_seq_no, row_seq_no, seq_no)
);
CREATE TABLE IF NOT EXISTS report_row_limits (
    report_id      varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    level_seq_no   integer       NOT NULL,
    row_seq_no     integer       NOT NULL,
    limit_seq_no   integer       NOT NULL,
    limit_type integer, element_id varchar(255), base_element_id varchar(255),
    tree_id varchar(255), tree_level_no integer,
    PRIMARY KEY (report_id, level_seq_no, row_seq_no, limit_seq_no)
);
CREATE TABLE IF NOT EXISTS report_row_limit_ranges (
    report_id      varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    level_seq_no   integer       NOT NULL,
    row_seq_no     integer       NOT NULL,
    limit_seq_no   integer       NOT NULL,
    seq_no         integer       NOT NULL,
    wild_card varchar(255), from_range varchar(255), to_range varchar(255), nat_account_type varchar(64),
    PRIMARY KEY (report_id, level_seq_no, row_seq_no, limit_seq_no, seq_no)
);
CREATE TABLE IF NOT EXISTS report_cells (
    report_id      varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    seq_no         integer       NOT NULL,
    level_seq_no integer, row_seq_no integer, column_seq_no integer,
    condition integer, cell_value double precision, action integer,
    font_name varchar(255), font_style integer, font_size integer,
    bg_red integer, bg_green integer, bg_blue integer, text_red integer, text_green integer, text_blue integer,
    PRIMARY KEY (report_id, seq_no)
);
CREATE TABLE IF NOT EXISTS report_distributions (
    report_id  varchar(255)  NOT NULL PRIMARY KEY REFERENCES reports ON DELETE CASCADE,
    note varchar(2000), base_file_location varchar(2000),
    format_fww char(1), format_xml char(1), format_fwo char(1),
    format_xls char(1), format_pdf char(1), format_printer char(1),
    spare_flag_1 char(1), spare_flag_2 char(1)
);
CREATE TABLE IF NOT EXISTS report_distribution_pages (
    report_id  varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    seq_no     integer       NOT NULL,
    page_type integer, tree_id varchar(255), node_unique_id integer, is_element_item char(1),
    element_id varchar(255), element_item varchar(255),
    PRIMARY KEY (report_id, seq_no)
);
CREATE TABLE IF NOT EXISTS report_distribution_targets (
    report_id     varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    page_seq_no   integer       NOT NULL,
    user_name varchar(40), user_long_name varchar(100), email varchar(255),
    file_location varchar(2000), note varchar(2000), printer varchar(255)
);
CREATE TABLE IF NOT EXISTS report_charts (
    report_id  varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    seq_no     integer       NOT NULL,
    chart_type integer, title varchar(2000),
    title_font_name varchar(255), title_font_style integer, title_font_size integer,
    title_bg_red integer, title_bg_green integer, title_bg_blue integer,
    title_text_red integer, title_text_green integer, title_text_blue integer,
    series_in_column char(1), use_default_series_color char(1),
    x_label varchar(2000), y_label varchar(2000),
    label_font_name varchar(255), label_font_style integer, label_font_size integer,
    label_bg_red integer, label_bg_green integer, label_bg_blue integer,
    label_text_red integer, label_text_green integer, label_text_blue integer,
    width integer, height integer,
    PRIMARY KEY (report_id, seq_no)
);
CREATE TABLE IF NOT EXISTS report_chart_rows (
    report_id      varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    chart_seq_no   integer       NOT NULL,
    level_seq_no integer, row_seq_no integer,
    seq_no         integer       NOT NULL,
    row_selected char(1), explode_row char(1), use_default_row_name char(1), row_name varchar(2000),
    reverse_series_sign char(1), series_red integer, series_green integer, series_blue integer,
    PRIMARY KEY (report_id, chart_seq_no, seq_no)
);
CREATE TABLE IF NOT EXISTS report_chart_columns (
    report_id      varchar(255)  NOT NULL REFERENCES reports ON DELETE CASCADE,
    chart_seq_no   integer       NOT NULL,
    column_seq_no integer,
    seq_no         integer       NOT NULL,
    column_selected char(1), use_default_column_name char(1), column_name varchar(2000),
    reverse_series_sign char(1), series_red integer, series_green integer, series_blue integer,
    PRIMARY KEY (report_id, chart_seq_no, seq_no)
);

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- SecurityMethods.getObjectSecurityForUser, in this order until one gives a row: the user's own
-- levels on the object (user, type, id), the highest levels of the user's roles on it, then the
-- highest default levels of the user's roles on the type (user, type). Fields 3 to 12 are the
-- levels of contexts 0 to 9.
 (0, 'SECURITY_GET_USER_OBJECT', 0, 0, 3, 'N', 1, 0,
  'select user_name, object_type, object_id, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9 from security_user_objects where user_name = ? and object_type = ? and object_id = ?', ''),
 (0, 'SECURITY_GET_USER_ROLE_OBJECT', 0, 0, 3, 'N', 1, 0,
  'select u.user_name, o.object_type, o.object_id, max(o.sec_level_0), max(o.sec_level_1), max(o.sec_level_2), max(o.sec_level_3), max(o.sec_level_4), max(o.sec_level_5), max(o.sec_level_6), max(o.sec_level_7), max(o.sec_level_8), max(o.sec_level_9) from security_user_roles u join security_role_objects o on o.role_id = u.role_id where u.user_name = ? and o.object_type = ? and o.object_id = ? group by u.user_name, o.object_type, o.object_id', ''),
 (0, 'SECURITY_GET_USER_ROLE_DEF_OBJ', 0, 0, 2, 'N', 1, 0,
  'select u.user_name, d.object_type, '''', max(d.sec_level_0), max(d.sec_level_1), max(d.sec_level_2), max(d.sec_level_3), max(d.sec_level_4), max(d.sec_level_5), max(d.sec_level_6), max(d.sec_level_7), max(d.sec_level_8), max(d.sec_level_9) from security_user_roles u join security_role_defaults d on d.role_id = u.role_id where u.user_name = ? and d.object_type = ? group by u.user_name, d.object_type', ''),

-- SecurityMethods.getUserObjectTypeSecurity and getUserRoleObjectTypeSecurity (user, type): the
-- levels of the user, and the highest of the user's roles, on each object of the type (field 2).
 (0, 'SECURITY_GET_USER_OBJECT_TYPE', 0, 0, 2, 'N', 1, 100,
  'select user_name, object_type, object_id, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9 from security_user_objects where user_name = ? and object_type = ? order by object_id', ''),
 (0, 'SECURITY_GET_USER_ROLE_OBJECT_TYPE', 0, 0, 2, 'N', 1, 100,
  'select u.user_name, o.object_type, o.object_id, max(o.sec_level_0), max(o.sec_level_1), max(o.sec_level_2), max(o.sec_level_3), max(o.sec_level_4), max(o.sec_level_5), max(o.sec_level_6), max(o.sec_level_7), max(o.sec_level_8), max(o.sec_level_9) from security_user_roles u join security_role_objects o on o.role_id = u.role_id where u.user_name = ? and o.object_type = ? group by u.user_name, o.object_type, o.object_id order by o.object_id', ''),

-- SecurityMethods.deleteObjectSecurity (type, id), deleteObjectSecurityUser (user, type, id), and
-- the inserts of a user's or a role's levels: user or role, type, id, the ten levels, and the user
-- or role again, which must exist for the row to be written.
 (0, 'SECURITY_DELETE_USER_OBJECT', 0, 1, 2, 'N', 0, 0,
  'delete from security_user_objects where object_type = ? and object_id = ?', ''),
 (0, 'SECURITY_DELETE_ROLE_OBJECT', 0, 1, 2, 'N', 0, 0,
  'delete from security_role_objects where object_type = ? and object_id = ?', ''),
 (0, 'SECURITY_DELETE_USER_OBJECT_US', 0, 1, 3, 'N', 0, 0,
  'delete from security_user_objects where user_name = ? and object_type = ? and object_id = ?', ''),
 (0, 'SECURITY_USER_OBJECT_INSERT', 0, 1, 14, 'N', 0, 0,
  'insert into security_user_objects (user_name, object_type, object_id, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9) select ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? where exists (select 1 from security_users where user_name = ?)', ''),
 (0, 'SECURITY_ROLE_OBJECT_INSERT', 0, 1, 14, 'N', 0, 0,
  'insert into security_role_objects (role_id, object_type, object_id, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9) select ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? where exists (select 1 from security_roles where role_id = ?)', ''),

-- NavigatorTreeMethods (type): the highest folder id (field 1); the folders: id, description,
-- parent, place within the parent; the save: delete the type's folders, insert each one (type, id,
-- description, parent, place), then record the highest id.
 (0, 'FOLDERS_GET_CONTROL_BY_TYPE', 0, 0, 1, 'N', 1, 0,
  'select folder_type, high_water from navigator_folders_control where folder_type = ?', ''),
 (0, 'FOLDERS_GET_BY_TYPE', 0, 0, 1, 'N', 1, 100,
  'select folder_type, folder_id, description, parent_id, seq_within_parent from navigator_folders where folder_type = ? order by parent_id, seq_within_parent, folder_id', ''),
 (0, 'FOLDERS_DELETE_BY_TYPE', 0, 1, 1, 'N', 0, 0,
  'delete from navigator_folders where folder_type = ?', ''),
 (0, 'FOLDERS_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into navigator_folders (folder_type, folder_id, description, parent_id, seq_within_parent) values (?, ?, ?, ?, ?)', ''),
 (0, 'FOLDERS_INSERT_CONTROL', 0, 1, 2, 'N', 0, 0,
  'insert into navigator_folders_control (folder_type, high_water) values (?, ?) on conflict (folder_type) do update set high_water = excluded.high_water', ''),

-- ReportingMethodsDesigner.getReports and isReportExisting: id, comment, folder, who and when
-- last updated; deleteReport (the parts go with the header); updateReportFolder (folder, id).
 (0, 'REPORT_GETALL', 0, 0, 0, 'N', 1, 100,
  'select report_id, report_comment, folder_id, who_last_updated, when_last_updated from reports order by report_id', ''),
 (0, 'REPORT_GETHEADER', 0, 0, 1, 'N', 1, 0,
  'select report_id, report_comment, folder_id, who_last_updated, when_last_updated from reports where report_id = ?', ''),
 (0, 'REPORT_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from reports where report_id = ?', ''),
 (0, 'REPORT_UPDATE_FOLDER_ID', 0, 1, 2, 'N', 0, 0,
  'update reports set folder_id = ? where report_id = ?', ''),

-- ReportingMethodsDesigner.updateReport: the header and each part, the values in column order.
 (0, 'REPORT_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into reports (report_id, report_comment, folder_id, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_CONTROL_INSERT', 0, 1, 23, 'N', 0, 0,
  'insert into report_control values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_PAGE_LAYOUT_INSERT', 0, 1, 21, 'N', 0, 0,
  'insert into report_page_layout values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_PAGE_COL_HDRS_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into report_page_col_hdrs values (?, ?, ?)', ''),
 (0, 'REPORT_PAGE_PRINTING_INSERT', 0, 1, 14, 'N', 0, 0,
  'insert into report_page_printing values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_PAGE_HDR_FTRS_INSERT', 0, 1, 19, 'N', 0, 0,
  'insert into report_page_hdr_ftrs values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_PAGE_SELECTION_INSERT', 0, 1, 16, 'N', 0, 0,
  'insert into report_page_selection values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_PAGE_SELECTION_ELEMENT_RGS_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into report_page_selection_element_rgs values (?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_PAGE_SELECTION_ST_ELE_ITEMS_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into report_page_selection_st_ele_items values (?, ?, ?)', ''),
 (0, 'REPORT_PAGE_SELECTION_ST_REL_ELE_ITEMS_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into report_page_selection_st_rel_ele_items values (?, ?, ?)', ''),
 (0, 'REPORT_PAGE_SELECTION_ST_NODES_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into report_page_selection_st_nodes values (?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_COLUMNS_INSERT', 0, 1, 67, 'N', 0, 0,
  'insert into report_columns values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_COLUMN_HEADERS_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into report_column_headers values (?, ?, ?, ?)', ''),
 (0, 'REPORT_COLUMN_LIMITS_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into report_column_limits values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_COLUMN_LIMIT_RANGES_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into report_column_limit_ranges values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_LEVELS_INSERT', 0, 1, 35, 'N', 0, 0,
  'insert into report_levels values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_LEVEL_RANGES_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into report_level_ranges values (?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_ROWS_INSERT', 0, 1, 34, 'N', 0, 0,
  'insert into report_rows values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_ROW_RANGES_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into report_row_ranges values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_ROW_LIMITS_INSERT', 0, 1, 9, 'N', 0, 0,
  'insert into report_row_limits values (?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_ROW_LIMIT_RANGES_INSERT', 0, 1, 9, 'N', 0, 0,
  'insert into report_row_limit_ranges values (?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_CELLS_INSERT', 0, 1, 17, 'N', 0, 0,
  'insert into report_cells values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_DISTRIBUTIONS_INSERT', 0, 1, 11, 'N', 0, 0,
  'insert into report_distributions values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_DISTRIBUTION_PAGES_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into report_distribution_pages values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_DISTRIBUTION_TARGETS_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into report_distribution_targets values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_CHART_INSERT', 0, 1, 28, 'N', 0, 0,
  'insert into report_charts values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_CHART_ROW_INSERT', 0, 1, 13, 'N', 0, 0,
  'insert into report_chart_rows values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'REPORT_CHART_COLUMN_INSERT', 0, 1, 11, 'N', 0, 0,
  'insert into report_chart_columns values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

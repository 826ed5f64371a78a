-- The Model admin data that the Reporting module reads when it is entered: the client sends
-- GetReportDesignerElementsRequest in the background, and ReportingMethodsDesigner.
-- getReportDesignerElements loads the classes (ModelClassMethods.getClasses, with the trees of
-- period rollups, the elements and versions for the class editor, the years and the add-ins), the
-- elements (ModelElementMethods.getElements), the trees (ModelTreeMethods.getTrees), the versions
-- (ModelVersionMethods.getVersions, with the Capital Planning and Requests mappings and the
-- navigator folders of type "Version") and each class's reporting views
-- (ModelClassViewMethods.getViews). The columns of each table are in the order in which its
-- reader takes them by position. Y/N columns hold 'Y' or 'N'; the fonts and colors are name,
-- style, size, background red, green, blue, text red, green, blue. Text columns that a reader
-- trims or takes as a user name are NOT NULL DEFAULT ''. The security tables are those of
-- reporting.sql.

-- The years (YEARS_GETALL) and each user's current year, version and period (the class and the
-- physical column number of the period).
CREATE TABLE IF NOT EXISTS years (
    year        varchar(64)  NOT NULL PRIMARY KEY,
    is_enabled  char(1)      NOT NULL DEFAULT 'Y',
    is_current  char(1)      NOT NULL DEFAULT 'N'
);
CREATE TABLE IF NOT EXISTS user_current_years (
    user_name  varchar(40)  NOT NULL PRIMARY KEY,
    year       varchar(64)  NOT NULL
);
CREATE TABLE IF NOT EXISTS user_current_versions (
    user_name   varchar(40)   NOT NULL PRIMARY KEY,
    version_id  varchar(255)  NOT NULL
);
CREATE TABLE IF NOT EXISTS user_current_periods (
    class_id         varchar(255)  NOT NULL,
    user_name        varchar(40)   NOT NULL,
    physical_col_no  integer       NOT NULL,
    PRIMARY KEY (class_id, user_name)
);

-- The elements, their items, and the trees and elements related to each element.
CREATE TABLE IF NOT EXISTS elements (
    element_id                   varchar(255)   NOT NULL PRIMARY KEY,
    min_length                   integer        NOT NULL DEFAULT 0,
    max_length                   integer        NOT NULL DEFAULT 0,
    mask                         varchar(255)   NOT NULL DEFAULT '',
    natural_account              char(1)        NOT NULL DEFAULT 'N',
    enable_display_reordering    char(1)        NOT NULL DEFAULT 'N',
    default_element_item         varchar(255)   NOT NULL DEFAULT '',
    override_default_decimals    char(1)        NOT NULL DEFAULT 'N',
    no_decimals_statistical      integer        NOT NULL DEFAULT 0,
    no_decimals_financial        integer        NOT NULL DEFAULT 0,
    no_decimals_non_nat_account  integer        NOT NULL DEFAULT 0,
    item_note_year_specific      char(1)        NOT NULL DEFAULT 'N',
    item_note_version_specific   char(1)        NOT NULL DEFAULT 'N',
    track_item_changes           char(1)        NOT NULL DEFAULT 'N',
    element_comment              varchar(2000)  NOT NULL DEFAULT '',
    who_last_updated             varchar(40)   NOT NULL DEFAULT '',
    when_last_updated            timestamp
);
CREATE TABLE IF NOT EXISTS element_items (
    element_id                varchar(255)   NOT NULL,
    element_item              varchar(255)   NOT NULL,
    element_item_description  varchar(2000)  NOT NULL DEFAULT '',
    nat_account_type          varchar(64)    NOT NULL DEFAULT '',
    display_order             integer        NOT NULL DEFAULT 0,
    is_disabled               char(1)        NOT NULL DEFAULT 'N',
    who_last_updated          varchar(40),
    when_last_updated         timestamp,
    PRIMARY KEY (element_id, element_item)
);
CREATE TABLE IF NOT EXISTS element_tree_rels (
    element_id  varchar(255)  NOT NULL,
    tree_id     varchar(255)  NOT NULL,
    PRIMARY KEY (element_id, tree_id)
);
CREATE TABLE IF NOT EXISTS element_elem_rels (
    element_id      varchar(255)  NOT NULL,
    rel_element_id  varchar(255)  NOT NULL,
    PRIMARY KEY (element_id, rel_element_id)
);

-- The trees, their levels and their nodes (a node is a node of its own or an element item; the
-- nodes of element items all have unique id 0 and are told apart by their element and item).
CREATE TABLE IF NOT EXISTS trees (
    tree_id                      varchar(255)   NOT NULL PRIMARY KEY,
    default_element_id           varchar(255)   NOT NULL DEFAULT '',
    node_note_year_specific      char(1)        NOT NULL DEFAULT 'N',
    node_note_version_specific   char(1)        NOT NULL DEFAULT 'N',
    track_item_changes           char(1)        NOT NULL DEFAULT 'N',
    is_period_rollup             char(1)        NOT NULL DEFAULT 'N',
    node_unique_id_high_water    integer        NOT NULL DEFAULT 1,
    tree_comment                 varchar(2000)  NOT NULL DEFAULT '',
    who_last_updated             varchar(40)   NOT NULL DEFAULT '',
    when_last_updated            timestamp
);
CREATE TABLE IF NOT EXISTS tree_levels (
    tree_id              varchar(255)  NOT NULL,
    level_no             integer       NOT NULL,
    level_description    varchar(255)  NOT NULL DEFAULT '',
    is_node_id           char(1)       NOT NULL DEFAULT 'N',
    node_id_min_length   integer       NOT NULL DEFAULT 0,
    node_id_max_length   integer       NOT NULL DEFAULT 0,
    mask                 varchar(255)  NOT NULL DEFAULT '',
    PRIMARY KEY (tree_id, level_no)
);
CREATE TABLE IF NOT EXISTS tree_nodes (
    tree               varchar(255)   NOT NULL,
    node_unique_id     integer        NOT NULL,
    is_element         char(1)        NOT NULL DEFAULT 'N',
    element            varchar(255)   NOT NULL DEFAULT '',
    element_item       varchar(255)   NOT NULL DEFAULT '',
    node_item_id       varchar(255)   NOT NULL DEFAULT '',
    node_description   varchar(2000)  NOT NULL DEFAULT '',
    level_no           integer        NOT NULL DEFAULT 0,
    seq_within_parent  integer        NOT NULL DEFAULT 0,
    parent_unique_id   integer        NOT NULL DEFAULT 0,
    PRIMARY KEY (tree, node_unique_id, is_element, element, element_item)
);

-- The classes: the header, the key elements (with their add-in of key generation), the elements
-- concatenated to a key, the columns and the versions related to the class.
CREATE TABLE IF NOT EXISTS classes (
    class_id                     varchar(255)   NOT NULL PRIMARY KEY,
    class_description            varchar(255)   NOT NULL DEFAULT '',
    combo_control                char(1)        NOT NULL DEFAULT 'N',
    allow_update_header          char(1)        NOT NULL DEFAULT 'N',
    allow_update_lines           char(1)        NOT NULL DEFAULT 'N',
    combo_desc_year_specific     char(1)        NOT NULL DEFAULT 'N',
    combo_desc_version_specific  char(1)        NOT NULL DEFAULT 'N',
    hide_addin_segments_for_je   char(1)        NOT NULL DEFAULT 'N',
    hide_concat_segments_for_je  char(1)        NOT NULL DEFAULT 'N',
    upper_case_je_id             char(1)        NOT NULL DEFAULT 'N',
    class_comment                varchar(2000)  NOT NULL DEFAULT '',
    who_last_updated             varchar(40)   NOT NULL DEFAULT '',
    when_last_updated            timestamp
);
CREATE TABLE IF NOT EXISTS class_keys (
    class_id          varchar(255)  NOT NULL,
    element_id        varchar(255)  NOT NULL,
    physical_seq_no   integer       NOT NULL,
    display_seq_no    integer       NOT NULL DEFAULT 0,
    generate_option   integer       NOT NULL DEFAULT 0,
    addin_id          varchar(64)   NOT NULL DEFAULT '',
    PRIMARY KEY (class_id, element_id)
);
CREATE TABLE IF NOT EXISTS class_concat_keys (
    class_id           varchar(255)  NOT NULL,
    element_id         varchar(255)  NOT NULL,
    concat_element_id  varchar(255)  NOT NULL,
    seq_no             integer       NOT NULL DEFAULT 0,
    use_description    char(1)       NOT NULL DEFAULT 'N',
    PRIMARY KEY (class_id, element_id, concat_element_id)
);
-- col_type 10 is an element column that shows the item (read as type 2); column_id takes the 256
-- characters the client's Rename dialog allows (ClassColumnsTableModel.renameColumns).
CREATE TABLE IF NOT EXISTS class_columns (
    class_id                  varchar(255)  NOT NULL,
    column_id                 varchar(256)  NOT NULL,
    physical_col_no           integer       NOT NULL,
    display_col_no            integer       NOT NULL DEFAULT 0,
    col_type                  integer       NOT NULL DEFAULT 0,
    element_id                varchar(255)  NOT NULL DEFAULT '',
    addin_id                  varchar(64)   NOT NULL DEFAULT '',
    text_mask                 varchar(255)  NOT NULL DEFAULT '',
    no_decimals               integer       NOT NULL DEFAULT 0,
    ytd                       varchar(8)    NOT NULL DEFAULT '',
    period_rollup_tree_id     varchar(255)  NOT NULL DEFAULT '',
    period_rollup_unique_id   integer       NOT NULL DEFAULT -1,
    is_current_period         char(1)       NOT NULL DEFAULT 'N',
    allow_je                  char(1)       NOT NULL DEFAULT 'N',
    allow_update_header       char(1)       NOT NULL DEFAULT 'N',
    allow_update_lines        char(1)       NOT NULL DEFAULT 'N',
    allow_update_allocations  char(1)       NOT NULL DEFAULT 'N',
    allow_update_reforecasts  char(1)       NOT NULL DEFAULT 'N',
    allow_update_addin        char(1)       NOT NULL DEFAULT 'N',
    allow_update_calculation  char(1)       NOT NULL DEFAULT 'N',
    include_in_modeling       char(1)       NOT NULL DEFAULT 'N',
    extra_je_column           char(1)       NOT NULL DEFAULT 'N',
    addin_data_type           integer       NOT NULL DEFAULT 0,
    PRIMARY KEY (class_id, physical_col_no)
);
CREATE TABLE IF NOT EXISTS class_version_rels (
    class_id    varchar(255)  NOT NULL,
    version_id  varchar(255)  NOT NULL,
    PRIMARY KEY (class_id, version_id)
);

-- The versions: the header (folder_id is its folder in the navigator of type "Version"), the
-- class and year combinations (VersionClassYear) and their locked functions and columns.
CREATE TABLE IF NOT EXISTS versions (
    version_id         varchar(255)   NOT NULL PRIMARY KEY,
    version_comment    varchar(2000)  NOT NULL DEFAULT '',
    is_current         char(1)        NOT NULL DEFAULT 'N',
    folder_id          integer        NOT NULL DEFAULT 0,
    who_last_updated   varchar(40)   NOT NULL DEFAULT '',
    when_last_updated  timestamp
);
CREATE TABLE IF NOT EXISTS version_class_years (
    version_id             varchar(255)  NOT NULL,
    class_id               varchar(255)  NOT NULL,
    year                   varchar(64)   NOT NULL,
    allow_balances_update  char(1)       NOT NULL DEFAULT 'N',
    allow_lines_update     char(1)       NOT NULL DEFAULT 'N',
    allow_je_update        char(1)       NOT NULL DEFAULT 'N',
    track_data_changes     char(1)       NOT NULL DEFAULT 'N',
    PRIMARY KEY (version_id, class_id, year)
);
CREATE TABLE IF NOT EXISTS version_vcy_function_locks (
    version_id   varchar(255)  NOT NULL,
    class_id     varchar(255)  NOT NULL,
    year         varchar(64)   NOT NULL,
    function_no  integer       NOT NULL,
    PRIMARY KEY (version_id, class_id, year, function_no)
);
CREATE TABLE IF NOT EXISTS version_vcy_column_locks (
    version_id       varchar(255)  NOT NULL,
    class_id         varchar(255)  NOT NULL,
    year             varchar(64)   NOT NULL,
    physical_col_no  integer       NOT NULL,
    PRIMARY KEY (version_id, class_id, year, physical_col_no)
);

-- The data of a class by version and year (the keys of the Operating module's cells, in the
-- order CELL_KEY_INSERT gives them): a class or a version that holds data may not be deleted.
CREATE TABLE IF NOT EXISTS cell_keys (
    version_id         varchar(255)   NOT NULL,
    class_id           varchar(255)   NOT NULL,
    year               varchar(64)    NOT NULL,
    key_id             varchar(255)   NOT NULL,
    level_no           integer        NOT NULL DEFAULT 0,
    item_no            integer        NOT NULL DEFAULT 0,
    display_order      integer        NOT NULL DEFAULT 0,
    description        varchar(2000),
    notes              text,
    who_last_updated   varchar(40),
    when_last_updated  timestamp
);

-- The views of a class: the header, its versions, the general controls (use_for_reporting: the
-- view is offered in Reporting), its add-ins, columns (three descriptor lines), levels, rows,
-- the rows each row depends on, the element ranges of levels, rows and the selection, the
-- selection and the cells.
CREATE TABLE IF NOT EXISTS views (
    class_id           varchar(255)   NOT NULL,
    view_id            varchar(255)   NOT NULL,
    view_comment       varchar(2000)  NOT NULL DEFAULT '',
    who_last_updated   varchar(40)   NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (class_id, view_id)
);
CREATE TABLE IF NOT EXISTS view_version_rels (
    class_id    varchar(255)  NOT NULL,
    view_id     varchar(255)  NOT NULL,
    version_id  varchar(255)  NOT NULL,
    PRIMARY KEY (class_id, view_id, version_id)
);
CREATE TABLE IF NOT EXISTS view_controls (
    class_id  varchar(255)  NOT NULL,
    view_id   varchar(255)  NOT NULL,
    allow_line_item_edits char(1) NOT NULL DEFAULT 'N', allow_balance_edits char(1) NOT NULL DEFAULT 'N',
    summarized char(1) NOT NULL DEFAULT 'N', override_standard_color_and_fonts char(1) NOT NULL DEFAULT 'N',
    lhs_red integer NOT NULL DEFAULT 255, lhs_green integer NOT NULL DEFAULT 255, lhs_blue integer NOT NULL DEFAULT 255,
    non_upd_red integer NOT NULL DEFAULT 255, non_upd_green integer NOT NULL DEFAULT 255, non_upd_blue integer NOT NULL DEFAULT 255,
    font_name varchar(255) NOT NULL DEFAULT 'Dialog', font_style integer NOT NULL DEFAULT 0, font_size integer NOT NULL DEFAULT 12,
    show_grid char(1) NOT NULL DEFAULT 'N', override_standard_widths char(1) NOT NULL DEFAULT 'N',
    show_element_id char(1) NOT NULL DEFAULT 'N', element_desc_col_width integer NOT NULL DEFAULT 0,
    std_col_width integer NOT NULL DEFAULT 0, balance_option integer NOT NULL DEFAULT 0,
    use_for_reporting char(1) NOT NULL DEFAULT 'N', allow_row_delete_for_locked_columns char(1) NOT NULL DEFAULT 'N',
    PRIMARY KEY (class_id, view_id)
);
CREATE TABLE IF NOT EXISTS view_control_addins (
    class_id  varchar(255)  NOT NULL,
    view_id   varchar(255)  NOT NULL,
    addin_id  varchar(64)   NOT NULL,
    PRIMARY KEY (class_id, view_id, addin_id)
);
CREATE TABLE IF NOT EXISTS view_columns (
    class_id  varchar(255)  NOT NULL,
    view_id   varchar(255)  NOT NULL,
    seq_no    integer       NOT NULL,
    -- a new view takes each class column's id as the column's id and first description
    column_id varchar(256) NOT NULL DEFAULT '', column_type integer NOT NULL DEFAULT 0,
    description_1 varchar(256) NOT NULL DEFAULT '', description_2 varchar(255) NOT NULL DEFAULT '',
    description_3 varchar(255) NOT NULL DEFAULT '',
    display_currency_symbol char(1) NOT NULL DEFAULT 'N', currency_symbol varchar(8) NOT NULL DEFAULT '',
    currency_symbol_first_line_only char(1) NOT NULL DEFAULT 'N',
    override_class_decimals char(1) NOT NULL DEFAULT 'N', no_decimals integer NOT NULL DEFAULT 0,
    override_standard_formatting char(1) NOT NULL DEFAULT 'N',
    font_name varchar(255) NOT NULL DEFAULT 'Dialog', font_style integer NOT NULL DEFAULT 0, font_size integer NOT NULL DEFAULT 12,
    bg_red integer NOT NULL DEFAULT 255, bg_green integer NOT NULL DEFAULT 255, bg_blue integer NOT NULL DEFAULT 255,
    text_red integer NOT NULL DEFAULT 0, text_green integer NOT NULL DEFAULT 0, text_blue integer NOT NULL DEFAULT 0,
    column_width integer NOT NULL DEFAULT 0, hide_for_balance char(1) NOT NULL DEFAULT 'N',
    hide_for_line char(1) NOT NULL DEFAULT 'N', cfwd_totals_from_line_to_balance char(1) NOT NULL DEFAULT 'N',
    rollup_column_amts char(1) NOT NULL DEFAULT 'N', updateable_line_item char(1) NOT NULL DEFAULT 'N',
    updateable_balance char(1) NOT NULL DEFAULT 'N', allow_vertical_cell_expansion_text char(1) NOT NULL DEFAULT 'N',
    physical_col_no integer NOT NULL DEFAULT -1, formula varchar(2000) NOT NULL DEFAULT '',
    comparative_type integer NOT NULL DEFAULT 0, comp_same_version char(1) NOT NULL DEFAULT 'N',
    comp_version_id varchar(255) NOT NULL DEFAULT '', comp_same_year char(1) NOT NULL DEFAULT 'N',
    comp_year varchar(64) NOT NULL DEFAULT '', comp_year_offset integer NOT NULL DEFAULT 0,
    comp_physical_col_no integer NOT NULL DEFAULT -1, comp_rollup_tree_id varchar(255) NOT NULL DEFAULT '',
    comp_rollup_unique_id integer NOT NULL DEFAULT -1, lookup_type integer NOT NULL DEFAULT 0,
    lookup_same_version char(1) NOT NULL DEFAULT 'N', lookup_version_id varchar(255) NOT NULL DEFAULT '',
    lookup_class_id varchar(255) NOT NULL DEFAULT '', lookup_same_year char(1) NOT NULL DEFAULT 'N',
    lookup_year varchar(64) NOT NULL DEFAULT '', lookup_year_offset integer NOT NULL DEFAULT 0,
    lookup_element_id varchar(255) NOT NULL DEFAULT '', lookup_physical_col_no integer NOT NULL DEFAULT -1,
    tree_element_rel_id varchar(255) NOT NULL DEFAULT '', rel_tree_id varchar(255) NOT NULL DEFAULT '',
    lowest_level char(1) NOT NULL DEFAULT 'N', rel_tree_level_no integer NOT NULL DEFAULT 0,
    base_element_id varchar(255) NOT NULL DEFAULT '', rel_element_id varchar(255) NOT NULL DEFAULT '',
    PRIMARY KEY (class_id, view_id, seq_no)
);
CREATE TABLE IF NOT EXISTS view_levels (
    class_id  varchar(255)  NOT NULL,
    view_id   varchar(255)  NOT NULL,
    seq_no    integer       NOT NULL,
    element_id varchar(255) NOT NULL DEFAULT '', is_pivot char(1) NOT NULL DEFAULT 'N',
    is_hidden char(1) NOT NULL DEFAULT 'N', show_line_items char(1) NOT NULL DEFAULT 'N',
    single_row char(1) NOT NULL DEFAULT 'N', summary_type integer NOT NULL DEFAULT 0,
    limit_element_range char(1) NOT NULL DEFAULT 'N', reverse_displayed_sign char(1) NOT NULL DEFAULT 'N',
    reverse_nat_acct_credits char(1) NOT NULL DEFAULT 'N',
    PRIMARY KEY (class_id, view_id, seq_no)
);
CREATE TABLE IF NOT EXISTS view_level_element_ranges (
    class_id  varchar(255)  NOT NULL,
    view_id   varchar(255)  NOT NULL,
    level_no  integer       NOT NULL,
    seq_no    integer       NOT NULL,
    wild_card varchar(255) NOT NULL DEFAULT '', from_range varchar(255) NOT NULL DEFAULT '',
    to_range varchar(255) NOT NULL DEFAULT '', nat_account_type varchar(64) NOT NULL DEFAULT '',
    PRIMARY KEY (class_id, view_id, level_no, seq_no)
);
CREATE TABLE IF NOT EXISTS view_rows (
    class_id  varchar(255)  NOT NULL,
    view_id   varchar(255)  NOT NULL,
    level_no  integer       NOT NULL,
    seq_no    integer       NOT NULL,
    row_type integer NOT NULL DEFAULT 0, row_id varchar(255) NOT NULL DEFAULT '',
    row_title varchar(255) NOT NULL DEFAULT '', limit_data char(1) NOT NULL DEFAULT 'N',
    override_col_formula char(1) NOT NULL DEFAULT 'N', formula varchar(2000) NOT NULL DEFAULT '',
    font_from_column char(1) NOT NULL DEFAULT 'N', background_color_from_column char(1) NOT NULL DEFAULT 'N',
    font_color_from_column char(1) NOT NULL DEFAULT 'N',
    font_name varchar(255) NOT NULL DEFAULT 'Dialog', font_style integer NOT NULL DEFAULT 0, font_size integer NOT NULL DEFAULT 12,
    bg_red integer NOT NULL DEFAULT 255, bg_green integer NOT NULL DEFAULT 255, bg_blue integer NOT NULL DEFAULT 255,
    text_red integer NOT NULL DEFAULT 0, text_green integer NOT NULL DEFAULT 0, text_blue integer NOT NULL DEFAULT 0,
    no_decimals_from_column char(1) NOT NULL DEFAULT 'N', no_decimals integer NOT NULL DEFAULT 0,
    curr_symbol_from_column char(1) NOT NULL DEFAULT 'N', currency_symbol varchar(8) NOT NULL DEFAULT '',
    reverse_displayed_sign char(1) NOT NULL DEFAULT 'N', underscore char(1) NOT NULL DEFAULT 'N',
    overscore char(1) NOT NULL DEFAULT 'N', lhs_font_std char(1) NOT NULL DEFAULT 'Y',
    lhs_bg_color_std char(1) NOT NULL DEFAULT 'Y', lhs_font_color_std char(1) NOT NULL DEFAULT 'Y',
    lhs_font_name varchar(255) NOT NULL DEFAULT 'Dialog', lhs_font_style integer NOT NULL DEFAULT 0,
    lhs_font_size integer NOT NULL DEFAULT 12,
    lhs_bg_red integer NOT NULL DEFAULT 255, lhs_bg_green integer NOT NULL DEFAULT 255, lhs_bg_blue integer NOT NULL DEFAULT 255,
    lhs_text_red integer NOT NULL DEFAULT 0, lhs_text_green integer NOT NULL DEFAULT 0, lhs_text_blue integer NOT NULL DEFAULT 0,
    PRIMARY KEY (class_id, view_id, level_no, seq_no)
);
CREATE TABLE IF NOT EXISTS view_row_depends (
    class_id          varchar(255)  NOT NULL,
    view_id           varchar(255)  NOT NULL,
    level_no          integer       NOT NULL,
    seq_no            integer       NOT NULL,
    dependent_seq_no  integer       NOT NULL,
    PRIMARY KEY (class_id, view_id, level_no, seq_no, dependent_seq_no)
);
CREATE TABLE IF NOT EXISTS view_row_element_ranges (
    class_id  varchar(255)  NOT NULL,
    view_id   varchar(255)  NOT NULL,
    level_no  integer       NOT NULL,
    row_seq_no integer      NOT NULL,
    seq_no    integer       NOT NULL,
    wild_card varchar(255) NOT NULL DEFAULT '', from_range varchar(255) NOT NULL DEFAULT '',
    to_range varchar(255) NOT NULL DEFAULT '', nat_account_type varchar(64) NOT NULL DEFAULT '',
    PRIMARY KEY (class_id, view_id, level_no, row_seq_no, seq_no)
);
CREATE TABLE IF NOT EXISTS view_selections (
    class_id  varchar(255)  NOT NULL,
    view_id   varchar(255)  NOT NULL,
    selection_type integer NOT NULL DEFAULT 0, element_id varchar(255) NOT NULL DEFAULT '',
    limit_element_range char(1) NOT NULL DEFAULT 'N', base_element_id varchar(255) NOT NULL DEFAULT '',
    related_element_id varchar(255) NOT NULL DEFAULT '', tree_element_id varchar(255) NOT NULL DEFAULT '',
    tree_id varchar(255) NOT NULL DEFAULT '', show_only_nodes char(1) NOT NULL DEFAULT 'N',
    show_only_viewable_nodes char(1) NOT NULL DEFAULT 'N', show_one_level_only char(1) NOT NULL DEFAULT 'N',
    show_tree_level_only integer NOT NULL DEFAULT 0, allow_selections_below_level_only char(1) NOT NULL DEFAULT 'N',
    allow_selection_below_level integer NOT NULL DEFAULT 0, initial_expand_state integer NOT NULL DEFAULT 0,
    PRIMARY KEY (class_id, view_id)
);
CREATE TABLE IF NOT EXISTS view_selection_element_ranges (
    class_id  varchar(255)  NOT NULL,
    view_id   varchar(255)  NOT NULL,
    seq_no    integer       NOT NULL,
    wild_card varchar(255) NOT NULL DEFAULT '', from_range varchar(255) NOT NULL DEFAULT '',
    to_range varchar(255) NOT NULL DEFAULT '', nat_account_type varchar(64) NOT NULL DEFAULT '',
    PRIMARY KEY (class_id, view_id, seq_no)
);
CREATE TABLE IF NOT EXISTS view_cells (
    class_id    varchar(255)  NOT NULL,
    view_id     varchar(255)  NOT NULL,
    level_no    integer       NOT NULL,
    row_seq_no  integer       NOT NULL,
    col_seq_no  integer       NOT NULL,
    seq_no      integer       NOT NULL,
    ignore_calculations char(1) NOT NULL DEFAULT 'N', row_calcs_take_precedence char(1) NOT NULL DEFAULT 'N',
    conditional_formatting char(1) NOT NULL DEFAULT 'N', condition integer NOT NULL DEFAULT 0,
    condition_value double precision NOT NULL DEFAULT 0,
    font_name varchar(255) NOT NULL DEFAULT 'Dialog', font_style integer NOT NULL DEFAULT 0, font_size integer NOT NULL DEFAULT 12,
    bg_red integer NOT NULL DEFAULT 255, bg_green integer NOT NULL DEFAULT 255, bg_blue integer NOT NULL DEFAULT 255,
    text_red integer NOT NULL DEFAULT 0, text_green integer NOT NULL DEFAULT 0, text_blue integer NOT NULL DEFAULT 0,
    is_locked char(1) NOT NULL DEFAULT 'N',
    PRIMARY KEY (class_id, view_id, level_no, row_seq_no, col_seq_no, seq_no)
);

-- Capital Planning's mapping (AdministrationMethods.getMapping of CapitalPlanDatasourceComponents,
-- in the order CP_MAPPING_*_INSERT gives the values): one row, the category ranges, the capital
-- versions, the fund templates, the capital to fund manager columns, and the cell links with
-- their ranges and element ranges. A current-year link range holds the year offset in year.
CREATE TABLE IF NOT EXISTS cp_mapping (
    target_class_id varchar(255) NOT NULL DEFAULT '', project_element_id varchar(255) NOT NULL DEFAULT '',
    category_element_id varchar(255) NOT NULL DEFAULT '', exclude_capital_class_from_operating char(1) NOT NULL DEFAULT 'N',
    category_limited char(1) NOT NULL DEFAULT 'N', operating_impact_class_id varchar(255) NOT NULL DEFAULT '',
    exclude_op_impact_class_from_operating char(1) NOT NULL DEFAULT 'N', all_versions char(1) NOT NULL DEFAULT 'N',
    addin_for_ui char(1) NOT NULL DEFAULT 'N', addin_ui_id varchar(64) NOT NULL DEFAULT '',
    addin_for_server char(1) NOT NULL DEFAULT 'N', addin_server_id varchar(64) NOT NULL DEFAULT '',
    priorities_year_specific char(1) NOT NULL DEFAULT 'N', lock_components_for_wf_context char(1) NOT NULL DEFAULT 'N',
    wf_version_id varchar(255) NOT NULL DEFAULT '', wf_class_id varchar(255) NOT NULL DEFAULT '',
    wf_year varchar(64) NOT NULL DEFAULT '', fund_manager_class_id varchar(255) NOT NULL DEFAULT '',
    exclude_fm_class_from_operating char(1) NOT NULL DEFAULT 'N', default_project varchar(255) NOT NULL DEFAULT '',
    fm_projects_line varchar(255) NOT NULL DEFAULT '', last_excel_template_loaded varchar(2000) NOT NULL DEFAULT '',
    excel_template bytea
);
CREATE TABLE IF NOT EXISTS cp_mapping_cat_ranges (
    seq_no integer NOT NULL PRIMARY KEY, wild_card varchar(255) NOT NULL DEFAULT '',
    from_range varchar(255) NOT NULL DEFAULT '', to_range varchar(255) NOT NULL DEFAULT '',
    nat_account_type varchar(64) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS cp_mapping_versions (
    version_id varchar(255) NOT NULL PRIMARY KEY, is_capital char(1) NOT NULL DEFAULT 'N'
);
CREATE TABLE IF NOT EXISTS cp_mapping_fund_template_refs (
    element_id varchar(255) NOT NULL, element_item varchar(255) NOT NULL,
    template_id varchar(255) NOT NULL DEFAULT '', summarize_projects char(1) NOT NULL DEFAULT 'N',
    PRIMARY KEY (element_id, element_item)
);
CREATE TABLE IF NOT EXISTS cp_mapping_fm_columns (
    capital_class_id varchar(255) NOT NULL, capital_col_no integer NOT NULL,
    fm_class_id varchar(255) NOT NULL, fm_col_no integer NOT NULL,
    PRIMARY KEY (capital_class_id, capital_col_no, fm_class_id, fm_col_no)
);
CREATE TABLE IF NOT EXISTS cp_mapping_cell_links (
    seq_no integer NOT NULL PRIMARY KEY,
    fund_element_id varchar(255) NOT NULL DEFAULT '', fund_item varchar(255) NOT NULL DEFAULT '',
    line_element_id varchar(255) NOT NULL DEFAULT '', line_item varchar(255) NOT NULL DEFAULT '',
    project_element_id varchar(255) NOT NULL DEFAULT '', project_item varchar(255) NOT NULL DEFAULT '',
    physical_col_no integer NOT NULL DEFAULT 0, class_id varchar(255) NOT NULL DEFAULT '',
    version_id varchar(255) NOT NULL DEFAULT '', year varchar(64) NOT NULL DEFAULT '',
    all_years_versions char(1) NOT NULL DEFAULT 'N', link_comment varchar(2000) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS cp_mapping_cell_link_ranges (
    link_seq_no integer NOT NULL, seq_no integer NOT NULL,
    version_id varchar(255) NOT NULL DEFAULT '', class_id varchar(255) NOT NULL DEFAULT '',
    year varchar(64) NOT NULL DEFAULT '', is_current_version char(1) NOT NULL DEFAULT 'N',
    is_current_year char(1) NOT NULL DEFAULT 'N', column_no integer NOT NULL DEFAULT 0,
    all_ytd_columns char(1) NOT NULL DEFAULT 'N', is_reverse char(1) NOT NULL DEFAULT 'N',
    percentage double precision NOT NULL DEFAULT 0,
    PRIMARY KEY (link_seq_no, seq_no)
);
CREATE TABLE IF NOT EXISTS cp_mapping_cell_link_element_ranges (
    link_seq_no integer NOT NULL, range_seq_no integer NOT NULL, seq_no integer NOT NULL,
    element_id varchar(255) NOT NULL DEFAULT '', is_all char(1) NOT NULL DEFAULT 'N',
    from_range varchar(255) NOT NULL DEFAULT '', to_range varchar(255) NOT NULL DEFAULT '',
    PRIMARY KEY (link_seq_no, range_seq_no, seq_no)
);

-- The Requests mapping (AdministrationMethods.getMapping of PlanRequestDatasourceComponents):
-- one row, the category ranges and the versions. The reader takes the workflow context's year
-- before its class (fields 14, 15).
CREATE TABLE IF NOT EXISTS rq_mapping (
    target_class_id varchar(255) NOT NULL DEFAULT '', project_element_id varchar(255) NOT NULL DEFAULT '',
    category_element_id varchar(255) NOT NULL DEFAULT '', exclude_capital_class_from_operating char(1) NOT NULL DEFAULT 'N',
    category_limited char(1) NOT NULL DEFAULT 'N', all_versions char(1) NOT NULL DEFAULT 'N',
    addin_for_ui char(1) NOT NULL DEFAULT 'N', addin_ui_id varchar(64) NOT NULL DEFAULT '',
    addin_for_server char(1) NOT NULL DEFAULT 'N', addin_server_id varchar(64) NOT NULL DEFAULT '',
    addin_posting_id varchar(64) NOT NULL DEFAULT '', priorities_year_specific char(1) NOT NULL DEFAULT 'N',
    lock_components_for_wf_context char(1) NOT NULL DEFAULT 'N', wf_version_id varchar(255) NOT NULL DEFAULT '',
    wf_year varchar(64) NOT NULL DEFAULT '', wf_class_id varchar(255) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS rq_mapping_cat_ranges (
    seq_no integer NOT NULL PRIMARY KEY, wild_card varchar(255) NOT NULL DEFAULT '',
    from_range varchar(255) NOT NULL DEFAULT '', to_range varchar(255) NOT NULL DEFAULT '',
    nat_account_type varchar(64) NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS rq_mapping_versions (
    version_id varchar(255) NOT NULL PRIMARY KEY, is_request char(1) NOT NULL DEFAULT 'N'
);

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- SecurityMethods: every user's and every role's levels on an object (type, id), the roles (id,
-- who and when last updated), a role's default levels on each type (role), the roles' default
-- levels on a type (type), and the users' roles. Levels are the ten contexts, after the id
-- fields.
 (0, 'SECURITY_GET_USER_BY_OBJECT', 0, 0, 2, 'N', 1, 100,
  'select user_name, object_type, object_id, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9 from security_user_objects where object_type = ? and object_id = ? order by user_name', ''),
 (0, 'SECURITY_GET_ROLE_BY_OBJECT', 0, 0, 2, 'N', 1, 100,
  'select role_id, object_type, object_id, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9 from security_role_objects where object_type = ? and object_id = ? order by role_id', ''),
 (0, 'SECURITY_ROLES_GETALL', 0, 0, 0, 'N', 1, 100,
  'select role_id, coalesce(who_last_updated, ''''), when_last_updated from security_roles order by role_id', ''),
 (0, 'SECURITY_GET_DEF_ROLE_BY_ROLE', 0, 0, 1, 'N', 1, 100,
  'select role_id, object_type, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9 from security_role_defaults where role_id = ? order by object_type', ''),
 (0, 'SECURITY_GET_DEF_ROLE_BY_TYPE', 0, 0, 1, 'N', 1, 100,
  'select role_id, object_type, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9 from security_role_defaults where object_type = ? order by role_id', ''),
 (0, 'SECURITY_USER_ROLES_GETALL', 0, 0, 0, 'N', 1, 100,
  'select user_name, role_id from security_user_roles order by user_name, role_id', ''),

-- ModelYearPeriodMethods: the years (year, enabled, current); a user's current year and version
-- (user; the year or version in field 1); a user's current period of a class (class, user; the
-- physical column number in field 2).
 (0, 'YEARS_GETALL', 0, 0, 0, 'N', 1, 100,
  'select year, is_enabled, is_current from years order by year', ''),
 (0, 'YEAR_GET_USER_CURRENT', 0, 0, 1, 'N', 1, 0,
  'select user_name, year from user_current_years where user_name = ?', ''),
 (0, 'VERSION_GET_USER_CURRENT', 0, 0, 1, 'N', 1, 0,
  'select user_name, version_id from user_current_versions where user_name = ?', ''),
 (0, 'PERIOD_GET_USER_CURRENT', 0, 0, 2, 'N', 1, 0,
  'select class_id, user_name, physical_col_no from user_current_periods where class_id = ? and user_name = ?', ''),

-- The dependencies of an object (type, id) and of all objects of a type (type): type, id,
-- direction, the other object's type and id, critical (the view dependencies of views_dependencies.sql).
 (0, 'DEPENDENCIES_GET', 0, 0, 2, 'N', 1, 100,
  'select object_type, object_id, dependency_direction, dep_object_type, dep_object_id, is_critical from dependencies where object_type = ? and object_id = ? order by dependency_direction, dep_object_type, dep_object_id', ''),
 (0, 'DEPENDENCIES_GET_BY_TYPE', 0, 0, 1, 'N', 1, 100,
  'select object_type, object_id, dependency_direction, dep_object_type, dep_object_id, is_critical from dependencies where object_type = ? order by object_id, dependency_direction, dep_object_type, dep_object_id', ''),

-- ModelElementMethods: the elements (all, and one by id), an element's item count and shortest
-- and longest item (element), its trees (element, tree) and its related elements (element, the
-- related element and its lengths, mask and natural account).
 (0, 'ELEMENT_GETALL', 0, 0, 0, 'N', 1, 100,
  'select element_id, min_length, max_length, mask, natural_account, enable_display_reordering, default_element_item, override_default_decimals, no_decimals_statistical, no_decimals_financial, no_decimals_non_nat_account, item_note_year_specific, item_note_version_specific, track_item_changes, element_comment, who_last_updated, when_last_updated from elements order by element_id', ''),
 (0, 'ELEMENT_GETHEADER', 0, 0, 1, 'N', 1, 0,
  'select element_id, min_length, max_length, mask, natural_account, enable_display_reordering, default_element_item, override_default_decimals, no_decimals_statistical, no_decimals_financial, no_decimals_non_nat_account, item_note_year_specific, item_note_version_specific, track_item_changes, element_comment, who_last_updated, when_last_updated from elements where element_id = ?', ''),
 (0, 'ELEMENT_GET_ITEMSTATS', 0, 0, 1, 'N', 1, 0,
  'select element_id, count(*), min(length(element_item)), max(length(element_item)) from element_items where element_id = ? group by element_id', ''),
 (0, 'ELEMENT_GET_TREE_RELS', 0, 0, 1, 'N', 1, 100,
  'select element_id, tree_id from element_tree_rels where element_id = ? order by tree_id', ''),
 (0, 'ELEMENT_GET_ELEM_RELS', 0, 0, 1, 'N', 1, 100,
  'select r.element_id, r.rel_element_id, coalesce(e.min_length, 0), coalesce(e.max_length, 0), coalesce(e.mask, ''''), coalesce(e.natural_account, ''N'') from element_elem_rels r left join elements e on e.element_id = r.rel_element_id where r.element_id = ? order by r.rel_element_id', ''),

-- ModelTreeMethods and ModelTreeNodesMethods: the trees (all, and one by id), a tree's levels
-- (tree, level, description, node id, its lengths, mask), its count of nodes that are not element
-- items, its elements, and its nodes that are not element items (tree, unique id, element item
-- flag, element, item, node id, description, level, place within the parent, parent).
 (0, 'TREES_GETALL', 0, 0, 0, 'N', 1, 100,
  'select tree_id, default_element_id, node_note_year_specific, node_note_version_specific, track_item_changes, is_period_rollup, node_unique_id_high_water, tree_comment, who_last_updated, when_last_updated from trees order by tree_id', ''),
 (0, 'TREE_GET', 0, 0, 1, 'N', 1, 0,
  'select tree_id, default_element_id, node_note_year_specific, node_note_version_specific, track_item_changes, is_period_rollup, node_unique_id_high_water, tree_comment, who_last_updated, when_last_updated from trees where tree_id = ?', ''),
 (0, 'TREE_LEVELS_GET', 0, 0, 1, 'N', 1, 100,
  'select tree_id, level_no, level_description, is_node_id, node_id_min_length, node_id_max_length, mask from tree_levels where tree_id = ? order by level_no', ''),
 (0, 'TREE_GET_NODE_STATS', 0, 0, 1, 'N', 1, 0,
  'select count(*) from tree_nodes where tree = ? and is_element = ''N''', ''),
 (0, 'TREE_GET_ELEMENT_RELS', 0, 0, 1, 'N', 1, 100,
  'select element_id, tree_id from element_tree_rels where tree_id = ? order by element_id', ''),
 (0, 'TREE_NODES_GET_NODES_ONLY', 0, 0, 1, 'N', 1, 1000,
  'select tree, node_unique_id, is_element, element, element_item, node_item_id, node_description, level_no, seq_within_parent, parent_unique_id from tree_nodes where tree = ? and is_element = ''N'' order by level_no, parent_unique_id, seq_within_parent', ''),

-- ModelClassMethods.getClasses: the classes; a class's keys with their elements (class, element,
-- physical and display place, generation, add-in, then the element's fields 1 to 13 of
-- ELEMENT_GETALL), its concatenated elements, its columns, its versions (class, version) and the
-- versions and years in which it holds data.
 (0, 'CLASS_GETALL', 0, 0, 0, 'N', 1, 100,
  'select class_id, class_description, combo_control, allow_update_header, allow_update_lines, combo_desc_year_specific, combo_desc_version_specific, hide_addin_segments_for_je, hide_concat_segments_for_je, upper_case_je_id, class_comment, who_last_updated, when_last_updated from classes order by class_id', ''),
 (0, 'CLASS_GET_KEY_ELEMENTS', 0, 0, 1, 'N', 1, 100,
  'select k.class_id, k.element_id, k.physical_seq_no, k.display_seq_no, k.generate_option, k.addin_id, e.min_length, e.max_length, e.mask, e.natural_account, e.enable_display_reordering, e.default_element_item, e.override_default_decimals, e.no_decimals_statistical, e.no_decimals_financial, e.no_decimals_non_nat_account, e.item_note_year_specific, e.item_note_version_specific, e.track_item_changes from class_keys k join elements e on e.element_id = k.element_id where k.class_id = ? order by k.physical_seq_no', ''),
 (0, 'CLASS_GET_CONCAT_KEY_ELEMENTS', 0, 0, 1, 'N', 1, 100,
  'select class_id, element_id, concat_element_id, seq_no, use_description from class_concat_keys where class_id = ? order by element_id, seq_no', ''),
 (0, 'CLASS_GET_COLUMNS', 0, 0, 1, 'N', 1, 100,
  'select class_id, column_id, physical_col_no, display_col_no, col_type, element_id, addin_id, text_mask, no_decimals, ytd, period_rollup_tree_id, period_rollup_unique_id, is_current_period, allow_je, allow_update_header, allow_update_lines, allow_update_allocations, allow_update_reforecasts, allow_update_addin, allow_update_calculation, include_in_modeling, extra_je_column, addin_data_type from class_columns where class_id = ? order by physical_col_no', ''),
 (0, 'CLASS_GET_VERSION_RELS', 0, 0, 1, 'N', 1, 100,
  'select class_id, version_id from class_version_rels where class_id = ? order by version_id', ''),
 (0, 'CLASS_VY_USED', 0, 0, 1, 'N', 1, 100,
  'select distinct version_id, year from cell_keys where class_id = ? order by version_id, year', ''),

-- ModelVersionMethods: the versions (id, comment, current, folder, who and when last updated);
-- a version's classes (version); and, for all versions at once, the version-class-years and
-- their locked functions and columns, the classes of each version (class, version), the views of
-- each version (class, view, version), the view headers (class, view, comment) and the classes
-- and years in which each version holds data (class, year, version).
 (0, 'VERSION_GETALL', 0, 0, 0, 'N', 1, 100,
  'select version_id, version_comment, is_current, folder_id, who_last_updated, when_last_updated from versions order by version_id', ''),
 (0, 'VERSION_GET_CLASS_RELS', 0, 0, 1, 'N', 1, 100,
  'select class_id, version_id from class_version_rels where version_id = ? order by class_id', ''),
 (0, 'VERSION_GET_VCY_ALL', 0, 0, 0, 'N', 1, 100,
  'select version_id, class_id, year, allow_balances_update, allow_lines_update, allow_je_update, track_data_changes from version_class_years order by version_id, class_id, year', ''),
 (0, 'VERSION_GET_VCY_FUN_LOCKS_ALL', 0, 0, 0, 'N', 1, 100,
  'select version_id, class_id, year, function_no from version_vcy_function_locks order by version_id, class_id, year, function_no', ''),
 (0, 'VERSION_GET_VCY_COL_LOCKS_ALL', 0, 0, 0, 'N', 1, 100,
  'select version_id, class_id, year, physical_col_no from version_vcy_column_locks order by version_id, class_id, year, physical_col_no', ''),
 (0, 'VERSION_GET_CLASS_RELS_ALL', 0, 0, 0, 'N', 1, 100,
  'select class_id, version_id from class_version_rels order by version_id, class_id', ''),
 (0, 'VIEW_GET_BY_VERSION_ALL', 0, 0, 0, 'N', 1, 100,
  'select class_id, view_id, version_id from view_version_rels order by version_id, class_id, view_id', ''),
 (0, 'VIEW_GET_HEADERS_ALL', 0, 0, 0, 'N', 1, 100,
  'select class_id, view_id, view_comment from views order by class_id, view_id', ''),
 (0, 'VERSION_CY_USED_ALL', 0, 0, 0, 'N', 1, 100,
  'select distinct class_id, year, version_id from cell_keys order by version_id, class_id, year', ''),

-- ModelClassViewMethods.getViews: the views of a class (class; class, view, comment, who and
-- when last updated; getViews makes this statement before it takes the one for Reporting), the
-- views of a class that are used for reporting, then each part of a view (class, view), in the
-- columns of its table.
 (0, 'VIEW_GETALL', 0, 0, 1, 'N', 1, 100,
  'select class_id, view_id, view_comment, who_last_updated, when_last_updated from views where class_id = ? order by view_id', ''),
 (0, 'VIEW_GETALL_REPORTING', 0, 0, 1, 'N', 1, 100,
  'select v.class_id, v.view_id, v.view_comment, v.who_last_updated, v.when_last_updated from views v join view_controls c on c.class_id = v.class_id and c.view_id = v.view_id where v.class_id = ? and c.use_for_reporting = ''Y'' order by v.view_id', ''),
 (0, 'VIEW_GET_CONTROLS', 0, 0, 2, 'N', 1, 0,
  'select * from view_controls where class_id = ? and view_id = ?', ''),
 (0, 'VIEW_GET_COLUMNS', 0, 0, 2, 'N', 1, 100,
  'select * from view_columns where class_id = ? and view_id = ? order by seq_no', ''),
 (0, 'VIEW_GET_CONTROLS_ADDINS', 0, 0, 2, 'N', 1, 100,
  'select class_id, view_id, addin_id from view_control_addins where class_id = ? and view_id = ? order by addin_id', ''),
 (0, 'VIEW_GET_LEVELS', 0, 0, 2, 'N', 1, 100,
  'select * from view_levels where class_id = ? and view_id = ? order by seq_no', ''),
 (0, 'VIEW_GET_LEVEL_ELE_RGS', 0, 0, 2, 'N', 1, 100,
  'select * from view_level_element_ranges where class_id = ? and view_id = ? order by level_no, seq_no', ''),
 (0, 'VIEW_GET_ROWS', 0, 0, 2, 'N', 1, 100,
  'select * from view_rows where class_id = ? and view_id = ? order by level_no, seq_no', ''),
 (0, 'VIEW_GET_ROW_DEPENDS', 0, 0, 2, 'N', 1, 100,
  'select * from view_row_depends where class_id = ? and view_id = ? order by level_no, seq_no, dependent_seq_no', ''),
 (0, 'VIEW_GET_ROWS_ELE_RGS', 0, 0, 2, 'N', 1, 100,
  'select * from view_row_element_ranges where class_id = ? and view_id = ? order by level_no, row_seq_no, seq_no', ''),
 (0, 'VIEW_GET_SELECTIONS', 0, 0, 2, 'N', 1, 0,
  'select * from view_selections where class_id = ? and view_id = ?', ''),
 (0, 'VIEW_GET_SELECTIONS_ELE_RGS', 0, 0, 2, 'N', 1, 100,
  'select * from view_selection_element_ranges where class_id = ? and view_id = ? order by seq_no', ''),
 (0, 'VIEW_GET_CELLS', 0, 0, 2, 'N', 1, 100,
  'select * from view_cells where class_id = ? and view_id = ? order by level_no, row_seq_no, col_seq_no, seq_no', ''),

-- The Capital Planning and Requests mappings that getVersions attaches to the version set; the
-- fund templates of the category element (element), and the capital to fund manager columns of
-- the capital and fund manager classes (capital class, fund manager class).
 (0, 'CP_MAPPING_GET', 0, 0, 0, 'N', 1, 0,
  'select * from cp_mapping', ''),
 (0, 'CP_MAPPING_CAT_RANGES_GET', 0, 0, 0, 'N', 1, 100,
  'select * from cp_mapping_cat_ranges order by seq_no', ''),
 (0, 'CP_MAPPING_VERSIONS_GET', 0, 0, 0, 'N', 1, 100,
  'select * from cp_mapping_versions order by version_id', ''),
 (0, 'CP_MAPPING_FUND_TEMPLATE_REFS_GET', 0, 0, 1, 'N', 1, 100,
  'select * from cp_mapping_fund_template_refs where element_id = ? order by element_item', ''),
 (0, 'CP_MAPPING_FM_COLUMNS_GET', 0, 0, 2, 'N', 1, 100,
  'select * from cp_mapping_fm_columns where capital_class_id = ? and fm_class_id = ? order by capital_col_no', ''),
 (0, 'CP_MAPPING_CELL_LINKS_GET', 0, 0, 0, 'N', 1, 100,
  'select * from cp_mapping_cell_links order by seq_no', ''),
 (0, 'CP_MAPPING_CELL_LINK_RANGES_GET', 0, 0, 0, 'N', 1, 100,
  'select * from cp_mapping_cell_link_ranges order by link_seq_no, seq_no', ''),
 (0, 'CP_MAPPING_CELL_LINK_ELEMENT_RANGES_GET', 0, 0, 0, 'N', 1, 100,
  'select * from cp_mapping_cell_link_element_ranges order by link_seq_no, range_seq_no, seq_no', ''),
 (0, 'RQ_MAPPING_GET', 0, 0, 0, 'N', 1, 0,
  'select * from rq_mapping', ''),
 (0, 'RQ_MAPPING_CAT_RANGES_GET', 0, 0, 0, 'N', 1, 100,
  'select * from rq_mapping_cat_ranges order by seq_no', ''),
 (0, 'RQ_MAPPING_VERSIONS_GET', 0, 0, 0, 'N', 1, 100,
  'select * from rq_mapping_versions order by version_id', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- Capital Planning's central job as the client runs it: entering the module (LoadModelRequest:
-- AdministrationMethods.getModelDataSet reads the model admin data of model_admin.sql, the
-- workflow contexts, the module's reports, its users, mapping, description templates,
-- priorities, attributes, chart, detail report parameters, projects and rollover), listing the
-- projects of the mapped project element (GetProjectsRequest: getCapitalProjects, the element's
-- items with their security and relationships, the project rows, their attributes) and saving a
-- new project (UpdateModelRequest: updateModelDataSet; a changed project is saved as an element
-- item, then its project row is inserted or updated). The columns of each table are in the order
-- in which its reader takes them by position, and in which its insert gives them. Y/N columns
-- hold 'Y' or 'N'; text columns that a reader trims are NOT NULL DEFAULT ''. The model tables are
-- those of model_admin.sql, the security tables those of reporting.sql.

-- The module's users: type (0 administrator ... 3 planner), standard security, the project
-- rights, and four flags that CP_USER_INSERT gives as 'N'.
CREATE TABLE IF NOT EXISTS cp_users (
    user_name              varchar(40)  NOT NULL PRIMARY KEY,
    plan_user_type         integer      NOT NULL DEFAULT 3,
    use_standard_security  char(1)      NOT NULL DEFAULT 'Y',
    can_add_projects       char(1)      NOT NULL DEFAULT 'N',
    can_delete_projects    char(1)      NOT NULL DEFAULT 'N',
    can_copy_projects      char(1)      NOT NULL DEFAULT 'N',
    can_rename_projects    char(1)      NOT NULL DEFAULT 'N',
    can_use_fund_manager   char(1)      NOT NULL DEFAULT 'N',
    flag_1 char(1) NOT NULL DEFAULT 'N', flag_2 char(1) NOT NULL DEFAULT 'N',
    flag_3 char(1) NOT NULL DEFAULT 'N', flag_4 char(1) NOT NULL DEFAULT 'N'
);
-- The first user is the module's administrator: the client opens the Administration tab (users,
-- mapping, projects) only to types below 3, and a user without a row is a planner.
INSERT INTO cp_users VALUES ('ADMIN', 0, 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'N', 'N', 'N', 'N') ON CONFLICT DO NOTHING;

-- The priorities (ranges and weighting).
CREATE TABLE IF NOT EXISTS cp_priorities (
    priority_id    varchar(255)   NOT NULL PRIMARY KEY,
    seq_no         integer        NOT NULL DEFAULT 0,
    description    varchar(2000)  NOT NULL DEFAULT '',
    lowest_range   integer        NOT NULL DEFAULT 0,
    highest_range  integer        NOT NULL DEFAULT 0,
    weighting      integer        NOT NULL DEFAULT 0
);

-- The project attributes: their groups, the attributes (type as Attribute.getTypePacked), the
-- users an attribute is limited to, and the capital class columns it locks.
CREATE TABLE IF NOT EXISTS cp_attribute_groups (
    group_id     varchar(255)   NOT NULL PRIMARY KEY,
    seq_no       integer        NOT NULL DEFAULT 0,
    description  varchar(2000)  NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS cp_attributes (
    attribute_id               varchar(255)   NOT NULL PRIMARY KEY,
    seq_no                     integer        NOT NULL DEFAULT 0,
    description                varchar(2000)  NOT NULL DEFAULT '',
    attribute_type             integer        NOT NULL DEFAULT 0,
    related_element_id         varchar(255)   NOT NULL DEFAULT '',
    related_tree_id            varchar(255)   NOT NULL DEFAULT '',
    no_decimals                integer        NOT NULL DEFAULT 0,
    lower_limit                integer        NOT NULL DEFAULT 0,
    upper_limit                integer        NOT NULL DEFAULT 0,
    mask                       varchar(255)   NOT NULL DEFAULT '',
    display_in_rankings_lists  char(1)        NOT NULL DEFAULT 'N',
    is_department              char(1)        NOT NULL DEFAULT 'N',
    limit_by_user              char(1)        NOT NULL DEFAULT 'N',
    locking_enabled            char(1)        NOT NULL DEFAULT 'N',
    locking_values             varchar(2000)  NOT NULL DEFAULT '',
    lock_element_item          varchar(255)   NOT NULL DEFAULT '',
    lock_boolean               char(1)        NOT NULL DEFAULT 'N',
    group_id                   varchar(255)   NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS cp_attribute_users (
    attribute_id  varchar(255)  NOT NULL,
    user_name     varchar(40)   NOT NULL,
    PRIMARY KEY (attribute_id, user_name)
);
CREATE TABLE IF NOT EXISTS cp_attribute_locking_columns (
    attribute_id     varchar(255)  NOT NULL,
    class_id         varchar(255)  NOT NULL,
    physical_col_no  integer       NOT NULL,
    PRIMARY KEY (attribute_id, class_id, physical_col_no)
);

-- The chart: the expenditure and financing lines of the category element, their ranges, and
-- the capital class columns charted.
CREATE TABLE IF NOT EXISTS cp_chart_elements (
    element_id      varchar(255)   NOT NULL,
    seq_no          integer        NOT NULL,
    is_expenditure  char(1)        NOT NULL DEFAULT 'N',
    description     varchar(2000)  NOT NULL DEFAULT '',
    PRIMARY KEY (element_id, seq_no)
);
CREATE TABLE IF NOT EXISTS cp_chart_element_ranges (
    element_id        varchar(255)  NOT NULL,
    chart_seq_no      integer       NOT NULL,
    seq_no            integer       NOT NULL,
    wild_card         varchar(255)  NOT NULL DEFAULT '',
    from_range        varchar(255)  NOT NULL DEFAULT '',
    to_range          varchar(255)  NOT NULL DEFAULT '',
    nat_account_type  varchar(64)   NOT NULL DEFAULT '',
    PRIMARY KEY (element_id, chart_seq_no, seq_no)
);
CREATE TABLE IF NOT EXISTS cp_chart_columns (
    class_id         varchar(255)  NOT NULL,
    physical_col_no  integer       NOT NULL,
    PRIMARY KEY (class_id, physical_col_no)
);

-- The project details report: its sections (place, section, included, page break), the capital
-- class columns it shows with their captions, and its other settings (one row).
CREATE TABLE IF NOT EXISTS cp_detail_report_sections (
    seq_no       integer  NOT NULL PRIMARY KEY,
    section_id   integer  NOT NULL,
    is_included  char(1)  NOT NULL DEFAULT 'Y',
    page_break   char(1)  NOT NULL DEFAULT 'N'
);
CREATE TABLE IF NOT EXISTS cp_detail_report_columns (
    physical_col_no  integer        NOT NULL PRIMARY KEY,
    caption          varchar(2000)  NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS cp_detail_report_other_params (
    budget_level_exp          integer  NOT NULL DEFAULT 0,
    budget_level_fund         integer  NOT NULL DEFAULT 0,
    include_first_image_only  char(1)  NOT NULL DEFAULT 'N'
);

-- The rollover: its settings (one row), the column rollovers by class type (P capital, O
-- operating impact, F fund manager), the attribute filters and the projects rolled over.
CREATE TABLE IF NOT EXISTS cp_rollover (
    source_version_id          varchar(255)  NOT NULL DEFAULT '',
    source_year                varchar(64)   NOT NULL DEFAULT '',
    target_version_id          varchar(255)  NOT NULL DEFAULT '',
    target_year                varchar(64)   NOT NULL DEFAULT '',
    clear_existing_target_data char(1)       NOT NULL DEFAULT 'N',
    rollover_all_source_data   char(1)       NOT NULL DEFAULT 'N',
    filter_by_attribute        char(1)       NOT NULL DEFAULT 'N',
    workflow_filter            integer       NOT NULL DEFAULT 0,
    rollover_plan              char(1)       NOT NULL DEFAULT 'N',
    rollover_op_impact         char(1)       NOT NULL DEFAULT 'N',
    rollover_fund_manager      char(1)       NOT NULL DEFAULT 'N'
);
CREATE TABLE IF NOT EXISTS cp_rollover_columns (
    source_col_no  integer  NOT NULL,
    target_col_no  integer  NOT NULL,
    action         integer  NOT NULL DEFAULT 0,
    class_type     char(1)  NOT NULL,
    PRIMARY KEY (class_type, source_col_no)
);
CREATE TABLE IF NOT EXISTS cp_rollover_attributes (
    attribute_id    varchar(255)   NOT NULL PRIMARY KEY,
    date_value      timestamp,
    value           double precision NOT NULL DEFAULT 0,
    yes_no          char(1)        NOT NULL DEFAULT 'N',
    text_value      varchar(2000)  NOT NULL DEFAULT '',
    element_id      varchar(255)   NOT NULL DEFAULT '',
    element_item    varchar(255)   NOT NULL DEFAULT '',
    tree_id         varchar(255)   NOT NULL DEFAULT '',
    node_unique_id  integer        NOT NULL DEFAULT 0,
    is_included     char(1)        NOT NULL DEFAULT 'N'
);
CREATE TABLE IF NOT EXISTS cp_rollover_projects (
    element_id    varchar(255)  NOT NULL,
    element_item  varchar(255)  NOT NULL,
    PRIMARY KEY (element_id, element_item)
);

-- The projects: a project is an item of the project element (element_items); this row holds its
-- description template and its global and department rankings (999999: not ranked), then two
-- values that CP_PROJECT_INSERT gives as ''.
CREATE TABLE IF NOT EXISTS cp_projects (
    element_id            varchar(255)  NOT NULL,
    element_item          varchar(255)  NOT NULL,
    description_template  varchar(255)  NOT NULL DEFAULT '',
    global_ranking        integer       NOT NULL DEFAULT 999999,
    department_ranking    integer       NOT NULL DEFAULT 999999,
    extra_1               varchar(255)  NOT NULL DEFAULT '',
    extra_2               varchar(255)  NOT NULL DEFAULT '',
    PRIMARY KEY (element_id, element_item)
);

-- The description templates: their columns and rows (type 'C' or 'R', index, width or height)
-- and their cells (type, data type, text, date, font, colors, borders, alignment); and each
-- project's own cells of its template by year (text compressed as TemplateCell writes it).
CREATE TABLE IF NOT EXISTS cp_desc_tmpl_cols_rows (
    template_id  varchar(255)  NOT NULL,
    col_or_row   char(1)       NOT NULL,
    seq_no       integer       NOT NULL,
    size         integer       NOT NULL DEFAULT 0,
    PRIMARY KEY (template_id, col_or_row, seq_no)
);
CREATE TABLE IF NOT EXISTS cp_desc_tmpl_cells (
    template_id     varchar(255)  NOT NULL,
    row_no          integer       NOT NULL,
    col_no          integer       NOT NULL,
    cell_type       integer       NOT NULL DEFAULT 0,
    cell_data_type  integer       NOT NULL DEFAULT 0,
    text            text          NOT NULL DEFAULT '',
    date_value      timestamp,
    font_name varchar(255) NOT NULL DEFAULT 'Dialog', font_style integer NOT NULL DEFAULT 0, font_size integer NOT NULL DEFAULT 12,
    bg_red integer NOT NULL DEFAULT 255, bg_green integer NOT NULL DEFAULT 255, bg_blue integer NOT NULL DEFAULT 255,
    text_red integer NOT NULL DEFAULT 0, text_green integer NOT NULL DEFAULT 0, text_blue integer NOT NULL DEFAULT 0,
    top_border char(1) NOT NULL DEFAULT 'N', left_border char(1) NOT NULL DEFAULT 'N',
    bottom_border char(1) NOT NULL DEFAULT 'N', right_border char(1) NOT NULL DEFAULT 'N',
    horizontal_alignment integer NOT NULL DEFAULT 0,
    PRIMARY KEY (template_id, row_no, col_no)
);
CREATE TABLE IF NOT EXISTS cp_desc_user_cells (
    element_id    varchar(255)  NOT NULL,
    element_item  varchar(255)  NOT NULL,
    year          varchar(64)   NOT NULL,
    row_no        integer       NOT NULL,
    col_no        integer       NOT NULL,
    text          text          NOT NULL DEFAULT '',
    date_value    timestamp,
    PRIMARY KEY (element_id, element_item, year, row_no, col_no)
);

-- Each project's attribute values.
CREATE TABLE IF NOT EXISTS cp_project_attributes (
    element_id    varchar(255)   NOT NULL,
    element_item  varchar(255)   NOT NULL,
    attribute_id  varchar(255)   NOT NULL,
    date_value    timestamp,
    value         double precision NOT NULL DEFAULT 0,
    yes_no        char(1)        NOT NULL DEFAULT 'N',
    text_value    varchar(2000)  NOT NULL DEFAULT '',
    comment       varchar(2000)  NOT NULL DEFAULT '',
    PRIMARY KEY (element_id, element_item, attribute_id)
);

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- AdministrationMethods.getModelDataSet, in the order it reads: the users, the priorities, the
-- attribute groups and attributes (with, per attribute, its users and locked columns), the
-- chart, the detail report parameters and the rollover.
 (0, 'CP_USERS_GET', 0, 0, 0, 'N', 1, 100,
  'select user_name, plan_user_type, use_standard_security, can_add_projects, can_delete_projects, can_copy_projects, can_rename_projects, can_use_fund_manager from cp_users order by user_name', ''),
 (0, 'CP_PRIORITIES_GET', 0, 0, 0, 'N', 1, 100,
  'select priority_id, seq_no, description, lowest_range, highest_range, weighting from cp_priorities order by seq_no', ''),
 (0, 'CP_ATTRIBUTE_GROUPS_GET', 0, 0, 0, 'N', 1, 100,
  'select group_id, seq_no, description from cp_attribute_groups order by seq_no', ''),
 (0, 'CP_ATTRIBUTES_GET', 0, 0, 0, 'N', 1, 100,
  'select attribute_id, seq_no, description, attribute_type, related_element_id, related_tree_id, no_decimals, lower_limit, upper_limit, mask, display_in_rankings_lists, is_department, limit_by_user, locking_enabled, locking_values, lock_element_item, lock_boolean, group_id from cp_attributes order by seq_no', ''),
 (0, 'CP_ATTRIBUTE_USERS_GET', 0, 0, 1, 'N', 1, 100,
  'select attribute_id, user_name from cp_attribute_users where attribute_id = ? order by user_name', ''),
 (0, 'CP_ATTRIBUTE_LOCKING_COLUMNS_GET', 0, 0, 1, 'N', 1, 100,
  'select attribute_id, class_id, physical_col_no from cp_attribute_locking_columns where attribute_id = ? order by class_id, physical_col_no', ''),
 (0, 'CP_CHART_ELEMENTS_GET', 0, 0, 0, 'N', 1, 100,
  'select element_id, seq_no, is_expenditure, description from cp_chart_elements order by element_id, seq_no', ''),
 (0, 'CP_CHART_ELEMENT_RANGES_GET', 0, 0, 0, 'N', 1, 100,
  'select element_id, chart_seq_no, seq_no, wild_card, from_range, to_range, nat_account_type from cp_chart_element_ranges order by element_id, chart_seq_no, seq_no', ''),
 (0, 'CP_CHART_COLUMNS_GET', 0, 0, 0, 'N', 1, 100,
  'select class_id, physical_col_no from cp_chart_columns order by class_id, physical_col_no', ''),
 (0, 'CP_DETAIL_REPORT_SECTIONS_GET', 0, 0, 0, 'N', 1, 100,
  'select seq_no, section_id, is_included, page_break from cp_detail_report_sections order by seq_no', ''),
 (0, 'CP_DETAIL_REPORT_COLUMNS_GET', 0, 0, 0, 'N', 1, 100,
  'select physical_col_no, caption from cp_detail_report_columns order by physical_col_no', ''),
 (0, 'CP_DETAIL_REPORT_OTHER_PARAMS_GET', 0, 0, 0, 'N', 1, 0,
  'select budget_level_exp, budget_level_fund, include_first_image_only from cp_detail_report_other_params', ''),
 (0, 'CP_ROLLOVER_GET', 0, 0, 0, 'N', 1, 0,
  'select source_version_id, source_year, target_version_id, target_year, clear_existing_target_data, rollover_all_source_data, filter_by_attribute, workflow_filter, rollover_plan, rollover_op_impact, rollover_fund_manager from cp_rollover', ''),
 (0, 'CP_ROLLOVER_COLUMNS_GET', 0, 0, 0, 'N', 1, 100,
  'select source_col_no, target_col_no, action, class_type from cp_rollover_columns order by class_type, source_col_no', ''),
 (0, 'CP_ROLLOVER_ATTRIBUTES_GET', 0, 0, 0, 'N', 1, 100,
  'select attribute_id, date_value, value, yes_no, text_value, element_id, element_item, tree_id, node_unique_id, is_included from cp_rollover_attributes order by attribute_id', ''),
 (0, 'CP_ROLLOVER_PROJECTS_GET', 0, 0, 0, 'N', 1, 100,
  'select element_id, element_item from cp_rollover_projects order by element_id, element_item', ''),

-- The description templates: columns and rows, then cells, of every template.
 (0, 'CP_DESC_TMPL_COLS_ROWS_GETALL', 0, 0, 0, 'N', 1, 100,
  'select template_id, col_or_row, seq_no, size from cp_desc_tmpl_cols_rows order by template_id, col_or_row, seq_no', ''),
 (0, 'CP_DESC_TMPL_CELLS_GETALL', 0, 0, 0, 'N', 1, 100,
  'select template_id, row_no, col_no, cell_type, cell_data_type, text, date_value, font_name, font_style, font_size, bg_red, bg_green, bg_blue, text_red, text_green, text_blue, top_border, left_border, bottom_border, right_border, horizontal_alignment from cp_desc_tmpl_cells order by template_id, row_no, col_no', ''),

-- getCapitalProjects (the model's and GetProjectsRequest's list), of the project element
-- (element): the project rows, the projects' own description cells and their attribute values.
 (0, 'CP_PROJECTS_GET', 0, 0, 1, 'N', 1, 500,
  'select element_id, element_item, description_template, global_ranking, department_ranking, extra_1, extra_2 from cp_projects where element_id = ? order by element_item', ''),
 (0, 'CP_DESC_USER_CELLS_GET', 0, 0, 1, 'N', 1, 500,
  'select element_id, element_item, year, row_no, col_no, text, date_value from cp_desc_user_cells where element_id = ? order by element_item, year, row_no, col_no', ''),
 (0, 'CP_PROJECT_ATTRIBUTES_GET_BY_ELEMENT', 0, 0, 1, 'N', 1, 500,
  'select element_id, element_item, attribute_id, date_value, value, yes_no, text_value, comment from cp_project_attributes where element_id = ? order by element_item, attribute_id', ''),

-- ModelElementItemsMethods.getElementItemRelationshipInfo of the project element's items (element),
-- which getCapitalProjects runs for the attributes: each item's place in a tree (the item's node
-- hangs under the related node: element, item, tree, that node's unique id) and its related element
-- items (element, item, related element, related item; the table is model_admin_updates.sql's).
 (0, 'ELEMENT_ITEM_TREE_GET_BY_ELEMENT', 0, 0, 1, 'N', 1, 1000,
  'select element, element_item, tree, parent_unique_id from tree_nodes where element = ? and is_element = ''Y'' order by element_item, tree', ''),
 (0, 'ELEMENT_ELEMENT_ITEM_GET_BY_ELEMENT', 0, 0, 1, 'N', 1, 1000,
  'select element_id, element_item, rel_element_id, rel_element_item from element_item_elem_rels where element_id = ? order by element_item, rel_element_id, rel_element_item', ''),

-- updateProjects, for each changed project after its element item is saved: the project row
-- (element, item), then its update (template, global and department ranking; element, item)
-- or its insert.
 (0, 'CP_PROJECT_EXISTS', 0, 0, 2, 'N', 1, 0,
  'select element_id, element_item, description_template, global_ranking, department_ranking from cp_projects where element_id = ? and element_item = ?', ''),
 (0, 'CP_PROJECT_UPDATE', 0, 1, 5, 'N', 0, 0,
  'update cp_projects set description_template = ?, global_ranking = ?, department_ranking = ? where element_id = ? and element_item = ?', ''),
 (0, 'CP_PROJECT_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into cp_projects (element_id, element_item, description_template, global_ranking, department_ranking, extra_1, extra_2) values (?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- Workflow (WorkflowMethods.getWorkflowParams, whose contexts the model data set holds): the
-- routings, their levels and the users of each level, the elements mapped to a workflow tree and
-- the workflow contexts (version, class, year, element, enabled). Columns in the order the
-- WORKFLOW_*_INSERT statements give them.
CREATE TABLE IF NOT EXISTS workflow_routings (
    routing_id         varchar(255)   NOT NULL PRIMARY KEY,
    owner              varchar(40)    NOT NULL DEFAULT '',
    routing_comment    varchar(2000)  NOT NULL DEFAULT '',
    who_last_updated   varchar(40)    NOT NULL DEFAULT '',
    when_last_updated  timestamp
);
CREATE TABLE IF NOT EXISTS workflow_routing_levels (
    routing_id        varchar(255)   NOT NULL,
    level_no          integer        NOT NULL,
    primary_user      varchar(40)    NOT NULL DEFAULT '',
    notify_email      char(1)        NOT NULL DEFAULT 'N',
    notify_messenger  char(1)        NOT NULL DEFAULT 'N',
    level_comment     varchar(2000)  NOT NULL DEFAULT '',
    PRIMARY KEY (routing_id, level_no)
);
CREATE TABLE IF NOT EXISTS workflow_routing_level_users (
    routing_id        varchar(255)   NOT NULL,
    level_no          integer        NOT NULL,
    user_name         varchar(40)    NOT NULL,
    user_comment      varchar(2000)  NOT NULL DEFAULT '',
    allow_editing     char(1)        NOT NULL DEFAULT 'N',
    notify_email      char(1)        NOT NULL DEFAULT 'N',
    notify_messenger  char(1)        NOT NULL DEFAULT 'N',
    PRIMARY KEY (routing_id, level_no, user_name)
);
CREATE TABLE IF NOT EXISTS workflow_mappings (
    element_id  varchar(255)  NOT NULL PRIMARY KEY,
    tree_id     varchar(255)  NOT NULL
);
CREATE TABLE IF NOT EXISTS workflow_contexts (
    version_id  varchar(255)  NOT NULL,
    class_id    varchar(255)  NOT NULL,
    year        varchar(64)   NOT NULL,
    element_id  varchar(255)  NOT NULL,
    is_enabled  char(1)       NOT NULL DEFAULT 'Y',
    PRIMARY KEY (version_id, class_id, year)
);

INSERT INTO system_executable_objects VALUES
 (0, 'WORKFLOW_GET_ROUTINGS', 0, 0, 0, 'N', 1, 100,
  'select routing_id, owner, routing_comment, who_last_updated, when_last_updated from workflow_routings order by routing_id', ''),
 (0, 'WORKFLOW_GET_ROUTINGS_LEVELS', 0, 0, 0, 'N', 1, 100,
  'select routing_id, level_no, primary_user, notify_email, notify_messenger, level_comment from workflow_routing_levels order by routing_id, level_no', ''),
 (0, 'WORKFLOW_GET_ROUTINGS_LEVELS_USERS', 0, 0, 0, 'N', 1, 100,
  'select routing_id, level_no, user_name, user_comment, allow_editing, notify_email, notify_messenger from workflow_routing_level_users order by routing_id, level_no, user_name', ''),
 (0, 'WORKFLOW_GET_MAPPINGS', 0, 0, 0, 'N', 1, 100,
  'select element_id, tree_id from workflow_mappings order by element_id', ''),
 (0, 'WORKFLOW_GET_CONTEXTS', 0, 0, 0, 'N', 1, 100,
  'select version_id, class_id, year, element_id, is_enabled from workflow_contexts order by version_id, class_id, year', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The reports of a module (FreeFormReportMethods.getFreeFormReportsList, type 1 Capital
-- Planning): a row overrides the description, data source factory or UI manager of a default
-- report of the same id, or adds a report. Columns in the order FREE_FORM_REPORT_INSERT gives them.
CREATE TABLE IF NOT EXISTS free_form_reports (
    report_id            varchar(255)   NOT NULL PRIMARY KEY,
    seq_no               integer        NOT NULL DEFAULT 0,
    description          varchar(2000)  NOT NULL DEFAULT '',
    report_type          integer        NOT NULL,
    data_source_factory  varchar(2000)  NOT NULL DEFAULT '',
    ui_manager           varchar(2000)  NOT NULL DEFAULT ''
);

INSERT INTO system_executable_objects VALUES
 (0, 'FREE_FORM_REPORTS_GET', 0, 0, 1, 'N', 1, 100,
  'select report_id, seq_no, description, report_type, data_source_factory, ui_manager from free_form_reports where report_type = ? order by seq_no, report_id', '')
ON CONFLICT (exobj_key) DO NOTHING;

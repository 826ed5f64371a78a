-- Plan Requests' central job as the client runs it: entering the module (LoadModelRequest of
-- Requests.Administration: PlanRequestDatasourceComponents.AdministrationMethods.getModelDataSet
-- reads the model admin data of model_admin.sql, the workflow contexts and the module's reports
-- of capital.sql, its users, mapping (model_admin.sql's rq_mapping), description templates,
-- priorities, attributes, chart, detail report parameters, requests and rollover), listing the
-- requests of the mapped request element (GetRequestsRequest: getRequests, the element's items
-- with their security and relationships, the request rows, their description cells and
-- attributes) and saving a new request (UpdateModelRequest: updateModelDataSet; a changed request
-- is saved as an element item, then its request row is inserted or updated). The columns of each
-- table are in the order in which its reader takes them by position, and in which its insert
-- gives them. Y/N columns hold 'Y' or 'N'; text columns that a reader trims are NOT NULL
-- DEFAULT ''. The model tables are those of model_admin.sql, the security tables those of
-- reporting.sql.

-- The module's users: type (0 administrator ... 3 requester), standard security, the request
-- rights, and five flags that RQ_USER_INSERT gives as 'N'.
CREATE TABLE IF NOT EXISTS rq_users (
    user_name              varchar(40)  NOT NULL PRIMARY KEY,
    plan_user_type         integer      NOT NULL DEFAULT 3,
    use_standard_security  char(1)      NOT NULL DEFAULT 'Y',
    can_add_requests       char(1)      NOT NULL DEFAULT 'N',
    can_delete_requests    char(1)      NOT NULL DEFAULT 'N',
    can_copy_requests      char(1)      NOT NULL DEFAULT 'N',
    can_rename_requests    char(1)      NOT NULL DEFAULT 'N',
    flag_1 char(1) NOT NULL DEFAULT 'N', flag_2 char(1) NOT NULL DEFAULT 'N', flag_3 char(1) NOT NULL DEFAULT 'N',
    flag_4 char(1) NOT NULL DEFAULT 'N', flag_5 char(1) NOT NULL DEFAULT 'N'
);
-- The first user is the module's administrator: the client enables the Administration groups
-- (system, model, request administration) only to types below 3, and a user without a row is a
-- requester (type 3), so without this row nobody could maintain users or requests.
INSERT INTO rq_users VALUES ('ADMIN', 0, 'Y', 'Y', 'Y', 'Y', 'Y', 'N', 'N', 'N', 'N', 'N') ON CONFLICT DO NOTHING;

-- The priorities (ranges and weighting).
CREATE TABLE IF NOT EXISTS rq_priorities (
    priority_id    varchar(255)   NOT NULL PRIMARY KEY,
    seq_no         integer        NOT NULL DEFAULT 0,
    description    varchar(2000)  NOT NULL DEFAULT '',
    lowest_range   integer        NOT NULL DEFAULT 0,
    highest_range  integer        NOT NULL DEFAULT 0,
    weighting      integer        NOT NULL DEFAULT 0
);

-- The request attributes: their groups, the attributes (type as Attribute.getTypePacked), the
-- users an attribute is limited to, and the request class columns it locks.
CREATE TABLE IF NOT EXISTS rq_attribute_groups (
    group_id     varchar(255)   NOT NULL PRIMARY KEY,
    seq_no       integer        NOT NULL DEFAULT 0,
    description  varchar(2000)  NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS rq_attributes (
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
    lock_details               char(1)        NOT NULL DEFAULT 'N',
    lock_element_item          varchar(255)   NOT NULL DEFAULT '',
    lock_boolean               char(1)        NOT NULL DEFAULT 'N',
    group_id                   varchar(255)   NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS rq_attribute_users (
    attribute_id  varchar(255)  NOT NULL,
    user_name     varchar(40)   NOT NULL,
    PRIMARY KEY (attribute_id, user_name)
);
CREATE TABLE IF NOT EXISTS rq_attribute_locking_columns (
    attribute_id     varchar(255)  NOT NULL,
    class_id         varchar(255)  NOT NULL,
    physical_col_no  integer       NOT NULL,
    PRIMARY KEY (attribute_id, class_id, physical_col_no)
);

-- The chart: the expenditure and financing lines of the category element, their ranges, and
-- the request class columns charted.
CREATE TABLE IF NOT EXISTS rq_chart_elements (
    element_id      varchar(255)   NOT NULL,
    seq_no          integer        NOT NULL,
    is_expenditure  char(1)        NOT NULL DEFAULT 'N',
    description     varchar(2000)  NOT NULL DEFAULT '',
    PRIMARY KEY (element_id, seq_no)
);
CREATE TABLE IF NOT EXISTS rq_chart_element_ranges (
    element_id        varchar(255)  NOT NULL,
    chart_seq_no      integer       NOT NULL,
    seq_no            integer       NOT NULL,
    wild_card         varchar(255)  NOT NULL DEFAULT '',
    from_range        varchar(255)  NOT NULL DEFAULT '',
    to_range          varchar(255)  NOT NULL DEFAULT '',
    nat_account_type  varchar(64)   NOT NULL DEFAULT '',
    PRIMARY KEY (element_id, chart_seq_no, seq_no)
);
CREATE TABLE IF NOT EXISTS rq_chart_columns (
    class_id         varchar(255)  NOT NULL,
    physical_col_no  integer       NOT NULL,
    PRIMARY KEY (class_id, physical_col_no)
);

-- The request details report: its sections (place, section, included, page break), the request
-- class columns it shows with their captions, and its other settings (one row).
CREATE TABLE IF NOT EXISTS rq_detail_report_sections (
    seq_no       integer  NOT NULL PRIMARY KEY,
    section_id   integer  NOT NULL,
    is_included  char(1)  NOT NULL DEFAULT 'Y',
    page_break   char(1)  NOT NULL DEFAULT 'N'
);
CREATE TABLE IF NOT EXISTS rq_detail_report_columns (
    physical_col_no  integer        NOT NULL PRIMARY KEY,
    caption          varchar(2000)  NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS rq_detail_report_other_params (
    budget_level_exp          integer  NOT NULL DEFAULT 0,
    budget_level_fund         integer  NOT NULL DEFAULT 0,
    include_first_image_only  char(1)  NOT NULL DEFAULT 'N'
);

-- The rollover: its settings (one row), the column rollovers of the request class, the attribute
-- filters and the requests rolled over.
CREATE TABLE IF NOT EXISTS rq_rollover (
    source_version_id           varchar(255)  NOT NULL DEFAULT '',
    source_year                 varchar(64)   NOT NULL DEFAULT '',
    target_version_id           varchar(255)  NOT NULL DEFAULT '',
    target_year                 varchar(64)   NOT NULL DEFAULT '',
    clear_existing_target_data  char(1)       NOT NULL DEFAULT 'N',
    rollover_all_source_data    char(1)       NOT NULL DEFAULT 'N',
    filter_by_attribute         char(1)       NOT NULL DEFAULT 'N',
    workflow_filter             integer       NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS rq_rollover_columns (
    source_col_no  integer  NOT NULL PRIMARY KEY,
    target_col_no  integer  NOT NULL,
    action         integer  NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS rq_rollover_attributes (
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
CREATE TABLE IF NOT EXISTS rq_rollover_projects (
    element_id    varchar(255)  NOT NULL,
    element_item  varchar(255)  NOT NULL,
    PRIMARY KEY (element_id, element_item)
);

-- The requests: a request is an item of the request element (element_items); this row holds its
-- description template and its global and department rankings (999999: not ranked), then two
-- values that RQ_REQUEST_INSERT gives as ''.
CREATE TABLE IF NOT EXISTS rq_requests (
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
-- request's own cells of its template by year (text compressed as TemplateCell writes it).
CREATE TABLE IF NOT EXISTS rq_desc_tmpl_cols_rows (
    template_id  varchar(255)  NOT NULL,
    col_or_row   char(1)       NOT NULL,
    seq_no       integer       NOT NULL,
    size         integer       NOT NULL DEFAULT 0,
    PRIMARY KEY (template_id, col_or_row, seq_no)
);
CREATE TABLE IF NOT EXISTS rq_desc_tmpl_cells (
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
CREATE TABLE IF NOT EXISTS rq_desc_user_cells (
    element_id    varchar(255)  NOT NULL,
    element_item  varchar(255)  NOT NULL,
    year          varchar(64)   NOT NULL,
    row_no        integer       NOT NULL,
    col_no        integer       NOT NULL,
    text          text          NOT NULL DEFAULT '',
    date_value    timestamp,
    PRIMARY KEY (element_id, element_item, year, row_no, col_no)
);

-- Each request's attribute values.
CREATE TABLE IF NOT EXISTS rq_request_attributes (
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
-- AdministrationMethods.getModelDataSet, in the order it reads (the mapping's RQ_MAPPING_*_GET are
-- model_admin.sql's): the users, the description templates (columns and rows, then cells), the
-- priorities, the attribute groups and attributes (with, per attribute, its users and locked
-- columns), the chart, the detail report parameters and, after the requests, the rollover.
 (0, 'RQ_USERS_GET', 0, 0, 0, 'N', 1, 100,
  'select user_name, plan_user_type, use_standard_security, can_add_requests, can_delete_requests, can_copy_requests, can_rename_requests from rq_users order by user_name', ''),
 (0, 'RQ_DESC_TMPL_COLS_ROWS_GETALL', 0, 0, 0, 'N', 1, 100,
  'select template_id, col_or_row, seq_no, size from rq_desc_tmpl_cols_rows order by template_id, col_or_row, seq_no', ''),
 (0, 'RQ_DESC_TMPL_CELLS_GETALL', 0, 0, 0, 'N', 1, 100,
  'select template_id, row_no, col_no, cell_type, cell_data_type, text, date_value, font_name, font_style, font_size, bg_red, bg_green, bg_blue, text_red, text_green, text_blue, top_border, left_border, bottom_border, right_border, horizontal_alignment from rq_desc_tmpl_cells order by template_id, row_no, col_no', ''),
 (0, 'RQ_PRIORITIES_GET', 0, 0, 0, 'N', 1, 100,
  'select priority_id, seq_no, description, lowest_range, highest_range, weighting from rq_priorities order by seq_no', ''),
 (0, 'RQ_ATTRIBUTE_GROUPS_GET', 0, 0, 0, 'N', 1, 100,
  'select group_id, seq_no, description from rq_attribute_groups order by seq_no', ''),
 (0, 'RQ_ATTRIBUTES_GET', 0, 0, 0, 'N', 1, 100,
  'select attribute_id, seq_no, description, attribute_type, related_element_id, related_tree_id, no_decimals, lower_limit, upper_limit, mask, display_in_rankings_lists, is_department, limit_by_user, locking_enabled, lock_details, lock_element_item, lock_boolean, group_id from rq_attributes order by seq_no', ''),
 (0, 'RQ_ATTRIBUTE_USERS_GET', 0, 0, 1, 'N', 1, 100,
  'select attribute_id, user_name from rq_attribute_users where attribute_id = ? order by user_name', ''),
 (0, 'RQ_ATTRIBUTE_LOCKING_COLUMNS_GET', 0, 0, 1, 'N', 1, 100,
  'select attribute_id, class_id, physical_col_no from rq_attribute_locking_columns where attribute_id = ? order by class_id, physical_col_no', ''),
 (0, 'RQ_CHART_ELEMENTS_GET', 0, 0, 0, 'N', 1, 100,
  'select element_id, seq_no, is_expenditure, description from rq_chart_elements order by element_id, seq_no', ''),
 (0, 'RQ_CHART_ELEMENT_RANGES_GET', 0, 0, 0, 'N', 1, 100,
  'select element_id, chart_seq_no, seq_no, wild_card, from_range, to_range, nat_account_type from rq_chart_element_ranges order by element_id, chart_seq_no, seq_no', ''),
 (0, 'RQ_CHART_COLUMNS_GET', 0, 0, 0, 'N', 1, 100,
  'select class_id, physical_col_no from rq_chart_columns order by class_id, physical_col_no', ''),
 (0, 'RQ_DETAIL_REPORT_SECTIONS_GET', 0, 0, 0, 'N', 1, 100,
  'select seq_no, section_id, is_included, page_break from rq_detail_report_sections order by seq_no', ''),
 (0, 'RQ_DETAIL_REPORT_COLUMNS_GET', 0, 0, 0, 'N', 1, 100,
  'select physical_col_no, caption from rq_detail_report_columns order by physical_col_no', ''),
 (0, 'RQ_DETAIL_REPORT_OTHER_PARAMS_GET', 0, 0, 0, 'N', 1, 0,
  'select budget_level_exp, budget_level_fund, include_first_image_only from rq_detail_report_other_params', ''),
 (0, 'RQ_ROLLOVER_GET', 0, 0, 0, 'N', 1, 0,
  'select source_version_id, source_year, target_version_id, target_year, clear_existing_target_data, rollover_all_source_data, filter_by_attribute, workflow_filter from rq_rollover', ''),
 (0, 'RQ_ROLLOVER_COLUMNS_GET', 0, 0, 0, 'N', 1, 100,
  'select source_col_no, target_col_no, action from rq_rollover_columns order by source_col_no', ''),
 (0, 'RQ_ROLLOVER_ATTRIBUTES_GET', 0, 0, 0, 'N', 1, 100,
  'select attribute_id, date_value, value, yes_no, text_value, element_id, element_item, tree_id, node_unique_id, is_included from rq_rollover_attributes order by attribute_id', ''),
 (0, 'RQ_ROLLOVER_PROJECTS_GET', 0, 0, 0, 'N', 1, 100,
  'select element_id, element_item from rq_rollover_projects order by element_id, element_item', ''),

-- getRequests (the model's list and GetRequestsRequest's), of the request element (element): the
-- request rows, the requests' own description cells and their attribute values.
 (0, 'RQ_REQUESTS_GET', 0, 0, 1, 'N', 1, 500,
  'select element_id, element_item, description_template, global_ranking, department_ranking, extra_1, extra_2 from rq_requests where element_id = ? order by element_item', ''),
 (0, 'RQ_DESC_USER_CELLS_GET', 0, 0, 1, 'N', 1, 500,
  'select element_id, element_item, year, row_no, col_no, text, date_value from rq_desc_user_cells where element_id = ? order by element_item, year, row_no, col_no', ''),
 (0, 'RQ_REQUEST_ATTRIBUTES_GET_BY_ELEMENT', 0, 0, 1, 'N', 1, 500,
  'select element_id, element_item, attribute_id, date_value, value, yes_no, text_value, comment from rq_request_attributes where element_id = ? order by element_item, attribute_id', ''),

-- updateRequests, for each changed request after its element item is saved: the request row
-- (element, item), then its update (template, global and department ranking; element, item)
-- or its insert.
 (0, 'RQ_REQUEST_EXISTS', 0, 0, 2, 'N', 1, 0,
  'select element_id, element_item, description_template, global_ranking, department_ranking from rq_requests where element_id = ? and element_item = ?', ''),
 (0, 'RQ_REQUEST_UPDATE', 0, 1, 5, 'N', 0, 0,
  'update rq_requests set description_template = ?, global_ranking = ?, department_ranking = ? where element_id = ? and element_item = ?', ''),
 (0, 'RQ_REQUEST_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into rq_requests (element_id, element_item, description_template, global_ranking, department_ranking, extra_1, extra_2) values (?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

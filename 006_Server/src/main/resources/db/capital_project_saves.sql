-- The other detail saves of a capital project (UpdateModelRequest: AdministrationMethods.updateProjects
-- deletes a project's rows of a kind when its flag is set, then inserts them): its description user
-- cells, priorities, attributes and fund rankings. Each insert gives the columns in the order in which
-- the readers take them by position (CP_DESC_USER_CELLS_GET_PROJ, CP_PROJECT_PRIORITIES_GET,
-- CP_PROJECT_ATTRIBUTES_GET, CP_PROJECT_FUND_RANKS_GET_ALL). cp_desc_user_cells and
-- cp_project_attributes are capital.sql's, cp_project_priorities capital_details.sql's; their text
-- columns that are NOT NULL take '' for a value the client left unset.

-- The project's ranking against each fund (category item) and whether it falls below the cut-off.
CREATE TABLE IF NOT EXISTS cp_project_fund_ranks (
    element_id       varchar(255)   NOT NULL,
    element_item     varchar(255)   NOT NULL,
    fund_element_id  varchar(255)   NOT NULL,
    fund_item        varchar(255)   NOT NULL,
    rank             integer        NOT NULL DEFAULT 999999,
    cut_off          char(1)        NOT NULL DEFAULT 'N',
    PRIMARY KEY (element_id, element_item, fund_element_id, fund_item)
);

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
 (0, 'CP_DESC_USER_CELLS_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from cp_desc_user_cells where element_id = ? and element_item = ?', ''),
 (0, 'CP_DESC_USER_CELL_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into cp_desc_user_cells (element_id, element_item, year, row_no, col_no, text, date_value) values (?, ?, ?, ?, ?, coalesce(?, ''''), ?)', ''),
 (0, 'CP_PROJECT_PRIORITIES_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from cp_project_priorities where element_id = ? and element_item = ?', ''),
 (0, 'CP_PROJECT_PRIORITY_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into cp_project_priorities (element_id, element_item, year, priority_id, value, comment) values (?, ?, ?, ?, ?, ?)', ''),
 (0, 'CP_PROJECT_ATTRIBUTES_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from cp_project_attributes where element_id = ? and element_item = ?', ''),
 (0, 'CP_PROJECT_ATTRIBUTE_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into cp_project_attributes (element_id, element_item, attribute_id, date_value, value, yes_no, text_value, comment) values (?, ?, ?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'CP_PROJECT_FUND_RANKS_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from cp_project_fund_ranks where element_id = ? and element_item = ?', ''),
 (0, 'CP_PROJECT_FUND_RANK_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into cp_project_fund_ranks (element_id, element_item, fund_element_id, fund_item, rank, cut_off) values (?, ?, ?, ?, ?, ?)', ''),
-- ReportingMethods (projects loaded with their fund rankings): every project's rankings.
 (0, 'CP_PROJECT_FUND_RANKS_GET_ALL', 0, 0, 0, 'N', 1, 500,
  'select element_id, element_item, fund_element_id, fund_item, rank, cut_off from cp_project_fund_ranks order by element_id, element_item, fund_element_id, fund_item', '')
ON CONFLICT (exobj_key) DO NOTHING;

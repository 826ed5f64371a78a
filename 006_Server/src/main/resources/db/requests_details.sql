-- A plan request's details as the client runs them in the Requests module: saving a request's
-- description user cells, document links, images, priorities, attributes, events, tasks and fund
-- rankings (UpdateModelRequest: PlanRequestDatasourceComponents.AdministrationMethods.updateRequests
-- deletes a request's rows of a kind when its flag is set, then inserts them in list order) and
-- reading them back (GetRequestInfoRequest: AdministrationMethods.getRequestAddInfo). The tables
-- mirror Capital Planning's (capital_details.sql, capital_project_saves.sql); each table's columns
-- are in the order in which its reader takes them by position and its insert gives them: the
-- request's element and item first. rq_desc_user_cells and rq_request_attributes are requests.sql's;
-- their text columns that are NOT NULL take '' for a value the client left unset.

-- The request's document links.
CREATE TABLE IF NOT EXISTS rq_documents (
    element_id     varchar(255)   NOT NULL,
    element_item   varchar(255)   NOT NULL,
    document_id    varchar(255)   NOT NULL,
    document_path  varchar(2000),
    notes          text,
    PRIMARY KEY (element_id, element_item, document_id)
);
-- The request's gallery images (sequence numbered from 0 in list order by the save).
CREATE TABLE IF NOT EXISTS rq_images (
    element_id    varchar(255)   NOT NULL,
    element_item  varchar(255)   NOT NULL,
    seq_no        integer        NOT NULL,
    description   varchar(2000),
    image         bytea,
    PRIMARY KEY (element_id, element_item, seq_no)
);
-- The request's priority values per year.
CREATE TABLE IF NOT EXISTS rq_request_priorities (
    element_id    varchar(255)   NOT NULL,
    element_item  varchar(255)   NOT NULL,
    year          varchar(64)    NOT NULL,
    priority_id   varchar(255)   NOT NULL,
    value         integer        NOT NULL DEFAULT 0,
    comment       varchar(2000),
    PRIMARY KEY (element_id, element_item, year, priority_id)
);
-- The request's events (type, date, author, description, amount, comment).
CREATE TABLE IF NOT EXISTS rq_request_events (
    element_id    varchar(255)   NOT NULL,
    element_item  varchar(255)   NOT NULL,
    seq_no        integer        NOT NULL,
    event_type    integer        NOT NULL DEFAULT 0,
    event_date    timestamp,
    author        varchar(255),
    description   varchar(2000),
    amount        double precision,
    comment       text,
    PRIMARY KEY (element_id, element_item, seq_no)
);
-- The request's tasks (task number, description, responsibility, date, comment).
CREATE TABLE IF NOT EXISTS rq_request_tasks (
    element_id      varchar(255)   NOT NULL,
    element_item    varchar(255)   NOT NULL,
    seq_no          integer        NOT NULL,
    task_no         varchar(255),
    description     varchar(2000),
    responsibility  varchar(255),
    task_date       timestamp,
    comment         text,
    PRIMARY KEY (element_id, element_item, seq_no)
);
-- The request's ranking against each fund (category item) and whether it falls below the cut-off.
CREATE TABLE IF NOT EXISTS rq_request_fund_ranks (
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
-- AdministrationMethods.updateRequests (UpdateModelRequest), each as its flag is set.
 (0, 'RQ_DESC_USER_CELLS_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from rq_desc_user_cells where element_id = ? and element_item = ?', ''),
 (0, 'RQ_DESC_USER_CELL_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into rq_desc_user_cells (element_id, element_item, year, row_no, col_no, text, date_value) values (?, ?, ?, ?, ?, coalesce(?, ''''), ?)', ''),
 (0, 'RQ_DOCUMENTS_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from rq_documents where element_id = ? and element_item = ?', ''),
 (0, 'RQ_DOCUMENT_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into rq_documents (element_id, element_item, document_id, document_path, notes) values (?, ?, ?, ?, ?)', ''),
 (0, 'RQ_IMAGES_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from rq_images where element_id = ? and element_item = ?', ''),
 (0, 'RQ_IMAGE_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into rq_images (element_id, element_item, seq_no, description, image) values (?, ?, ?, ?, ?)', ''),
 (0, 'RQ_REQUEST_PRIORITIES_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from rq_request_priorities where element_id = ? and element_item = ?', ''),
 (0, 'RQ_REQUEST_PRIORITY_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into rq_request_priorities (element_id, element_item, year, priority_id, value, comment) values (?, ?, ?, ?, ?, ?)', ''),
 (0, 'RQ_REQUEST_ATTRIBUTES_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from rq_request_attributes where element_id = ? and element_item = ?', ''),
 (0, 'RQ_REQUEST_ATTRIBUTE_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into rq_request_attributes (element_id, element_item, attribute_id, date_value, value, yes_no, text_value, comment) values (?, ?, ?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'RQ_REQUEST_EVENTS_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from rq_request_events where element_id = ? and element_item = ?', ''),
 (0, 'RQ_REQUEST_EVENT_INSERT', 0, 1, 9, 'N', 0, 0,
  'insert into rq_request_events (element_id, element_item, seq_no, event_type, event_date, author, description, amount, comment) values (?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'RQ_REQUEST_TASKS_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from rq_request_tasks where element_id = ? and element_item = ?', ''),
 (0, 'RQ_REQUEST_TASK_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into rq_request_tasks (element_id, element_item, seq_no, task_no, description, responsibility, task_date, comment) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'RQ_REQUEST_FUND_RANKS_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from rq_request_fund_ranks where element_id = ? and element_item = ?', ''),
 (0, 'RQ_REQUEST_FUND_RANK_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into rq_request_fund_ranks (element_id, element_item, fund_element_id, fund_item, rank, cut_off) values (?, ?, ?, ?, ?, ?)', ''),
-- AdministrationMethods.getRequestAddInfo (GetRequestInfoRequest), in the order it reads.
 (0, 'RQ_DESC_USER_CELLS_GET_REQ', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, year, row_no, col_no, text, date_value from rq_desc_user_cells where element_id = ? and element_item = ? order by year, row_no, col_no', ''),
 (0, 'RQ_DOCUMENTS_GET', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, document_id, document_path, notes from rq_documents where element_id = ? and element_item = ? order by document_id', ''),
 (0, 'RQ_IMAGES_GET', 0, 0, 2, 'N', 1, 100,
  'select element_id, element_item, seq_no, description, image from rq_images where element_id = ? and element_item = ? order by seq_no', ''),
 (0, 'RQ_REQUEST_PRIORITIES_GET', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, year, priority_id, value, comment from rq_request_priorities where element_id = ? and element_item = ? order by year, priority_id', ''),
 (0, 'RQ_REQUEST_ATTRIBUTES_GET', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, attribute_id, date_value, value, yes_no, text_value, comment from rq_request_attributes where element_id = ? and element_item = ? order by attribute_id', ''),
 (0, 'RQ_REQUEST_EVENTS_GET', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, seq_no, event_type, event_date, author, description, amount, comment from rq_request_events where element_id = ? and element_item = ? order by seq_no', ''),
 (0, 'RQ_REQUEST_TASKS_GET', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, seq_no, task_no, description, responsibility, task_date, comment from rq_request_tasks where element_id = ? and element_item = ? order by seq_no', '')
ON CONFLICT (exobj_key) DO NOTHING;

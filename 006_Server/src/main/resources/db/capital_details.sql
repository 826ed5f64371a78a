-- A capital project's details as the client runs them: saving a project's document links,
-- images, events and tasks (UpdateModelRequest: AdministrationMethods.updateProjects deletes a
-- project's rows of a kind when its flag is set, then inserts them in list order) and reading
-- them back with the project's other details (GetProjectInfoRequest:
-- AdministrationMethods.getProjectAddInfo, which also reads the project's description user cells,
-- priorities and attributes). Each table's columns are in the order in which its reader takes
-- them by position and its insert gives them: the project's element and item first. Text that the
-- client may leave unset is nullable. cp_desc_user_cells and cp_project_attributes are capital.sql's.

-- The project's document links.
CREATE TABLE IF NOT EXISTS cp_documents (
    element_id     varchar(255)   NOT NULL,
    element_item   varchar(255)   NOT NULL,
    document_id    varchar(255)   NOT NULL,
    document_path  varchar(2000),
    notes          text,
    PRIMARY KEY (element_id, element_item, document_id)
);
-- The project's gallery images (sequence numbered from 0 in list order by the save).
CREATE TABLE IF NOT EXISTS cp_images (
    element_id    varchar(255)   NOT NULL,
    element_item  varchar(255)   NOT NULL,
    seq_no        integer        NOT NULL,
    description   varchar(2000),
    image         bytea,
    PRIMARY KEY (element_id, element_item, seq_no)
);
-- The project's priority values per year.
CREATE TABLE IF NOT EXISTS cp_project_priorities (
    element_id    varchar(255)   NOT NULL,
    element_item  varchar(255)   NOT NULL,
    year          varchar(64)    NOT NULL,
    priority_id   varchar(255)   NOT NULL,
    value         integer        NOT NULL DEFAULT 0,
    comment       varchar(2000),
    PRIMARY KEY (element_id, element_item, year, priority_id)
);
-- The project's events (type, date, author, description, amount, comment).
CREATE TABLE IF NOT EXISTS cp_project_events (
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
-- The project's tasks (task number, description, responsibility, date, comment).
CREATE TABLE IF NOT EXISTS cp_project_tasks (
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

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- AdministrationMethods.updateProjects (UpdateModelRequest), each as its flag is set.
 (0, 'CP_DOCUMENTS_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from cp_documents where element_id = ? and element_item = ?', ''),
 (0, 'CP_DOCUMENT_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into cp_documents (element_id, element_item, document_id, document_path, notes) values (?, ?, ?, ?, ?)', ''),
 (0, 'CP_IMAGES_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from cp_images where element_id = ? and element_item = ?', ''),
 (0, 'CP_IMAGE_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into cp_images (element_id, element_item, seq_no, description, image) values (?, ?, ?, ?, ?)', ''),
 (0, 'CP_PROJECT_EVENTS_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from cp_project_events where element_id = ? and element_item = ?', ''),
 (0, 'CP_PROJECT_EVENT_INSERT', 0, 1, 9, 'N', 0, 0,
  'insert into cp_project_events (element_id, element_item, seq_no, event_type, event_date, author, description, amount, comment) values (?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'CP_PROJECT_TASKS_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from cp_project_tasks where element_id = ? and element_item = ?', ''),
 (0, 'CP_PROJECT_TASK_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into cp_project_tasks (element_id, element_item, seq_no, task_no, description, responsibility, task_date, comment) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
-- AdministrationMethods.getProjectAddInfo (GetProjectInfoRequest), in the order it reads.
 (0, 'CP_DESC_USER_CELLS_GET_PROJ', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, year, row_no, col_no, text, date_value from cp_desc_user_cells where element_id = ? and element_item = ? order by year, row_no, col_no', ''),
 (0, 'CP_DOCUMENTS_GET', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, document_id, document_path, notes from cp_documents where element_id = ? and element_item = ? order by document_id', ''),
 (0, 'CP_IMAGES_GET', 0, 0, 2, 'N', 1, 100,
  'select element_id, element_item, seq_no, description, image from cp_images where element_id = ? and element_item = ? order by seq_no', ''),
 (0, 'CP_PROJECT_PRIORITIES_GET', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, year, priority_id, value, comment from cp_project_priorities where element_id = ? and element_item = ? order by year, priority_id', ''),
 (0, 'CP_PROJECT_ATTRIBUTES_GET', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, attribute_id, date_value, value, yes_no, text_value, comment from cp_project_attributes where element_id = ? and element_item = ? order by attribute_id', ''),
 (0, 'CP_PROJECT_EVENTS_GET', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, seq_no, event_type, event_date, author, description, amount, comment from cp_project_events where element_id = ? and element_item = ? order by seq_no', ''),
 (0, 'CP_PROJECT_TASKS_GET', 0, 0, 2, 'N', 1, 500,
  'select element_id, element_item, seq_no, task_no, description, responsibility, task_date, comment from cp_project_tasks where element_id = ? and element_item = ? order by seq_no', '')
ON CONFLICT (exobj_key) DO NOTHING;

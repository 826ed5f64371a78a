-- The Operating module's central job: a view of a class is opened for a version and year
-- (GetViewSelectionItemsRequest for the selection list, then GetViewSelectionDataRequest:
-- OperatingMethodsRetrieve.getViewSelectionItems and getViewSelectionData), and the amounts edited
-- in it are saved (UpdateViewTransactionsRequest: OperatingMethodsUpdate.updateOperatingTransactions).
-- The model tables (years, elements, classes, versions, views, cell_keys) are those of
-- model_admin.sql. A cell key is the class's key segment items joined with '-' in physical order
-- (CellKey.updateKeyIdFromItems); its items are the balance (level 0, item 0) and the line items
-- (level 1). Column numbers (column_no) are the class column's physical number plus one. The columns
-- of each table are in the order in which its reader takes them by position.

-- The segment items of each cell key (CELL_KEY_ELEMENT_INSERT).
CREATE TABLE IF NOT EXISTS cell_key_elements (
    version_id    varchar(255)  NOT NULL,
    class_id      varchar(255)  NOT NULL,
    year          varchar(64)   NOT NULL,
    key_id        varchar(255)  NOT NULL,
    element_id    varchar(255)  NOT NULL,
    element_item  varchar(255)  NOT NULL,
    PRIMARY KEY (version_id, class_id, year, key_id, element_id)
);
CREATE INDEX IF NOT EXISTS cell_key_elements_item ON cell_key_elements (version_id, class_id, year, element_id, element_item);

-- The cells of a cell item (CELL_INSERT; CELL_EXISTS reads them with select *).
CREATE TABLE IF NOT EXISTS cells (
    version            varchar(255)      NOT NULL,
    class              varchar(255)      NOT NULL,
    year               varchar(64)       NOT NULL,
    key_id             varchar(255)      NOT NULL,
    level_no           integer           NOT NULL,
    item_no            integer           NOT NULL,
    column_no          integer           NOT NULL,
    amount             double precision  NOT NULL DEFAULT 0,
    cell_date          timestamp,
    cell_text          text,
    cell_blob          bytea,
    cell_note          text,
    who_last_updated   varchar(40)       NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (version, class, year, key_id, level_no, item_no, column_no)
);
-- nvl(a, b): a, or b where a is null (the customer add-ins' own SQL reads cells with it).
CREATE OR REPLACE FUNCTION nvl(anycompatible, anycompatible) RETURNS anycompatible LANGUAGE sql IMMUTABLE AS 'select coalesce($1, $2)';

-- The history of each cell (CELL_HIST_SNAPSHOT, before each change; column 0 is the snapshot of
-- the item itself), in the order CELL_GET_TRANSACTIONS reads it: the cell, when, the item
-- description, the amount before and after, date, text, blob, who, the update's description and
-- source, and the transaction's unique id.
CREATE TABLE IF NOT EXISTS cell_history (
    version_id          varchar(255)      NOT NULL,
    class_id            varchar(255)      NOT NULL,
    year                varchar(64)       NOT NULL,
    key_id              varchar(255)      NOT NULL,
    level_no            integer           NOT NULL,
    item_no             integer           NOT NULL,
    col_no              integer           NOT NULL,
    when_updated        timestamp         NOT NULL,
    description         varchar(2000),
    amount_before       double precision  NOT NULL DEFAULT 0,
    amount              double precision  NOT NULL DEFAULT 0,
    cell_date           timestamp,
    cell_text           text,
    cell_blob           bytea,
    who_updated         varchar(40),
    update_description  varchar(2000),
    update_source       varchar(255),
    txn_unique_id       serial            PRIMARY KEY
);
CREATE INDEX IF NOT EXISTS cell_history_cell ON cell_history (version_id, class_id, year, key_id, level_no, item_no, col_no);

-- The archived items of each element (read when items are loaded: they are not viewable).
CREATE TABLE IF NOT EXISTS element_items_archived (
    element_id    varchar(255)  NOT NULL,
    element_item  varchar(255)  NOT NULL,
    PRIMARY KEY (element_id, element_item)
);

-- The note of each cell key (CELL_INSERT_KEY_NOTES; '<-->' as version or year is a note for all).
CREATE TABLE IF NOT EXISTS cell_key_notes (
    version_id         varchar(255)  NOT NULL,
    class_id           varchar(255)  NOT NULL,
    year               varchar(64)   NOT NULL,
    key_id             varchar(255)  NOT NULL,
    note               text,
    who_last_updated   varchar(40),
    when_last_updated  timestamp,
    PRIMARY KEY (version_id, class_id, year, key_id)
);

INSERT INTO system_executable_objects VALUES
-- getViewSelectionItems and getCellDataForElementItems: the items of an element (element; element,
-- item, description, natural account type, display order, disabled), its archived items
-- (element; element, item), and the element item security of a user's own and of the user's
-- roles (user, element; the user, element, item, then security levels 0 to 9, of which the item
-- security of model_admin_updates.sql holds 3 to 7; a user's roles give their highest levels, as
-- in SECURITY_GET_USER_ROLE_ELIT_S).
 (0, 'ELEMENT_ITEMS_GETALL', 0, 0, 1, 'N', 1, 1000,
  'select element_id, element_item, element_item_description, nat_account_type, display_order, is_disabled from element_items where element_id = ? order by element_item', ''),
 (0, 'ELEMENT_ITEMS_ARCHIVED_GET', 0, 0, 1, 'N', 1, 1000,
  'select element_id, element_item from element_items_archived where element_id = ? order by element_item', ''),
 (0, 'SECURITY_GET_USER_ELEMENT_ITEM', 0, 0, 2, 'N', 1, 1000,
  'select user_name, element_id, element_item, 0, 0, 0, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, 0, 0 from security_user_element_items where user_name = ? and element_id = ? order by element_item', ''),
 (0, 'SECURITY_GET_USER_ROLE_EL_ITEM', 0, 0, 2, 'N', 1, 1000,
  'select r.user_name, e.element_id, e.element_item, 0, 0, 0, max(e.sec_level_3), max(e.sec_level_4), max(e.sec_level_5), max(e.sec_level_6), max(e.sec_level_7), 0, 0 from security_user_roles r join security_role_element_items e on e.role_id = r.role_id where r.user_name = ? and e.element_id = ? group by r.user_name, e.element_id, e.element_item order by e.element_item', '')
ON CONFLICT (exobj_key) DO NOTHING;

INSERT INTO system_executable_objects VALUES
-- getCellDataForElementItems: the data of the keys that hold one of the selected items (version,
-- class, year, the selection element, then one '?' per item put in for @1; with one item
-- "in (@1)" becomes "= @1"; @2 is the item levels, "= 0" for balances only, else 0,1).
-- The items of all elements on those keys (element, item, description, natural account type,
-- display order, disabled).
 (0, 'CELL_RELATED_ELEMENT_ITEMS_DYN', 0, 0, 4, 'N', 1, 1000,
  'select distinct i.element_id, i.element_item, i.element_item_description, i.nat_account_type, i.display_order, i.is_disabled from cell_key_elements s join cell_key_elements k on k.version_id = s.version_id and k.class_id = s.class_id and k.year = s.year and k.key_id = s.key_id join element_items i on i.element_id = k.element_id and i.element_item = k.element_item where s.version_id = ? and s.class_id = ? and s.year = ? and s.element_id = ? and s.element_item in (@1)', ''),
-- The keys (key).
 (0, 'CELL_UNIQUE_KEYS_DYN', 0, 0, 4, 'N', 1, 1000,
  'select distinct key_id from cell_key_elements where version_id = ? and class_id = ? and year = ? and element_id = ? and element_item in (@1) order by key_id', ''),
-- The segment items of those keys (key, element, item).
 (0, 'CELL_KEY_ELEMENT_ITEMS_DYN', 0, 0, 4, 'N', 1, 1000,
  'select k.key_id, k.element_id, k.element_item from cell_key_elements k where k.version_id = ? and k.class_id = ? and k.year = ? and k.key_id in (select s.key_id from cell_key_elements s where s.version_id = k.version_id and s.class_id = k.class_id and s.year = k.year and s.element_id = ? and s.element_item in (@1)) order by k.key_id, k.element_id', ''),
-- The items of those keys (key, level, item, display order, description, notes).
 (0, 'CELL_GET_KEYS_DYN', 0, 0, 4, 'N', 1, 1000,
  'select c.key_id, c.level_no, c.item_no, c.display_order, c.description, c.notes from cell_keys c where c.version_id = ? and c.class_id = ? and c.year = ? and c.level_no in (@2) and c.key_id in (select s.key_id from cell_key_elements s where s.version_id = c.version_id and s.class_id = c.class_id and s.year = c.year and s.element_id = ? and s.element_item in (@1)) order by c.key_id, c.level_no, c.item_no', ''),
-- The cells of those keys (key, level, item, column, amount, date, text, blob, note, who and when
-- last updated); column 0 holds no data.
 (0, 'CELL_GET_CELLS_DYN', 0, 0, 4, 'N', 1, 1000,
  'select c.key_id, c.level_no, c.item_no, c.column_no, c.amount, c.cell_date, c.cell_text, c.cell_blob, c.cell_note, c.who_last_updated, c.when_last_updated from cells c where c.version = ? and c.class = ? and c.year = ? and c.level_no in (@2) and c.column_no > 0 and c.key_id in (select s.key_id from cell_key_elements s where s.version_id = c.version and s.class_id = c.class and s.year = c.year and s.element_id = ? and s.element_item in (@1)) order by c.key_id, c.level_no, c.item_no, c.column_no', ''),

-- updateOperatingTransactions: an item of a key (version, class, year, key, level, item; read
-- with the columns of cell_keys), a cell (the same and the column; the columns of cells).
 (0, 'CELL_KEY_EXISTS_FULL', 0, 0, 6, 'N', 1, 0,
  'select * from cell_keys where version_id = ? and class_id = ? and year = ? and key_id = ? and level_no = ? and item_no = ?', ''),
 (0, 'CELL_EXISTS', 0, 0, 7, 'N', 1, 0,
  'select * from cells where version = ? and class = ? and year = ? and key_id = ? and level_no = ? and item_no = ? and column_no = ?', ''),
-- An item of a key: its segment items are deleted and written again for a balance item, then the
-- item is inserted (version, class, year, key, level, item, display order, description, notes,
-- who, when) or updated (display order, description, who, when; then the item).
 (0, 'CELL_KEY_ELEMENTS_DELETE', 0, 1, 4, 'N', 0, 0,
  'delete from cell_key_elements where version_id = ? and class_id = ? and year = ? and key_id = ?', ''),
 (0, 'CELL_KEY_ELEMENT_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into cell_key_elements (version_id, class_id, year, key_id, element_id, element_item) values (?, ?, ?, ?, ?, ?)', ''),
 (0, 'CELL_KEY_INSERT', 0, 1, 11, 'N', 0, 0,
  'insert into cell_keys (version_id, class_id, year, key_id, level_no, item_no, display_order, description, notes, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'CELL_KEY_UPDATE', 0, 1, 10, 'N', 0, 0,
  'update cell_keys set display_order = ?, description = ?, who_last_updated = ?, when_last_updated = ? where version_id = ? and class_id = ? and year = ? and key_id = ? and level_no = ? and item_no = ?', ''),
-- A cell: inserted (version, class, year, key, level, item, column, amount, date, text, blob,
-- note, who, when) or updated (amount, text, date, blob, note, who, when; then the cell).
 (0, 'CELL_INSERT', 0, 1, 14, 'N', 0, 0,
  'insert into cells (version, class, year, key_id, level_no, item_no, column_no, amount, cell_date, cell_text, cell_blob, cell_note, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'CELL_UPDATE', 0, 1, 14, 'N', 0, 0,
  'update cells set amount = ?, cell_text = ?, cell_date = ?, cell_blob = ?, cell_note = ?, who_last_updated = ?, when_last_updated = ? where version = ? and class = ? and year = ? and key_id = ? and level_no = ? and item_no = ? and column_no = ?', ''),
-- The snapshot written before each change (version, class, year, key, level, item, column, item
-- description, the new amount, date, text, blob, who, when, the update's description and
-- source); the amount before is the cell's stored amount, 0 when it has none.
 (0, 'CELL_HIST_SNAPSHOT', 0, 1, 16, 'N', 0, 0,
  'insert into cell_history (version_id, class_id, year, key_id, level_no, item_no, col_no, description, amount, cell_date, cell_text, cell_blob, who_updated, when_updated, update_description, update_source, amount_before) select p.*, coalesce((select c.amount from cells c where c.version = p.v and c.class = p.c and c.year = p.y and c.key_id = p.k and c.level_no = p.l and c.item_no = p.i and c.column_no = p.n), 0) from (select cast(? as varchar) as v, cast(? as varchar) as c, cast(? as varchar) as y, cast(? as varchar) as k, cast(? as integer) as l, cast(? as integer) as i, cast(? as integer) as n, cast(? as varchar), cast(? as double precision), cast(? as timestamp), cast(? as text), cast(? as bytea), cast(? as varchar), cast(? as timestamp), cast(? as varchar), cast(? as varchar)) p', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The Model admin reads that opening a view runs beyond those of model_admin.sql: a class by id
-- (getViewSelectionData loads the class; the columns of CLASS_GETALL).
INSERT INTO system_executable_objects VALUES
 (0, 'CLASS_GETHEADER', 0, 0, 1, 'N', 1, 0,
  'select class_id, class_description, combo_control, allow_update_header, allow_update_lines, combo_desc_year_specific, combo_desc_version_specific, hide_addin_segments_for_je, hide_concat_segments_for_je, upper_case_je_id, class_comment, who_last_updated, when_last_updated from classes where class_id = ?', ''),
-- Whether a class holds data (class; a count).
 (0, 'CLASS_ISDATA', 0, 0, 1, 'N', 1, 0,
  'select count(*) from cell_keys where class_id = ?', ''),
-- A version's class and year combinations, their locked functions and columns (version; the
-- columns of VERSION_GET_VCY_ALL and the others of model_admin.sql).
 (0, 'VERSION_GET_VCY', 0, 0, 1, 'N', 1, 100,
  'select version_id, class_id, year, allow_balances_update, allow_lines_update, allow_je_update, track_data_changes from version_class_years where version_id = ? order by class_id, year', ''),
 (0, 'VERSION_GET_VCY_FUN_LOCKS', 0, 0, 1, 'N', 1, 100,
  'select version_id, class_id, year, function_no from version_vcy_function_locks where version_id = ? order by class_id, year, function_no', ''),
 (0, 'VERSION_GET_VCY_COL_LOCKS', 0, 0, 1, 'N', 1, 100,
  'select version_id, class_id, year, physical_col_no from version_vcy_column_locks where version_id = ? order by class_id, year, physical_col_no', ''),
-- The classes and years in which a version holds data (version; class, year).
 (0, 'VERSION_CY_USED', 0, 0, 1, 'N', 1, 100,
  'select distinct class_id, year from cell_keys where version_id = ? order by class_id, year', ''),
-- Whether an item is archived (element, item; a row when it is).
 (0, 'ELEMENT_ITEM_IS_ARCHIVED', 0, 0, 2, 'N', 1, 0,
  'select element_id, element_item from element_items_archived where element_id = ? and element_item = ?', ''),
-- The item security of a user's own and of the user's roles on the items of the keys that hold
-- an item (version, class, year, element, item, user; as SECURITY_GET_USER_ELEMENT_ITEM).
 (0, 'SECURITY_GET_USER_CELL_EI', 0, 0, 6, 'N', 1, 1000,
  'select distinct s.user_name, s.element_id, s.element_item, 0, 0, 0, s.sec_level_3, s.sec_level_4, s.sec_level_5, s.sec_level_6, s.sec_level_7, 0, 0 from cell_key_elements k join security_user_element_items s on s.element_id = k.element_id and s.element_item = k.element_item where k.version_id = ? and k.class_id = ? and k.year = ? and k.key_id in (select x.key_id from cell_key_elements x where x.version_id = k.version_id and x.class_id = k.class_id and x.year = k.year and x.element_id = ? and x.element_item = ?) and s.user_name = ? order by s.element_id, s.element_item', ''),
 (0, 'SECURITY_GET_USER_ROLE_CELL_EI', 0, 0, 6, 'N', 1, 1000,
  'select r.user_name, s.element_id, s.element_item, 0, 0, 0, max(s.sec_level_3), max(s.sec_level_4), max(s.sec_level_5), max(s.sec_level_6), max(s.sec_level_7), 0, 0 from security_role_element_items s join security_user_roles r on r.role_id = s.role_id where (s.element_id, s.element_item) in (select k.element_id, k.element_item from cell_key_elements k where k.version_id = ? and k.class_id = ? and k.year = ? and k.key_id in (select x.key_id from cell_key_elements x where x.version_id = k.version_id and x.class_id = k.class_id and x.year = k.year and x.element_id = ? and x.element_item = ?)) and r.user_name = ? group by r.user_name, s.element_id, s.element_item order by s.element_id, s.element_item', ''),
-- Capital Planning's fund manager class (its funds are added to that class's data as virtual
-- cells; model_admin.sql's cp_mapping).
 (0, 'CP_MAPPING_FM_CLASS_GET', 0, 0, 0, 'N', 1, 0,
  'select fund_manager_class_id from cp_mapping', ''),
-- The notes shown with the view's data: the notes of the items of the keys that hold an item,
-- for the version and year, or for all versions or years ('<-->'; version, class, year, element,
-- item; element, item, version, year, note; the element_item_notes of model_admin_updates.sql,
-- which are not by class), and the notes of the keys that hold the item (the same; version,
-- class, year, key, note).
 (0, 'CELL_ELEMENT_ITEM_NOTES', 0, 0, 5, 'N', 1, 0,
  'select distinct n.element_id, n.element_item, n.version_id, n.year, n.note from cell_key_elements k join element_item_notes n on n.element_id = k.element_id and n.element_item = k.element_item and (n.version_id = k.version_id or n.version_id = ''<-->'') and (n.year = k.year or n.year = ''<-->'') where k.version_id = ? and k.class_id = ? and k.year = ? and k.key_id in (select x.key_id from cell_key_elements x where x.version_id = k.version_id and x.class_id = k.class_id and x.year = k.year and x.element_id = ? and x.element_item = ?) order by n.element_id, n.element_item, n.version_id, n.year', ''),
 (0, 'CELL_KEY_NOTES', 0, 0, 5, 'N', 1, 0,
  'select n.version_id, n.class_id, n.year, n.key_id, n.note from cell_key_notes n where (n.version_id = ? or n.version_id = ''<-->'') and n.class_id = ? and (n.year = ? or n.year = ''<-->'') and n.key_id in (select k.key_id from cell_key_elements k where k.class_id = n.class_id and k.element_id = ? and k.element_item = ?) order by n.key_id, n.version_id, n.year', ''),
-- Whether the version, class and year are under workflow (an enabled context of capital.sql's
-- workflow_contexts; a row when they are).
 (0, 'WORKFLOW_IS_WORKFLOW', 0, 0, 3, 'N', 1, 0,
  'select version_id, class_id, year from workflow_contexts where version_id = ? and class_id = ? and year = ? and is_enabled = ''Y''', ''),
-- The notes of the selected item (element, item; element, item, version, year, note; the
-- element_item_notes of model_admin_updates.sql).
 (0, 'ELEMENT_ITEM_GET_NOTES', 0, 0, 2, 'N', 1, 0,
  'select element_id, element_item, version_id, year, note from element_item_notes where element_id = ? and element_item = ? order by version_id, year', '')
ON CONFLICT (exobj_key) DO NOTHING;

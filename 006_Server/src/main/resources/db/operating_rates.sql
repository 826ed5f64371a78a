-- The Operating module's remaining reads and deletes: a view whose lookup columns take rates from
-- a rate class (GetViewSelectionDataRequest, GetViewNewRowsRequest: OperatingMethodsRetrieve.
-- getRateTables; the operations' allocations read them through getRates), the cells of the keys
-- a client already holds read again (GetViewCellsForKeysRequest: getCellsForKeys; also the
-- operations), all the keys of a version, class and year read with their items (getCellData with
-- all data: the report extract's pages of selection type 3, Capital Planning's reports and the
-- operations), and rows and line items deleted in a view (UpdateViewTransactionsRequest with
-- KEY_DELETE and LINE_ITEM_DELETE transactions: OperatingMethodsUpdate.updateOperatingTransactions
-- writes the history, then deletes), and new rows checked against the class's valid key
-- combinations when the class has combo control (GetViewNewRowsRequest: getNewRows; also the
-- journals' posting, OperatingMethodsJournals; the combinations are written by the model import,
-- IMPORT_EXECUTE of operations.sql, into model_admin_classes.sql's class_valid_combos), and the
-- description of a change edited in the view's history panel (UpdateCellTransactionsRequest,
-- sent by HistoryManager: updateCellTransactionDescription; the history rows are written by the
-- view's saves, CELL_HIST_SNAPSHOT of operating.sql, and read by CELL_GET_TRANSACTIONS). The tables are those of operating.sql and model_admin.sql;
-- column numbers (col_no) are the class column's physical number plus one; a rate is the amount
-- of a balance (level 0, item 0) of the rate class.

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- getRateTable by element (version, class, year, element, column): element, item (field 1), rate
-- (field 2), from the balances of the keys that hold an item of the element.
 (0, 'RATE_GET_BY_ELEMENT', 0, 0, 5, 'N', 1, 1000,
  'select k.element_id, k.element_item, c.amount from cells c join cell_key_elements k on k.version_id = c.version and k.class_id = c.class and k.year = c.year and k.key_id = c.key_id where c.version = ? and c.class = ? and c.year = ? and k.element_id = ? and c.column_no = ? and c.level_no = 0 and c.item_no = 0 order by k.element_item', ''),
-- by key (version, class, year, column): key, rate; then the items of those keys (version, class,
-- year): key, element, item.
 (0, 'RATE_GET_BY_KEY', 0, 0, 4, 'N', 1, 1000,
  'select key_id, amount from cells where version = ? and class = ? and year = ? and column_no = ? and level_no = 0 and item_no = 0 order by key_id', ''),
 (0, 'RATE_GET_BY_KEY_ITEMS', 0, 0, 3, 'N', 1, 1000,
  'select key_id, element_id, element_item from cell_key_elements where version_id = ? and class_id = ? and year = ? order by key_id, element_id', ''),

-- getCellsForKeys, for each key (version, class, year, key): its cells as CELL_GET_CELLS_DYN
-- reads them (key, level, item, column, amount, date, text, blob, note, who and when last
-- updated); column 0 holds no data.
 (0, 'CELL_GET_CELLS_BY_KEY', 0, 0, 4, 'N', 1, 1000,
  'select key_id, level_no, item_no, column_no, amount, cell_date, cell_text, cell_blob, cell_note, who_last_updated, when_last_updated from cells where version = ? and class = ? and year = ? and key_id = ? and column_no > 0 order by level_no, item_no, column_no', ''),

-- getCellDataForElementItems with all data (version, class, year; also the Capital Planning
-- rollover's read of its source): every key (key), and every key's segment items (key, element,
-- item), the items of every key (@2 the item levels, "= 0" for balances only, else 0,1: key,
-- level, item, display order, description, notes) and their cells (key, level, item, column,
-- amount, date, text, blob, note, who and when last updated; column 0 holds no data), as the _DYN
-- forms of operating.sql without the selection.
 (0, 'CELL_UNIQUE_KEYS_ALL', 0, 0, 3, 'N', 1, 1000,
  'select distinct key_id from cell_key_elements where version_id = ? and class_id = ? and year = ? order by key_id', ''),
 (0, 'CELL_KEY_ELEMENT_ITEMS_ALL', 0, 0, 3, 'N', 1, 1000,
  'select key_id, element_id, element_item from cell_key_elements where version_id = ? and class_id = ? and year = ? order by key_id, element_id', ''),
 (0, 'CELL_GET_KEYS_ALL', 0, 0, 3, 'N', 1, 1000,
  'select c.key_id, c.level_no, c.item_no, c.display_order, c.description, c.notes from cell_keys c where c.version_id = ? and c.class_id = ? and c.year = ? and c.level_no in (@2) order by c.key_id, c.level_no, c.item_no', ''),
 (0, 'CELL_GET_CELLS_ALL', 0, 0, 3, 'N', 1, 1000,
  'select c.key_id, c.level_no, c.item_no, c.column_no, c.amount, c.cell_date, c.cell_text, c.cell_blob, c.cell_note, c.who_last_updated, c.when_last_updated from cells c where c.version = ? and c.class = ? and c.year = ? and c.level_no in (@2) and c.column_no > 0 order by c.key_id, c.level_no, c.item_no, c.column_no', ''),

-- A deleted row or line item (version, class, year, key, level, item; then who, when, the
-- update's description and source): first its history, a row for the item (column 0) and one for
-- each of its cells, with the amount before and 0 after; then the delete. The balance item
-- (level 0) is the row: it goes with the whole key, its line items, cells and segment items. A
-- line item goes with its cells.
 (0, 'CELL_HIST_SNAPSHOT_KEY_DELETE', 0, 1, 10, 'N', 0, 0,
  'insert into cell_history (version_id, class_id, year, key_id, level_no, item_no, col_no, when_updated, description, amount_before, amount, cell_date, cell_text, cell_blob, who_updated, update_description, update_source) select k.version_id, k.class_id, k.year, k.key_id, k.level_no, k.item_no, x.col_no, p.w, k.description, x.amount, 0, x.cell_date, x.cell_text, x.cell_blob, p.who, p.d, p.s from (select cast(? as varchar) as v, cast(? as varchar) as c, cast(? as varchar) as y, cast(? as varchar) as k, cast(? as integer) as l, cast(? as integer) as i, cast(? as varchar) as who, cast(? as timestamp) as w, cast(? as varchar) as d, cast(? as varchar) as s) p join cell_keys k on k.version_id = p.v and k.class_id = p.c and k.year = p.y and k.key_id = p.k and (p.l = 0 or (k.level_no = p.l and k.item_no = p.i)) cross join lateral (select 0 as col_no, cast(0 as double precision) as amount, cast(null as timestamp) as cell_date, cast(null as text) as cell_text, cast(null as bytea) as cell_blob union all select c.column_no, c.amount, c.cell_date, c.cell_text, c.cell_blob from cells c where c.version = k.version_id and c.class = k.class_id and c.year = k.year and c.key_id = k.key_id and c.level_no = k.level_no and c.item_no = k.item_no and c.column_no > 0) x order by k.level_no, k.item_no, x.col_no', ''),
-- updateCellTransactionDescription (description; the cell: version, class, year, key, level,
-- item, column; the change's time and unique id).
 (0, 'CELL_UPDATE_TRANSACTION_DESC', 0, 1, 10, 'N', 0, 0,
  'update cell_history set update_description = ? where version_id = ? and class_id = ? and year = ? and key_id = ? and level_no = ? and item_no = ? and col_no = ? and when_updated = ? and txn_unique_id = ?', ''),
-- isClassComboExisting (class, key): a count above 0 when the key is a valid combination.
 (0, 'CLASS_VALID_COMBO', 0, 0, 2, 'N', 1, 0,
  'select count(*) from class_valid_combos where class_id = ? and key_id = ?', ''),
 (0, 'CELL_KEY_DELETE', 0, 1, 6, 'N', 0, 0,
  'with p as (select cast(? as varchar) as v, cast(? as varchar) as c, cast(? as varchar) as y, cast(? as varchar) as k, cast(? as integer) as l, cast(? as integer) as i), d as (delete from cells x using p where x.version = p.v and x.class = p.c and x.year = p.y and x.key_id = p.k and (p.l = 0 or (x.level_no = p.l and x.item_no = p.i))), e as (delete from cell_key_elements x using p where x.version_id = p.v and x.class_id = p.c and x.year = p.y and x.key_id = p.k and p.l = 0) delete from cell_keys x using p where x.version_id = p.v and x.class_id = p.c and x.year = p.y and x.key_id = p.k and (p.l = 0 or (x.level_no = p.l and x.item_no = p.i))', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The Operating module's next steps on an open view (operating.sql holds the view open and the
-- save): adding rows (GetViewNewRowsRequest: OperatingMethodsRetrieve.getNewRows drops the keys
-- that exist already), the note of a key (UpdateNoteRequest of a CellKey:
-- OperatingMethodsUpdate.updateKeyNote; read back with the view's data by operating.sql's
-- CELL_KEY_NOTES) and the history of a cell (GetCellTransactionsRequest:
-- OperatingMethodsRetrieve.getCellTransactions). The tables are operating.sql's cell_keys of
-- model_admin.sql, cell_key_notes and cell_history, as they are.

INSERT INTO system_executable_objects VALUES
-- Whether a key exists (version, class, year, key; a count).
 (0, 'CELL_KEY_EXISTS', 0, 0, 4, 'N', 1, 0,
  'select count(*) from cell_keys where version_id = ? and class_id = ? and year = ? and key_id = ?', ''),
-- The note of a key is replaced: the key's notes are deleted (version, class, year, key), then
-- the note is inserted (version, class, year, key, note, who, when).
 (0, 'CELL_DELETE_KEY_NOTES', 0, 1, 4, 'N', 0, 0,
  'delete from cell_key_notes where version_id = ? and class_id = ? and year = ? and key_id = ?', ''),
 (0, 'CELL_INSERT_KEY_NOTES', 0, 1, 7, 'N', 0, 0,
  'insert into cell_key_notes (version_id, class_id, year, key_id, note, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?)', ''),
-- The transactions of a cell (version, class, year, key, level, item, column + 1; the columns of
-- cell_history: the cell, when, item description, amount before and after, date, text, blob,
-- who, the update's description and source, unique id).
 (0, 'CELL_GET_TRANSACTIONS', 0, 0, 7, 'N', 1, 0,
  'select version_id, class_id, year, key_id, level_no, item_no, col_no, when_updated, description, amount_before, amount, cell_date, cell_text, cell_blob, who_updated, update_description, update_source, txn_unique_id from cell_history where version_id = ? and class_id = ? and year = ? and key_id = ? and level_no = ? and item_no = ? and col_no = ? order by when_updated, txn_unique_id', '')
ON CONFLICT (exobj_key) DO NOTHING;

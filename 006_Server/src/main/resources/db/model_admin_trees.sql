-- Model admin's remaining tree, item and version jobs as the client runs them: a tree duplicated
-- (DuplicateTreeRequest: ModelTreeMethods.duplicateTree), a node deleted (DeleteTreeNodeRequest,
-- sent by ModelAdminTransactions.updateTreeNodes for each node removed: ModelTreeNodesMethods.
-- deleteTreeNode), the items under a node read with the items placed nowhere in the tree under
-- its unallocated node (the Operating view of a tree node, GetViewSelectionDataRequest:
-- ModelTreeNodesMethods.getElementItemsForNode; also the report extract and the operations), the
-- note of a node or of an item saved in the Operating module (UpdateNoteRequest:
-- ModelTreeNodesMethods.updateTreeNodeNote, ModelElementItemsMethods.updateElementItemNote
-- delete the note of the version and year before they write it again), items archived (the
-- Capital Planning and Requests administration saves: ModelElementItemsMethods.updateArchiving)
-- and versions moved between the navigator's folders (UpdateVersionFoldersRequest:
-- ModelVersionMethods.updateVersionFolder), and a version's data of a class and year copied into
-- another version and year (CopyVersionDataRequest: ModelVersionMethods.copyVersionData checks
-- the copy, stages the source keys of a limited copy as OperationsUtilities.insertKeysIntoStaging
-- writes them, then runs VERSION_COPY_DATA and clears the run's staged rows). The tables are
-- those of model_admin.sql, model_admin_updates.sql and operating.sql (element_items_archived,
-- the cells), and operations.sql (import_export_staging). The values are parameters, the columns
-- in the order the readers take them.

-- VERSION_COPY_DATA: copies the keys of the source version, class and year into the target
-- version and year of the same class: all of them, or those staged for the run (id, run; the
-- key rows, type 7); when asked, the target's data of those keys (of the whole target when all
-- are copied) is cleared first. Each key's segment items, its balance item (and line items when
-- asked) and their cells are written, the cells' amounts times the percent over 100; the keys'
-- notes and their history go with them when asked. The process record is not used here. Out: 'Y'
-- or 'N', and the messages (rows split by <nl>, columns by <nc>). A target version, class and
-- year that is not defined is refused.
CREATE OR REPLACE FUNCTION version_copy_data(p_id varchar, p_run integer, p_version varchar, p_class varchar,
    p_year varchar, p_target_version varchar, p_target_year varchar, p_all varchar, p_lines varchar,
    p_clear varchar, p_percent double precision, p_process integer, p_user varchar, p_notes varchar,
    p_txns varchar, INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE plpgsql AS $$
DECLARE
    n_keys integer;
    n_cells integer;
BEGIN
    IF NOT EXISTS (SELECT 1 FROM version_class_years WHERE version_id = p_target_version AND class_id = p_class AND year = p_target_year) THEN
        p_ok := 'N';
        p_messages := 'Version-class-year not found<nc>' || p_target_version || ' ' || p_class || ' ' || p_target_year;
        RETURN;
    END IF;
    IF p_clear = 'Y' THEN
        DELETE FROM cells WHERE version = p_target_version AND class = p_class AND year = p_target_year
            AND (p_all = 'Y' OR key_id IN (SELECT key_id FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 7));
        DELETE FROM cell_key_elements WHERE version_id = p_target_version AND class_id = p_class AND year = p_target_year
            AND (p_all = 'Y' OR key_id IN (SELECT key_id FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 7));
        DELETE FROM cell_keys WHERE version_id = p_target_version AND class_id = p_class AND year = p_target_year
            AND (p_all = 'Y' OR key_id IN (SELECT key_id FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 7));
        IF p_notes = 'Y' THEN
            DELETE FROM cell_key_notes WHERE version_id = p_target_version AND class_id = p_class AND year = p_target_year;
        END IF;
    END IF;

    INSERT INTO cell_key_elements (version_id, class_id, year, key_id, element_id, element_item)
        SELECT p_target_version, p_class, p_target_year, s.key_id, s.element_id, s.element_item FROM cell_key_elements s
        WHERE s.version_id = p_version AND s.class_id = p_class AND s.year = p_year
          AND (p_all = 'Y' OR s.key_id IN (SELECT key_id FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 7))
        ON CONFLICT (version_id, class_id, year, key_id, element_id) DO UPDATE SET element_item = excluded.element_item;
    INSERT INTO cell_keys (version_id, class_id, year, key_id, level_no, item_no, display_order, description, notes, who_last_updated, when_last_updated)
        SELECT p_target_version, p_class, p_target_year, s.key_id, s.level_no, s.item_no, s.display_order, s.description, s.notes, p_user, now() FROM cell_keys s
        WHERE s.version_id = p_version AND s.class_id = p_class AND s.year = p_year AND (s.level_no = 0 OR p_lines = 'Y')
          AND (p_all = 'Y' OR s.key_id IN (SELECT key_id FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 7))
          AND NOT EXISTS (SELECT 1 FROM cell_keys t WHERE t.version_id = p_target_version AND t.class_id = p_class AND t.year = p_target_year
              AND t.key_id = s.key_id AND t.level_no = s.level_no AND t.item_no = s.item_no);
    GET DIAGNOSTICS n_keys = ROW_COUNT;
    INSERT INTO cells (version, class, year, key_id, level_no, item_no, column_no, amount, cell_date, cell_text, cell_blob, cell_note, who_last_updated, when_last_updated)
        SELECT p_target_version, p_class, p_target_year, s.key_id, s.level_no, s.item_no, s.column_no, s.amount * p_percent / 100, s.cell_date, s.cell_text, s.cell_blob, s.cell_note, p_user, now()
        FROM cells s
        WHERE s.version = p_version AND s.class = p_class AND s.year = p_year AND (s.level_no = 0 OR p_lines = 'Y')
          AND (p_all = 'Y' OR s.key_id IN (SELECT key_id FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 7))
        ON CONFLICT (version, class, year, key_id, level_no, item_no, column_no) DO UPDATE SET amount = excluded.amount,
            cell_date = excluded.cell_date, cell_text = excluded.cell_text, cell_blob = excluded.cell_blob, cell_note = excluded.cell_note,
            who_last_updated = excluded.who_last_updated, when_last_updated = excluded.when_last_updated;
    GET DIAGNOSTICS n_cells = ROW_COUNT;
    IF p_notes = 'Y' THEN
        INSERT INTO cell_key_notes (version_id, class_id, year, key_id, note, who_last_updated, when_last_updated)
            SELECT p_target_version, p_class, p_target_year, s.key_id, s.note, p_user, now() FROM cell_key_notes s
            WHERE s.version_id = p_version AND s.class_id = p_class AND s.year = p_year
            ON CONFLICT (version_id, class_id, year, key_id) DO UPDATE SET note = excluded.note,
                who_last_updated = excluded.who_last_updated, when_last_updated = excluded.when_last_updated;
    END IF;
    IF p_txns = 'Y' THEN
        INSERT INTO cell_history (version_id, class_id, year, key_id, level_no, item_no, col_no, when_updated, description, amount_before, amount,
                cell_date, cell_text, cell_blob, who_updated, update_description, update_source)
            SELECT p_target_version, p_class, p_target_year, s.key_id, s.level_no, s.item_no, s.col_no, s.when_updated, s.description, s.amount_before, s.amount,
                s.cell_date, s.cell_text, s.cell_blob, s.who_updated, s.update_description, s.update_source FROM cell_history s
            WHERE s.version_id = p_version AND s.class_id = p_class AND s.year = p_year AND (s.level_no = 0 OR p_lines = 'Y')
              AND (p_all = 'Y' OR s.key_id IN (SELECT key_id FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 7))
            ORDER BY s.txn_unique_id;
    END IF;
    p_ok := 'Y';
    p_messages := 'Key items copied<nc>' || n_keys || '<nl>Cells copied<nc>' || n_cells;
END;
$$;

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- duplicateTree (user, source tree, new tree): the new tree's header, stamped with the user and
-- the time, its levels, elements, nodes and their notes, as the source tree's.
 (0, 'TREE_DUPLICATE', 0, 1, 3, 'N', 0, 0,
  'with p as (select cast(? as varchar) as who, cast(? as varchar) as s, cast(? as varchar) as d), h as (insert into trees (tree_id, default_element_id, node_note_year_specific, node_note_version_specific, track_item_changes, is_period_rollup, node_unique_id_high_water, tree_comment, who_last_updated, when_last_updated) select p.d, t.default_element_id, t.node_note_year_specific, t.node_note_version_specific, t.track_item_changes, t.is_period_rollup, t.node_unique_id_high_water, t.tree_comment, p.who, now() from trees t join p on t.tree_id = p.s), l as (insert into tree_levels (tree_id, level_no, level_description, is_node_id, node_id_min_length, node_id_max_length, mask) select p.d, x.level_no, x.level_description, x.is_node_id, x.node_id_min_length, x.node_id_max_length, x.mask from tree_levels x join p on x.tree_id = p.s), r as (insert into element_tree_rels (element_id, tree_id) select x.element_id, p.d from element_tree_rels x join p on x.tree_id = p.s), n as (insert into tree_nodes (tree, node_unique_id, is_element, element, element_item, node_item_id, node_description, level_no, seq_within_parent, parent_unique_id) select p.d, x.node_unique_id, x.is_element, x.element, x.element_item, x.node_item_id, x.node_description, x.level_no, x.seq_within_parent, x.parent_unique_id from tree_nodes x join p on x.tree = p.s) insert into tree_node_notes (tree_id, node_unique_id, version_id, year, note, who_last_updated, when_last_updated) select p.d, x.node_unique_id, x.version_id, x.year, x.note, x.who_last_updated, x.when_last_updated from tree_node_notes x join p on x.tree_id = p.s', ''),

-- deleteTreeNode (tree, unique id, element item flag, element, item; a single space each for a
-- node of its own): the node, keyed as TREE_NODE_EXISTS keys it.
 (0, 'TREE_NODE_DELETE', 0, 1, 5, 'N', 0, 0,
  'delete from tree_nodes where tree = ? and node_unique_id = ? and is_element = ? and rtrim(element) = rtrim(?) and rtrim(element_item) = rtrim(?)', ''),

-- getElementItemsForNode (tree, parent unique id, element): the nodes under the parent, its own
-- nodes and its items of the element, in the columns of tree_nodes (field 1 unique id, 2 element
-- item flag, 4 item, 5 node id, 6 description, 7 level, 8 place, 9 parent); the parent itself is
-- never its own child.
 (0, 'TREE_NODE_GET_CHILDREN', 0, 0, 3, 'N', 1, 1000,
  'select n.tree, n.node_unique_id, n.is_element, n.element, n.element_item, n.node_item_id, n.node_description, n.level_no, n.seq_within_parent, n.parent_unique_id from tree_nodes n join (select cast(? as varchar) as t, cast(? as integer) as u, cast(? as varchar) as e) p on n.tree = p.t and n.parent_unique_id = p.u where (n.is_element = ''N'' and n.node_unique_id <> p.u) or (n.is_element = ''Y'' and n.element = p.e) order by n.seq_within_parent, n.node_unique_id, n.element_item', ''),
-- and under the unallocated node (element, tree): the element's items that no node of the tree
-- holds (field 1 the item).
 (0, 'TREE_GET_UNALLOCATED_ITEMS', 0, 0, 2, 'N', 1, 1000,
  'select i.element_id, i.element_item from element_items i join (select cast(? as varchar) as e, cast(? as varchar) as t) p on i.element_id = p.e where not exists (select 1 from tree_nodes n where n.tree = p.t and n.is_element = ''Y'' and n.element = i.element_id and n.element_item = i.element_item) order by i.element_item', ''),

-- deleteTreeNodeNote (tree, unique id, version, year) and deleteElementItemNote (element, item,
-- version, year): the note of one version and year ('<-->' for all).
 (0, 'TREE_NODE_NOTE_DELETE', 0, 1, 4, 'N', 0, 0,
  'delete from tree_node_notes where tree_id = ? and node_unique_id = ? and version_id = ? and year = ?', ''),
 (0, 'ELEMENT_ITEM_NOTE_DELETE', 0, 1, 4, 'N', 0, 0,
  'delete from element_item_notes where element_id = ? and element_item = ? and version_id = ? and year = ?', ''),

-- updateArchiving: each item's archive row is deleted (element, item), then written again
-- (element, item) when the item is archived.
 (0, 'ELEMENT_ITEM_ARCHIVED_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from element_items_archived where element_id = ? and element_item = ?', ''),
 (0, 'ELEMENT_ITEM_ARCHIVED_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into element_items_archived (element_id, element_item) values (?, ?)', ''),

-- updateVersionFolder (folder, version).
 (0, 'VERSION_UPDATE_FOLDER_ID', 0, 1, 2, 'N', 0, 0,
  'update versions set folder_id = ? where version_id = ?', ''),

-- copyVersionData: the function above ("Copy", the run, the source version, class and year, the
-- target version and year, whether all keys are copied, line items, clear, the percent, the
-- process record, the user, notes, history: 15 values, then the two outputs, each given a blank
-- first).
 (0, 'VERSION_COPY_DATA', 1, 2, 17, 'N', 0, 0,
  'version_copy_data', '')
ON CONFLICT (exobj_key) DO NOTHING;

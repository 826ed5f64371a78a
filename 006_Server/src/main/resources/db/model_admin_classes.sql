-- The saves of Model admin's classes and views as the client runs them: UpdateClassRequest and
-- DeleteClassRequest (Responders/ModelAdmin/Classes -> ModelClassMethods.updateClass, deleteClass),
-- UpdateViewRequest and DeleteViewRequest (Responders/ModelAdmin/ClassViews ->
-- ModelClassViewMethods.isViewExisting, updateView, deleteView, deleteViews). The tables are those
-- of model_admin.sql, unchanged; this file adds only class_valid_combos, the valid key
-- combinations of a class, which a class's full delete empties. A save is delete-then-insert; the
-- values are parameters, in the order the callers give them. The security rows use the
-- SECURITY_*_OBJECT statements of reporting.sql as they are; CLASS_GETHEADER and CLASS_ISDATA
-- (operating.sql) and CLASS_INSERT_VERSION_REL, VIEW_INSERT_VERSION_REL
-- (model_admin_updates.sql) are reused.

CREATE TABLE IF NOT EXISTS class_valid_combos (
    class_id  varchar(255)  NOT NULL,
    key_id    varchar(255)  NOT NULL,
    PRIMARY KEY (class_id, key_id)
);

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- ModelClassMethods.deleteClass (DeleteClassResponder; UpdateClassResponder rewrites a class
-- through it): the class (class id) with its keys, concatenated keys, columns and version
-- relationships, all of which the save writes again.
 (0, 'CLASS_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select cast(? as varchar) as c), d0 as (delete from class_keys using p where class_keys.class_id = p.c), d1 as (delete from class_concat_keys using p where class_concat_keys.class_id = p.c), d2 as (delete from class_columns using p where class_columns.class_id = p.c), d3 as (delete from class_version_rels using p where class_version_rels.class_id = p.c) delete from classes using p where classes.class_id = p.c', ''),
-- Full delete only: the class's valid key combinations (class id) and the users' current periods
-- of the class (class id).
 (0, 'CLASS_DEL_VALID_COMBOS', 0, 1, 1, 'N', 0, 0,
  'delete from class_valid_combos where class_id = ?', ''),
 (0, 'CLASS_DEL_CURR_PER_BY_USER', 0, 1, 1, 'N', 0, 0,
  'delete from user_current_periods where class_id = ?', ''),
-- ModelClassMethods.updateClass: the header (class, description, the eight flags, comment, user,
-- time), the keys (class, element, physical and display seq, generate option, add-in), their
-- concatenated elements (class, key element, element, seq, use description) and the columns
-- (class, column, physical and display no, type, element, add-in, mask, decimals, ytd, rollup tree
-- and node, the eleven flags, add-in data type), in the order of the tables.
 (0, 'CLASS_INSERT_HEADER', 0, 1, 13, 'N', 0, 0,
  'insert into classes values (?, coalesce(?, ''''), ?, ?, ?, ?, ?, ?, ?, ?, coalesce(?, ''''), ?, cast(? as timestamp))', ''),
 (0, 'CLASS_INSERT_KEY_ELEMENTS', 0, 1, 6, 'N', 0, 0,
  'insert into class_keys values (?, ?, ?, ?, ?, coalesce(?, ''''))', ''),
 (0, 'CLASS_INSERT_CONCAT_KEY_ELMTS', 0, 1, 5, 'N', 0, 0,
  'insert into class_concat_keys values (?, ?, ?, ?, ?)', ''),
 (0, 'CLASS_INSERT_COLUMNS', 0, 1, 23, 'N', 0, 0,
  'insert into class_columns values (?, ?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), ?, coalesce(?, ''''), coalesce(?, ''''), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
-- ModelClassViewMethods.isViewExisting (Update/DeleteViewResponder): the view's header (class,
-- view).
 (0, 'VIEW_GETHEADER', 0, 0, 2, 'N', 1, 0,
  'select class_id, view_id, view_comment, who_last_updated, when_last_updated from views where class_id = ? and view_id = ?', ''),
-- ModelClassViewMethods.deleteView (DeleteViewResponder, and updateView before it writes the view
-- again): the view (class, view) and every part the save writes; deleteViews (a class's full
-- delete): all views of the class (class).
 (0, 'VIEW_DELETE', 0, 1, 2, 'N', 0, 0,
  'with p as (select cast(? as varchar) as c, cast(? as varchar) as v), d0 as (delete from view_version_rels using p where view_version_rels.class_id = p.c and view_version_rels.view_id = p.v), d1 as (delete from view_controls using p where view_controls.class_id = p.c and view_controls.view_id = p.v), d2 as (delete from view_control_addins using p where view_control_addins.class_id = p.c and view_control_addins.view_id = p.v), d3 as (delete from view_columns using p where view_columns.class_id = p.c and view_columns.view_id = p.v), d4 as (delete from view_levels using p where view_levels.class_id = p.c and view_levels.view_id = p.v), d5 as (delete from view_level_element_ranges using p where view_level_element_ranges.class_id = p.c and view_level_element_ranges.view_id = p.v), d6 as (delete from view_rows using p where view_rows.class_id = p.c and view_rows.view_id = p.v), d7 as (delete from view_row_depends using p where view_row_depends.class_id = p.c and view_row_depends.view_id = p.v), d8 as (delete from view_row_element_ranges using p where view_row_element_ranges.class_id = p.c and view_row_element_ranges.view_id = p.v), d9 as (delete from view_selections using p where view_selections.class_id = p.c and view_selections.view_id = p.v), d10 as (delete from view_selection_element_ranges using p where view_selection_element_ranges.class_id = p.c and view_selection_element_ranges.view_id = p.v), d11 as (delete from view_cells using p where view_cells.class_id = p.c and view_cells.view_id = p.v) delete from views using p where views.class_id = p.c and views.view_id = p.v', ''),
 (0, 'VIEW_DELETE_BY_CLASS', 0, 1, 1, 'N', 0, 0,
  'with p as (select cast(? as varchar) as c), d0 as (delete from view_version_rels using p where view_version_rels.class_id = p.c), d1 as (delete from view_controls using p where view_controls.class_id = p.c), d2 as (delete from view_control_addins using p where view_control_addins.class_id = p.c), d3 as (delete from view_columns using p where view_columns.class_id = p.c), d4 as (delete from view_levels using p where view_levels.class_id = p.c), d5 as (delete from view_level_element_ranges using p where view_level_element_ranges.class_id = p.c), d6 as (delete from view_rows using p where view_rows.class_id = p.c), d7 as (delete from view_row_depends using p where view_row_depends.class_id = p.c), d8 as (delete from view_row_element_ranges using p where view_row_element_ranges.class_id = p.c), d9 as (delete from view_selections using p where view_selections.class_id = p.c), d10 as (delete from view_selection_element_ranges using p where view_selection_element_ranges.class_id = p.c), d11 as (delete from view_cells using p where view_cells.class_id = p.c) delete from views using p where views.class_id = p.c', ''),
-- ModelClassViewMethods.updateView: header (class, view, comment, user, time), controls (class,
-- view, 20 settings, row delete for locked columns: 23 parameters), control add-ins, columns (57),
-- levels (12), level ranges (8), rows (41), row dependents (5), row ranges (9), selection (16),
-- selection ranges (7), in the order of the tables; cells: 21 values, then three blanks that have
-- no column and are taken, not stored.
 (0, 'VIEW_INSERT_HEADER', 0, 1, 5, 'N', 0, 0,
  'insert into views values (?, ?, coalesce(?, ''''), ?, cast(? as timestamp))', ''),
 (0, 'VIEW_INSERT_CONTROLS', 0, 1, 23, 'N', 0, 0,
  'insert into view_controls values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'VIEW_INSERT_CONTROLS_ADDINS', 0, 1, 3, 'N', 0, 0,
  'insert into view_control_addins values (?, ?, ?) on conflict do nothing', ''),
 (0, 'VIEW_INSERT_COLUMNS', 0, 1, 57, 'N', 0, 0,
  'insert into view_columns values (?, ?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), ?, coalesce(?, ''''), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'VIEW_INSERT_LEVELS', 0, 1, 12, 'N', 0, 0,
  'insert into view_levels values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'VIEW_INSERT_LEVEL_ELE_RGS', 0, 1, 8, 'N', 0, 0,
  'insert into view_level_element_ranges values (?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'VIEW_INSERT_ROWS', 0, 1, 41, 'N', 0, 0,
  'insert into view_rows values (?, ?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), ?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'VIEW_INSERT_ROW_DEPENDS', 0, 1, 5, 'N', 0, 0,
  'insert into view_row_depends values (?, ?, ?, ?, ?) on conflict do nothing', ''),
 (0, 'VIEW_INSERT_ROWS_ELE_RGS', 0, 1, 9, 'N', 0, 0,
  'insert into view_row_element_ranges values (?, ?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'VIEW_INSERT_SELECTIONS', 0, 1, 16, 'N', 0, 0,
  'insert into view_selections values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'VIEW_INSERT_SELECTIONS_ELE_RGS', 0, 1, 7, 'N', 0, 0,
  'insert into view_selection_element_ranges values (?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'VIEW_INSERT_CELLS', 0, 1, 24, 'N', 0, 0,
  'insert into view_cells select ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? where concat(cast(? as varchar), cast(? as varchar), cast(? as varchar)) is not null', ''),
-- ModelClassViewMethods.getViews (GetViewsResponder, the full load that Model admin reads back a
-- saved view with): the view's version relationships (class, view; the version in field 2).
 (0, 'VIEW_GET_VERSION_RELS', 0, 0, 2, 'N', 1, 0,
  'select class_id, view_id, version_id from view_version_rels where class_id = ? and view_id = ? order by version_id', '')
ON CONFLICT (exobj_key) DO NOTHING;

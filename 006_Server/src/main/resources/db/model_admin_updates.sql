-- The saves of Model admin as the client runs them: the years (UpdateCurrentYearsPeriodsRequest:
-- the system years, the current-period columns of the classes and each user's current year and
-- period), the elements (UpdateElementRequest, DeleteElementRequest) with their items
-- (UpdateElementItemRequest, DeleteElementItemRequest), the trees (UpdateTreeRequest,
-- DeleteTreeRequest) and the versions (UpdateVersionRequest, DeleteVersionRequest). The
-- responders call ModelYearPeriodMethods, ModelElementMethods, ModelElementItemsMethods,
-- ModelTreeMethods (and ModelTreeNodesMethods.updateTreeNode for the trees an item is placed
-- in), ModelVersionMethods and SecurityMethods. The tables are those of model_admin.sql and
-- reporting.sql; this file adds the tables only these saves write: the notes of the element items
-- and of the tree nodes, the items an item is related to, the security of single element items
-- and the snapshots of items and nodes whose element or tree tracks its changes. The values are
-- parameters, in the order the callers give them; a save is delete-then-insert, so an insert that
-- is given the key again at its end writes the row only where it does not stand yet.

CREATE TABLE IF NOT EXISTS element_item_notes (
    element_id         varchar(255)  NOT NULL,
    element_item       varchar(255)  NOT NULL,
    version_id         varchar(255)  NOT NULL,
    year               varchar(64)   NOT NULL,
    note               text          NOT NULL DEFAULT '',
    who_last_updated   varchar(40)   NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (element_id, element_item, version_id, year)
);
CREATE TABLE IF NOT EXISTS element_item_elem_rels (
    element_id        varchar(255)  NOT NULL,
    element_item      varchar(255)  NOT NULL,
    rel_element_id    varchar(255)  NOT NULL,
    rel_element_item  varchar(255)  NOT NULL,
    PRIMARY KEY (element_id, element_item, rel_element_id, rel_element_item)
);
-- The levels of contexts 3 to 7 (the item contexts) that a user or a role has on one item.
CREATE TABLE IF NOT EXISTS security_user_element_items (
    user_name     varchar(40)   NOT NULL,
    element_id    varchar(255)  NOT NULL,
    element_item  varchar(255)  NOT NULL,
    sec_level_3 integer NOT NULL DEFAULT 0, sec_level_4 integer NOT NULL DEFAULT 0, sec_level_5 integer NOT NULL DEFAULT 0,
    sec_level_6 integer NOT NULL DEFAULT 0, sec_level_7 integer NOT NULL DEFAULT 0,
    PRIMARY KEY (user_name, element_id, element_item)
);
CREATE TABLE IF NOT EXISTS security_role_element_items (
    role_id       varchar(40)   NOT NULL,
    element_id    varchar(255)  NOT NULL,
    element_item  varchar(255)  NOT NULL,
    sec_level_3 integer NOT NULL DEFAULT 0, sec_level_4 integer NOT NULL DEFAULT 0, sec_level_5 integer NOT NULL DEFAULT 0,
    sec_level_6 integer NOT NULL DEFAULT 0, sec_level_7 integer NOT NULL DEFAULT 0,
    PRIMARY KEY (role_id, element_id, element_item)
);
CREATE TABLE IF NOT EXISTS tree_node_notes (
    tree_id            varchar(255)  NOT NULL,
    node_unique_id     integer       NOT NULL,
    version_id         varchar(255)  NOT NULL,
    year               varchar(64)   NOT NULL,
    note               text          NOT NULL DEFAULT '',
    who_last_updated   varchar(40)   NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (tree_id, node_unique_id, version_id, year)
);
-- The snapshots: who changed the item or node, how (UPDATE, DELETE, UPDATE NOTE), when, and the
-- row as it stood before the change (empty for a new one).
CREATE TABLE IF NOT EXISTS element_item_log (
    element_id                varchar(255)  NOT NULL,
    element_item              varchar(255)  NOT NULL,
    who_changed               varchar(40)   NOT NULL,
    change_type               varchar(20)   NOT NULL,
    when_changed              timestamp     NOT NULL,
    element_item_description  varchar(2000),
    nat_account_type          varchar(64),
    display_order             integer,
    is_disabled               char(1)
);
CREATE TABLE IF NOT EXISTS tree_node_log (
    tree_id            varchar(255)  NOT NULL,
    node_unique_id     integer       NOT NULL,
    is_element_item    char(1)       NOT NULL,
    element_id         varchar(255)  NOT NULL,
    element_item       varchar(255)  NOT NULL,
    who_changed        varchar(40)   NOT NULL,
    change_type        varchar(20)   NOT NULL,
    when_changed       timestamp     NOT NULL,
    node_id            varchar(255),
    node_description   varchar(2000),
    level_no           integer,
    seq_within_parent  integer,
    parent_unique_id   integer
);

-- ADMIN's role may create, change and delete elements, trees and versions: its defaults are in
-- reporting.sql, beside the security tables.

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- ModelYearPeriodMethods (UpdateCurrentYearsPeriodsResponder): a year is deleted (year) and
-- inserted (year, enabled, current); the current year makes every other year not current (year);
-- a class column's current-period flag (flag, class, physical column); a user's current year is
-- deleted (user) and inserted (user, year); a user's current period of a class is deleted (class,
-- user) and inserted (class, user, physical column).
 (0, 'YEAR_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from years where year = ?', ''),
 (0, 'YEAR_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into years (year, is_enabled, is_current) values (?, ?, ?)', ''),
 (0, 'YEAR_CURR_EXCLUDE', 0, 1, 1, 'N', 0, 0,
  'update years set is_current = ''N'' where year <> ?', ''),
 (0, 'CLASS_UPDATE_COLUMN_CURR_PER', 0, 1, 3, 'N', 0, 0,
  'update class_columns set is_current_period = ? where class_id = ? and physical_col_no = ?', ''),
 (0, 'YEAR_DELETE_USER_CURRENT', 0, 1, 1, 'N', 0, 0,
  'delete from user_current_years where user_name = ?', ''),
 (0, 'YEAR_INSERT_USER_CURRENT', 0, 1, 2, 'N', 0, 0,
  'insert into user_current_years (user_name, year) values (?, ?)', ''),
 (0, 'PERIOD_DELETE_USER_CURRENT', 0, 1, 2, 'N', 0, 0,
  'delete from user_current_periods where class_id = ? and user_name = ?', ''),
 (0, 'PERIOD_INSERT_USER_CURRENT', 0, 1, 3, 'N', 0, 0,
  'insert into user_current_periods (class_id, user_name, physical_col_no) values (?, ?, ?)', ''),

-- ModelElementMethods: the element's item count (element; field 0); the delete of an element
-- (element: the header with its tree and element relationships; a full delete runs only when the
-- element has no items); the header in the columns of elements and the element again; a tree
-- relationship (element, tree, a flag that is always N and has no column, element and tree
-- again), written by the element's and by the tree's save; an element relationship (element, the
-- related element).
 (0, 'ELEMENT_ISITEMS', 0, 0, 1, 'N', 1, 0,
  'select count(*) from element_items where element_id = ?', ''),
 (0, 'ELEMENT_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select cast(? as varchar) as id), t as (delete from element_tree_rels where element_id in (select id from p)), r as (delete from element_elem_rels where element_id in (select id from p)) delete from elements where element_id in (select id from p)', ''),
 (0, 'ELEMENT_INSERT_HEADER', 0, 1, 18, 'N', 0, 0,
  'insert into elements (element_id, min_length, max_length, mask, natural_account, enable_display_reordering, default_element_item, override_default_decimals, no_decimals_statistical, no_decimals_financial, no_decimals_non_nat_account, item_note_year_specific, item_note_version_specific, track_item_changes, element_comment, who_last_updated, when_last_updated) select ?, ?, ?, ?, ?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?, ?, ?, coalesce(?, ''''), ?, cast(? as timestamp) where not exists (select 1 from elements where element_id = ?)', ''),
 (0, 'ELEMENT_INSERT_TREE_REL', 0, 1, 5, 'N', 0, 0,
  'insert into element_tree_rels (element_id, tree_id) select ?, ? where cast(? as varchar) is not null and not exists (select 1 from element_tree_rels where element_id = ? and tree_id = ?)', ''),
 (0, 'ELEMENT_INSERT_ELEMENT_REL', 0, 1, 2, 'N', 0, 0,
  'insert into element_elem_rels (element_id, rel_element_id) values (?, ?) on conflict do nothing', ''),

-- ModelElementItemsMethods: whether an item stands (element, item; the item in field 1); the
-- snapshot of an item before it changes (element, item, user, how); the change of an item
-- (description, natural account type, display order, disabled, user, time, element, item); a new
-- item (element, item, description, type, order, disabled, user, time, element and item again);
-- the element's default item (item, element); the item's notes (element, item; then element,
-- item, version, year, note, user, time); its related items (element, item; then element, item,
-- the related element and item); its security by role and by user (element, item; then the role
-- or user, element, item and the levels of contexts 3 to 7); the delete of an item (element,
-- item: with its notes, related items and security).
 (0, 'ELEMENT_ITEM_EXISTS', 0, 0, 2, 'N', 1, 0,
  'select element_id, element_item from element_items where element_id = ? and element_item = ?', ''),
 (0, 'ELEMENT_ITEM_SNAPSHOT', 0, 1, 4, 'N', 0, 0,
  'insert into element_item_log (element_id, element_item, who_changed, change_type, when_changed, element_item_description, nat_account_type, display_order, is_disabled) select p.element_id, p.element_item, p.who, p.how, now(), i.element_item_description, i.nat_account_type, i.display_order, i.is_disabled from (select cast(? as varchar) as element_id, cast(? as varchar) as element_item, cast(? as varchar) as who, cast(? as varchar) as how) p left join element_items i on i.element_id = p.element_id and i.element_item = p.element_item', ''),
 (0, 'ELEMENT_ITEM_UPDATE', 0, 1, 8, 'N', 0, 0,
  'update element_items set element_item_description = coalesce(?, ''''), nat_account_type = coalesce(?, ''''), display_order = ?, is_disabled = ?, who_last_updated = ?, when_last_updated = ? where element_id = ? and element_item = ?', ''),
 (0, 'ELEMENT_ITEM_INSERT', 0, 1, 10, 'N', 0, 0,
  'insert into element_items (element_id, element_item, element_item_description, nat_account_type, display_order, is_disabled, who_last_updated, when_last_updated) select ?, ?, coalesce(?, ''''), coalesce(?, ''''), ?, ?, ?, cast(? as timestamp) where not exists (select 1 from element_items where element_id = ? and element_item = ?)', ''),
 (0, 'ELEMENT_UPDATE_DEF_ITEM', 0, 1, 2, 'N', 0, 0,
  'update elements set default_element_item = ? where element_id = ?', ''),
 (0, 'ELEMENT_ITEM_NOTES_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from element_item_notes where element_id = ? and element_item = ?', ''),
 (0, 'ELEMENT_ITEM_NOTES_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into element_item_notes (element_id, element_item, version_id, year, note, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'ELEMENT_ITEM_ELREL_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from element_item_elem_rels where element_id = ? and element_item = ?', ''),
 (0, 'ELEMENT_ITEM_ELREL_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into element_item_elem_rels (element_id, element_item, rel_element_id, rel_element_item) values (?, ?, ?, ?) on conflict do nothing', ''),
 (0, 'SECURITY_ROLE_ELITEM_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from security_role_element_items where element_id = ? and element_item = ?', ''),
 (0, 'SECURITY_ROLE_ELITEM_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into security_role_element_items (role_id, element_id, element_item, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SECURITY_USER_ELITEM_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from security_user_element_items where element_id = ? and element_item = ?', ''),
 (0, 'SECURITY_USER_ELITEM_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into security_user_element_items (user_name, element_id, element_item, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'ELEMENT_ITEM_DELETE', 0, 1, 2, 'N', 0, 0,
  'with p as (select cast(? as varchar) as e, cast(? as varchar) as i), n as (delete from element_item_notes x using p where x.element_id = p.e and x.element_item = p.i), r as (delete from element_item_elem_rels x using p where x.element_id = p.e and x.element_item = p.i), u as (delete from security_user_element_items x using p where x.element_id = p.e and x.element_item = p.i), s as (delete from security_role_element_items x using p where x.element_id = p.e and x.element_item = p.i) delete from element_items x using p where x.element_id = p.e and x.element_item = p.i', ''),

-- SecurityMethods.getUserElementItemSecurity and getUserRoleElementItemSecurity (user, element,
-- item), read by the item's update and delete: the user's own levels on the item, and the highest
-- of the user's roles; fields 3 to 12 are contexts 0 to 9, of which an item holds 3 to 7.
 (0, 'SECURITY_GET_USER_EL_ITEM_S', 0, 0, 3, 'N', 1, 0,
  'select user_name, element_id, element_item, 0, 0, 0, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, 0, 0 from security_user_element_items where user_name = ? and element_id = ? and element_item = ?', ''),
 (0, 'SECURITY_GET_USER_ROLE_ELIT_S', 0, 0, 3, 'N', 1, 0,
  'select u.user_name, s.element_id, s.element_item, 0, 0, 0, max(s.sec_level_3), max(s.sec_level_4), max(s.sec_level_5), max(s.sec_level_6), max(s.sec_level_7), 0, 0 from security_user_roles u join security_role_element_items s on s.role_id = u.role_id where u.user_name = ? and s.element_id = ? and s.element_item = ? group by u.user_name, s.element_id, s.element_item', ''),

-- ModelTreeNodesMethods.updateTreeNode, run for each tree an item is placed in: a node is keyed
-- by tree, unique id, element item flag, element and item (a single space each for a node of its
-- own). The snapshot (the key, user, how); whether the node stands (the key; the columns of
-- tree_nodes); the change (node id, description, level, place within the parent, parent, then the
-- key); a new node (the key, node id, description, level, place, parent); its notes (tree, unique
-- id; then tree, unique id, version, year, note, user, time).
 (0, 'TREE_NODE_SNAPSHOT', 0, 1, 7, 'N', 0, 0,
  'insert into tree_node_log (tree_id, node_unique_id, is_element_item, element_id, element_item, who_changed, change_type, when_changed, node_id, node_description, level_no, seq_within_parent, parent_unique_id) select p.t, p.u, p.f, p.e, p.i, p.who, p.how, now(), n.node_item_id, n.node_description, n.level_no, n.seq_within_parent, n.parent_unique_id from (select cast(? as varchar) as t, cast(? as integer) as u, cast(? as varchar) as f, cast(? as varchar) as e, cast(? as varchar) as i, cast(? as varchar) as who, cast(? as varchar) as how) p left join tree_nodes n on n.tree = p.t and n.node_unique_id = p.u and n.is_element = p.f and rtrim(n.element) = rtrim(p.e) and rtrim(n.element_item) = rtrim(p.i)', ''),
 (0, 'TREE_NODE_EXISTS', 0, 0, 5, 'N', 1, 0,
  'select tree, node_unique_id, is_element, element, element_item, node_item_id, node_description, level_no, seq_within_parent, parent_unique_id from tree_nodes where tree = ? and node_unique_id = ? and is_element = ? and rtrim(element) = rtrim(?) and rtrim(element_item) = rtrim(?)', ''),
 (0, 'TREE_NODE_UPDATE', 0, 1, 10, 'N', 0, 0,
  'update tree_nodes set node_item_id = coalesce(?, ''''), node_description = coalesce(?, ''''), level_no = ?, seq_within_parent = ?, parent_unique_id = ? where tree = ? and node_unique_id = ? and is_element = ? and rtrim(element) = rtrim(?) and rtrim(element_item) = rtrim(?)', ''),
 (0, 'TREE_NODE_INSERT', 0, 1, 10, 'N', 0, 0,
  'insert into tree_nodes (tree, node_unique_id, is_element, element, element_item, node_item_id, node_description, level_no, seq_within_parent, parent_unique_id) values (?, ?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), ?, ?, ?)', ''),
 (0, 'TREE_NODE_NOTES_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from tree_node_notes where tree_id = ? and node_unique_id = ?', ''),
 (0, 'TREE_NODE_NOTE_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into tree_node_notes (tree_id, node_unique_id, version_id, year, note, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?)', ''),

-- ModelTreeMethods: the delete of a tree (tree: the header with its levels and its element
-- relationships; a full delete then removes its nodes and their notes); the header in the columns
-- of trees and the tree again; a level (tree, level, description, node id, its lengths, mask).
 (0, 'TREE_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select cast(? as varchar) as id), l as (delete from tree_levels where tree_id in (select id from p)), r as (delete from element_tree_rels where tree_id in (select id from p)) delete from trees where tree_id in (select id from p)', ''),
 (0, 'TREE_NODES_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from tree_nodes where tree = ?', ''),
 (0, 'TREE_NOTES_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from tree_node_notes where tree_id = ?', ''),
 (0, 'TREE_INSERT_HEADER', 0, 1, 11, 'N', 0, 0,
  'insert into trees (tree_id, default_element_id, node_note_year_specific, node_note_version_specific, track_item_changes, is_period_rollup, node_unique_id_high_water, tree_comment, who_last_updated, when_last_updated) select ?, ?, ?, ?, ?, ?, ?, coalesce(?, ''''), ?, cast(? as timestamp) where not exists (select 1 from trees where tree_id = ?)', ''),
 (0, 'TREE_INSERT_LEVEL', 0, 1, 7, 'N', 0, 0,
  'insert into tree_levels (tree_id, level_no, level_description, is_node_id, node_id_min_length, node_id_max_length, mask) values (?, ?, coalesce(?, ''''), ?, ?, ?, coalesce(?, ''''))', ''),

-- ModelVersionMethods: the header of a version (version; the columns of VERSION_GETALL); whether
-- a version holds data (version twice: its cell keys and its cells); the delete of a version
-- (version: the header with its classes, views, version-class-years and their locks, all of which
-- its save writes again); the views of a version (version; a full delete); the header (version,
-- comment, current, folder, user, time); a class of the version (class, version); a view of the
-- version (class, view, version); a version-class-year (version, class, year, balances, lines and
-- journal updates allowed, track changes) and its locked functions and columns (version, class,
-- year, the function or the physical column).
 (0, 'VERSION_GETHEADER', 0, 0, 1, 'N', 1, 0,
  'select version_id, version_comment, is_current, folder_id, who_last_updated, when_last_updated from versions where version_id = ?', ''),
 (0, 'VERSION_ISDATA', 0, 0, 2, 'N', 1, 0,
  'select (select count(*) from cell_keys where version_id = ?) + (select count(*) from cells where version = ?)', ''),
 (0, 'VERSION_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select cast(? as varchar) as id), c as (delete from class_version_rels where version_id in (select id from p)), v as (delete from view_version_rels where version_id in (select id from p)), y as (delete from version_class_years where version_id in (select id from p)), f as (delete from version_vcy_function_locks where version_id in (select id from p)), k as (delete from version_vcy_column_locks where version_id in (select id from p)) delete from versions where version_id in (select id from p)', ''),
 (0, 'VIEW_DELETE_VERSION_RELS_BY_VR', 0, 1, 1, 'N', 0, 0,
  'delete from view_version_rels where version_id = ?', ''),
 (0, 'VERSION_INSERT_HEADER', 0, 1, 6, 'N', 0, 0,
  'insert into versions (version_id, version_comment, is_current, folder_id, who_last_updated, when_last_updated) values (?, coalesce(?, ''''), ?, ?, ?, ?)', ''),
 (0, 'CLASS_INSERT_VERSION_REL', 0, 1, 2, 'N', 0, 0,
  'insert into class_version_rels (class_id, version_id) values (?, ?) on conflict do nothing', ''),
 (0, 'VIEW_INSERT_VERSION_REL', 0, 1, 3, 'N', 0, 0,
  'insert into view_version_rels (class_id, view_id, version_id) values (?, ?, ?) on conflict do nothing', ''),
 (0, 'VERSION_INSERT_VCY', 0, 1, 7, 'N', 0, 0,
  'insert into version_class_years (version_id, class_id, year, allow_balances_update, allow_lines_update, allow_je_update, track_data_changes) values (?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'VERSION_INSERT_VCY_FUN_LOCKS', 0, 1, 4, 'N', 0, 0,
  'insert into version_vcy_function_locks (version_id, class_id, year, function_no) values (?, ?, ?, ?) on conflict do nothing', ''),
 (0, 'VERSION_INSERT_VCY_COL_LOCKS', 0, 1, 4, 'N', 0, 0,
  'insert into version_vcy_column_locks (version_id, class_id, year, physical_col_no) values (?, ?, ?, ?) on conflict do nothing', '')
ON CONFLICT (exobj_key) DO NOTHING;

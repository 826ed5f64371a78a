-- The reads of Model admin's element items panel and tree editor (GetElementItemsRequest,
-- GetElementItemRelationshipInfoRequest, GetTreeNodesRequest) that no other file holds:
-- ModelElementItemsMethods (items in use, an item's trees, related items and years/versions with
-- data, the users and roles with rights on it) and ModelTreeNodesMethods (the notes of a tree's nodes). The tables are those of
-- model_admin.sql, model_admin_updates.sql and operating.sql (cell_key_elements: the items the
-- data keys hold). The values are parameters, the columns in the order the readers take them.
INSERT INTO system_executable_objects VALUES
-- getElementItemsInUse (element): the items that some data key holds (field 1 the item).
 (0, 'ELEMENT_ITEM_VCY_USED_ALL', 0, 0, 1, 'N', 1, 1000,
  'select element_id, element_item from cell_key_elements where element_id = ? group by element_id, element_item order by element_item', ''),
-- getElementItemRelationshipInfo (element, item): the version, class and year whose keys hold it.
 (0, 'ELEMENT_ITEM_VCY_USED', 0, 0, 2, 'N', 1, 1000,
  'select distinct version_id, class_id, year from cell_key_elements where element_id = ? and element_item = ? order by version_id, class_id, year', ''),
-- (element, item): the trees and the nodes the item is placed under (field 2 tree, 3 the node's
-- unique id: the parent of the item's own node, as updateElementItem writes it from the relationship).
 (0, 'ELEMENT_ITEM_TREE_GET', 0, 0, 2, 'N', 1, 1000,
  'select element, element_item, tree, parent_unique_id from tree_nodes where is_element = ''Y'' and element = ? and element_item = ? order by tree, parent_unique_id', ''),
-- (element, item): the items it is related to (field 2 element, 3 item).
 (0, 'ELEMENT_ELEMENT_ITEM_GET', 0, 0, 2, 'N', 1, 1000,
  'select element_id, element_item, rel_element_id, rel_element_item from element_item_elem_rels where element_id = ? and element_item = ? order by rel_element_id, rel_element_item', ''),
-- getRelatedElementItems (base element, related element, related item): the base items related
-- to that item, as ELEMENT_ITEMS_GETALL.
 (0, 'ELEMENT_ITEMS_GET_REL_ITEMS', 0, 0, 3, 'N', 1, 1000,
  'select i.element_id, i.element_item, i.element_item_description, i.nat_account_type, i.display_order, i.is_disabled from element_items i join element_item_elem_rels r on r.element_id = i.element_id and r.element_item = i.element_item where i.element_id = ? and r.rel_element_id = ? and r.rel_element_item = ? order by i.element_item', ''),
-- getRelatedElementItemsList (base element, related element): each base item (field 1) with its
-- related item (5), that item''s description (6), account type (7) and display order (8).
 (0, 'ELEMENT_ITEMS_GET_REL_LIST', 0, 0, 2, 'N', 1, 1000,
  'select b.element_id, b.element_item, b.element_item_description, b.nat_account_type, r.rel_element_id, ri.element_item, ri.element_item_description, ri.nat_account_type, ri.display_order from element_items b join element_item_elem_rels r on r.element_id = b.element_id and r.element_item = b.element_item join element_items ri on ri.element_id = r.rel_element_id and ri.element_item = r.rel_element_item where b.element_id = ? and r.rel_element_id = ? order by b.element_item', ''),
-- getTreeNodes with notes (tree): every note of the tree (field 1 node unique id, 2 version, 3 year, 4 note).
 (0, 'TREE_NODE_NOTES_GETALL', 0, 0, 1, 'N', 1, 0,
  'select tree_id, node_unique_id, version_id, year, note from tree_node_notes where tree_id = ? order by node_unique_id, version_id, year', ''),
-- getTreeNodeNotes (tree, node unique id): the notes of one node.
 (0, 'TREE_NODE_GET_NOTES', 0, 0, 2, 'N', 1, 0,
  'select tree_id, node_unique_id, version_id, year, note from tree_node_notes where tree_id = ? and node_unique_id = ? order by version_id, year', ''),
-- getElementItemRelationshipInfo (element, item): the users and the roles with rights on the item
-- (field 0 the user or role; fields 3..12 contexts 0..9, an item holds 3..7, others 0).
 (0, 'SECURITY_GET_USER_BY_EL_ITEM', 0, 0, 2, 'N', 1, 1000,
  'select user_name, element_id, element_item, 0, 0, 0, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, 0, 0 from security_user_element_items where element_id = ? and element_item = ? order by user_name', ''),
 (0, 'SECURITY_GET_ROLE_BY_EL_ITEM', 0, 0, 2, 'N', 1, 1000,
  'select role_id, element_id, element_item, 0, 0, 0, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, 0, 0 from security_role_element_items where element_id = ? and element_item = ? order by role_id', '')
ON CONFLICT (exobj_key) DO NOTHING;

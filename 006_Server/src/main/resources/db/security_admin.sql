-- The Security admin module's roles and users' roles: saving the roles with their default levels on
-- each object type (UpdateRolesRequest: SecurityMethods.updateRoles deletes the roles given for
-- deletion, then updates each changed role that exists, or inserts it, and writes its defaults
-- again) and saving the users' roles (UpdateUserRolesRequest: SecurityMethods.updateUserRoles
-- deletes the links given for deletion and the new ones, then inserts the new ones). Entering the
-- module (GetUsersRequest, GetAvailableAppModulesRequest) and reading the roles and users' roles
-- back (GetRolesRequest, GetUserRolesRequest: SECURITY_ROLES_GETALL, SECURITY_GET_DEF_ROLE_BY_ROLE,
-- SECURITY_USER_ROLES_GETALL of model_admin.sql, SECURITY_USER_GETALL and
-- SYSTEM_USERS_AVAILABLE_APPS of system_start_statements.sql) run statements that stand already.
-- The element item screens read a role's or a user's levels on an element's items
-- (GetElementItemSecurityByUserRoleRequest) and save them (UpdateUserOrRoleElementItemsRequest).
-- The tables are those of reporting.sql: security_roles, security_role_defaults,
-- security_user_roles (and security_role_objects), and security_role_element_items and
-- security_user_element_items of model_admin_updates.sql.

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- SecurityMethods.isRoleExist (role): a row when the role is stored.
 (0, 'SECURITY_ROLE_IS_EXIST', 0, 0, 1, 'N', 1, 0,
  'select role_id from security_roles where role_id = ?', ''),
-- SecurityMethods.updateRoles: a new role (role, who last updated, when last updated), a changed
-- one (who, when, role).
 (0, 'SECURITY_ROLE_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into security_roles (role_id, who_last_updated, when_last_updated) values (?, ?, ?)', ''),
 (0, 'SECURITY_ROLE_UPDATE', 0, 1, 3, 'N', 0, 0,
  'update security_roles set who_last_updated = ?, when_last_updated = ? where role_id = ?', ''),
-- A deleted role (role) goes with all that it grants: its defaults, its users' links to it, its
-- levels on objects and on element items.
 (0, 'SECURITY_ROLE_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select cast(? as varchar) as r), d as (delete from security_role_defaults x using p where x.role_id = p.r), u as (delete from security_user_roles x using p where x.role_id = p.r), o as (delete from security_role_objects x using p where x.role_id = p.r), e as (delete from security_role_element_items x using p where x.role_id = p.r) delete from security_roles x using p where x.role_id = p.r', ''),
-- SecurityMethods.updateRoleDefaults: the role's defaults are deleted (role), then each is inserted
-- (role, object type, the levels of contexts 0 to 9, padded with zeros).
 (0, 'SECURITY_ROLE_DEFAULTS_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from security_role_defaults where role_id = ?', ''),
 (0, 'SECURITY_ROLE_DEFAULTS_INSERT', 0, 1, 12, 'N', 0, 0,
  'insert into security_role_defaults (role_id, object_type, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
-- SecurityMethods.updateUserRoles: a user's link to a role (user, role), deleted or inserted.
 (0, 'SECURITY_USER_ROLE_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from security_user_roles where user_name = ? and role_id = ?', ''),
 (0, 'SECURITY_USER_ROLE_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into security_user_roles (user_name, role_id) values (?, ?)', ''),
-- SecurityMethods.getElementItemSecurityByUserOrRole: a role's or a user's own levels on the items
-- of one element (role or user, element): the role or user, element, item, then contexts 0 to 9,
-- of which an item holds 3 to 7.
 (0, 'SECURITY_GET_ELITEM_BY_ROLE', 0, 0, 2, 'N', 1, 1000,
  'select role_id, element_id, element_item, 0, 0, 0, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, 0, 0 from security_role_element_items where role_id = ? and element_id = ? order by element_item', ''),
 (0, 'SECURITY_GET_ELITEM_BY_USER', 0, 0, 2, 'N', 1, 1000,
  'select user_name, element_id, element_item, 0, 0, 0, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, 0, 0 from security_user_element_items where user_name = ? and element_id = ? order by element_item', ''),
-- SecurityMethods.updateUserOrRoleElementItems: a role's or a user's levels on one item are deleted
-- (role or user, element, item) before the changed ones are inserted again (SECURITY_ROLE_ELITEM_INSERT,
-- SECURITY_USER_ELITEM_INSERT of model_admin_updates.sql).
 (0, 'SECURITY_ELITEM_DELETE_ROLE', 0, 1, 3, 'N', 0, 0,
  'delete from security_role_element_items where role_id = ? and element_id = ? and element_item = ?', ''),
 (0, 'SECURITY_ELITEM_DELETE_USER', 0, 1, 3, 'N', 0, 0,
  'delete from security_user_element_items where user_name = ? and element_id = ? and element_item = ?', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The remaining System admin and Security admin jobs as the client runs them: a role duplicated
-- (DuplicateRoleRequest: SecurityMethods.duplicateRole), the secured objects listed with their
-- role and user levels (GetRoleObjectsRequest, GetUserObjectsRequest: SecurityMethods.
-- getRoleObjectSet and getUserObjectSet read SECURITY_GET_OBJECTS), a user's security duplicated
-- (DuplicateUserRequest: SystemAdminMethods.duplicateUserSecurity, behind Application.updateUser
-- and its licence check) and a user deleted (DeleteUserRequest: SystemAdminMethods.deleteUser), a
-- module made available or not (UpdateAvailableAppModulesRequest: SystemAdminMethods.
-- updateAvailableApp), the sessions listed with those logged (GetSessionsRequest: SessionManager.
-- getAllSessions reads SessionMethods.getSessionsLog; SessionManager's sweep and Application.destroy
-- write them with SessionMethods.logSessions) and a logged session deleted
-- (DeleteLoggedSessionRequest), a locale text saved or deleted (UpdateLocaleStringRequest,
-- DeleteLocaleStringRequest: LocaleManager, LocaleMethods) and a user's current periods read
-- (GetUserCurrentPeriodsRequest: ModelYearPeriodMethods.getUserCurrentPeriods). The users, the
-- modules and the texts are the tables of system_start_tables.sql; the security tables are those
-- of reporting.sql and model_admin_updates.sql; the current periods that of model_admin.sql.

-- The log of the sessions that have ended (or were open when the server stopped, with no end):
-- session number, user, created, removed; the number, user and creation time tell a session.
CREATE TABLE IF NOT EXISTS system_session_log (
    session_no    integer      NOT NULL,
    user_name     varchar(40)  NOT NULL,
    date_created  timestamp    NOT NULL,
    date_removed  timestamp,
    PRIMARY KEY (session_no, user_name, date_created)
);

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- SecurityMethods.duplicateRole (source role, new role, user): the new role, stamped with the user
-- and the time, with the source role's defaults, its levels on objects and on element items (the
-- role's users stay with the source role).
 (0, 'ROLE_DUPLICATE', 0, 1, 3, 'N', 0, 0,
  'with p as (select cast(? as varchar) as s, cast(? as varchar) as d, cast(? as varchar) as who), r as (insert into security_roles (role_id, who_last_updated, when_last_updated) select p.d, p.who, now() from p), f as (insert into security_role_defaults (role_id, object_type, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9) select p.d, x.object_type, x.sec_level_0, x.sec_level_1, x.sec_level_2, x.sec_level_3, x.sec_level_4, x.sec_level_5, x.sec_level_6, x.sec_level_7, x.sec_level_8, x.sec_level_9 from security_role_defaults x join p on x.role_id = p.s), o as (insert into security_role_objects (role_id, object_type, object_id, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9) select p.d, x.object_type, x.object_id, x.sec_level_0, x.sec_level_1, x.sec_level_2, x.sec_level_3, x.sec_level_4, x.sec_level_5, x.sec_level_6, x.sec_level_7, x.sec_level_8, x.sec_level_9 from security_role_objects x join p on x.role_id = p.s) insert into security_role_element_items (role_id, element_id, element_item, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7) select p.d, x.element_id, x.element_item, x.sec_level_3, x.sec_level_4, x.sec_level_5, x.sec_level_6, x.sec_level_7 from security_role_element_items x join p on x.role_id = p.s', ''),

-- SecurityMethods.getSecuredObjects: the objects that security is set on (type, id): the
-- elements, trees, classes, versions and reports, and any other object that a user or a role has
-- levels on. A type that SecurityUtilities does not know is skipped by the reader.
 (0, 'SECURITY_GET_OBJECTS', 0, 0, 0, 'N', 1, 500,
  'select ''Element'', element_id from elements union select ''Tree'', tree_id from trees union select ''Class'', class_id from classes union select ''Version'', version_id from versions union select ''Report'', report_id from reports union select object_type, object_id from security_user_objects union select object_type, object_id from security_role_objects order by 1, 2', ''),

-- SystemAdminMethods.duplicateUserSecurity (source user, new user): the new user gets the source
-- user's roles, levels on objects and on element items.
 (0, 'USER_SECURITY_DUPLICATE', 0, 1, 2, 'N', 0, 0,
  'with p as (select cast(? as varchar) as s, cast(? as varchar) as d), r as (insert into security_user_roles (user_name, role_id) select p.d, x.role_id from security_user_roles x join p on x.user_name = p.s on conflict do nothing), o as (insert into security_user_objects (user_name, object_type, object_id, sec_level_0, sec_level_1, sec_level_2, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7, sec_level_8, sec_level_9) select p.d, x.object_type, x.object_id, x.sec_level_0, x.sec_level_1, x.sec_level_2, x.sec_level_3, x.sec_level_4, x.sec_level_5, x.sec_level_6, x.sec_level_7, x.sec_level_8, x.sec_level_9 from security_user_objects x join p on x.user_name = p.s on conflict do nothing) insert into security_user_element_items (user_name, element_id, element_item, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7) select p.d, x.element_id, x.element_item, x.sec_level_3, x.sec_level_4, x.sec_level_5, x.sec_level_6, x.sec_level_7 from security_user_element_items x join p on x.user_name = p.s on conflict do nothing', ''),

-- SystemAdminMethods.deleteUser (user): the user with its roles and levels on objects and element
-- items (its modules go with it: security_user_apps deletes on cascade).
 (0, 'SECURITY_USER_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select cast(? as varchar) as u), r as (delete from security_user_roles x using p where x.user_name = p.u), o as (delete from security_user_objects x using p where x.user_name = p.u), e as (delete from security_user_element_items x using p where x.user_name = p.u) delete from security_users x using p where x.user_name = p.u', ''),

-- SystemAdminMethods.updateAvailableApp: the module's row is deleted (module), then inserted
-- (module, name, available Y/N). The users' modules refer to the row, so the delete leaves a row
-- that a user has and the insert then writes the name and the flag over it.
 (0, 'SYSTEM_AVAILABLE_APPS_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from system_available_apps a where a.app_id = ? and not exists (select 1 from security_user_apps u where u.app_id = a.app_id)', ''),
 (0, 'SYSTEM_AVAILABLE_APPS_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into system_available_apps (app_id, app_name, is_available) values (?, ?, ?) on conflict (app_id) do update set app_name = excluded.app_name, is_available = excluded.is_available', ''),

-- SessionMethods.logSessions: a session not yet logged (number, user, created, removed or null);
-- one logged open at a stop is given its end when it is logged again.
 (0, 'SYSTEM_SESSION_LOG_UPDATE', 0, 1, 4, 'N', 0, 0,
  'insert into system_session_log (session_no, user_name, date_created, date_removed) values (?, ?, ?, ?) on conflict (session_no, user_name, date_created) do update set date_removed = excluded.date_removed', ''),
-- SessionMethods.getSessionsLog: number, user, created, removed.
 (0, 'SYSTEM_SESSION_LOG_RETRIEVE', 0, 0, 0, 'N', 1, 500,
  'select session_no, user_name, date_created, date_removed from system_session_log order by date_created, session_no', ''),
-- SessionMethods.deleteLoggedSession (number, user, created).
 (0, 'SYSTEM_SESSION_LOG_DELETE', 0, 1, 3, 'N', 0, 0,
  'delete from system_session_log where session_no = ? and user_name = ? and date_created = ?', ''),

-- LocaleMethods.updateSystemMessage deletes the text (key, language, country), then inserts it
-- (key, language, country, text, terminology).
 (0, 'SYSTEM_MESSAGE_DELETE', 0, 1, 3, 'N', 0, 0,
  'delete from system_messages where message_key = ? and language = ? and country = ?', ''),
 (0, 'SYSTEM_MESSAGE_UPDATE', 0, 1, 5, 'N', 0, 0,
  'insert into system_messages (message_key, language, country, local_string, local_terminology) values (?, ?, ?, ?, coalesce(?, ''''))', ''),

-- ModelYearPeriodMethods.getUserCurrentPeriods (user): class, user, physical column number.
 (0, 'PERIODS_GET_USER_CURRENT', 0, 0, 1, 'N', 1, 100,
  'select class_id, user_name, physical_col_no from user_current_periods where user_name = ? order by class_id', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- System admin's Users job: entering the module (its Modules tab asks for the modules and the
-- updates applied), listing the users (GetUsersResponder answers from the user list that
-- SECURITY_USER_GETALL and SYSTEM_USERS_AVAILABLE_APPS of system_start_statements.sql load), and
-- adding or updating a user with its password and modules (SystemAdminMethods.updateUser, behind
-- Application.updateUser and its licence and password policy checks). The users and their modules
-- are the tables security_users and security_user_apps of system_start_tables.sql.

-- The updates applied to the database (the Modules tab's Updates), read by
-- SystemAdminMethods.getUpdates: version, update number, date applied.
CREATE TABLE IF NOT EXISTS system_updates (
    version       varchar(20)  NOT NULL,
    update_no     integer      NOT NULL,
    date_applied  timestamp    NOT NULL DEFAULT now(),
    PRIMARY KEY (version, update_no)
);

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- SystemAdminMethods.getUpdates: version, update number, date applied.
 (0, 'SYSTEM_GETUPDATES', 0, 0, 0, 'N', 1, 100,
  'select version, update_no, date_applied from system_updates order by version, update_no', ''),

-- SystemAdminMethods.updateUser, a new user: user, password ("(e)" and the encrypted text),
-- password last updated, active (Y/N), major role, long name, e-mail.
 (0, 'SECURITY_USER_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into security_users (user_name, password, password_last_updated, is_active, major_role, user_long_name, user_email) values (?, ?, ?, ?, ?, ?, ?)', ''),
-- an existing user: the same values after the user, then the user.
 (0, 'SECURITY_USER_UPDATE', 0, 1, 7, 'N', 0, 0,
  'update security_users set password = ?, password_last_updated = ?, is_active = ?, major_role = ?, user_long_name = ?, user_email = ? where user_name = ?', ''),
-- its modules: an update first deletes them all, then each module is inserted with the user, the
-- module and 'Y' (the module is given).
 (0, 'SECURITY_USER_AVAIL_APP_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from security_user_apps where user_name = ?', ''),
 (0, 'SECURITY_USER_AVAIL_APP_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into security_user_apps (user_name, app_id) select ?, ? where ? = ''Y''', '')
ON CONFLICT (exobj_key) DO NOTHING;

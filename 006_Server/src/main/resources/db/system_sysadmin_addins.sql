-- The customer add-ins (System admin's Add-ins): each row names the add-in's classes by tier, which
-- the client's and the server's AddInManager load by class name (003_AddIns), or the data tier's
-- procedure. AddInMethods.getAddinList reads the columns by position; updateAddIn deletes the row,
-- then inserts it again with the eight values in column order.
--   addin_type  AddIn.ADDIN_TYPE_* (0 view cell editor, 3 view cell changed, 9 routine, ...)
--   client_object, server_object, data_object  the class (procedure) of each tier; the first one
--               not blank gives the tier (AddIn.getTier), so an unused tier is ''
CREATE TABLE IF NOT EXISTS system_addins (
    addin_id           varchar(64)    NOT NULL PRIMARY KEY,
    addin_type         integer        NOT NULL,
    addin_comment      varchar(2000)  NOT NULL DEFAULT '',
    client_object      varchar(255)   NOT NULL DEFAULT '',
    server_object      varchar(255)   NOT NULL DEFAULT '',
    data_object        varchar(255)   NOT NULL DEFAULT '',
    who_last_updated   varchar(40),
    when_last_updated  timestamp
);

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
 (0, 'ADDIN_GETALL', 0, 0, 0, 'N', 1, 100,
  'select addin_id, addin_type, addin_comment, client_object, server_object, data_object from system_addins order by addin_id', ''),
 (0, 'SYSTEM_ADDIN_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into system_addins (addin_id, addin_type, addin_comment, client_object, server_object, data_object, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SYSTEM_ADDIN_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from system_addins where addin_id = ?', '')
ON CONFLICT (exobj_key) DO NOTHING;

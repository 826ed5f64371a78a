-- The named statements and procedures that the server runs (DBConnection.createStatement(n, "KEY")),
-- read at start by SystemAdminMethods.getExecutableObjects with "select * from
-- system_executable_objects order by 2": the columns are read by position, in this order.
--   category         0 system, 1 user
--   exobj_key        the key that the server looks the statement up by
--   exobj_type       0 statement, 1 stored procedure
--   stmt_action      0 query, 1 insert/update/delete, 2 general
--   no_parameters    the number of '?' in the statement (of arguments of a procedure)
--   return_parameter Y when a procedure returns an integer code
--   no_result_sets   the result sets that a query returns
--   cache_size       the fetch size of a query
--   std_statement    the statement text (the procedure name for a procedure)
--   local_statement  a site's own text, run instead of std_statement when not blank
CREATE TABLE IF NOT EXISTS system_executable_objects (
    category          integer       NOT NULL DEFAULT 0,
    exobj_key         varchar(64)   NOT NULL PRIMARY KEY,
    exobj_type        integer       NOT NULL DEFAULT 0,
    stmt_action       integer       NOT NULL DEFAULT 0,
    no_parameters     integer       NOT NULL DEFAULT 0,
    return_parameter  char(1)       NOT NULL DEFAULT 'N',
    no_result_sets    integer       NOT NULL DEFAULT 0,
    cache_size        integer       NOT NULL DEFAULT 0,
    std_statement     text          NOT NULL,
    local_statement   text          NOT NULL DEFAULT ''
);

-- SystemAdminMethods.updateExecutableObjects and deleteExecutableObjects (the SQL component of
-- System admin): an update deletes the key, then inserts it again with the ten values in column
-- order.
INSERT INTO system_executable_objects VALUES
 (0, 'SYSTEM_EXOBJ_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from system_executable_objects where exobj_key = ?', ''),
 (0, 'SYSTEM_EXOBJ_UPDATE', 0, 1, 10, 'N', 0, 0,
  'insert into system_executable_objects (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter, no_result_sets, cache_size, std_statement, local_statement) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The add-in routines of Model admin as the client runs them: a routine (its add-ins, the
-- version, class and year it works on, its tree selection and element ranges) is saved
-- (UpdateAddInRoutinesRequest: deletes and updates), listed and read back (GetAddInRoutinesRequest;
-- a run reads it again) and run (ExecuteAddInRoutineRequest, and the job scheduler's
-- AddInRoutineSchedulable) through Responders/ModelAdmin/Operations/AddInRoutine ->
-- AddInRoutineMethods (getAddInRoutines, getAddInRoutine, updateAddInRoutines,
-- executeAddInRoutineOnLine/Scheduler). The add-ins themselves are rows of system_addins
-- (system_sysadmin_addins.sql): the routine names its UI (type 10), persistence (11) and executing
-- (9) add-in by id, and AddInManagerServer loads their classes (003_AddIns); the add-in keeps its
-- own static and run-time parameters. A run puts the keys of the routine's tree selection or
-- element ranges into operations.sql's staging table under "Addin" and the run's id
-- (OperationsUtilities.insertKeysIntoStaging), runs the add-in, then IMPORT_STAGING_DELETE clears
-- the run's rows. A save is delete-then-insert; the values are parameters, in the order the
-- callers give them. The dependencies (DEPENDENCIES_GET of model_admin.sql) and the object
-- security (SECURITY_USER_OBJECT_INSERT of reporting.sql, the deletes of operations.sql) are those
-- of the other files. Y/N columns hold 'Y' or 'N'; the columns of each table are in the order its
-- reader takes them by position.

-- An add-in routine: id, version, class and year, comment, shown on the operations menu, has a UI
-- add-in and its id, has a persistence add-in and its id, the executing add-in's id, run-time
-- selection changes allowed, tree selection (used, tree, node, element), folder, who and when last
-- updated and executed; and its element ranges (element, all items, from and to item).
CREATE TABLE IF NOT EXISTS addin_routines (
    addin_routine_id                 varchar(255)   NOT NULL PRIMARY KEY,
    version_id                       varchar(255)   NOT NULL DEFAULT '',
    class_id                         varchar(255)   NOT NULL DEFAULT '',
    year                             varchar(64)    NOT NULL DEFAULT '',
    addin_routine_comment            varchar(2000)  NOT NULL DEFAULT '',
    on_operations_menu               char(1)        NOT NULL DEFAULT 'N',
    ui_addin                         char(1)        NOT NULL DEFAULT 'N',
    ui_addin_id                      varchar(64)    NOT NULL DEFAULT '',
    persistence_addin                char(1)        NOT NULL DEFAULT 'N',
    persistence_addin_id             varchar(64)    NOT NULL DEFAULT '',
    execute_addin_id                 varchar(64)    NOT NULL DEFAULT '',
    allow_run_time_selection_changes char(1)        NOT NULL DEFAULT 'N',
    tree_selection_used              char(1)        NOT NULL DEFAULT 'N',
    tree_id                          varchar(255)   NOT NULL DEFAULT '',
    node_unique_id                   integer        NOT NULL DEFAULT 0,
    element_id                       varchar(255)   NOT NULL DEFAULT '',
    folder_id                        integer        NOT NULL DEFAULT 0,
    who_last_updated                 varchar(40)    NOT NULL DEFAULT '',
    when_last_updated                timestamp,
    who_last_executed                varchar(40)    NOT NULL DEFAULT '',
    when_last_executed               timestamp
);
CREATE TABLE IF NOT EXISTS addin_routine_element_ranges (
    addin_routine_id  varchar(255)  NOT NULL,
    element_id        varchar(255)  NOT NULL,
    is_all            char(1)       NOT NULL DEFAULT 'N',
    from_range        varchar(255)  NOT NULL DEFAULT '',
    to_range          varchar(255)  NOT NULL DEFAULT '',
    PRIMARY KEY (addin_routine_id, element_id)
);

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- AddInRoutineMethods.getAddInRoutines: all routines; getAddInRoutine, isAddInRoutineExisting:
-- one (routine id); both: a routine's element ranges (routine id).
 (0, 'ADDIN_ROUTINE_GETALL', 0, 0, 0, 'N', 1, 100,
  'select * from addin_routines order by addin_routine_id', ''),
 (0, 'ADDIN_ROUTINE_GET', 0, 0, 1, 'N', 1, 0,
  'select * from addin_routines where addin_routine_id = ?', ''),
 (0, 'ADDIN_ROUTINE_ELEMENT_RANGES_GET', 0, 0, 1, 'N', 1, 100,
  'select * from addin_routine_element_ranges where addin_routine_id = ? order by element_id', ''),
-- updateAddInRoutines: a routine with its ranges (id; an update deletes, then inserts again); its
-- 21 values and each range's 5.
 (0, 'ADDIN_ROUTINE_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select cast(? as varchar) as id), d0 as (delete from addin_routine_element_ranges using p where addin_routine_element_ranges.addin_routine_id = p.id) delete from addin_routines using p where addin_routines.addin_routine_id = p.id', ''),
 (0, 'ADDIN_ROUTINE_INSERT', 0, 1, 21, 'N', 0, 0,
  'insert into addin_routines values (?, ?, ?, ?, coalesce(?, ''''), ?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), coalesce(?, ''''), ?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), ?, coalesce(?, ''''), ?, coalesce(?, ''''), ?)', ''),
 (0, 'ADDIN_ROUTINE_ELEMENT_RANGE_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into addin_routine_element_ranges values (?, ?, ?, coalesce(?, ''''), coalesce(?, ''''))', '')
ON CONFLICT (exobj_key) DO NOTHING;

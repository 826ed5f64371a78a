-- The imports and exports of Model admin as the client runs them: their definitions are saved
-- (UpdateImportsRequest, UpdateExportsRequest), listed and read (GetImportsRequest,
-- GetExportsRequest) and run (ExecuteImportRequest, ExecuteExportRequest, and the job scheduler's
-- steps) through Responders/ModelAdmin/Interfaces -> ModelImportMethods and ModelExportMethods
-- (getImports, getImport, updateImports, executeImportOnLine/Scheduler; the same for exports). An
-- import's file is read into operations.sql's staging table (ImportExportFileManager.readFile ->
-- IMPORT_EXPORT_STAGING_INSERT) and imported into the cells by IMPORT_EXECUTE (operations.sql); an
-- export puts the data of its version, class and year into the staging table (EXPORT_EXECUTE
-- below), and ImportExportFileManager.writeFile reads it back by record type
-- (IMPORT_EXPORT_STAGING_GET) into the files; IMPORT_STAGING_DELETE clears the run's rows. A save
-- is delete-then-insert; the values are parameters, in the order the callers give them. Y/N
-- columns hold 'Y' or 'N'; the columns of each table are in the order its reader takes them by
-- position. The object security is that of reporting.sql and operations.sql.

-- An import: id, version, class and year, comment, replace option (0 cells, 1 keys, 2
-- version-class-year), pre-processing (0 none, 1 add-in, 2 XML, 3 flat, 4 Excel file) and its
-- add-in, post-processing (0 none, 1 add-in) and its add-in, the add-in's file and the XML, flat
-- and Excel files, who and when last updated and executed.
CREATE TABLE IF NOT EXISTS imports (
    import_id                 varchar(255)   NOT NULL PRIMARY KEY,
    version_id                varchar(255)   NOT NULL DEFAULT '',
    class_id                  varchar(255)   NOT NULL DEFAULT '',
    year                      varchar(64)    NOT NULL DEFAULT '',
    import_comment            varchar(2000)  NOT NULL DEFAULT '',
    replace_option            integer        NOT NULL DEFAULT 0,
    pre_processing_option     integer        NOT NULL DEFAULT 0,
    pre_processing_addin_id   varchar(255)   NOT NULL DEFAULT '',
    post_processing_option    integer        NOT NULL DEFAULT 0,
    post_processing_addin_id  varchar(255)   NOT NULL DEFAULT '',
    addin_file_path           varchar(2000)  NOT NULL DEFAULT '',
    xml_path                  varchar(2000)  NOT NULL DEFAULT '',
    flat_path                 varchar(2000)  NOT NULL DEFAULT '',
    excel_path                varchar(2000)  NOT NULL DEFAULT '',
    who_last_updated          varchar(40)    NOT NULL DEFAULT '',
    when_last_updated         timestamp,
    who_last_executed         varchar(40)    NOT NULL DEFAULT '',
    when_last_executed        timestamp
);

-- An export: id, version, class and year, comment, run the add-in, write the XML, flat and Excel
-- files, the add-in, its file and the three files, what is put out (cells with their keys, element
-- items, relationships, security, valid combinations), who and when last updated and executed.
CREATE TABLE IF NOT EXISTS exports (
    export_id                  varchar(255)   NOT NULL PRIMARY KEY,
    version_id                 varchar(255)   NOT NULL DEFAULT '',
    class_id                   varchar(255)   NOT NULL DEFAULT '',
    year                       varchar(64)    NOT NULL DEFAULT '',
    export_comment             varchar(2000)  NOT NULL DEFAULT '',
    run_addin                  char(1)        NOT NULL DEFAULT 'N',
    xml_file                   char(1)        NOT NULL DEFAULT 'N',
    flat_file                  char(1)        NOT NULL DEFAULT 'N',
    excel_file                 char(1)        NOT NULL DEFAULT 'N',
    addin_id                   varchar(255)   NOT NULL DEFAULT '',
    addin_file_path            varchar(2000)  NOT NULL DEFAULT '',
    xml_path                   varchar(2000)  NOT NULL DEFAULT '',
    flat_path                  varchar(2000)  NOT NULL DEFAULT '',
    excel_path                 varchar(2000)  NOT NULL DEFAULT '',
    output_cells_and_related   char(1)        NOT NULL DEFAULT 'N',
    output_element_items       char(1)        NOT NULL DEFAULT 'N',
    output_relationships       char(1)        NOT NULL DEFAULT 'N',
    output_security            char(1)        NOT NULL DEFAULT 'N',
    output_valid_combos        char(1)        NOT NULL DEFAULT 'N',
    who_last_updated           varchar(40)    NOT NULL DEFAULT '',
    when_last_updated          timestamp,
    who_last_executed          varchar(40)    NOT NULL DEFAULT '',
    when_last_executed         timestamp
);

-- EXPORT_EXECUTE: puts the data that the export (id) asks for into the staging rows of the run
-- (run), for the version, class and year given (the scheduler may give others than the export's
-- own), for the process record and user given: the cells with their key items and key segment
-- items (record types 8, 7, 6), the items of the class's key elements (0), the items' related
-- items and places in trees (1, 2), the items' role and user security (3, 4) and the class's valid
-- combinations (5). Out: 'Y' or 'N', and the messages (rows split by <nl>). An export that is not
-- defined is refused.
CREATE OR REPLACE FUNCTION export_execute(p_id varchar, p_run integer, p_version varchar, p_class varchar,
    p_year varchar, p_process integer, p_user varchar, INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE plpgsql AS $$
DECLARE
    e exports%ROWTYPE;
    n integer;
BEGIN
    SELECT * INTO e FROM exports WHERE export_id = p_id;
    IF NOT FOUND THEN
        p_ok := 'N';
        p_messages := 'Export not found: ' || p_id;
        RETURN;
    END IF;
    IF e.output_cells_and_related = 'Y' THEN
        INSERT INTO import_export_staging (import_export_id, run_id, rec_type, version_id, class_id, year, key_id, element, element_item)
            SELECT p_id, p_run, 6, version_id, class_id, year, key_id, element_id, element_item FROM cell_key_elements
            WHERE version_id = p_version AND class_id = p_class AND year = p_year;
        INSERT INTO import_export_staging (import_export_id, run_id, rec_type, version_id, class_id, year, key_id, level_no, item_no, display_seq, key_description, key_notes)
            SELECT p_id, p_run, 7, version_id, class_id, year, key_id, level_no, item_no, display_order, description, notes FROM cell_keys
            WHERE version_id = p_version AND class_id = p_class AND year = p_year;
        INSERT INTO import_export_staging (import_export_id, run_id, rec_type, version_id, class_id, year, key_id, level_no, item_no, col_no, amount, cell_date, cell_text, cell_note)
            SELECT p_id, p_run, 8, version, class, year, key_id, level_no, item_no, column_no, amount, cell_date, cell_text, cell_note FROM cells
            WHERE version = p_version AND class = p_class AND year = p_year AND column_no > 0;
    END IF;
    IF e.output_element_items = 'Y' THEN
        INSERT INTO import_export_staging (import_export_id, run_id, rec_type, element, element_item, element_item_desc, nat_account_type, display_order, is_disabled)
            SELECT p_id, p_run, 0, i.element_id, i.element_item, i.element_item_description, i.nat_account_type, i.display_order, i.is_disabled
            FROM element_items i JOIN class_keys k ON k.element_id = i.element_id WHERE k.class_id = p_class;
    END IF;
    IF e.output_relationships = 'Y' THEN
        INSERT INTO import_export_staging (import_export_id, run_id, rec_type, element, element_item, rel_element_id, rel_element_item)
            SELECT p_id, p_run, 1, r.element_id, r.element_item, r.rel_element_id, r.rel_element_item
            FROM element_item_elem_rels r JOIN class_keys k ON k.element_id = r.element_id WHERE k.class_id = p_class;
        INSERT INTO import_export_staging (import_export_id, run_id, rec_type, element, element_item, tree_id, node_unique_id)
            SELECT p_id, p_run, 2, t.element, t.element_item, t.tree, t.parent_unique_id
            FROM tree_nodes t JOIN class_keys k ON k.element_id = t.element WHERE k.class_id = p_class AND t.is_element = 'Y';
    END IF;
    IF e.output_security = 'Y' THEN
        INSERT INTO import_export_staging (import_export_id, run_id, rec_type, element, element_item, user_or_role, sec_level_def, sec_level_data, sec_level_note, sec_level_oth1, sec_level_oth2)
            SELECT p_id, p_run, 3, s.element_id, s.element_item, s.role_id, s.sec_level_3, s.sec_level_4, s.sec_level_5, s.sec_level_6, s.sec_level_7
            FROM security_role_element_items s JOIN class_keys k ON k.element_id = s.element_id WHERE k.class_id = p_class;
        INSERT INTO import_export_staging (import_export_id, run_id, rec_type, element, element_item, user_or_role, sec_level_def, sec_level_data, sec_level_note, sec_level_oth1, sec_level_oth2)
            SELECT p_id, p_run, 4, s.element_id, s.element_item, s.user_name, s.sec_level_3, s.sec_level_4, s.sec_level_5, s.sec_level_6, s.sec_level_7
            FROM security_user_element_items s JOIN class_keys k ON k.element_id = s.element_id WHERE k.class_id = p_class;
    END IF;
    IF e.output_valid_combos = 'Y' THEN
        INSERT INTO import_export_staging (import_export_id, run_id, rec_type, class_id, key_id)
            SELECT p_id, p_run, 5, class_id, key_id FROM class_valid_combos WHERE class_id = p_class;
    END IF;
    SELECT count(*) INTO n FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run;
    p_ok := 'Y';
    p_messages := 'Records exported: ' || n;
END;
$$;

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- ModelImportMethods.getImports: all imports; getImport, isImportExisting: one (import id).
 (0, 'IMPORT_GETALL', 0, 0, 0, 'N', 1, 100,
  'select * from imports order by import_id', ''),
 (0, 'IMPORT_GET', 0, 0, 1, 'N', 1, 0,
  'select * from imports where import_id = ?', ''),
-- updateImports: an import (id); its 18 values.
 (0, 'IMPORT_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from imports where import_id = ?', ''),
 (0, 'IMPORT_INSERT', 0, 1, 18, 'N', 0, 0,
  'insert into imports values (?, ?, ?, ?, coalesce(?, ''''), ?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), ?, coalesce(?, ''''), ?)', ''),
-- ModelExportMethods.getExports: all exports; getExport, isExportExisting: one (export id).
 (0, 'EXPORT_GETALL', 0, 0, 0, 'N', 1, 100,
  'select * from exports order by export_id', ''),
 (0, 'EXPORT_GET', 0, 0, 1, 'N', 1, 0,
  'select * from exports where export_id = ?', ''),
-- updateExports: an export (id); its 23 values, then three blanks that have no column and are
-- taken, not stored.
 (0, 'EXPORT_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from exports where export_id = ?', ''),
 (0, 'EXPORT_INSERT', 0, 1, 26, 'N', 0, 0,
  'insert into exports select ?, ?, ?, ?, coalesce(?, ''''), ?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), ?, ?, ?, ?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), ? where concat(cast(? as varchar), cast(? as varchar), cast(? as varchar)) is not null', ''),
-- The export of a run (EXPORT_EXECUTE above: 7 values, then the two outputs, each given a blank
-- first), and the staging rows of a run of one record type (id, run, type) that the files are
-- written from.
 (0, 'EXPORT_EXECUTE', 1, 2, 9, 'N', 0, 0,
  'export_execute', ''),
 (0, 'IMPORT_EXPORT_STAGING_GET', 0, 0, 3, 'N', 1, 1000,
  'select * from import_export_staging where import_export_id = ? and run_id = ? and rec_type = ? order by version_id, class_id, year, key_id, level_no, item_no, col_no, element, element_item, user_or_role', '')
ON CONFLICT (exobj_key) DO NOTHING;

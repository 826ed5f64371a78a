-- The operations of Model admin as the client runs them: calculations, allocations and
-- reforecasts are saved (UpdateCalculationsRequest, UpdateAllocationsRequest,
-- UpdateReforecastsRequest: deletes, updates and sequence-number changes), listed
-- (GetCalculationsRequest, GetAllocationsRequest, GetReforecastsRequest), read back and run
-- (ExecuteCalculationRequest, ExecuteAllocationRequest, ExecuteReforecastRequest, and the job
-- scheduler's steps) through Responders/ModelAdmin/Operations -> CalculationMethods,
-- AllocationMethods, ReforecastMethods (getCalculations, getCalculation, updateCalculations,
-- executeCalculationOnLine/Scheduler, and the same for the others). A run puts its result in the
-- staging table (OperationsUtilities.insertDataIntoStaging -> ImportExportStaging) and imports it
-- into the cells with IMPORT_EXECUTE (OperationsUtilities.importStagingData; the file imports of
-- ModelImportMethods use it too), then IMPORT_STAGING_DELETE clears the run's rows. A save is
-- delete-then-insert; the values are parameters, in the order the callers give them. The
-- dependencies, the object security (SECURITY_USER_OBJECT_INSERT of reporting.sql; the deletes
-- that a security administrator's save runs first are below) and the cells (operating.sql,
-- cell_keys of model_admin.sql; a run reads its source whole with the CELL_*_ALL statements of
-- operating_rates.sql and model_admin_deletes.sql) are those of the other files. Y/N columns hold
-- 'Y' or 'N'; the columns of each table are in the order its reader takes them by position.

-- A calculation: header (id, seq, comment, source version, class and year, target version and
-- year, formula, replace option 0 cells, 1 keys, 2 version-class-year, folder, who and when last
-- updated and executed), its lines (the line's version, class and year, tree selection, whether
-- the selected columns are consolidated into the output column), their element ranges, key
-- transformations and selected columns.
CREATE TABLE IF NOT EXISTS calculations (
    calculation_id      varchar(255)   NOT NULL PRIMARY KEY,
    seq_no              integer        NOT NULL DEFAULT 0,
    calculation_comment varchar(2000)  NOT NULL DEFAULT '',
    source_version_id   varchar(255)   NOT NULL DEFAULT '',
    source_class_id     varchar(255)   NOT NULL DEFAULT '',
    source_year         varchar(64)    NOT NULL DEFAULT '',
    target_version_id   varchar(255)   NOT NULL DEFAULT '',
    target_year         varchar(64)    NOT NULL DEFAULT '',
    formula             text           NOT NULL DEFAULT '',
    replace_option      integer        NOT NULL DEFAULT 0,
    folder_id           integer        NOT NULL DEFAULT 0,
    who_last_updated    varchar(40)    NOT NULL DEFAULT '',
    when_last_updated   timestamp,
    who_last_executed   varchar(40)    NOT NULL DEFAULT '',
    when_last_executed  timestamp
);
CREATE TABLE IF NOT EXISTS calculation_lines (
    calculation_id       varchar(255)  NOT NULL,
    seq_no               integer       NOT NULL,
    version_id           varchar(255)  NOT NULL DEFAULT '',
    class_id             varchar(255)  NOT NULL DEFAULT '',
    year                 varchar(64)   NOT NULL DEFAULT '',
    tree_selection_used  char(1)       NOT NULL DEFAULT 'N',
    tree_id              varchar(255)  NOT NULL DEFAULT '',
    node_unique_id       integer       NOT NULL DEFAULT 0,
    element_id           varchar(255)  NOT NULL DEFAULT '',
    consolidate_columns  char(1)       NOT NULL DEFAULT 'N',
    output_col_no        integer       NOT NULL DEFAULT 0,
    PRIMARY KEY (calculation_id, seq_no)
);
CREATE TABLE IF NOT EXISTS calculation_line_element_ranges (
    calculation_id  varchar(255)  NOT NULL,
    line_seq_no     integer       NOT NULL,
    element_id      varchar(255)  NOT NULL,
    is_all          char(1)       NOT NULL DEFAULT 'N',
    from_range      varchar(255)  NOT NULL DEFAULT '',
    to_range        varchar(255)  NOT NULL DEFAULT '',
    PRIMARY KEY (calculation_id, line_seq_no, element_id)
);
CREATE TABLE IF NOT EXISTS calculation_line_key_transforms (
    calculation_id  varchar(255)  NOT NULL,
    line_seq_no     integer       NOT NULL,
    element_id      varchar(255)  NOT NULL,
    use_source      char(1)       NOT NULL DEFAULT 'Y',
    element_item    varchar(255)  NOT NULL DEFAULT '',
    PRIMARY KEY (calculation_id, line_seq_no, element_id)
);
CREATE TABLE IF NOT EXISTS calculation_line_columns (
    calculation_id   varchar(255)  NOT NULL,
    line_seq_no      integer       NOT NULL,
    physical_col_no  integer       NOT NULL,
    PRIMARY KEY (calculation_id, line_seq_no, physical_col_no)
);

-- An allocation: header (id, seq, comment, source version, class and year, target version and
-- year, lookup flag, lookup version, class and year, all lookup columns, lookup column, replace
-- type, tree selection, folder, who and when last updated and executed), its element ranges,
-- columns, lines (the key, the percentage and the lookup match item) and the segment items of
-- each line's key.
CREATE TABLE IF NOT EXISTS allocations (
    allocation_id        varchar(255)   NOT NULL PRIMARY KEY,
    seq_no               integer        NOT NULL DEFAULT 0,
    allocation_comment   varchar(2000)  NOT NULL DEFAULT '',
    source_version_id    varchar(255)   NOT NULL DEFAULT '',
    source_class_id      varchar(255)   NOT NULL DEFAULT '',
    source_year          varchar(64)    NOT NULL DEFAULT '',
    target_version_id    varchar(255)   NOT NULL DEFAULT '',
    target_year          varchar(64)    NOT NULL DEFAULT '',
    is_lookup            char(1)        NOT NULL DEFAULT 'N',
    lookup_version_id    varchar(255)   NOT NULL DEFAULT '',
    lookup_class_id      varchar(255)   NOT NULL DEFAULT '',
    lookup_year          varchar(64)    NOT NULL DEFAULT '',
    lookup_all_columns   char(1)        NOT NULL DEFAULT 'N',
    lookup_col_no        integer        NOT NULL DEFAULT 0,
    replace_type         integer        NOT NULL DEFAULT 0,
    tree_selection_used  char(1)        NOT NULL DEFAULT 'N',
    tree_id              varchar(255)   NOT NULL DEFAULT '',
    node_unique_id       integer        NOT NULL DEFAULT 0,
    element_id           varchar(255)   NOT NULL DEFAULT '',
    folder_id            integer        NOT NULL DEFAULT 0,
    who_last_updated     varchar(40)    NOT NULL DEFAULT '',
    when_last_updated    timestamp,
    who_last_executed    varchar(40)    NOT NULL DEFAULT '',
    when_last_executed   timestamp
);
CREATE TABLE IF NOT EXISTS allocation_element_ranges (
    allocation_id  varchar(255)  NOT NULL,
    element_id     varchar(255)  NOT NULL,
    is_all         char(1)       NOT NULL DEFAULT 'N',
    from_range     varchar(255)  NOT NULL DEFAULT '',
    to_range       varchar(255)  NOT NULL DEFAULT '',
    PRIMARY KEY (allocation_id, element_id)
);
CREATE TABLE IF NOT EXISTS allocation_columns (
    allocation_id    varchar(255)  NOT NULL,
    physical_col_no  integer       NOT NULL,
    PRIMARY KEY (allocation_id, physical_col_no)
);
CREATE TABLE IF NOT EXISTS allocation_lines (
    allocation_id        varchar(255)      NOT NULL,
    seq_no               integer           NOT NULL,
    key_id               varchar(255)      NOT NULL DEFAULT '',
    percentage           double precision  NOT NULL DEFAULT 0,
    lookup_element_id    varchar(255)      NOT NULL DEFAULT '',
    lookup_element_item  varchar(255)      NOT NULL DEFAULT '',
    PRIMARY KEY (allocation_id, seq_no)
);
CREATE TABLE IF NOT EXISTS allocation_line_elements (
    allocation_id  varchar(255)  NOT NULL,
    seq_no         integer       NOT NULL,
    key_id         varchar(255)  NOT NULL DEFAULT '',
    element_id     varchar(255)  NOT NULL,
    element_item   varchar(255)  NOT NULL DEFAULT '',
    PRIMARY KEY (allocation_id, seq_no, element_id)
);

-- A reforecast: header (id, source version, class and year, to-date version and year, target
-- version and year, comment, clear the target, force the target to a percent of the source and
-- the percent, to-date period column, current period, lock the to-date periods, tree selection,
-- who and when last updated and executed) and its element ranges.
CREATE TABLE IF NOT EXISTS reforecasts (
    reforecast_id          varchar(255)      NOT NULL PRIMARY KEY,
    from_version_id        varchar(255)      NOT NULL DEFAULT '',
    class_id               varchar(255)      NOT NULL DEFAULT '',
    from_year              varchar(64)       NOT NULL DEFAULT '',
    from_date_version_id   varchar(255)      NOT NULL DEFAULT '',
    from_date_year         varchar(64)       NOT NULL DEFAULT '',
    to_version_id          varchar(255)      NOT NULL DEFAULT '',
    to_year                varchar(64)       NOT NULL DEFAULT '',
    reforecast_comment     varchar(2000)     NOT NULL DEFAULT '',
    clear_existing_target  char(1)           NOT NULL DEFAULT 'N',
    force_to_percent       char(1)           NOT NULL DEFAULT 'N',
    force_percent          double precision  NOT NULL DEFAULT 0,
    to_date_col_no         integer           NOT NULL DEFAULT 0,
    is_current_period      char(1)           NOT NULL DEFAULT 'N',
    lock_to_date_periods   char(1)           NOT NULL DEFAULT 'N',
    tree_selection_used    char(1)           NOT NULL DEFAULT 'N',
    tree_id                varchar(255)      NOT NULL DEFAULT '',
    node_unique_id         integer           NOT NULL DEFAULT 0,
    element_id             varchar(255)      NOT NULL DEFAULT '',
    who_last_updated       varchar(40)       NOT NULL DEFAULT '',
    when_last_updated      timestamp,
    who_last_executed      varchar(40)       NOT NULL DEFAULT '',
    when_last_executed     timestamp
);
CREATE TABLE IF NOT EXISTS reforecast_element_ranges (
    reforecast_id  varchar(255)  NOT NULL,
    element_id     varchar(255)  NOT NULL,
    is_all         char(1)       NOT NULL DEFAULT 'N',
    from_range     varchar(255)  NOT NULL DEFAULT '',
    to_range       varchar(255)  NOT NULL DEFAULT '',
    PRIMARY KEY (reforecast_id, element_id)
);

-- The staging rows of an operation's or an import's or export's run (ImportExportStaging and
-- ImportExportFileManager.insertData give them in this order; IMPORT_EXPORT_STAGING_GET reads
-- them with select *): the operation's id and run, the record type (0 element item, 1 item
-- relationship, 2 item in a tree, 3 role and 4 user item security, 5 valid combination, 6 key
-- segment item, 7 key item, 8 cell), the version, class and year, the key, level, item and
-- column (the physical number plus one), the cell's amount, date, text, blob and note, the
-- item's display order, description and notes, the element item's fields, the related element
-- item, the tree and node, and the user or role with the levels of the item contexts 3 to 7.
CREATE TABLE IF NOT EXISTS import_export_staging (
    import_export_id  varchar(255)      NOT NULL,
    run_id            integer           NOT NULL,
    rec_type          integer           NOT NULL,
    version_id        varchar(255),
    class_id          varchar(255),
    year              varchar(64),
    key_id            varchar(255),
    level_no          integer           NOT NULL DEFAULT 0,
    item_no           integer           NOT NULL DEFAULT 0,
    col_no            integer           NOT NULL DEFAULT 0,
    amount            double precision  NOT NULL DEFAULT 0,
    cell_date         timestamp,
    cell_text         text,
    cell_blob         bytea,
    cell_note         text,
    display_seq       integer           NOT NULL DEFAULT 0,
    key_description   varchar(2000),
    key_notes         text,
    element           varchar(255),
    element_item      varchar(255),
    element_item_desc varchar(2000),
    nat_account_type  varchar(64),
    display_order     integer           NOT NULL DEFAULT 0,
    is_disabled       char(1),
    rel_element_id    varchar(255),
    rel_element_item  varchar(255),
    tree_id           varchar(255),
    node_unique_id    integer           NOT NULL DEFAULT 0,
    user_or_role      varchar(40),
    sec_level_def     integer           NOT NULL DEFAULT 0,
    sec_level_data    integer           NOT NULL DEFAULT 0,
    sec_level_note    integer           NOT NULL DEFAULT 0,
    sec_level_oth1    integer           NOT NULL DEFAULT 0,
    sec_level_oth2    integer           NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS import_export_staging_run ON import_export_staging (import_export_id, run_id, rec_type);

-- IMPORT_EXECUTE: imports the staged rows of a run (id, run) into the version, class and year
-- given (the version, class and year of the staged rows are not used), for the process record
-- and user given, with the replace option (0 the staged cells replace those stored, 1 the staged
-- keys replace their stored items and cells, 2 the staged data replaces all of the version, class
-- and year), and whether edits are bypassed (not used here). Element items, their relationships,
-- places in trees and security and the valid combinations are added or updated; each key's
-- segment items are written again; key items and cells are updated or added. Out: 'Y' or 'N',
-- and the messages (rows split by <nl>, columns by <nc>). A target version, class and year that
-- is not defined is refused.
CREATE OR REPLACE FUNCTION import_execute(p_id varchar, p_run integer, p_version varchar, p_class varchar,
    p_year varchar, p_process integer, p_user varchar, p_replace integer, p_bypass varchar,
    INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE plpgsql AS $$
DECLARE
    n_keys integer;
    n_cells integer;
BEGIN
    IF NOT EXISTS (SELECT 1 FROM version_class_years WHERE version_id = p_version AND class_id = p_class AND year = p_year) THEN
        p_ok := 'N';
        p_messages := 'Version-class-year not found<nc>' || p_version || ' ' || p_class || ' ' || p_year;
        RETURN;
    END IF;
    -- what is replaced
    IF p_replace = 2 THEN
        DELETE FROM cells WHERE version = p_version AND class = p_class AND year = p_year;
        DELETE FROM cell_key_elements WHERE version_id = p_version AND class_id = p_class AND year = p_year;
        DELETE FROM cell_keys WHERE version_id = p_version AND class_id = p_class AND year = p_year;
    ELSIF p_replace = 1 THEN
        DELETE FROM cells WHERE version = p_version AND class = p_class AND year = p_year
            AND key_id IN (SELECT key_id FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type IN (6, 7, 8));
        DELETE FROM cell_keys WHERE version_id = p_version AND class_id = p_class AND year = p_year
            AND key_id IN (SELECT key_id FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type IN (6, 7, 8));
    END IF;

    -- element items, their relationships, places in trees, security; valid combinations
    INSERT INTO element_items (element_id, element_item, element_item_description, nat_account_type, display_order, is_disabled, who_last_updated, when_last_updated)
        SELECT DISTINCT ON (element, element_item) element, element_item, coalesce(element_item_desc, ''), coalesce(nat_account_type, ''), display_order, coalesce(nullif(is_disabled, ''), 'N'), p_user, now()
        FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 0
        ON CONFLICT (element_id, element_item) DO UPDATE SET element_item_description = excluded.element_item_description,
            nat_account_type = excluded.nat_account_type, display_order = excluded.display_order, is_disabled = excluded.is_disabled,
            who_last_updated = excluded.who_last_updated, when_last_updated = excluded.when_last_updated;
    INSERT INTO element_item_elem_rels (element_id, element_item, rel_element_id, rel_element_item)
        SELECT DISTINCT element, element_item, rel_element_id, rel_element_item FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 1
        ON CONFLICT DO NOTHING;
    INSERT INTO tree_nodes (tree, node_unique_id, is_element, element, element_item, level_no, parent_unique_id)
        SELECT DISTINCT r.tree_id, 0, 'Y', r.element, r.element_item, coalesce(p.level_no + 1, 0), r.node_unique_id
        FROM import_export_staging r LEFT JOIN tree_nodes p ON p.tree = r.tree_id AND p.node_unique_id = r.node_unique_id AND p.is_element = 'N'
        WHERE r.import_export_id = p_id AND r.run_id = p_run AND r.rec_type = 2
        ON CONFLICT DO NOTHING;
    INSERT INTO security_role_element_items (role_id, element_id, element_item, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7)
        SELECT DISTINCT ON (user_or_role, element, element_item) user_or_role, element, element_item, sec_level_def, sec_level_data, sec_level_note, sec_level_oth1, sec_level_oth2
        FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 3
        ON CONFLICT (role_id, element_id, element_item) DO UPDATE SET sec_level_3 = excluded.sec_level_3, sec_level_4 = excluded.sec_level_4,
            sec_level_5 = excluded.sec_level_5, sec_level_6 = excluded.sec_level_6, sec_level_7 = excluded.sec_level_7;
    INSERT INTO security_user_element_items (user_name, element_id, element_item, sec_level_3, sec_level_4, sec_level_5, sec_level_6, sec_level_7)
        SELECT DISTINCT ON (user_or_role, element, element_item) user_or_role, element, element_item, sec_level_def, sec_level_data, sec_level_note, sec_level_oth1, sec_level_oth2
        FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 4
        ON CONFLICT (user_name, element_id, element_item) DO UPDATE SET sec_level_3 = excluded.sec_level_3, sec_level_4 = excluded.sec_level_4,
            sec_level_5 = excluded.sec_level_5, sec_level_6 = excluded.sec_level_6, sec_level_7 = excluded.sec_level_7;
    INSERT INTO class_valid_combos (class_id, key_id)
        SELECT DISTINCT p_class, key_id FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 5
        ON CONFLICT DO NOTHING;

    -- the keys' segment items, written again
    DELETE FROM cell_key_elements WHERE version_id = p_version AND class_id = p_class AND year = p_year
        AND key_id IN (SELECT key_id FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 6);
    INSERT INTO cell_key_elements (version_id, class_id, year, key_id, element_id, element_item)
        SELECT DISTINCT ON (key_id, element) p_version, p_class, p_year, key_id, element, element_item
        FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 6;

    -- the key items: updated, else added
    UPDATE cell_keys k SET display_order = r.display_seq, description = r.key_description, notes = r.key_notes,
            who_last_updated = p_user, when_last_updated = now()
        FROM import_export_staging r
        WHERE r.import_export_id = p_id AND r.run_id = p_run AND r.rec_type = 7 AND k.version_id = p_version AND k.class_id = p_class AND k.year = p_year
          AND k.key_id = r.key_id AND k.level_no = r.level_no AND k.item_no = r.item_no;
    INSERT INTO cell_keys (version_id, class_id, year, key_id, level_no, item_no, display_order, description, notes, who_last_updated, when_last_updated)
        SELECT DISTINCT ON (r.key_id, r.level_no, r.item_no) p_version, p_class, p_year, r.key_id, r.level_no, r.item_no, r.display_seq, r.key_description, r.key_notes, p_user, now()
        FROM import_export_staging r
        WHERE r.import_export_id = p_id AND r.run_id = p_run AND r.rec_type = 7 AND NOT EXISTS (SELECT 1 FROM cell_keys k WHERE k.version_id = p_version AND k.class_id = p_class
            AND k.year = p_year AND k.key_id = r.key_id AND k.level_no = r.level_no AND k.item_no = r.item_no);
    GET DIAGNOSTICS n_keys = ROW_COUNT;

    -- the cells: updated, else added
    INSERT INTO cells (version, class, year, key_id, level_no, item_no, column_no, amount, cell_date, cell_text, cell_blob, cell_note, who_last_updated, when_last_updated)
        SELECT DISTINCT ON (key_id, level_no, item_no, col_no) p_version, p_class, p_year, key_id, level_no, item_no, col_no, amount, cell_date, cell_text, cell_blob, cell_note, p_user, now()
        FROM import_export_staging WHERE import_export_id = p_id AND run_id = p_run AND rec_type = 8
        ON CONFLICT (version, class, year, key_id, level_no, item_no, column_no) DO UPDATE SET amount = excluded.amount,
            cell_date = excluded.cell_date, cell_text = excluded.cell_text, cell_blob = excluded.cell_blob, cell_note = excluded.cell_note,
            who_last_updated = excluded.who_last_updated, when_last_updated = excluded.when_last_updated;
    GET DIAGNOSTICS n_cells = ROW_COUNT;

    p_ok := 'Y';
    p_messages := 'Keys added<nc>' || n_keys || '<nl>Cells written<nc>' || n_cells;
END;
$$;

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- CalculationMethods.getCalculations: all calculations (the header's columns, by sequence); and
-- getCalculation, isCalculationExisting: one (calculation id).
 (0, 'CALCULATION_GETALL', 0, 0, 0, 'N', 1, 100,
  'select * from calculations order by seq_no, calculation_id', ''),
 (0, 'CALCULATION_GET', 0, 0, 1, 'N', 1, 0,
  'select * from calculations where calculation_id = ?', ''),
-- The lines of a calculation (id), and the element ranges, key transformations and selected
-- columns of a line (id, line seq).
 (0, 'CALCULATION_LINES_GET', 0, 0, 1, 'N', 1, 100,
  'select * from calculation_lines where calculation_id = ? order by seq_no', ''),
 (0, 'CALCULATION_LINE_ELEMENT_RANGES_GET', 0, 0, 2, 'N', 1, 100,
  'select * from calculation_line_element_ranges where calculation_id = ? and line_seq_no = ? order by element_id', ''),
 (0, 'CALCULATION_LINE_KEY_TRANSFORMATIONS_GET', 0, 0, 2, 'N', 1, 100,
  'select * from calculation_line_key_transforms where calculation_id = ? and line_seq_no = ? order by element_id', ''),
 (0, 'CALCULATION_LINE_COLUMNS_GET', 0, 0, 2, 'N', 1, 100,
  'select * from calculation_line_columns where calculation_id = ? and line_seq_no = ? order by physical_col_no', ''),
-- updateCalculations: a calculation with its lines and their parts (id); its header (15 values),
-- lines (11), ranges (6), transformations (5) and columns (3), in the order of the tables; a
-- change of sequence only (seq, who, when, id).
 (0, 'CALCULATION_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select cast(? as varchar) as id), d0 as (delete from calculation_lines using p where calculation_lines.calculation_id = p.id), d1 as (delete from calculation_line_element_ranges using p where calculation_line_element_ranges.calculation_id = p.id), d2 as (delete from calculation_line_key_transforms using p where calculation_line_key_transforms.calculation_id = p.id), d3 as (delete from calculation_line_columns using p where calculation_line_columns.calculation_id = p.id) delete from calculations using p where calculations.calculation_id = p.id', ''),
 (0, 'CALCULATION_INSERT', 0, 1, 15, 'N', 0, 0,
  'insert into calculations values (?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?, coalesce(?, ''''), ?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), ?)', ''),
 (0, 'CALCULATION_LINE_INSERT', 0, 1, 11, 'N', 0, 0,
  'insert into calculation_lines values (?, ?, ?, ?, ?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), ?, ?)', ''),
 (0, 'CALCULATION_LINE_ELEMENT_RANGE_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into calculation_line_element_ranges values (?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'CALCULATION_LINE_KEY_TRANSFORMATION_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into calculation_line_key_transforms values (?, ?, ?, ?, coalesce(?, ''''))', ''),
 (0, 'CALCULATION_LINE_COLUMN_INSERT', 0, 1, 3, 'N', 0, 0,
  'insert into calculation_line_columns values (?, ?, ?)', ''),
 (0, 'CALCULATION_SEQNO_UPDATE', 0, 1, 4, 'N', 0, 0,
  'update calculations set seq_no = ?, who_last_updated = ?, when_last_updated = ? where calculation_id = ?', ''),

-- AllocationMethods.getAllocations: all allocations (the header's columns, by sequence);
-- getAllocation, isAllocationExisting: one (allocation id); the element ranges, columns, lines and
-- line segment items of an allocation (id).
 (0, 'ALLOCATION_GETALL', 0, 0, 0, 'N', 1, 100,
  'select * from allocations order by seq_no, allocation_id', ''),
 (0, 'ALLOCATION_GET', 0, 0, 1, 'N', 1, 0,
  'select * from allocations where allocation_id = ?', ''),
 (0, 'ALLOCATION_ELEMENT_RANGES_GET', 0, 0, 1, 'N', 1, 100,
  'select * from allocation_element_ranges where allocation_id = ? order by element_id', ''),
 (0, 'ALLOCATION_COLUMNS_GET', 0, 0, 1, 'N', 1, 100,
  'select * from allocation_columns where allocation_id = ? order by physical_col_no', ''),
 (0, 'ALLOCATION_LINES_GET', 0, 0, 1, 'N', 1, 100,
  'select * from allocation_lines where allocation_id = ? order by seq_no', ''),
 (0, 'ALLOCATION_LINE_ELEMENTS_GET', 0, 0, 1, 'N', 1, 100,
  'select * from allocation_line_elements where allocation_id = ? order by seq_no, element_id', ''),
-- updateAllocations: an allocation with its parts (id); its header (24 values), ranges (5),
-- columns (2), lines (6) and line segment items (5); a change of sequence only (seq, who, when,
-- id).
 (0, 'ALLOCATION_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select cast(? as varchar) as id), d0 as (delete from allocation_element_ranges using p where allocation_element_ranges.allocation_id = p.id), d1 as (delete from allocation_columns using p where allocation_columns.allocation_id = p.id), d2 as (delete from allocation_lines using p where allocation_lines.allocation_id = p.id), d3 as (delete from allocation_line_elements using p where allocation_line_elements.allocation_id = p.id) delete from allocations using p where allocations.allocation_id = p.id', ''),
 (0, 'ALLOCATION_INSERT', 0, 1, 24, 'N', 0, 0,
  'insert into allocations values (?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?, ?, coalesce(?, ''''), coalesce(?, ''''), coalesce(?, ''''), ?, ?, ?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), ?, coalesce(?, ''''), ?, coalesce(?, ''''), ?)', ''),
 (0, 'ALLOCATION_ELEMENT_RANGE_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into allocation_element_ranges values (?, ?, ?, coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'ALLOCATION_COLUMN_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into allocation_columns values (?, ?)', ''),
 (0, 'ALLOCATION_LINE_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into allocation_lines values (?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'ALLOCATION_LINE_ELEMENT_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into allocation_line_elements values (?, ?, coalesce(?, ''''), ?, coalesce(?, ''''))', ''),
 (0, 'ALLOCATION_SEQNO_UPDATE', 0, 1, 4, 'N', 0, 0,
  'update allocations set seq_no = ?, who_last_updated = ?, when_last_updated = ? where allocation_id = ?', ''),

-- ReforecastMethods.getReforecasts: all reforecasts; getReforecast, isReforecastExisting: one
-- (reforecast id); the element ranges of a reforecast (id).
 (0, 'REFORECAST_GETALL', 0, 0, 0, 'N', 1, 100,
  'select * from reforecasts order by reforecast_id', ''),
 (0, 'REFORECAST_GET', 0, 0, 1, 'N', 1, 0,
  'select * from reforecasts where reforecast_id = ?', ''),
 (0, 'REFORECAST_ELEMENT_RANGES_GET', 0, 0, 1, 'N', 1, 100,
  'select * from reforecast_element_ranges where reforecast_id = ? order by element_id', ''),
-- updateReforecasts: a reforecast with its ranges (id); its header (23 values) and ranges (5).
 (0, 'REFORECAST_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select cast(? as varchar) as id), d0 as (delete from reforecast_element_ranges using p where reforecast_element_ranges.reforecast_id = p.id) delete from reforecasts using p where reforecasts.reforecast_id = p.id', ''),
 (0, 'REFORECAST_INSERT', 0, 1, 23, 'N', 0, 0,
  'insert into reforecasts values (?, ?, ?, ?, ?, ?, ?, ?, coalesce(?, ''''), ?, ?, ?, ?, ?, ?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), coalesce(?, ''''), ?, coalesce(?, ''''), ?)', ''),
 (0, 'REFORECAST_ELEMENT_RANGE_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into reforecast_element_ranges values (?, ?, ?, coalesce(?, ''''), coalesce(?, ''''))', ''),
-- A reforecast run that locks the to-date periods writes each column lock again (version, class,
-- year, physical column; VERSION_INSERT_VCY_COL_LOCKS of model_admin_updates.sql adds it).
 (0, 'VERSION_DELETE_VCY_COL_LOCKS', 0, 1, 4, 'N', 0, 0,
  'delete from version_vcy_column_locks where version_id = ? and class_id = ? and year = ? and physical_col_no = ?', ''),

-- The staging rows (34 values, in the order of the table), the rows of a run (id, run; also
-- run by the file imports and exports), and the import of a run (IMPORT_EXECUTE above: 9 values,
-- then the two outputs, each given a blank first).
 (0, 'IMPORT_EXPORT_STAGING_INSERT', 0, 1, 34, 'N', 0, 0,
  'insert into import_export_staging values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'IMPORT_STAGING_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from import_export_staging where import_export_id = ? and run_id = ?', ''),
 (0, 'IMPORT_EXECUTE', 1, 2, 11, 'N', 0, 0,
  'import_execute', ''),

-- A security administrator's save writes the object's user and role levels as given
-- (SecurityMethods.updateUserOrRoleObjects): each user's or role's row (user or role, object
-- type, id) is deleted, then inserted again with reporting.sql's SECURITY_USER_OBJECT_INSERT and
-- SECURITY_ROLE_OBJECT_INSERT.
 (0, 'SECURITY_USER_OBJECT_DELETE', 0, 1, 3, 'N', 0, 0,
  'delete from security_user_objects where user_name = ? and object_type = ? and object_id = ?', ''),
 (0, 'SECURITY_ROLE_OBJECT_DELETE', 0, 1, 3, 'N', 0, 0,
  'delete from security_role_objects where role_id = ? and object_type = ? and object_id = ?', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The views, tables and function that the customer add-ins' own SQL (003_AddIns) reads and
-- writes, over the product's own tables, in their plainest working form. The columns of each are
-- in the order and of the types the add-in reads them. A cell's column_no is its class column's
-- physical number plus one; a key's amount is the sum of its balance (level 0, item 0) in the
-- class's numeric columns (col_type 0); a key's segment item of an element is its row in
-- cell_key_elements. This file loads after the files whose tables it reads (model_admin.sql,
-- operating.sql, capital*.sql): create.sh loads the files in name order.

-- Oracle's one-row relation, read "from dual" by KU GrantsDynamicViewColumns and UCSC
-- UCOPInterfaceServer.
CREATE OR REPLACE VIEW dual AS SELECT 'X'::varchar(1) AS dummy;

-- Cambridge CambridgeProjectDetailsReportDatasourceFactory (and the status report's factory that
-- extends it): each project's priority scores of the "Priority" class, one row per job and
-- criterion for the selection code chosen (class column 0 set): version, year, job, criterion,
-- its description, the code, its description, the score (class column 1) and the comment (class
-- column 3), as PrioritiesCheckBox and PrioritiesRecordScore keep them.
CREATE OR REPLACE VIEW camb_pr_ret_vw AS
SELECT c.version, c.year, j.element_item AS job, p.element_item AS criteria, coalesce(pi.element_item_description, '') AS criteria_description,
       s.element_item AS code, coalesce(si.element_item_description, '') AS description, coalesce(sc.amount, 0) AS score,
       coalesce(cm.cell_text, '') AS comment
FROM cells c
JOIN cell_key_elements j ON j.version_id = c.version AND j.class_id = c.class AND j.year = c.year AND j.key_id = c.key_id AND j.element_id = 'Job Code'
JOIN cell_key_elements p ON p.version_id = c.version AND p.class_id = c.class AND p.year = c.year AND p.key_id = c.key_id AND p.element_id = 'Priority Criteria'
JOIN cell_key_elements s ON s.version_id = c.version AND s.class_id = c.class AND s.year = c.year AND s.key_id = c.key_id AND s.element_id = 'Priority Selection Code'
LEFT JOIN element_items pi ON pi.element_id = p.element_id AND pi.element_item = p.element_item
LEFT JOIN element_items si ON si.element_id = s.element_id AND si.element_item = s.element_item
LEFT JOIN cells sc ON sc.version = c.version AND sc.class = c.class AND sc.year = c.year AND sc.key_id = c.key_id AND sc.level_no = 0 AND sc.item_no = 0 AND sc.column_no = 2
LEFT JOIN cells cm ON cm.version = c.version AND cm.class = c.class AND cm.year = c.year AND cm.key_id = c.key_id AND cm.level_no = 0 AND cm.item_no = 0 AND cm.column_no = 4
WHERE c.class = 'Priority' AND c.level_no = 0 AND c.item_no = 0 AND c.column_no = 1 AND (c.amount <> 0 OR c.cell_text = 'Y');

-- Cambridge CambridgeProjectStatusReportDatasourceFactory, the funds: each project's categories
-- in the Capital Planning class (cp_mapping), by version and year: version, year, job, type ('E'
-- when the category falls in a range of an expenditure chart element, else 'R'), category, its
-- description, then the budget, actuals and forecast (the class columns of those ids), the
-- percent spent (actuals over budget) and the unexpended budget.
CREATE OR REPLACE VIEW camb_cf_funds_vw AS
SELECT f.version, f.year, f.job, CASE WHEN EXISTS (SELECT 1 FROM cp_chart_elements ce JOIN cp_chart_element_ranges r ON r.element_id = ce.element_id AND r.chart_seq_no = ce.seq_no
         WHERE ce.element_id = f.category_element AND ce.is_expenditure = 'Y' AND CASE WHEN trim(r.wild_card) <> '' THEN trim(f.category) ~ ('^(' || replace(replace(trim(r.wild_card), '?', '.'), '*', '.*') || ')$')
           ELSE trim(f.category) COLLATE "C" BETWEEN trim(r.from_range) AND trim(r.to_range) END) THEN 'E' ELSE 'R' END AS type,
       f.category, coalesce(i.element_item_description, '') AS description, f.budget, f.actuals, f.forecast,
       CASE WHEN f.budget <> 0 THEN f.actuals / f.budget * 100 ELSE 0 END AS percent, f.budget - f.actuals AS unexpended
FROM (SELECT c.version, c.year, j.element_item AS job, k.element_id AS category_element, k.element_item AS category,
             sum(CASE WHEN cc.column_id = 'Budget' THEN c.amount ELSE 0 END) AS budget,
             sum(CASE WHEN cc.column_id = 'Actuals' THEN c.amount ELSE 0 END) AS actuals,
             sum(CASE WHEN cc.column_id = 'Forecast' THEN c.amount ELSE 0 END) AS forecast
      FROM cp_mapping m
      JOIN cells c ON c.class = m.target_class_id AND c.level_no = 0 AND c.item_no = 0
      JOIN class_columns cc ON cc.class_id = c.class AND cc.physical_col_no = c.column_no - 1
      JOIN cell_key_elements j ON j.version_id = c.version AND j.class_id = c.class AND j.year = c.year AND j.key_id = c.key_id AND j.element_id = m.project_element_id
      JOIN cell_key_elements k ON k.version_id = c.version AND k.class_id = c.class AND k.year = c.year AND k.key_id = c.key_id AND k.element_id = m.category_element_id
      GROUP BY c.version, c.year, j.element_item, k.element_id, k.element_item) f
LEFT JOIN element_items i ON i.element_id = f.category_element AND i.element_item = f.category;

-- Cambridge CambridgeProjectStatusReportDatasourceFactory, the status history: each project's
-- events in date order: job, date, sequence, the date as the row's title, the percent (the
-- event's amount), the status (its description) and its comment.
CREATE OR REPLACE VIEW camb_cf_status_vw AS
SELECT e.element_item AS job, e.event_date, e.seq_no, coalesce(to_char(e.event_date, 'YYYY-MM-DD'), '') AS title,
       coalesce(e.amount, 0) AS percent, coalesce(e.description, '') AS status, coalesce(e.comment, '') AS comment
FROM cp_project_events e;

-- Cambridge CambridgeProjectStatusReportDatasourceFactory, the changes: the line items of each
-- project's categories in the Capital Planning class, by version and year: job, version, year,
-- category, its description, the line's description as the row's title, its forecast (the class
-- column of that id) and its note.
CREATE OR REPLACE VIEW camb_cf_change_vw AS
SELECT j.element_item AS job, c.version, c.year, k.element_item AS category, coalesce(i.element_item_description, '') AS description,
       coalesce(l.description, '') AS title, c.amount AS forecast, coalesce(c.cell_note, '') AS comment
FROM cp_mapping m
JOIN class_columns cc ON cc.class_id = m.target_class_id AND cc.column_id = 'Forecast'
JOIN cells c ON c.class = cc.class_id AND c.column_no = cc.physical_col_no + 1 AND c.level_no = 1
JOIN cell_keys l ON l.version_id = c.version AND l.class_id = c.class AND l.year = c.year AND l.key_id = c.key_id AND l.level_no = c.level_no AND l.item_no = c.item_no
JOIN cell_key_elements j ON j.version_id = c.version AND j.class_id = c.class AND j.year = c.year AND j.key_id = c.key_id AND j.element_id = m.project_element_id
JOIN cell_key_elements k ON k.version_id = c.version AND k.class_id = c.class AND k.year = c.year AND k.key_id = c.key_id AND k.element_id = m.category_element_id
LEFT JOIN element_items i ON i.element_id = k.element_id AND i.element_item = k.element_item;

-- Lambton LambtonCapitalViewOnLoadServer: each project's Activity and SRN combinations of a year,
-- as the keys of any class hold them, but the funding SRNs (starting with 3) that the add-in adds
-- itself: year, project, activity, SRN, a class that holds it, the activity's and the SRN's
-- descriptions.
CREATE OR REPLACE VIEW lambton_mm_combos_vw AS
SELECT p.year, p.element_item AS project, a.element_item AS activity, s.element_item AS srn, min(p.class_id) AS class,
       coalesce(max(ai.element_item_description), '') AS activity_description, coalesce(max(si.element_item_description), '') AS srn_description
FROM cell_key_elements p
JOIN cell_key_elements a ON a.version_id = p.version_id AND a.class_id = p.class_id AND a.year = p.year AND a.key_id = p.key_id AND a.element_id = 'Activity'
JOIN cell_key_elements s ON s.version_id = p.version_id AND s.class_id = p.class_id AND s.year = p.year AND s.key_id = p.key_id AND s.element_id = 'SRN'
LEFT JOIN element_items ai ON ai.element_id = a.element_id AND ai.element_item = a.element_item
LEFT JOIN element_items si ON si.element_id = s.element_id AND si.element_item = s.element_item
WHERE p.element_id = 'Project' AND s.element_item NOT LIKE '3%'
GROUP BY p.year, p.element_item, a.element_item, s.element_item;

-- A key's amount in each version, class and year (the exports of Grimsby, Milton and Kamloops below).
CREATE OR REPLACE VIEW key_amounts_vw AS
SELECT c.version, c.class, c.year, c.key_id, sum(c.amount) AS amount
FROM cells c JOIN class_columns cc ON cc.class_id = c.class AND cc.physical_col_no = c.column_no - 1 AND cc.col_type = 0
WHERE c.level_no = 0 AND c.item_no = 0
GROUP BY c.version, c.class, c.year, c.key_id;

-- Grimsby GrimsbyBudgetVadimExport: the VADIM budget file of a version and year, one line per key
-- of each class: the key, a comma and its amount.
CREATE OR REPLACE VIEW grimsby_vadim_exp_budget_vw AS
SELECT version, class, year, key_id || ',' || to_char(amount, 'FM999999999990.00') AS all_record FROM key_amounts_vw;

-- Whitby RequestFillTemplate: the cells of the keys that hold a Job Code and a Job Phase: version,
-- class, year, key, job, phase, column_no and amount.
CREATE OR REPLACE VIEW whitby_jc_cells_vw AS
SELECT c.version, c.class, c.year, c.key_id, j.element_item AS job, p.element_item AS phase, c.column_no, c.amount
FROM cells c
JOIN cell_key_elements j ON j.version_id = c.version AND j.class_id = c.class AND j.year = c.year AND j.key_id = c.key_id AND j.element_id = 'Job Code'
JOIN cell_key_elements p ON p.version_id = c.version AND p.class_id = c.class AND p.year = c.year AND p.key_id = c.key_id AND p.element_id = 'Job Phase';

-- Milton MiltonJCFBIExport: the JC/FBI file of a version and year, one line per key of each
-- class: the key, a comma and its amount.
CREATE OR REPLACE VIEW milton_jcfbi_vw AS
SELECT version, class, year, key_id || ',' || to_char(amount, 'FM999999999990.00') AS out_rec FROM key_amounts_vw;

-- Kamloops JDEInterfaceServer: the JDE export of a version, class and year, one row per key: the
-- key as the account, its amount and its segment items' descriptions.
CREATE OR REPLACE VIEW kamloops_jde_export_vw AS
SELECT t.version, t.class, t.year, t.key_id AS account, t.amount,
       (SELECT coalesce(string_agg(i.element_item_description, ' - ' ORDER BY k.physical_seq_no), '') FROM class_keys k
        JOIN cell_key_elements e ON e.version_id = t.version AND e.class_id = t.class AND e.year = t.year AND e.key_id = t.key_id AND e.element_id = k.element_id
        JOIN element_items i ON i.element_id = e.element_id AND i.element_item = e.element_item WHERE k.class_id = t.class) AS description
FROM key_amounts_vw t;

-- Viewpoint TxnParamsPersistence: the data import's parameters, which it writes and reads back
-- (one row): the summary type and whether revenue, expense, equity, asset, liability and
-- statistical natural accounts are taken ('Y' or 'N').
CREATE TABLE IF NOT EXISTS vp_txn_nat_types (
    summary_type  integer  NOT NULL DEFAULT 0,
    revenue       char(1)  NOT NULL DEFAULT 'N',
    expense       char(1)  NOT NULL DEFAULT 'N',
    equity        char(1)  NOT NULL DEFAULT 'N',
    asset         char(1)  NOT NULL DEFAULT 'N',
    liability     char(1)  NOT NULL DEFAULT 'N',
    statistical   char(1)  NOT NULL DEFAULT 'N'
);

-- CTB SAPInterfaceServer: the SAP export of a version and year, one row per Cost Center and Cost
-- Element of the keys of every class: the two items and the amount as text (the add-in reads it
-- as a string).
CREATE OR REPLACE VIEW ctb_exp_cell_dat_vw AS
SELECT c.version, c.year, cc.element_item AS cost_centre, ce.element_item AS cost_element, to_char(sum(c.amount), 'FM999999999990.00') AS amt
FROM cells c
JOIN class_columns col ON col.class_id = c.class AND col.physical_col_no = c.column_no - 1 AND col.col_type = 0
JOIN cell_key_elements cc ON cc.version_id = c.version AND cc.class_id = c.class AND cc.year = c.year AND cc.key_id = c.key_id AND cc.element_id = 'Cost Center'
JOIN cell_key_elements ce ON ce.version_id = c.version AND ce.class_id = c.class AND ce.year = c.year AND ce.key_id = c.key_id AND ce.element_id = 'Cost Element'
WHERE c.level_no = 0 AND c.item_no = 0
GROUP BY c.version, c.year, cc.element_item, ce.element_item;

-- ULethbridge ExportProcessor: each version and the one before it (in id order within its
-- navigator folder), whose feed the new one is compared with.
CREATE OR REPLACE VIEW leth_sp_version_rel_vw AS
SELECT v.version_id AS ver_current, p.ver_previous
FROM versions v
JOIN (SELECT version_id, lag(version_id) OVER (PARTITION BY folder_id ORDER BY version_id) AS ver_previous FROM versions) p ON p.version_id = v.version_id
WHERE p.ver_previous IS NOT NULL;

-- ULethbridge ExportProcessor: the budget lines of a version and year, one per Fund,
-- Organization, Program and Account of the keys of every class: version, year, the four items,
-- the budget period (the export sets it from the version), the amount of revenue and expense
-- accounts, the expense part, the revenue part, and the amount of the balance sheet accounts (the
-- opening balance adjustment).
CREATE OR REPLACE VIEW leth_sp_budget_vw AS
SELECT c.version, c.year, f.element_item AS fund, o.element_item AS orgn, p.element_item AS prog, a.element_item AS acct, '01'::varchar AS budget_period,
       sum(CASE WHEN i.nat_account_type IN ('Revenue', 'Expense') THEN c.amount ELSE 0 END) AS amount,
       sum(CASE WHEN i.nat_account_type = 'Expense' THEN c.amount ELSE 0 END) AS expense,
       sum(CASE WHEN i.nat_account_type = 'Revenue' THEN c.amount ELSE 0 END) AS funding,
       sum(CASE WHEN i.nat_account_type IN ('Asset', 'Liability', 'Equity') THEN c.amount ELSE 0 END) AS adjustment
FROM cells c
JOIN class_columns col ON col.class_id = c.class AND col.physical_col_no = c.column_no - 1 AND col.col_type = 0
JOIN cell_key_elements f ON f.version_id = c.version AND f.class_id = c.class AND f.year = c.year AND f.key_id = c.key_id AND f.element_id = 'Fund'
JOIN cell_key_elements o ON o.version_id = c.version AND o.class_id = c.class AND o.year = c.year AND o.key_id = c.key_id AND o.element_id = 'Organization'
JOIN cell_key_elements p ON p.version_id = c.version AND p.class_id = c.class AND p.year = c.year AND p.key_id = c.key_id AND p.element_id = 'Program'
JOIN cell_key_elements a ON a.version_id = c.version AND a.class_id = c.class AND a.year = c.year AND a.key_id = c.key_id AND a.element_id = 'Account'
LEFT JOIN element_items i ON i.element_id = a.element_id AND i.element_item = a.element_item
WHERE c.level_no = 0 AND c.item_no = 0
GROUP BY c.version, c.year, f.element_item, o.element_item, p.element_item, a.element_item;

-- KU GrantsDynamicViewColumns: the first and last column (column_no) of the "Grant
-- Administration" class's period columns (ids such as "2024 - 05") in which a project has data in
-- a version and year, as "min max"; "0 999" when it has none.
CREATE OR REPLACE FUNCTION ku_grants_minmaxcols_fn(p_version varchar, p_year varchar, p_project varchar) RETURNS varchar
LANGUAGE sql STABLE AS $$
    SELECT coalesce(min(c.column_no), 0) || ' ' || coalesce(max(c.column_no), 999)
    FROM cells c
    JOIN class_columns cc ON cc.class_id = c.class AND cc.physical_col_no = c.column_no - 1 AND cc.col_type = 0 AND cc.column_id ~ '^\d{4} - \d{2}$'
    JOIN cell_key_elements e ON e.version_id = c.version AND e.class_id = c.class AND e.year = c.year AND e.key_id = c.key_id
      AND e.element_id = 'Project' AND e.element_item = p_project
    WHERE c.version = p_version AND c.class = 'Grant Administration' AND c.year = p_year AND c.amount <> 0
$$;

-- UCSC JEImportServer: the interface table that each J/E import clears, then fills with one row per
-- line of the file (created 'N', the run, the J/E id, the format, the file's name, the line, the
-- transaction type), for ucsc_addin_je_import_sp to make the J/E from.
CREATE TABLE IF NOT EXISTS ucsc_je_import (
    created          char(1)       NOT NULL DEFAULT 'N',
    run_id           integer       NOT NULL,
    document_id      varchar(15)   NOT NULL DEFAULT '',
    format           varchar(64)   NOT NULL DEFAULT '',
    file_name        varchar(255)  NOT NULL DEFAULT '',
    input_record     text,
    item_trans_type  varchar(255)  NOT NULL DEFAULT ''
);

-- UCSC FISInterfaceServer: the FIS interface file of a version and year, one record per amount of
-- the BSL class's balances (the add-in runs on the BSL class only): the key, the class column and
-- the amount, tab-separated, sorted by the key's display order.
CREATE OR REPLACE VIEW ucsc_fis_interface_vw AS
SELECT c.version, c.year, coalesce(k.display_order, 0) AS sort,
       c.key_id || E'\t' || cc.column_id || E'\t' || round(c.amount::numeric, 2) AS record
FROM cells c
JOIN class_columns cc ON cc.class_id = c.class AND cc.physical_col_no = c.column_no - 1
LEFT JOIN cell_keys k ON k.version_id = c.version AND k.class_id = c.class AND k.year = c.year AND k.key_id = c.key_id
    AND k.level_no = 0 AND k.item_no = 0
WHERE c.class = 'BSL' AND c.level_no = 0 AND c.item_no = 0;

-- UCSC SLExtractDatePersistence: the Staffing List's PPS extract dates (staff, academic) in one
-- row that each save replaces, and whether the extract has been created from them ('N' when saved).
CREATE TABLE IF NOT EXISTS ucsc_sl_pps_extract_date (
    staff_date     timestamp,
    academic_date  timestamp,
    created        char(1)    NOT NULL DEFAULT 'N'
);

-- UCSC UCOPInterfaceServer: the records of the three UCOP interface files (bud100, stf100 and
-- stf200: the MF, the Staffing List MF and the Staffing List provisional MF) that UCSC's own
-- ucsc_mf_create_sp writes for a run; the add-in reads them through the three views.
CREATE TABLE IF NOT EXISTS ucsc_mf_output (
    file_id  varchar(16)  NOT NULL,
    record   text         NOT NULL
);
CREATE OR REPLACE VIEW ucsc_mf_output_new_vw AS SELECT record FROM ucsc_mf_output WHERE file_id = 'MF';
CREATE OR REPLACE VIEW ucsc_sl_mf_output_new_vw AS SELECT record FROM ucsc_mf_output WHERE file_id = 'SLMF';
CREATE OR REPLACE VIEW ucsc_sl_provmf_output_new_vw AS SELECT record FROM ucsc_mf_output WHERE file_id = 'SLPROVMF';

-- UCSC UCOPInterfaceServer: the interface's cycle number and its dates (current and previous
-- control transaction dates, current and previous detail transaction dates, cut-off date, each
-- YYMMDD), one row; and the transaction and posting dates of each year (year, from, to, post).
CREATE TABLE IF NOT EXISTS ucsc_mf_cycle (
    cycle_no             integer     NOT NULL,
    curr_ctl_trans_date  varchar(6)  NOT NULL,
    prev_ctl_trans_date  varchar(6)  NOT NULL,
    curr_det_trans_date  varchar(6)  NOT NULL,
    prev_det_trans_date  varchar(6)  NOT NULL,
    cut_off_date         varchar(6)  NOT NULL
);
CREATE TABLE IF NOT EXISTS ucsc_mf_dates (
    year       varchar(64)  NOT NULL,
    from_date  varchar(6)   NOT NULL,
    to_date    varchar(6)   NOT NULL,
    post_date  varchar(6)   NOT NULL
);

-- Grande Prairie OpScenarios/ScenarioServer: the scenarios of each program (an item of the Program
-- element) in a version, class and year: the scenario's number (001, 002, ...), its description
-- and whether it is the current one. The gp_scenario_*_sp procedures write them.
CREATE TABLE IF NOT EXISTS gp_scenarios (
    version            varchar(255)  NOT NULL,
    class              varchar(255)  NOT NULL,
    year               varchar(64)   NOT NULL,
    element_item       varchar(255)  NOT NULL,
    scenario_id        varchar(3)    NOT NULL,
    description        varchar(250)  NOT NULL DEFAULT '',
    is_current         char(1)       NOT NULL DEFAULT 'N',
    who_last_updated   varchar(40)   NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (version, class, year, element_item, scenario_id)
);

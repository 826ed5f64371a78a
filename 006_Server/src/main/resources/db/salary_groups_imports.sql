-- Compensation (Salary) Planning: the Model Administration tab's Groups save and two operations of
-- the Salary Planning tab. The Groups save (UpdateGroupsRequest -> UpdateGroupsResponder ->
-- ModelAdminMethods.updateGroups) is read back by the module's load (LoadModelRequest:
-- SystemAdminMethods.getGroups, getGroupCompTypes, getGroupBenefits; statements in salary.sql).
-- The operations run as the tab starts them (GetOperationListRequest, GetOperationInitDataRequest,
-- then RunOperationRequest -> RunOperationResponder -> SalaryPlanOperationMethods.runOperation):
-- "Import data" (ImportServer: from Excel, the first sheet's rows are staged in sp_import first;
-- then the site's routine and the import run, and the import's messages are read back) and "Model
-- compensation" (ModelCompensationServer: the departments chosen are registered in
-- salary_operations.sql's sp_copy_departments, then the model runs). The plan tables are
-- salary.sql's; a routine is a PostgreSQL function called by a select (action 2), its parameters
-- in the order the servers give them.

-- The groups of a year and version are replaced as a whole: the groups, their compensation types
-- and their benefits are each deleted (year, version), then each group is inserted (year, version,
-- group, description, default pay cycle, standard hours) with its compensation types (effective
-- date) and benefits.
INSERT INTO system_executable_objects VALUES
 (0, 'SP_GROUP_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from sp_groups where year = ? and version_id = ?', ''),
 (0, 'SP_GROUP_COMP_TYPE_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from sp_group_comp_types where year = ? and version_id = ?', ''),
 (0, 'SP_GROUP_BENEFIT_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from sp_group_benefits where year = ? and version_id = ?', ''),
 (0, 'SP_GROUP_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into sp_groups (year, version_id, group_id, description, default_pay_cycle_id, default_std_hrs, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_GROUP_COMP_TYPE_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into sp_group_comp_types (year, version_id, group_id, comp_type_id, effective_date, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_GROUP_BENEFIT_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into sp_group_benefits (year, version_id, group_id, benefit_id, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- "Import data". The staged rows: an employee (names, hire and termination date, home department,
-- maximum FTE) and, unless the position is blank, its link to a position step (FTE over the full
-- year, start and end date). The columns are in the order of the sheet's columns: ImportServer
-- takes them from SP_IMPORT_GET's columns, converts each cell by the column's type and inserts the
-- row (SP_IMPORT_INSERT); a first row whose first cell is no year is a heading. "From Database"
-- imports the rows that a site's interface (or its routine SP_IMPORT_USER) staged here; an Excel
-- import first clears them (SP_IMPORT_DELETE).
CREATE TABLE IF NOT EXISTS sp_import (
    year              varchar(64)       NOT NULL DEFAULT '',
    version_id        varchar(255)      NOT NULL DEFAULT '',
    employee_id       varchar(255)      NOT NULL DEFAULT '',
    first_name        varchar(255)      NOT NULL DEFAULT '',
    last_name         varchar(255)      NOT NULL DEFAULT '',
    hire_date         timestamp,
    termination_date  timestamp,
    home_dept         varchar(255)      NOT NULL DEFAULT '',
    max_fte           double precision  NOT NULL DEFAULT 0,
    position_id       varchar(255)      NOT NULL DEFAULT '',
    step_id           varchar(255)      NOT NULL DEFAULT '',
    fte_full_year     double precision  NOT NULL DEFAULT 0,
    start_date        timestamp,
    end_date          timestamp
);
-- The messages of the last import (object type, message), cleared when an import starts; a run
-- succeeded when it left a single message that says so.
CREATE TABLE IF NOT EXISTS sp_import_messages (
    seq_no       serial         PRIMARY KEY,
    object_type  varchar(255)   NOT NULL DEFAULT '',
    message      varchar(2000)  NOT NULL DEFAULT ''
);
INSERT INTO system_executable_objects VALUES
 (0, 'SP_IMPORT_MESSAGES_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from sp_import_messages', ''),
 (0, 'SP_IMPORT_MESSAGES_GET', 0, 0, 0, 'N', 1, 0,
  'select object_type, message from sp_import_messages order by seq_no', ''),
 (0, 'SP_IMPORT_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from sp_import', ''),
 (0, 'SP_IMPORT_GET', 0, 0, 0, 'N', 1, 0,
  'select year, version_id, employee_id, first_name, last_name, hire_date, termination_date, home_dept, max_fte, position_id, step_id, fte_full_year, start_date, end_date from sp_import', ''),
 (0, 'SP_IMPORT_INSERT', 0, 1, 14, 'N', 0, 0,
  'insert into sp_import (year, version_id, employee_id, first_name, last_name, hire_date, termination_date, home_dept, max_fte, position_id, step_id, fte_full_year, start_date, end_date) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- SP_IMPORT (year, version): the staged rows of the year and version are checked first: each needs
-- an employee id, a home department that is an item of the mapped department element, and a
-- position step of the year and version unless its position is blank. Each row that fails leaves a
-- message and nothing is imported; so do no rows at all. Else each employee is inserted, or updated
-- (its names, dates, home department and maximum FTE; the rest stays), and its links to position
-- steps are replaced by the staged ones: its own compensation and spreads stay for a link staged
-- again. A row without a hire or termination date gives the dates of a new employee in the client:
-- today, and 31 December 2099 at the end of the day; a link without a start or end date runs, as a
-- new link in the client's plan, from the employee's hire date to its termination date. The message
-- then tells of success. Returns the rows imported.
CREATE OR REPLACE FUNCTION sp_import(p_year varchar, p_version varchar)
RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
    employees integer;
    links integer;
BEGIN
    INSERT INTO sp_import_messages (object_type, message)
    SELECT 'Employee', m FROM (SELECT CASE
        WHEN trim(i.employee_id) = '' THEN 'A row without an employee id'
        WHEN NOT EXISTS (SELECT 1 FROM sp_element_mapping m JOIN element_items d ON d.element_id = m.dept_element_id
            WHERE d.element_item = trim(i.home_dept))
            THEN trim(i.employee_id) || ': department ' || trim(i.home_dept) || ' does not exist'
        WHEN trim(i.position_id) <> '' AND NOT EXISTS (SELECT 1 FROM sp_position_steps s WHERE s.year = p_year
            AND s.version_id = p_version AND s.position_id = trim(i.position_id) AND s.step_id = trim(i.step_id))
            THEN trim(i.employee_id) || ': position ' || trim(i.position_id) || ' step ' || trim(i.step_id) || ' does not exist'
        END AS m FROM sp_import i WHERE trim(i.year) = p_year AND trim(i.version_id) = p_version) e
    WHERE m IS NOT NULL;
    IF FOUND THEN
        RETURN 0;
    END IF;
    IF NOT EXISTS (SELECT 1 FROM sp_import i WHERE trim(i.year) = p_year AND trim(i.version_id) = p_version) THEN
        INSERT INTO sp_import_messages (object_type, message)
        VALUES ('Import', 'No rows to import for year ' || p_year || ', version ' || p_version);
        RETURN 0;
    END IF;

    INSERT INTO sp_employees (year, version, employee_id, first_name, last_name, hire_date, termination_date, home_dept,
        max_fte, who_last_updated, when_last_updated)
    SELECT DISTINCT ON (trim(i.employee_id)) p_year, p_version, trim(i.employee_id), i.first_name, i.last_name, coalesce(i.hire_date, current_date),
        coalesce(i.termination_date, timestamp '2099-12-31 23:59:59'), trim(i.home_dept), i.max_fte, 'IMPORT', now()
      FROM sp_import i WHERE trim(i.year) = p_year AND trim(i.version_id) = p_version ORDER BY trim(i.employee_id)
    ON CONFLICT (year, version, employee_id) DO UPDATE SET first_name = excluded.first_name, last_name = excluded.last_name,
        hire_date = excluded.hire_date, termination_date = excluded.termination_date, home_dept = excluded.home_dept,
        max_fte = excluded.max_fte, who_last_updated = excluded.who_last_updated, when_last_updated = excluded.when_last_updated;
    GET DIAGNOSTICS employees = ROW_COUNT;

    -- the imported employees' compensation and spreads of links not staged again, then all their links
    DELETE FROM sp_employee_pos_step_comp_pc x WHERE x.year = p_year AND x.version_id = p_version
       AND x.employee_id IN (SELECT trim(i.employee_id) FROM sp_import i WHERE trim(i.year) = p_year AND trim(i.version_id) = p_version)
       AND (x.employee_id, x.position_id, x.step_id) NOT IN (SELECT trim(i.employee_id), trim(i.position_id), trim(i.step_id)
           FROM sp_import i WHERE trim(i.year) = p_year AND trim(i.version_id) = p_version);
    DELETE FROM sp_employee_pos_step_comps x WHERE x.year = p_year AND x.version_id = p_version
       AND x.employee_id IN (SELECT trim(i.employee_id) FROM sp_import i WHERE trim(i.year) = p_year AND trim(i.version_id) = p_version)
       AND (x.employee_id, x.position_id, x.step_id) NOT IN (SELECT trim(i.employee_id), trim(i.position_id), trim(i.step_id)
           FROM sp_import i WHERE trim(i.year) = p_year AND trim(i.version_id) = p_version);
    DELETE FROM sp_employee_pos_steps x WHERE x.year = p_year AND x.version_id = p_version
       AND x.employee_id IN (SELECT trim(i.employee_id) FROM sp_import i WHERE trim(i.year) = p_year AND trim(i.version_id) = p_version);
    INSERT INTO sp_employee_pos_steps (year, version_id, employee_id, position_id, step_id, fte_full_year, start_date, end_date,
        who_last_updated, when_last_updated, extra)
    SELECT DISTINCT p_year, p_version, trim(i.employee_id), trim(i.position_id), trim(i.step_id), i.fte_full_year,
        coalesce(i.start_date, e.hire_date), coalesce(i.end_date, e.termination_date), 'IMPORT', now(), ''
      FROM sp_import i JOIN sp_employees e ON e.year = p_year AND e.version = p_version AND e.employee_id = trim(i.employee_id)
     WHERE trim(i.year) = p_year AND trim(i.version_id) = p_version AND trim(i.position_id) <> '';
    GET DIAGNOSTICS links = ROW_COUNT;

    INSERT INTO sp_import_messages (object_type, message)
    VALUES ('Import', format('Import successful: %s employees, %s position step links', employees, links));
    RETURN employees + links;
END $$;
-- SP_IMPORT_USER (year, version) runs before the import, for both sources: the place of a site's
-- own routine (filling sp_import from its HR system, say), which goes in local_statement. The
-- standard one has nothing to do but count the staged rows of the year and version.
INSERT INTO system_executable_objects VALUES
 (0, 'SP_IMPORT_USER', 0, 2, 2, 'N', 0, 0,
  'select count(*) from sp_import where trim(year) = ? and trim(version_id) = ?', ''),
 (0, 'SP_IMPORT', 0, 2, 2, 'N', 0, 0,
  'select sp_import(?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- "Model compensation" (user, year, version, base compensation type, target compensation type,
-- factor %, group, "Hourly" or "Salary", classification, status; "<All>" selects every value):
-- "base x factor % = target". For each position of a department the user registered, in the group
-- and of the kind, classification and status chosen, the target's annual and hourly compensation
-- per FTE becomes the base's times the factor / 100: on each position step that has the base
-- (position / step level types), and on each employee's link to such a step that has it (employee
-- level types). A target row that is missing is added, its effective date the group's; one that
-- exists keeps its dates and flags. A base that is also the target is scaled in place. Returns the
-- rows written.
CREATE OR REPLACE FUNCTION sp_model_comp(p_user varchar, p_year varchar, p_version varchar, p_base varchar, p_target varchar,
    p_factor double precision, p_group varchar, p_hrly_or_salary varchar, p_classification varchar, p_status varchar)
RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
    positions varchar[];
    written integer := 0;
    n integer;
BEGIN
    positions := ARRAY(SELECT p.position_id FROM sp_positions p WHERE p.year = p_year AND p.version_id = p_version
       AND p.home_dept IN (SELECT d.dept_item FROM sp_copy_departments d WHERE d.user_name = p_user)
       AND (p_group = '<All>' OR p.current_group_id = p_group)
       AND (p_hrly_or_salary = '<All>' OR p.hrly_or_salary = p_hrly_or_salary)
       AND (p_classification = '<All>' OR p.classification = p_classification)
       AND (p_status = '<All>' OR p.status = p_status));

    INSERT INTO sp_position_step_comps (year, version_id, position_id, step_id, comp_type_id, annual_comp_per_fte,
        hrly_comp_per_fte, effective_date_override, override_effective_date, who_last_updated, when_last_updated, apply_max)
    SELECT b.year, b.version_id, b.position_id, b.step_id, p_target, b.annual_comp_per_fte * p_factor / 100,
        b.hrly_comp_per_fte * p_factor / 100, NULL, 'N', p_user, now(), 'N'
      FROM sp_position_step_comps b WHERE b.year = p_year AND b.version_id = p_version AND b.comp_type_id = p_base
       AND b.position_id = ANY (positions)
    ON CONFLICT (year, version_id, position_id, step_id, comp_type_id) DO UPDATE SET
        annual_comp_per_fte = excluded.annual_comp_per_fte, hrly_comp_per_fte = excluded.hrly_comp_per_fte,
        who_last_updated = excluded.who_last_updated, when_last_updated = excluded.when_last_updated;
    GET DIAGNOSTICS n = ROW_COUNT;
    written := written + n;

    UPDATE sp_employee_pos_step_comps t SET annual_comp_per_fte = b.annual_comp_per_fte * p_factor / 100,
        hrly_comp_per_fte = b.hrly_comp_per_fte * p_factor / 100, who_last_updated = p_user, when_last_updated = now()
      FROM sp_employee_pos_step_comps b
     WHERE b.year = p_year AND b.version_id = p_version AND b.comp_type_id = p_base
       AND b.position_id = ANY (positions)
       AND t.year = b.year AND t.version_id = b.version_id AND t.employee_id = b.employee_id AND t.position_id = b.position_id
       AND t.step_id = b.step_id AND t.comp_type_id = p_target;
    GET DIAGNOSTICS n = ROW_COUNT;
    written := written + n;
    INSERT INTO sp_employee_pos_step_comps (year, version_id, employee_id, position_id, step_id, comp_type_id,
        annual_comp_per_fte, hrly_comp_per_fte, effective_date_override, override_effective_date, who_last_updated, when_last_updated)
    SELECT b.year, b.version_id, b.employee_id, b.position_id, b.step_id, p_target, b.annual_comp_per_fte * p_factor / 100,
        b.hrly_comp_per_fte * p_factor / 100, NULL, 'N', p_user, now()
      FROM sp_employee_pos_step_comps b WHERE b.year = p_year AND b.version_id = p_version AND b.comp_type_id = p_base
       AND b.position_id = ANY (positions)
       AND NOT EXISTS (SELECT 1 FROM sp_employee_pos_step_comps t WHERE t.year = b.year AND t.version_id = b.version_id
           AND t.employee_id = b.employee_id AND t.position_id = b.position_id AND t.step_id = b.step_id AND t.comp_type_id = p_target);
    GET DIAGNOSTICS n = ROW_COUNT;
    RETURN written + n;
END $$;
INSERT INTO system_executable_objects VALUES
 (0, 'SP_MODEL_COMP', 0, 2, 10, 'N', 0, 0,
  'select sp_model_comp(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

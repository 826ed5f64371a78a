-- Compensation (Salary) Planning's operations as the client starts them from the Salary Planning
-- tab (GetOperationListRequest, GetOperationInitDataRequest, then RunOperationRequest ->
-- RunOperationResponder -> SalaryPlanOperationMethods.runOperation -> the operation's server):
-- "Export data" (ExportServer: the plan of every department is calculated and written to the
-- export table, then the export routine runs), "Move Employees between position-steps"
-- (MovePositionStepServer: getSetupParams lists the position steps, runOperation moves the
-- employees), "Adjust Position / Step maximums" (MaxAdjustServer), "Copy data to another
-- Version / Year" (CopyYearVersionDataServer) and "Delete data / model from this Version / Year"
-- (DeleteYearVersionDataServer, which runs the copy from an empty source). The plan tables are
-- salary.sql's; the statements that a routine runs are PostgreSQL functions called by a select
-- (action 2), their parameters in the order the servers give them; Y/N flags come as 'Y' or 'N'.

-- The departments that a user selected for an operation (Copy, Adjust maximums; also Model
-- compensation): cleared by user, then filled (user, department item) before the operation runs.
CREATE TABLE IF NOT EXISTS sp_copy_departments (
    user_name  varchar(40)   NOT NULL,
    dept_item  varchar(255)  NOT NULL,
    PRIMARY KEY (user_name, dept_item)
);
INSERT INTO system_executable_objects VALUES
 (0, 'SP_COPY_DEPARTMENTS_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from sp_copy_departments where user_name = ?', ''),
 (0, 'SP_COPY_DEPARTMENTS_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into sp_copy_departments (user_name, dept_item) values (?, ?) on conflict do nothing', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- SP_COPY_DATA (user, source year, source version, target year, target version, all departments,
-- replace model): the target's plan data (employees with their benefits, opening balances,
-- absences, days unavailable, links to position steps with their compensation, spreads and cost
-- splits; positions with their steps, compensation and spreads) of all departments, or of the
-- departments the user registered, is deleted and copied again from the source, an employee or a
-- position going by its home department. With replace model the target's model (compensation
-- types and their excluded benefits, benefits, pay cycles with periods and work days, groups with
-- their compensation types and benefits) is replaced by the source's too. A source that does not
-- exist (the delete operation gives version ' ') leaves the target without them. Returns the rows
-- copied; a source that is the target copies nothing.
CREATE OR REPLACE FUNCTION sp_copy_data(p_user varchar, p_from_year varchar, p_from_version varchar, p_to_year varchar,
    p_to_version varchar, p_all varchar, p_replace_model varchar)
RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
    t record;
    f text;
    cols text;
    v text;
    copied integer := 0;
    n integer;
    dept text := '($4 = ''Y'' or %s in (select d.dept_item from sp_copy_departments d where d.user_name = $3))';
BEGIN
    IF p_from_year = p_to_year AND p_from_version = p_to_version THEN
        RETURN 0;
    END IF;
    -- The tables in the order of the deletes (a row's department is found through its employee
    -- or position, so those go last); kind M model, E of an employee, P of a position.
    FOR t IN SELECT * FROM (VALUES
        (1, 'sp_comp_type_excl_benefits', 'M'), (2, 'sp_comp_types', 'M'), (3, 'sp_benefits', 'M'),
        (4, 'sp_pay_cycle_work_days', 'M'), (5, 'sp_pay_cycle_periods', 'M'), (6, 'sp_pay_cycles', 'M'),
        (7, 'sp_group_comp_types', 'M'), (8, 'sp_group_benefits', 'M'), (9, 'sp_groups', 'M'),
        (10, 'sp_employee_benefits', 'E'), (11, 'sp_employee_benefits_obal', 'E'), (12, 'sp_employee_absences', 'E'),
        (13, 'sp_employee_unavailable', 'E'), (14, 'sp_employee_pos_step_comp_pc', 'E'),
        (15, 'sp_employee_pos_step_comps', 'E'), (16, 'sp_employee_pos_steps', 'E'), (17, 'sp_employee_pos_splits', 'E'),
        (18, 'sp_employees', 'e'), (19, 'sp_position_step_comp_pc', 'P'), (20, 'sp_position_step_comps', 'P'),
        (21, 'sp_position_steps', 'P'), (22, 'sp_positions', 'p')) v (seq, tbl, kind) ORDER BY seq
    LOOP
        CONTINUE WHEN t.kind = 'M' AND p_replace_model <> 'Y';
        f := CASE t.kind WHEN 'M' THEN 'true'
            WHEN 'E' THEN 'x.employee_id in (select e.employee_id from sp_employees e where e.year = $1 and e.version = $2 and '
                || format(dept, 'e.home_dept') || ')'
            WHEN 'P' THEN 'x.position_id in (select p.position_id from sp_positions p where p.year = $1 and p.version_id = $2 and '
                || format(dept, 'p.home_dept') || ')'
            ELSE format(dept, 'x.home_dept') END;
        v := CASE t.tbl WHEN 'sp_employees' THEN 'version' ELSE 'version_id' END;
        EXECUTE format('delete from %I x where x.year = $1 and x.%I = $2 and %s', t.tbl, v, f)
            USING p_to_year, p_to_version, p_user, p_all;
        SELECT string_agg(quote_ident(a.attname), ', ' ORDER BY a.attnum) INTO cols FROM pg_attribute a
         WHERE a.attrelid = t.tbl::regclass AND a.attnum > 2 AND NOT a.attisdropped;
        EXECUTE format('insert into %I (year, %I, %s) select $5, $6, %s from %I x where x.year = $1 and x.%I = $2 and %s',
            t.tbl, v, cols, cols, t.tbl, v, f) USING p_from_year, p_from_version, p_user, p_all, p_to_year, p_to_version;
        GET DIAGNOSTICS n = ROW_COUNT;
        copied := copied + n;
    END LOOP;
    RETURN copied;
END $$;
INSERT INTO system_executable_objects VALUES
 (0, 'SP_COPY_DATA', 0, 2, 7, 'N', 0, 0,
  'select sp_copy_data(?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- "Adjust Position / Step maximums" (user, target year, target version, source year, source
-- version, factor %, group, "Hourly" or "Salary", classification, status; "<All>" selects every
-- value): each step of a target position of a department the user registered, in the group and
-- of the kind, classification and status chosen, takes the maximum annual and hourly pay of the
-- same position step in the source, times the factor / 100.
INSERT INTO system_executable_objects VALUES
 (0, 'SP_ADJUST_MAXS', 0, 1, 10, 'N', 0, 0,
  'with k as (select ?::varchar as user_name, ?::varchar as year, ?::varchar as version_id, ?::varchar as from_year,
     ?::varchar as from_version, ?::float8 as factor, ?::varchar as group_id, ?::varchar as hrly_or_salary,
     ?::varchar as classification, ?::varchar as status)
   update sp_position_steps s set max_annual = f.max_annual * k.factor / 100, max_hourly = f.max_hourly * k.factor / 100,
     who_last_updated = k.user_name, when_last_updated = now()
   from k, sp_positions p, sp_position_steps f
   where s.year = k.year and s.version_id = k.version_id and p.year = s.year and p.version_id = s.version_id
     and p.position_id = s.position_id and f.year = k.from_year and f.version_id = k.from_version
     and f.position_id = s.position_id and f.step_id = s.step_id
     and p.home_dept in (select d.dept_item from sp_copy_departments d where d.user_name = k.user_name)
     and (k.group_id = ''<All>'' or p.current_group_id = k.group_id)
     and (k.hrly_or_salary = ''<All>'' or p.hrly_or_salary = k.hrly_or_salary)
     and (k.classification = ''<All>'' or p.classification = k.classification)
     and (k.status = ''<All>'' or p.status = k.status)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- "Move Employees between position-steps". The steps to choose from (year, version, user): year,
-- version, position, its description, step, its description; every step for a user who is a
-- system administrator (of the module or of the system), else the steps of the positions of the
-- departments where the user has employee / position access.
INSERT INTO system_executable_objects VALUES
 (0, 'SP_MOVE_STEP_GET', 0, 0, 3, 'N', 1, 0,
  'with k as (select ?::varchar as year, ?::varchar as version_id, ?::varchar as user_name)
   select s.year, s.version_id, s.position_id, p.description, s.step_id, s.step_description
   from k join sp_position_steps s on s.year = k.year and s.version_id = k.version_id
   join sp_positions p on p.year = s.year and p.version_id = s.version_id and p.position_id = s.position_id
   where exists (select 1 from sp_users u where u.user_name = k.user_name and u.plan_user_type = 0)
      or exists (select 1 from security_users u where u.user_name = k.user_name and u.major_role = 0)
      or p.home_dept in (select d.dept_item from sp_dept_access d where d.year = k.year and d.version_id = k.version_id
         and d.user_name = k.user_name and d.emp_pos_access > 0)
   order by s.position_id, s.step_id', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The move (year, version, from position, from step, to position, to step, on the anniversary,
-- effective date, user): each employee's link to the from step moves to the to step on the
-- effective date, or on the anniversary of the employee's hire in the effective date's year. A
-- link that starts on or after that day moves whole; one that runs over it ends the day before
-- and a link to the to step at the same FTE takes the rest; one that ended before stays. An
-- employee moved to another position gets its cost splits of the from position for it too.
-- Returns the links moved.
CREATE OR REPLACE FUNCTION sp_move_step(p_year varchar, p_version varchar, p_from_position varchar, p_from_step varchar,
    p_to_position varchar, p_to_step varchar, p_anniversary varchar, p_effective timestamp, p_user varchar)
RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
    r record;
    d timestamp;
    moved integer := 0;
BEGIN
    FOR r IN SELECT l.ctid AS id, l.*, e.hire_date FROM sp_employee_pos_steps l
        JOIN sp_employees e ON e.year = l.year AND e.version = l.version_id AND e.employee_id = l.employee_id
        WHERE l.year = p_year AND l.version_id = p_version AND l.position_id = p_from_position AND l.step_id = p_from_step
    LOOP
        d := date_trunc('day', coalesce(p_effective, now()));
        IF p_anniversary = 'Y' AND r.hire_date IS NOT NULL THEN
            d := date_trunc('day', r.hire_date)
                + make_interval(years => (extract(year FROM d) - extract(year FROM r.hire_date))::int);
        END IF;
        CONTINUE WHEN r.end_date IS NOT NULL AND r.end_date < d;
        IF r.start_date IS NULL OR r.start_date >= d THEN
            UPDATE sp_employee_pos_steps SET position_id = p_to_position, step_id = p_to_step, who_last_updated = p_user,
                when_last_updated = now() WHERE ctid = r.id;
        ELSE
            UPDATE sp_employee_pos_steps SET end_date = d - interval '1 day', who_last_updated = p_user, when_last_updated = now()
             WHERE ctid = r.id;
            INSERT INTO sp_employee_pos_steps (year, version_id, employee_id, position_id, step_id, fte_full_year, start_date,
                end_date, who_last_updated, when_last_updated, extra)
            VALUES (r.year, r.version_id, r.employee_id, p_to_position, p_to_step, r.fte_full_year, d, r.end_date, p_user, now(), r.extra);
        END IF;
        IF p_to_position <> p_from_position THEN
            INSERT INTO sp_employee_pos_splits (year, version_id, employee_id, position_id, dept_item, split_percentage,
                who_last_updated, when_last_updated, split_type)
            SELECT s.year, s.version_id, s.employee_id, p_to_position, s.dept_item, s.split_percentage, p_user, now(), s.split_type
              FROM sp_employee_pos_splits s WHERE s.year = p_year AND s.version_id = p_version AND s.employee_id = r.employee_id
               AND s.position_id = p_from_position AND NOT EXISTS (SELECT 1 FROM sp_employee_pos_splits z WHERE z.year = p_year
               AND z.version_id = p_version AND z.employee_id = r.employee_id AND z.position_id = p_to_position);
        END IF;
        moved := moved + 1;
    END LOOP;
    RETURN moved;
END $$;
INSERT INTO system_executable_objects VALUES
 (0, 'SP_MOVE_STEP', 0, 2, 9, 'N', 0, 0,
  'select sp_move_step(?, ?, ?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- "Export data": the rows of a year and version are deleted (year, version), then each
-- department's calculated plan is inserted in batches (year, version, employee, position, step,
-- budget period, account, department item, amount, split type, FTE, hours; the summary gives the
-- totals by account, department and period), then the export routine runs (year, version). The
-- rows stay in sp_export for the site's interface to take; the standard routine has no more to
-- do than count them (a site's own routine goes in local_statement).
CREATE TABLE IF NOT EXISTS sp_export (
    year           varchar(64)       NOT NULL,
    version_id     varchar(255)      NOT NULL,
    employee_id    varchar(255)      NOT NULL DEFAULT '',
    position_id    varchar(255)      NOT NULL DEFAULT '',
    step_id        varchar(255)      NOT NULL DEFAULT '',
    budget_period  varchar(255)      NOT NULL DEFAULT '',
    account        varchar(255)      NOT NULL DEFAULT '',
    dept_item      varchar(255)      NOT NULL DEFAULT '',
    amount         double precision  NOT NULL DEFAULT 0,
    split_type     varchar(64)       NOT NULL DEFAULT '',
    fte            double precision  NOT NULL DEFAULT 0,
    hrs            double precision  NOT NULL DEFAULT 0
);
INSERT INTO system_executable_objects VALUES
 (0, 'SP_EXPORT_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from sp_export where year = ? and version_id = ?', ''),
 (0, 'SP_EXPORT_INSERT', 0, 1, 12, 'N', 0, 0,
  'insert into sp_export (year, version_id, employee_id, position_id, step_id, budget_period, account, dept_item, amount, split_type, fte, hrs) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_EXPORT', 0, 2, 2, 'N', 0, 0,
  'select count(*) from sp_export where year = ? and version_id = ?', '')
ON CONFLICT (exobj_key) DO NOTHING;

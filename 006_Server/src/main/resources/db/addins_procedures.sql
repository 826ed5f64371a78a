-- The database procedures that customer add-ins (003_AddIns) call by name, where the add-in's own
-- code and screens tell what the procedure does: the capital shift routines of Aurora, Whitby
-- (Common/CapitalShift/CapitalShiftServer) and Oakville (Oakville/CapitalShift/CapitalShiftServer),
-- Waterloo's budget rollover routine (Waterloo/BudgetRollover/BudgetRollServer), Milton's
-- "Consolidate Splits" (Milton/SPSplitsConsol/SPSplitsConsolServer) and the "Step progression"
-- operations of NPC and Sturgeon (NPC/StepProgression/StepProgressionServer and Sturgeon's).
-- pgjdbc runs {call name(?, ...)} as select * from name(...): the parameters are those of the
-- call, in its order; the outputs the add-in registers are INOUT parameters, given a blank first
-- (as import_execute of operations.sql takes them). The tables are those of operating.sql,
-- model_admin.sql and salary.sql. The procedures whose work nothing here tells are stand-ins in
-- stubs/db/addins_procedures.sql. create.sh loads this file before the files of the tables its
-- functions use (name order), so their bodies are checked when they run.
SET check_function_bodies = off;

-- The capital shift of one project (cp_shift_project, for the customers' procedures below: the
-- class and project element of the add-in's screen, and the first and last cell column, the
-- physical columns it offers plus one): the amounts of the project's keys (balance and line
-- items) in the columns fromCol to toCol (as the screen sends them, physical plus one; fromYear
-- and toYear are those columns' names) of the version and year move shiftBy columns (years) on,
-- added to what the column they land on holds; the columns they leave are left at zero, and an
-- amount that lands before the first column or after the last is dropped, as the screen warns. The
-- run, process and user are those of the routine. Out: 'Y' or 'N', and the messages (rows split by
-- <nl>, columns by <nc>). A version, class and year that is not defined is refused.
CREATE OR REPLACE FUNCTION cp_shift_project(p_class varchar, p_element varchar, p_first_col integer, p_last_col integer,
    p_version varchar, p_year varchar, p_project varchar, p_from_col integer, p_to_col integer, p_shift integer,
    p_from_year varchar, p_to_year varchar, p_user varchar, INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE plpgsql AS $$
DECLARE
    k varchar[];
    l integer[];
    i integer[];
    c integer[];
    a double precision[];
    n_moved integer;
BEGIN
    IF NOT EXISTS (SELECT 1 FROM version_class_years WHERE version_id = p_version AND class_id = p_class AND year = p_year) THEN
        p_ok := 'N';
        p_messages := 'Version-class-year not found<nc>' || p_version || ' ' || p_class || ' ' || p_year;
        RETURN;
    END IF;
    SELECT array_agg(s.key_id), array_agg(s.level_no), array_agg(s.item_no), array_agg(s.column_no + p_shift), array_agg(s.amount)
      INTO k, l, i, c, a
      FROM cells s
     WHERE s.version = p_version AND s.class = p_class AND s.year = p_year AND s.column_no BETWEEN p_from_col AND p_to_col
       AND s.amount <> 0 AND s.key_id IN (SELECT e.key_id FROM cell_key_elements e WHERE e.version_id = p_version
           AND e.class_id = p_class AND e.year = p_year AND e.element_id = p_element AND e.element_item = p_project);
    n_moved := coalesce(array_length(k, 1), 0);
    IF n_moved > 0 AND p_shift <> 0 THEN
        UPDATE cells s SET amount = 0, who_last_updated = p_user, when_last_updated = now()
          FROM unnest(k, l, i, c) AS m(key_id, level_no, item_no, column_no)
         WHERE s.version = p_version AND s.class = p_class AND s.year = p_year AND s.key_id = m.key_id
           AND s.level_no = m.level_no AND s.item_no = m.item_no AND s.column_no = m.column_no - p_shift;
        INSERT INTO cells (version, class, year, key_id, level_no, item_no, column_no, amount, who_last_updated, when_last_updated)
            SELECT p_version, p_class, p_year, m.key_id, m.level_no, m.item_no, m.column_no, m.amount, p_user, now()
              FROM unnest(k, l, i, c, a) AS m(key_id, level_no, item_no, column_no, amount)
             WHERE m.column_no BETWEEN p_first_col AND p_last_col
            ON CONFLICT (version, class, year, key_id, level_no, item_no, column_no) DO UPDATE SET amount = cells.amount + excluded.amount,
                who_last_updated = excluded.who_last_updated, when_last_updated = excluded.when_last_updated;
    END IF;
    p_ok := 'Y';
    p_messages := 'Project ' || p_project || ' ' || coalesce(p_from_year, '') || ' to ' || coalesce(p_to_year, '') || ' shifted by '
        || p_shift || '<nc>' || n_moved || ' amounts';
END;
$$;

-- Aurora: class Capital, element Capital Project, physical columns 4 to 13.
CREATE OR REPLACE FUNCTION aurora_cp_shift_project_sp(p_version varchar, p_year varchar, p_project varchar, p_from_col integer,
    p_to_col integer, p_shift integer, p_from_year varchar, p_to_year varchar, p_run integer, p_process integer, p_user varchar,
    INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE sql AS $$
    SELECT * FROM cp_shift_project('Capital', 'Capital Project', 5, 14, p_version, p_year, p_project, p_from_col, p_to_col, p_shift,
        p_from_year, p_to_year, p_user, p_ok, p_messages);
$$;

-- Whitby: class Capital Plan, element Capital Job Code, physical columns 5 to 24.
CREATE OR REPLACE FUNCTION whitby_cp_shift_project_sp(p_version varchar, p_year varchar, p_project varchar, p_from_col integer,
    p_to_col integer, p_shift integer, p_from_year varchar, p_to_year varchar, p_run integer, p_process integer, p_user varchar,
    INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE sql AS $$
    SELECT * FROM cp_shift_project('Capital Plan', 'Capital Job Code', 6, 25, p_version, p_year, p_project, p_from_col, p_to_col,
        p_shift, p_from_year, p_to_year, p_user, p_ok, p_messages);
$$;

-- Oakville: class Capital Plan, element Project, physical columns 3 to 12.
CREATE OR REPLACE FUNCTION addin_oak_shift_project_sp(p_version varchar, p_year varchar, p_project varchar, p_from_col integer,
    p_to_col integer, p_shift integer, p_from_year varchar, p_to_year varchar, p_run integer, p_process integer, p_user varchar,
    INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE sql AS $$
    SELECT * FROM cp_shift_project('Capital Plan', 'Project', 4, 13, p_version, p_year, p_project, p_from_col, p_to_col, p_shift,
        p_from_year, p_to_year, p_user, p_ok, p_messages);
$$;

-- Waterloo's budget rollover (routine id, run, source version, version, class, year, process
-- record, user, then the two outputs): the keys and cells of the source version, of the class and
-- the year before (the rollover screen's source), are copied into the routine's version, class and
-- year with version_copy_data (model_admin_trees.sql: every key, line items too, at 100%, the
-- target's other data kept). A year that is not a number, or a source version, class and year that
-- is not defined, is refused.
CREATE OR REPLACE FUNCTION waterloo_budget_roll_sp(p_id varchar, p_run integer, p_source_version varchar, p_version varchar,
    p_class varchar, p_year varchar, p_process integer, p_user varchar, INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE plpgsql AS $$
DECLARE
    source_year varchar;
BEGIN
    IF p_year !~ '^[0-9]+$' THEN
        p_ok := 'N';
        p_messages := 'Year is not a number<nc>' || p_year;
        RETURN;
    END IF;
    source_year := (p_year::integer - 1)::varchar;
    IF NOT EXISTS (SELECT 1 FROM version_class_years WHERE version_id = p_source_version AND class_id = p_class AND year = source_year) THEN
        p_ok := 'N';
        p_messages := 'Version-class-year not found<nc>' || p_source_version || ' ' || p_class || ' ' || source_year;
        RETURN;
    END IF;
    SELECT * INTO p_ok, p_messages FROM version_copy_data(p_id, p_run, p_source_version, p_class, source_year, p_version, p_year,
        'Y', 'Y', 'N', 100, p_process, p_user, 'N', 'N', p_ok, p_messages);
    p_messages := 'Rolled over from<nc>' || p_source_version || ' ' || p_class || ' ' || source_year || '<nl>' || p_messages;
END;
$$;

-- Milton's "Consolidate Splits" (year, version): every employee's cost splits of a position to a
-- department, of whatever service type, become one split of service type Ongoing holding their
-- percentages' sum.
CREATE OR REPLACE FUNCTION milton_sp_consol_splits_sp(p_year varchar, p_version varchar)
RETURNS void LANGUAGE sql AS $$
    WITH d AS (DELETE FROM sp_employee_pos_splits WHERE year = p_year AND version_id = p_version RETURNING *)
    INSERT INTO sp_employee_pos_splits (year, version_id, employee_id, position_id, dept_item, split_percentage, who_last_updated,
        when_last_updated, split_type)
    SELECT year, version_id, employee_id, position_id, dept_item, sum(split_percentage), max(who_last_updated), now(), 'Ongoing'
      FROM d GROUP BY year, version_id, employee_id, position_id, dept_item;
$$;

-- "Step progression", Generate steps (sp_inc_steps: year, version, user; all departments, or with
-- all 'N' the employees of the departments the user registered, sp_copy_departments): each employee's last
-- link to a position moves to the position's next step (in the order the steps are listed, by
-- step id) on each anniversary of the employee's hire after the link starts and up to its end, as
-- a move on the anniversary does (sp_move_step of salary_operations.sql): the link ends the day
-- before and a link to the next step at the same FTE takes the rest. A link at the last step, or
-- of an employee without a hire date, stays; a run after the steps were generated adds none.
CREATE OR REPLACE FUNCTION sp_inc_steps(p_year varchar, p_version varchar, p_user varchar, p_all varchar DEFAULT 'Y')
RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
    r record;
    d timestamp;
    next_step varchar;
    added integer := 0;
BEGIN
    FOR r IN SELECT DISTINCT ON (l.employee_id, l.position_id) l.*, e.hire_date FROM sp_employee_pos_steps l
        JOIN sp_employees e ON e.year = l.year AND e.version = l.version_id AND e.employee_id = l.employee_id
        WHERE l.year = p_year AND l.version_id = p_version AND e.hire_date IS NOT NULL AND l.start_date IS NOT NULL
          AND (p_all = 'Y' OR e.home_dept IN (SELECT d.dept_item FROM sp_copy_departments d WHERE d.user_name = p_user))
        ORDER BY l.employee_id, l.position_id, l.start_date DESC
    LOOP
        LOOP
            d := date_trunc('day', r.hire_date)
                + make_interval(years => greatest(1, (extract(year FROM r.start_date) - extract(year FROM r.hire_date))::int));
            IF d <= r.start_date THEN
                d := d + interval '1 year';
            END IF;
            EXIT WHEN r.end_date IS NOT NULL AND d > r.end_date;
            SELECT min(s.step_id) INTO next_step FROM sp_position_steps s
             WHERE s.year = p_year AND s.version_id = p_version AND s.position_id = r.position_id AND s.step_id > r.step_id;
            EXIT WHEN next_step IS NULL;
            UPDATE sp_employee_pos_steps SET end_date = d - interval '1 day', who_last_updated = p_user, when_last_updated = now()
             WHERE year = p_year AND version_id = p_version AND employee_id = r.employee_id AND position_id = r.position_id
               AND step_id = r.step_id AND start_date = r.start_date;
            INSERT INTO sp_employee_pos_steps (year, version_id, employee_id, position_id, step_id, fte_full_year, start_date, end_date,
                who_last_updated, when_last_updated, extra)
            VALUES (p_year, p_version, r.employee_id, r.position_id, next_step, r.fte_full_year, d, r.end_date, p_user, now(), r.extra);
            added := added + 1;
            r.step_id := next_step;
            r.start_date := d;
        END LOOP;
    END LOOP;
    RETURN added;
END;
$$;

-- "Step progression", Delete all except first step (sp_del_steps: year, version, user, and the
-- departments as sp_inc_steps takes them): of each employee's links to a position only the first
-- (the earliest start) stays, running to the end of the last one, so that the steps can be
-- generated again.
CREATE OR REPLACE FUNCTION sp_del_steps(p_year varchar, p_version varchar, p_user varchar, p_all varchar DEFAULT 'Y')
RETURNS void LANGUAGE sql AS $$
    WITH l AS (SELECT x.ctid AS id, x.employee_id, x.position_id, x.start_date, x.end_date FROM sp_employee_pos_steps x
                WHERE x.year = p_year AND x.version_id = p_version AND (p_all = 'Y' OR x.employee_id IN (SELECT e.employee_id
                  FROM sp_employees e JOIN sp_copy_departments c ON c.dept_item = e.home_dept AND c.user_name = p_user
                  WHERE e.year = p_year AND e.version = p_version))),
         f AS (SELECT DISTINCT ON (employee_id, position_id) id FROM l ORDER BY employee_id, position_id, start_date NULLS FIRST, end_date),
         d AS (DELETE FROM sp_employee_pos_steps WHERE ctid IN (SELECT id FROM l) AND ctid NOT IN (SELECT id FROM f)
               RETURNING employee_id, position_id, end_date)
    UPDATE sp_employee_pos_steps l SET end_date = CASE WHEN l.end_date IS NULL OR x.last_end IS NULL THEN NULL
            ELSE greatest(l.end_date, x.last_end) END, who_last_updated = p_user, when_last_updated = now()
      FROM (SELECT employee_id, position_id, CASE WHEN bool_or(end_date IS NULL) THEN NULL ELSE max(end_date) END AS last_end
              FROM d GROUP BY employee_id, position_id) x
     WHERE l.ctid IN (SELECT id FROM f) AND l.employee_id = x.employee_id AND l.position_id = x.position_id;
$$;

-- NPC's and Sturgeon's "Step progression" (year, version, user id): generate, and delete all except
-- the first step, as above.
CREATE OR REPLACE FUNCTION npc_inc_steps_sp(p_year varchar, p_version varchar, p_user varchar)
RETURNS integer LANGUAGE sql AS 'SELECT sp_inc_steps(p_year, p_version, p_user)';
CREATE OR REPLACE FUNCTION npc_del_steps_sp(p_year varchar, p_version varchar, p_user varchar)
RETURNS void LANGUAGE sql AS 'SELECT sp_del_steps(p_year, p_version, p_user)';
CREATE OR REPLACE FUNCTION sturgeon_inc_steps_sp(p_year varchar, p_version varchar, p_user varchar)
RETURNS integer LANGUAGE sql AS 'SELECT sp_inc_steps(p_year, p_version, p_user)';
CREATE OR REPLACE FUNCTION sturgeon_del_steps_sp(p_year varchar, p_version varchar, p_user varchar)
RETURNS void LANGUAGE sql AS 'SELECT sp_del_steps(p_year, p_version, p_user)';

-- The database procedures that the Grande Prairie add-ins call by name and whose work their code
-- tells: the operating scenarios and the step progression (the allocation of hours, gp_ot_alloc_sp,
-- and the UCSC add-ins' procedures are the customers' own calculations: stand-ins in
-- stubs/db/ucsc_gp_procedures.sql). pgjdbc
-- runs {call name(?, ...)} as select * from name(...); the parameters are those of the call, in
-- its order. The tables are model_admin.sql's, operating.sql's, salary.sql's and
-- views_addins.sql's.

-- Grande Prairie's operating scenarios (OpScenarios/ScenarioServer): a program (an item of the
-- Program element) of an Operating version, class and year has numbered scenarios (gp_scenarios);
-- the version holds the current scenario's data, and each scenario's data is kept in the version's
-- scenario storage version, the version's id followed by the scenario's number in brackets
-- ("Budget(002)"), which the add-in refuses to work in and leaves out of its promotion versions.
-- A program's data are its keys (the keys whose Program segment is the program), their cell items
-- and cells.

-- The program's data in a version deleted.
CREATE OR REPLACE FUNCTION gp_scenario_data_delete(p_to varchar, p_class varchar, p_year varchar, p_program varchar)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    DELETE FROM cells WHERE version = p_to AND class = p_class AND year = p_year AND key_id IN (SELECT key_id
        FROM cell_key_elements WHERE version_id = p_to AND class_id = p_class AND year = p_year AND element_id = 'Program' AND element_item = p_program);
    DELETE FROM cell_keys WHERE version_id = p_to AND class_id = p_class AND year = p_year AND key_id IN (SELECT key_id
        FROM cell_key_elements WHERE version_id = p_to AND class_id = p_class AND year = p_year AND element_id = 'Program' AND element_item = p_program);
    DELETE FROM cell_key_elements WHERE version_id = p_to AND class_id = p_class AND year = p_year AND key_id IN (SELECT key_id
        FROM cell_key_elements WHERE version_id = p_to AND class_id = p_class AND year = p_year AND element_id = 'Program' AND element_item = p_program);
END $$;

-- The program's data in version p_to replaced by its data in version p_from.
CREATE OR REPLACE FUNCTION gp_scenario_data_copy(p_from varchar, p_to varchar, p_class varchar, p_year varchar,
    p_program varchar, p_user varchar)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    PERFORM gp_scenario_data_delete(p_to, p_class, p_year, p_program);
    INSERT INTO cell_key_elements (version_id, class_id, year, key_id, element_id, element_item)
        SELECT p_to, class_id, year, key_id, element_id, element_item FROM cell_key_elements
        WHERE version_id = p_from AND class_id = p_class AND year = p_year AND key_id IN (SELECT key_id FROM cell_key_elements
            WHERE version_id = p_from AND class_id = p_class AND year = p_year AND element_id = 'Program' AND element_item = p_program);
    INSERT INTO cell_keys (version_id, class_id, year, key_id, level_no, item_no, display_order, description, notes, who_last_updated, when_last_updated)
        SELECT p_to, class_id, year, key_id, level_no, item_no, display_order, description, notes, p_user, now() FROM cell_keys
        WHERE version_id = p_from AND class_id = p_class AND year = p_year AND key_id IN (SELECT key_id FROM cell_key_elements
            WHERE version_id = p_from AND class_id = p_class AND year = p_year AND element_id = 'Program' AND element_item = p_program);
    INSERT INTO cells (version, class, year, key_id, level_no, item_no, column_no, amount, cell_date, cell_text, cell_blob, cell_note, who_last_updated, when_last_updated)
        SELECT p_to, class, year, key_id, level_no, item_no, column_no, amount, cell_date, cell_text, cell_blob, cell_note, p_user, now() FROM cells
        WHERE version = p_from AND class = p_class AND year = p_year AND key_id IN (SELECT key_id FROM cell_key_elements
            WHERE version_id = p_from AND class_id = p_class AND year = p_year AND element_id = 'Program' AND element_item = p_program);
END $$;

-- The scenario storage version of a version and scenario, made (a version whose class and year
-- take no updates) when it is not there yet.
CREATE OR REPLACE FUNCTION gp_scenario_storage(p_version varchar, p_class varchar, p_year varchar, p_scenario varchar,
    p_user varchar)
RETURNS varchar LANGUAGE plpgsql AS $$
DECLARE
    s varchar := p_version || '(' || p_scenario || ')';
BEGIN
    INSERT INTO versions (version_id, version_comment, who_last_updated, when_last_updated)
        VALUES (s, 'Scenario ' || p_scenario || ' of ' || p_version, p_user, now()) ON CONFLICT DO NOTHING;
    INSERT INTO version_class_years (version_id, class_id, year) VALUES (s, p_class, p_year) ON CONFLICT DO NOTHING;
    INSERT INTO class_version_rels (class_id, version_id) VALUES (p_class, s) ON CONFLICT DO NOTHING;
    RETURN s;
END $$;

-- Create (version, class, year, program, description, current 'Y'/'N', user): the program's next
-- scenario (one more than its highest number, 001 for its first), with the description, holding a
-- copy of the program's data in the version. Made current, the scenario that was current keeps the
-- version's data in its storage version.
CREATE OR REPLACE FUNCTION gp_scenario_create_sp(p_version varchar, p_class varchar, p_year varchar, p_program varchar,
    p_description varchar, p_current varchar, p_user varchar)
RETURNS void LANGUAGE plpgsql AS $$
DECLARE
    s varchar;
    c varchar;
BEGIN
    SELECT lpad((coalesce(max(scenario_id::integer), 0) + 1)::text, 3, '0') INTO s FROM gp_scenarios
     WHERE version = p_version AND class = p_class AND year = p_year AND element_item = p_program;
    PERFORM gp_scenario_data_copy(p_version, gp_scenario_storage(p_version, p_class, p_year, s, p_user), p_class, p_year, p_program, p_user);
    IF p_current = 'Y' THEN
        SELECT scenario_id INTO c FROM gp_scenarios
         WHERE version = p_version AND class = p_class AND year = p_year AND element_item = p_program AND is_current = 'Y';
        IF c IS NOT NULL THEN
            PERFORM gp_scenario_data_copy(p_version, gp_scenario_storage(p_version, p_class, p_year, c, p_user), p_class, p_year, p_program, p_user);
        END IF;
        UPDATE gp_scenarios SET is_current = 'N', who_last_updated = p_user, when_last_updated = now()
         WHERE version = p_version AND class = p_class AND year = p_year AND element_item = p_program AND is_current = 'Y';
    END IF;
    INSERT INTO gp_scenarios (version, class, year, element_item, scenario_id, description, is_current, who_last_updated, when_last_updated)
        VALUES (p_version, p_class, p_year, p_program, s, p_description, p_current, p_user, now());
END $$;

-- Make current (version, class, year, program, scenario, user): the version's data of the program
-- go to the storage version of the scenario that was current, and the scenario's own come into
-- the version.
CREATE OR REPLACE FUNCTION gp_scenario_change_sp(p_version varchar, p_class varchar, p_year varchar, p_program varchar,
    p_scenario varchar, p_user varchar)
RETURNS void LANGUAGE plpgsql AS $$
DECLARE
    c varchar;
BEGIN
    SELECT scenario_id INTO c FROM gp_scenarios
     WHERE version = p_version AND class = p_class AND year = p_year AND element_item = p_program AND is_current = 'Y';
    IF c = p_scenario THEN
        RETURN;
    END IF;
    IF c IS NOT NULL THEN
        PERFORM gp_scenario_data_copy(p_version, gp_scenario_storage(p_version, p_class, p_year, c, p_user), p_class, p_year, p_program, p_user);
    END IF;
    PERFORM gp_scenario_data_copy(gp_scenario_storage(p_version, p_class, p_year, p_scenario, p_user), p_version, p_class, p_year, p_program, p_user);
    UPDATE gp_scenarios SET is_current = CASE WHEN scenario_id = p_scenario THEN 'Y' ELSE 'N' END, who_last_updated = p_user,
        when_last_updated = now()
     WHERE version = p_version AND class = p_class AND year = p_year AND element_item = p_program;
END $$;

-- Delete (version, class, year, program, scenario): the scenario and the program's data in its
-- storage version.
CREATE OR REPLACE FUNCTION gp_scenario_delete_sp(p_version varchar, p_class varchar, p_year varchar, p_program varchar,
    p_scenario varchar)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    PERFORM gp_scenario_data_delete(p_version || '(' || p_scenario || ')', p_class, p_year, p_program);
    DELETE FROM gp_scenarios
     WHERE version = p_version AND class = p_class AND year = p_year AND element_item = p_program AND scenario_id = p_scenario;
END $$;

-- Promote (source version, target version, class, year, program, user): the program's data in the
-- target version replaced by its data in the source version (its current scenario's).
CREATE OR REPLACE FUNCTION gp_scenario_copy_sp(p_version varchar, p_target varchar, p_class varchar, p_year varchar,
    p_program varchar, p_user varchar)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    PERFORM gp_scenario_data_copy(p_version, p_target, p_class, p_year, p_program, p_user);
END $$;

-- Grande Prairie's Salary Plan operation "Step progression" (year, version, user, all 'Y'/'N'):
-- NPC's and Sturgeon's (sp_inc_steps and sp_del_steps of addins_procedures.sql), for the employees
-- of all departments, or with all 'N' of the departments the user registered (sp_copy_departments).
CREATE OR REPLACE FUNCTION gp_inc_steps_sp(p_year varchar, p_version varchar, p_user varchar, p_all varchar)
RETURNS integer LANGUAGE sql AS 'SELECT sp_inc_steps(p_year, p_version, p_user, p_all)';
CREATE OR REPLACE FUNCTION gp_del_steps_sp(p_year varchar, p_version varchar, p_user varchar, p_all varchar)
RETURNS void LANGUAGE sql AS 'SELECT sp_del_steps(p_year, p_version, p_user, p_all)';

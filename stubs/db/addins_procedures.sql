-- Stand-ins for customers' own database procedures that their add-ins (003_AddIns) call by name
-- and whose work nothing in the add-in tells (a customer's own calculation behind a name). Each
-- takes the parameters of its call, in the call's order, changes nothing, and tells that it stands
-- in for the customer's procedure and what it was given: through the outputs its caller reads
-- ('N' and the message, which the add-in routine's or the import's process report shows), or,
-- where the caller reads none, as the error that the call fails with (the Salary Plan operation
-- then ends Failed, and the server's log holds the text). create.sh loads this file after db/.

-- Add-in routines (AddInMethods.processAddInRoutine's call: routine id, run, version, class, year,
-- process record, user, then the ok flag and the messages, which hold what the add-in passes in).
-- KU/VertReallocServer: the vertical reallocation of the University tree's nodes (the messages
-- passed in: Y all, D delete, then the node ids each followed by a colon).
CREATE OR REPLACE FUNCTION ku_vert_alloc1_sp(p_id varchar, p_run integer, p_version varchar, p_class varchar, p_year varchar,
    p_process integer, p_user varchar, INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE plpgsql AS $$
BEGIN
    p_ok := 'N';
    p_messages := '<nl>ku_vert_alloc1_sp stands in for KU''s own vertical reallocation procedure; nothing was allocated<nl>Given<nc>'
        || concat_ws(', ', p_id, p_run, p_version, p_class, p_year, p_process, p_user, 'options ' || trim(p_messages));
END;
$$;

-- HaltonRegion/GenFinalFinancing: the generation of the final financing accounts (before its
-- financing recalculation, which runs only when this succeeds).
CREATE OR REPLACE FUNCTION roh_cap_genfinalfinaccounts_sp(p_id varchar, p_run integer, p_version varchar, p_class varchar,
    p_year varchar, p_process integer, p_user varchar, INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE plpgsql AS $$
BEGIN
    p_ok := 'N';
    p_messages := 'roh_cap_genfinalfinaccounts_sp stands in for Halton Region''s own procedure that generates the final financing accounts; '
        || 'nothing was generated<nl>Given<nc>' || concat_ws(', ', p_id, p_run, p_version, p_class, p_year, p_process, p_user);
END;
$$;

-- HaltonRegion/IPFSImport, before the import (AddInMethods.processOnImport's call: import id, run,
-- version, class, year, process record, user, before the import Y/N, the add-in's file path, then
-- the ok flag and the messages): the capital cost import of the staged rows.
CREATE OR REPLACE FUNCTION roh_cap_import_cost_sp(p_id varchar, p_run integer, p_version varchar, p_class varchar, p_year varchar,
    p_process integer, p_user varchar, p_before varchar, p_file varchar, INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE plpgsql AS $$
BEGIN
    p_ok := 'N';
    p_messages := 'roh_cap_import_cost_sp stands in for Halton Region''s own capital cost import procedure; nothing was imported<nl>Given<nc>'
        || concat_ws(', ', p_id, p_run, p_version, p_class, p_year, p_process, p_user, 'before ' || p_before, 'file ' || p_file);
END;
$$;

-- Hunt/HuntSPOBalsExport, "Populate Benefits Opening Balances" after the export of the source
-- (source year, source version, target year, target version): the calculation of the target's
-- benefit opening balances. The caller reads no output.
CREATE OR REPLACE FUNCTION sp_calc_ben_obals_sp(p_source_year varchar, p_source_version varchar, p_target_year varchar,
    p_target_version varchar)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    RAISE EXCEPTION 'SP_CALC_BEN_OBALS_SP stands in for Hunt''s own benefit opening balances procedure; nothing was calculated. Given: source %, %, target %, %',
        p_source_year, p_source_version, p_target_year, p_target_version;
END;
$$;

-- ROW/SalaryPlanPolice/SPPoliceServer, "Police Grade-Step actions" (year, version, user id): the
-- caller reads no output.
CREATE OR REPLACE FUNCTION row_sp_police_stand_in(p_name varchar, p_action varchar, p_year varchar, p_version varchar,
    p_user varchar)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    RAISE EXCEPTION '% stands in for ROW''s own procedure to %; nothing was changed. Given: year %, version %, user %',
        p_name, p_action, p_year, p_version, p_user;
END;
$$;
CREATE OR REPLACE FUNCTION row_sp_police_del_emp_pos_sp(p_year varchar, p_version varchar, p_user varchar)
RETURNS void LANGUAGE sql AS $$
    SELECT row_sp_police_stand_in('row_sp_police_del_emp_pos_sp', 'delete the police employees and positions', p_year, p_version, p_user);
$$;
CREATE OR REPLACE FUNCTION row_sp_police_move_gr_st_sp(p_year varchar, p_version varchar, p_user varchar)
RETURNS void LANGUAGE sql AS $$
    SELECT row_sp_police_stand_in('row_sp_police_move_gr_st_sp', 'move uniform steps and grades', p_year, p_version, p_user);
$$;
CREATE OR REPLACE FUNCTION row_sp_police_move_const_sp(p_year varchar, p_version varchar, p_user varchar)
RETURNS void LANGUAGE sql AS $$
    SELECT row_sp_police_stand_in('row_sp_police_move_const_sp', 'move constables-in-training to first class constables', p_year,
        p_version, p_user);
$$;
CREATE OR REPLACE FUNCTION row_sp_police_move_civil_st_sp(p_year varchar, p_version varchar, p_user varchar)
RETURNS void LANGUAGE sql AS $$
    SELECT row_sp_police_stand_in('row_sp_police_move_civil_st_sp', 'move civilian steps', p_year, p_version, p_user);
$$;
CREATE OR REPLACE FUNCTION row_sp_police_update_spay_sp(p_year varchar, p_version varchar, p_user varchar)
RETURNS void LANGUAGE sql AS $$
    SELECT row_sp_police_stand_in('row_sp_police_update_spay_sp', 'update service pay', p_year, p_version, p_user);
$$;

-- Stand-ins for database procedures of UCSC's and Grande Prairie's own databases, which the
-- customers' add-ins (003_AddIns UCSC, GrandPrarie) call by name but whose calculation no file here
-- tells. Each takes the parameters of its call and does none of the customer's work: it answers
-- with a message saying that it stands in for the customer's procedure and what it was given.
-- The UCSC routines' procedures (called as an add-in routine's type 9 add-in: routine, run,
-- version, class, year, process, user, out ok, out messages) answer ok 'Y' and the message, which
-- the add-in routine's process report shows, and the add-in goes on to the end of its own code.
-- Grande Prairie's Salary Plan operation "Allocation of Hours" calls gp_ot_alloc_sp with no out
-- parameter and reads no answer: it raises an error with the message, so the operation ends
-- failed ("Failed" on the client) and the server's log holds the message. create.sh loads this
-- file after db/.

-- UCSC ForecastTransfer: transfers the selected organizations' forecast into the forecast year (the
-- routine's version and class, the forecast year; the organizations' items staged under "Addin"
-- and the run).
CREATE OR REPLACE FUNCTION ucsc_fcst_tsfer_sp(p_routine varchar, p_run integer, p_version varchar, p_class varchar,
    p_year varchar, p_process integer, p_user varchar, INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE plpgsql AS $$
BEGIN
    p_ok := 'Y';
    p_messages := 'ucsc_fcst_tsfer_sp stands in for UCSC''s own procedure and transferred nothing<nc>'
        || format('routine %s, run %s, version %s, class %s, forecast year %s, process %s, user %s; %s Organization items staged',
            p_routine, p_run, p_version, p_class, p_year, p_process, p_user,
            (SELECT count(*) FROM import_export_staging WHERE import_export_id = 'Addin' AND run_id = p_run AND rec_type = 6));
END $$;

-- UCSC JEImport: makes the J/E from the lines of the file that the add-in put in ucsc_je_import
-- for the run.
CREATE OR REPLACE FUNCTION ucsc_addin_je_import_sp(p_routine varchar, p_run integer, p_version varchar, p_class varchar,
    p_year varchar, p_process integer, p_user varchar, INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE plpgsql AS $$
BEGIN
    p_ok := 'Y';
    p_messages := 'ucsc_addin_je_import_sp stands in for UCSC''s own procedure and made no J/E<nc>'
        || format('routine %s, run %s, version %s, class %s, year %s, process %s, user %s; %s',
            p_routine, p_run, p_version, p_class, p_year, p_process, p_user,
            (SELECT format('%s lines of %s in ucsc_je_import (J/E %s, %s, transaction type %s)', count(*), max(file_name),
                max(document_id), max(format), max(item_trans_type)) FROM ucsc_je_import WHERE run_id = p_run));
END $$;

-- UCSC UCOPInterface: writes the records of the UCOP interface files (ucsc_mf_output, read through
-- ucsc_mf_output_new_vw, ucsc_sl_mf_output_new_vw and ucsc_sl_provmf_output_new_vw) from the cycle
-- and dates in ucsc_mf_cycle and ucsc_mf_dates.
CREATE OR REPLACE FUNCTION ucsc_mf_create_sp(p_routine varchar, p_run integer, p_version varchar, p_class varchar,
    p_year varchar, p_process integer, p_user varchar, INOUT p_ok varchar, INOUT p_messages varchar)
LANGUAGE plpgsql AS $$
BEGIN
    p_ok := 'Y';
    p_messages := 'ucsc_mf_create_sp stands in for UCSC''s own procedure and wrote no records<nc>'
        || format('routine %s, run %s, version %s, class %s, year %s, process %s, user %s; cycle %s, %s years of dates',
            p_routine, p_run, p_version, p_class, p_year, p_process, p_user,
            (SELECT max(cycle_no) FROM ucsc_mf_cycle), (SELECT count(*) FROM ucsc_mf_dates));
END $$;

-- Grande Prairie OTAllocation ("Allocation of Hours"): allocates the hours of a compensation type
-- to each of the employees (ids each followed by '|').
CREATE OR REPLACE FUNCTION gp_ot_alloc_sp(p_year varchar, p_version varchar, p_employees varchar, p_comp_type varchar,
    p_hours integer, p_user varchar)
RETURNS void LANGUAGE plpgsql AS $$
BEGIN
    RAISE EXCEPTION 'gp_ot_alloc_sp stands in for Grande Prairie''s own procedure and allocated nothing: year %, version %, employees %, compensation type %, % hours each, user %',
        p_year, p_version, p_employees, p_comp_type, p_hours, p_user;
END $$;

/*
 * Server side of a scenario add-in. It keeps rows in gp_scenarios for the routine's version, class
 * and year. processRoutine reads the action code from ScenarioRunTimeParams and dispatches: action
 * 0 loads scenarios and posting versions and returns them, action 1 creates a scenario, and
 * actions 2 and 3 apply each scenario's transaction type and can then promote. Every database call
 * goes through the caller's DBConnection. Any exception in a helper is caught in processRoutine,
 * which rewrites errBuffer and returns false.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Database.DBExecutableObject;
import com.zalvorio.Server.Database.DBResults;
import com.zalvorio.Server.Database.DBRow;
import com.zalvorio.Server.Database.DBStatement;
import com.zalvorio.Server.Managers.AddInManager.Interfaces.AddInRoutineServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ScenarioServer implements AddInRoutineServer
{
    @Override
    public boolean processRoutine(Application app, DBConnection cn, Session session, AddInRoutine ar, int routineInstance, StringBuffer errBuffer, Locale locale, ProcessRecord pr)
    {
        try
        {
            AddInRoutineRunTimeParams rtParams = ar.getRunTimeParams();

            // Any other run-time parameter type makes the routine return false without writing to
            // errBuffer.
            if(!(rtParams instanceof ScenarioRunTimeParams))
            {
                return false;
            }

            ScenarioRunTimeParams rt = (ScenarioRunTimeParams) rtParams;

            switch (rt.getAction())
            {
                // Action 0 is a retrieve. The filled parameter object itself becomes the routine's
                // return value.
                case 0:
                {
                    List<Scenario> scenarios = getScenarios(app, cn, session, ar.getVersionClassYear(), rt.getPrograms());
                    rt.setScenarios(scenarios);
                    // The program list is cleared before rt is set as the return value, so it
                    // travels back without programs. ScenarioUI.getRunTimeSetupParameters puts its
                    // own list back on the returned object.
                    rt.getPrograms().clear();
                    List<Version> versions = getPostingVersions(app, cn, session, ar.getVersionClassYear());
                    rt.setPostingVersions(versions);
                    ar.setReturnValue(rt);
                    break;
                }
                case 1:
                {
                    // Only the first program in the list is used to create the scenario.
                    createScenario(app, cn, session, ar.getVersionClassYear(), rt.getPrograms(), rt.getDescription());
                    break;
                }
                // Actions 2 and 3 run the same code; this method makes no difference between them.
                case 2:
                case 3:
                {
                    for(Scenario scenario : rt.getScenarios())
                    {
                        // Transaction type 1 sets the current scenario, 2 updates the description
                        // and 3 deletes. Any other value is skipped silently.
                        switch (scenario.getTxnType())
                        {
                            case 1:
                            {
                                changeCurrentScenario(app, cn, session, ar.getVersionClassYear(), scenario.getElementItem(), scenario);
                                break;
                            }
                            case 2:
                            {
                                changeScenarioDescription(app, cn, session, ar.getVersionClassYear(), scenario.getElementItem(), scenario);
                                break;
                            }

                            case 3:
                            {
                                deleteScenario(app, cn, session, ar.getVersionClassYear(), scenario.getElementItem(), scenario);
                                break;
                            }
                        }
                    }

                    // Promotion runs only after every listed scenario has been processed, and only
                    // when the promote flag is set.
                    if(rt.isPromote())
                    {
                        promoteScenario(app, cn, session, ar.getVersionClassYear(), rt.getPromoteVersion(), rt.getPromoteProgram());
                    }
                    break;
                }
            }

            // An action code outside 0 to 3 does nothing and still reports success.
            return true;
        }
        catch (Exception ex)
        {
            // The buffer is reset first so it holds only this failure text. The exception itself
            // goes to the dispatch messages and the log.
            errBuffer.setLength(0);

            errBuffer.append("AddIn Failed - Create / Retrieve Scenario");

            app.appendDispatchMessage(ex);

            app.log(ex);

            return false;
        }
    }

    /**
     * Returns an empty list at once for no programs, so no query with an empty IN list is built.
     * One program uses "= ?" and more programs use an IN list with one placeholder each.
     * Parameters bind in the order version, class, year, then each program.
     */
    protected List<Scenario> getScenarios(Application app, DBConnection cn, Session session, VersionClassYear vcy, List<ElementItem> programs) throws Exception
    {
        List<Scenario> scenarios = new ArrayList();
        if(programs.isEmpty())
        {
             return scenarios;
        }
        String statement = "select * from gp_scenarios where version = ? and class = ? and year = ? and element_item ";

        if(programs.size() == 1)
        {
            statement += "= ?";
        }
        else
        {
            statement += "in (" + CommonUtilities.repeat(",?", programs.size()).substring(1) + ")";
        }

        // The fifth argument is the parameter count: the three fixed keys plus one per program,
        // for example 5 for two programs.
        DBExecutableObject eo = new DBExecutableObject(0, "", 0, 0, 3 + programs.size(), false, 1, 1000, statement, "");

        DBStatement stmt = cn.createStatement(eo);

        stmt.addParameter(vcy.getVersion().getVersionId());
        stmt.addParameter(vcy.getClassOutline().getClassId());
        stmt.addParameter(vcy.getYear().getYear());

        for(ElementItem program : programs)
        {
            stmt.addParameter(program.getElementItem());
        }

        DBResults results = stmt.execute();

        // Columns are read by position from "select *". Column 3 is the element item, 4 the
        // scenario id, 5 the description and 6 the current flag, so the order of the table's
        // columns matters.
        while(results != null && results.getNoResultSets() >= 0 && results.getResultSet(0).hasMoreRows())
        {
            DBRow row = results.getResultSet(0).getNextRow();

            // A temporary Program item is built from the stored key only to find the matching
            // entry in the caller's list through equals.
            ElementItem program = new ElementItem(new Element("Program"), row.getField(3).getSData());

            int index = programs.indexOf(program);

            // Use the object from the parameter list rather than the one formed from the data retrieve from the db
            if(index >= 0)
            {
                program = programs.get(index);
            }

            Scenario scenario = new Scenario(vcy.getVersion(), vcy.getClassOutline(), vcy.getYear(), program, row.getField(4).getSData());
            scenario.setDescription(row.getField(5).getSData());
            scenario.setCurrent(row.getField(6).getBoolData());
            scenarios.add(scenario);
        }

        // Sorted by Scenario's own ordering before it is returned to the UI.
        Collections.sort(scenarios);

        return scenarios;
    }

    /**
     * Keeps a version only when four conditions hold. It is not the routine's own version, and the
     * user's security level for context 2 is at least 4. Its id does not mark it as a scenario
     * storage version. Its controls for this class and year allow both balances and lines updates.
     * A version with no control row for this class and year is kept.
     */
    protected List<Version> getPostingVersions(Application app, DBConnection cn, Session session, VersionClassYear vcy) throws Exception
    {
        List<Version> versions = new ArrayList();
        List<Version> allVersions = app.getCoreDataSource().getVersionList(app, cn, session.getUser(), false, 2);
        for(Version version : allVersions)
        {
            if(!version.equals(vcy.getVersion()))
            {
                if(version.getSecurityAccess().getContextSecLevel(2) >= 4)
                {
                    // The id is reversed and trimmed, so a trailing ")" comes first and the "(" of
                    // a three-character suffix sits at index 4. Example: "Plan(001)" reverses to
                    // ")100(nalP" and is skipped. The length test keeps substring(4) in range.
                    String vs = new StringBuffer(version.getVersionId()).reverse().toString().trim();
                    // Skip scenario storage versions, whose ids end in "(xxx)"
                    if(vs.length() >= 5 && vs.startsWith(")") && vs.substring(4).startsWith("("))
                    {
                        continue;
                    }

                    // The version's class/year controls are reloaded from the database before the
                    // lookup, replacing whatever the version object held.
                    getVersionClassYearControls(app,  cn, version);
                    VersionClassYear controls = version.getVersionClassYear(vcy.getClassOutline(), vcy.getYear());
                    // Allows balances update and allows lines update
                    if(controls != null && (!controls.isAllowBalancesUpdate() || !controls.isAllowLinesUpdate()))
                    {
                        continue;
                    }

                    versions.add(version);
                }
            }
        }
        Collections.sort(versions);

        return versions;
    }

    /**
     * Clears the version's control list, then rebuilds it from VERSION_GET_VCY. Each row has class
     * at index 1, year at 2, then the balances, lines, JE and track-changes flags at 3 to 6.
     */
    private void getVersionClassYearControls(Application app, DBConnection cn, Version version) throws Exception
    {
        // Get the controls for this version
        version.getVersionClassYears().clear();

        DBStatement stmt1 = cn.createStatement(0, "VERSION_GET_VCY");
        stmt1.addParameter(version.getVersionId());
        DBResults results1 = stmt1.execute();
        while (results1 != null && results1.getNoResultSets() >= 0 && results1.getResultSet(0).hasMoreRows())
        {
            DBRow row1 = results1.getResultSet(0).getNextRow();
            ClassOutline co = new ClassOutline(row1.getField(1).getSData());
            Year year = new Year(row1.getField(2).getSData());
            VersionClassYear vcy = new VersionClassYear(version, co, year);
            // The entry is added before its flags are set. This is still correct because the list
            // holds this same object.
            version.getVersionClassYears().addElement(vcy);
            vcy.setAllowBalancesUpdate(row1.getField(3).getBoolData());
            vcy.setAllowLinesUpdate(row1.getField(4).getBoolData());
            vcy.setAllowJEUpdate(row1.getField(5).getBoolData());
            vcy.setTrackDataChanges(row1.getField(6).getBoolData());
        }
    }

    /**
     * Does nothing for an empty program list, otherwise calls gp_scenario_create_sp with seven
     * parameters. The version, class and year identify the scenario, then come the first program,
     * the description, the literal "Y" and the user name.
     */
    protected void createScenario(Application app, DBConnection cn, Session session, VersionClassYear vcy, List<ElementItem> programs, String description) throws Exception
    {
        if(programs.isEmpty())
        {
             return ;
        }

        DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 7, false, 0, 0, "gp_scenario_create_sp", "");
        DBStatement stmt = cn.createStatement(eo);

        stmt.addParameter(vcy.getVersion().getVersionId());
        stmt.addParameter(vcy.getClassOutline().getClassId());
        stmt.addParameter(vcy.getYear().getYear());
        stmt.addParameter(programs.get(0).getElementItem());
        stmt.addParameter(description);
        stmt.addParameter("Y");
        stmt.addParameter(session.getUser().getUserName());

        stmt.execute();
    }

    /**
     * Calls gp_scenario_change_sp with the scenario's full key plus the user name. Which scenario
     * becomes current is decided inside the procedure.
     */
    protected void changeCurrentScenario(Application app, DBConnection cn, Session session, VersionClassYear vcy, ElementItem program, Scenario scenario) throws Exception
    {
        DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 6, false, 0, 0, "gp_scenario_change_sp", "");
        DBStatement stmt = cn.createStatement(eo);

        stmt.addParameter(vcy.getVersion().getVersionId());
        stmt.addParameter(vcy.getClassOutline().getClassId());
        stmt.addParameter(vcy.getYear().getYear());
        stmt.addParameter(program.getElementItem());
        stmt.addParameter(scenario.getScenarioId());
        stmt.addParameter(session.getUser().getUserName());

        stmt.execute();
    }

    /**
     * A direct update rather than a procedure. The description is bound first because its
     * placeholder comes first in the SQL.
     */
    protected void changeScenarioDescription(Application app, DBConnection cn, Session session, VersionClassYear vcy, ElementItem program, Scenario scenario) throws Exception
    {
        String statement = "update gp_scenarios set description = ? where version = ? and class = ? and year = ? and element_item = ? and scenario_id = ?";
        DBExecutableObject eo = new DBExecutableObject(0, "", 0, 1, 6, false, 0, 0, statement, "");
        DBStatement stmt = cn.createStatement(eo);

        stmt.addParameter(scenario.getDescription());
        stmt.addParameter(vcy.getVersion().getVersionId());
        stmt.addParameter(vcy.getClassOutline().getClassId());
        stmt.addParameter(vcy.getYear().getYear());
        stmt.addParameter(program.getElementItem());
        stmt.addParameter(scenario.getScenarioId());

        stmt.execute();
    }

    /**
     * Calls gp_scenario_delete_sp with the five key values only; no user is passed.
     */
    protected void deleteScenario(Application app, DBConnection cn, Session session, VersionClassYear vcy, ElementItem program, Scenario scenario) throws Exception
    {
        DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 5, false, 0, 0, "gp_scenario_delete_sp", "");
        DBStatement stmt = cn.createStatement(eo);

        stmt.addParameter(vcy.getVersion().getVersionId());
        stmt.addParameter(vcy.getClassOutline().getClassId());
        stmt.addParameter(vcy.getYear().getYear());
        stmt.addParameter(program.getElementItem());
        stmt.addParameter(scenario.getScenarioId());

        stmt.execute();
    }

    /**
     * Calls gp_scenario_copy_sp with source and target version ids first, then class, year and
     * program, all taken from the source. Unlike create and change, it passes the user's id rather
     * than the user name.
     */
    protected void promoteScenario(Application app, DBConnection cn, Session session, VersionClassYear source, Version target, ElementItem program) throws Exception
    {
        DBExecutableObject eo = new DBExecutableObject(0, "", 1, 1, 6, false, 0, 0, "gp_scenario_copy_sp", "");
        DBStatement stmt = cn.createStatement(eo);

        stmt.addParameter(source.getVersion().getVersionId());
        stmt.addParameter(target.getVersionId());
        stmt.addParameter(source.getClassOutline().getClassId());
        stmt.addParameter(source.getYear().getYear());
        stmt.addParameter(program.getElementItem());
        stmt.addParameter(session.getUser().getId());

        stmt.execute();
    }

    /**
     * The routine has no static parameters, so this method and the two save methods below are
     * empty.
     */
    @Override
    public void retrieveStaticParams(Application app, DBConnection cn, User user, AddInRoutine addIn)
    {

    }

    @Override
    public void saveStaticParams(Application app, DBConnection cn, User user, AddInRoutine addIn)
    {

    }

    @Override
    public void saveRunTimeParams(Application app, DBConnection cn, User user, AddInRoutine addIn, int runId)
    {

    }

}

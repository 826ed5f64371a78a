/*
 * Carries both the request sent to the scenario add-in routine and its reply, since it implements
 * both the run-time-parameter and return-value interfaces. The action code chosen at construction
 * says which operation is asked for. The lists and promote fields hold that operation's inputs or
 * results. Every field starts non-null: empty lists, an empty description, and placeholder version
 * and program.
 */
package com.zalvorio.AddIns.GrandPrarie.OpScenarios;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineReturnValue;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.util.ArrayList;
import java.util.List;

public class ScenarioRunTimeParams implements AddInRoutineRunTimeParams, AddInRoutineReturnValue {
    /**
     * Action codes passed to the constructor; getAction returns whichever one was given.
     */
    public final static int RETRIEVE_SCENARIOS = 0;
    public final static int CREATE_SCENARIO = 1;
    public final static int CHANGE_SCENARIOS = 2;
    public final static int DELETE_SCENARIOS = 3;

    /**
     * This default is always replaced by the constructor's argument.
     */
    private int action = RETRIEVE_SCENARIOS;
    private List<ElementItem> programs = new ArrayList<ElementItem>();
    private List<Scenario> scenarios = new ArrayList<Scenario>();
    private List<Version> postingVersions = new ArrayList<Version>();
    private String description = "";
    private boolean promote = false;
    /**
     * These placeholders stay in place until setPromoteVersion or setPromoteProgram replaces them.
     */
    private Version promoteVersion = Version.placeHolderVersion;
    private ElementItem promoteProgram = ElementItem.placeHolderElementItem;

    public ScenarioRunTimeParams(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public List<Scenario> getScenarios() {
        return scenarios;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show here. The other list
     * setters behave the same way.
     */
    public void setScenarios(List<Scenario> scenarios) {
        this.scenarios = scenarios;

    }

    /**
     * Returns the live list, which callers clear or fill in place.
     */
    public List<ElementItem> getPrograms() {
        return programs;
    }

    public void setPrograms(List<ElementItem> programs) {

        this.programs = programs;
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Version> getPostingVersions() {
        return postingVersions;
    }

    public void setPostingVersions(List<Version> postingVersions) {
        this.postingVersions = postingVersions;
    }


    public boolean isPromote() {
        return promote;
    }

    public Version getPromoteVersion() {
        return promoteVersion;
    }

    public void setPromote(boolean promote) {
        this.promote = promote;
    }

    public void setPromoteVersion(Version promoteVersion) {
        this.promoteVersion = promoteVersion;
    }

    public ElementItem getPromoteProgram() {
        return promoteProgram;
    }

    public void setPromoteProgram(ElementItem promoteProgram) {
        this.promoteProgram = promoteProgram;
    }
}

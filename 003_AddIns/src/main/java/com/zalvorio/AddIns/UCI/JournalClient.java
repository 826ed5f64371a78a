/*
 * Client-side journal add-in that accepts every journal id and leaves id generation and automatic
 * line generation to the server side. It also disallows column selection. Only for the class with
 * id "Permanent Budget" does it limit line descriptions to 30 characters and override chosen
 * column widths.
 */
package com.zalvorio.AddIns.UCI;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInJournalClient;
import com.zalvorio.Client.Modules.Operating.OperatingDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Operating.Journals.Journal;

import java.util.List;
import java.util.TreeMap;

/**
 * The Class JournalClient.
 */
public class JournalClient implements AddInJournalClient {

    @Override
    public boolean isJournalIdValid(Application application, OperatingDataModel journalDataModel, Version version,
        ClassOutline co, Year year, Journal journal, StringBuffer messages) {

        // No client-side checks are made: every journal id passes and nothing is written to
        // messages.
        return true;
    }

    /**
     * The client flag is false and the server flag below is true, so journal ids are meant to come
     * from the server add-in.
     */
    @Override
    public boolean isGenerateJournalIdClientAddin() {
        return false;
    }

    @Override
    public boolean isGenerateJournalIdServerAddin() {
        return true;
    }

    @Override
    public boolean generateJournalId(Application application, OperatingDataModel journalDataModel, Version version,
        ClassOutline co, Year year, Journal journal, List<Journal> existingJournals) {
        // Leaves the journal untouched and reports success.
        return true;
    }

    @Override
    public boolean isAllowColumnSelection(ClassOutline co) {
        return false;
    }

    @Override
    public boolean isAutoGenerateJournalLinesClient(ClassOutline co) {
        return false;
    }

    @Override
    public boolean isAutoGenerateJournalLinesServer(ClassOutline co) {
        return true;
    }

    @Override
    public boolean autoGenerateJournalLines(Application application, OperatingDataModel journalDataModel,
        Version version, ClassOutline co, Year year, Journal journal, StringBuffer messages) {

        // Generates no lines on the client and reports false.
        return false;
    }

    @Override
    public int getMaxLineDescriptionChars(ClassOutline co) {
        // The match is exact and case-sensitive; any other class gets -1 rather than a limit.
        if(!co.getClassId().equals("Permanent Budget")) {
            return -1;
        }

        return 30;
    }

    @Override
    public TreeMap<String, Integer> getOverrideColumnWidths(ClassOutline co) {
        TreeMap<String, Integer> temp = new TreeMap<String, Integer>();
        // Other classes get an empty map, so no widths are overridden.
        if(!co.getClassId().equals("Permanent Budget")) {
            return temp;
        }

        temp.put("linedesc", 200);
        temp.put("3", 55);
        temp.put("4", 55);
        temp.put("5", 55);
        temp.put("6", 65);
        temp.put("7", 65);

        return temp;
    }

}

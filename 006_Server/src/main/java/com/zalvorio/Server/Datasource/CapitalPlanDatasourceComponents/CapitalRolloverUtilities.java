/*
 * Runs a capital-plan rollover as up to three passes over the shared base rollover logic: plan
 * data, operating-impact data and fund-manager data. executeRollover loads the model data set into
 * a field, clones its rollover definition and, before each pass, sets the class outline and the
 * column rollovers for that pass. The passes run in that fixed order and stop at the first
 * failure. getLimitedSourceData overrides the base source query to drop fund-manager cells on the
 * projects line. The fund-manager pass also copies cell links to the target version and year.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.CapitalRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.ColumnRollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Rollover;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.ProcessMonitor.ProcessRecord;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CommonDatasourceComponents.RolloverUtilities;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.ProcessMonitor.ProcessMonitorUtilities;
import com.zalvorio.Server.Managers.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reuses the base rollover engine by swapping the active class outline and column rollovers
 * between calls to super.executeRollover, so the order of setter calls before each super call
 * matters.
 */
public class CapitalRolloverUtilities extends RolloverUtilities {

    /**
     * Loaded at the start of executeRollover and read by getLimitedSourceData, rolloverLinks and
     * cellLinkExists, so those only work once a rollover is in progress.
     */
    private ModelDataSet modelDataSet;

    /**
     * Passes null for two base-class arguments; the class outline is instead supplied later
     * through setClassOutline before each pass.
     */
    public CapitalRolloverUtilities(Application application, DBConnection connection, Session session, Locale locale,
            StringBuffer messages) {

        super(application, connection, session, locale, null, null, messages);
    }

    /**
     * Returns false as soon as any enabled pass fails, after closing the process record as
     * "Failed" with that pass's messages. Returns true if every enabled pass succeeds, and also
     * when no pass is enabled.
     */
    @Override
    public boolean executeRollover() throws Exception {

        this.modelDataSet = application.getCapitalPlanDataSource().getModelDataSet(application, connection, session,
                locale, false, true);
        CapitalRollover cpRollover = modelDataSet.getRollover();
        VersionClassYear sourceVcy = cpRollover.getSourceVcy();
        VersionClassYear targetVcy = cpRollover.getTargetVcy();
        // Works on a clone so the column rollovers and flags changed below do not alter the
        // rollover held by the model data set.
        CapitalRollover rollover = (CapitalRollover) cpRollover.clone();

        // fresh copies, so changing their class outline below leaves the model's rollover untouched
        rollover.setSourceVcy(
                new VersionClassYear(sourceVcy.getVersion(), sourceVcy.getClassOutline(), sourceVcy.getYear()));
        rollover.setTargetVcy(
                new VersionClassYear(targetVcy.getVersion(), targetVcy.getClassOutline(), targetVcy.getYear()));

        setRollover(rollover);

        // create process record for this rollover
        Translator translator = new Translator(application, locale);
        // The process record gets one progress line per pass, then either the accumulated messages
        // and "Failed", or 100 percent and "Successful".
        ProcessRecord processRecord = ProcessMonitorUtilities.createProcessRecord(application, session,
                new CapitalRollover(), translator, "Rollover started...");
        StringBuffer sb = new StringBuffer();
        // Builds a summary such as "Data From<nc>BUD-2024<nl>Data To<nc>FC-2025" from the version
        // ids and years; <nc> and <nl> are markers passed on to the process record.
        sb.append(translator.getLocalName("Data From")).append("<nc>")
                .append(rollover.getSourceVcy().getVersion().getVersionId()).append("-")
                .append(rollover.getSourceVcy().getYear().getYear()).append("<nl>");
        sb.append(translator.getLocalName("Data To")).append("<nc>")
                .append(rollover.getTargetVcy().getVersion().getVersionId()).append("-")
                .append(rollover.getTargetVcy().getYear().getYear());
        ProcessMonitorUtilities.addMessagesToProcessRecord(sb, processRecord);
        boolean success = true;
        if (rollover.isRolloverPlan()) {
            // Column rollovers are keyed by pass: "P" for plan, "O" for operating impact and "F"
            // for fund manager.
            rollover.setColumnRollovers((List) cpRollover.getColumnRolloversMap().get("P"));
            setClassOutline(modelDataSet.getCapitalClass());
            success = super.executeRollover();
            // The progress line is added whether or not the pass succeeded; on failure the
            // messages and "Failed" follow it.
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                    translator.getLocalName("Rolled base data"), true);
            if (!success) {
                ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                        translator.getLocalName(messages.toString()), true);
                ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator,
                        "Failed");
                return success;
            }

            // Project element items are updated only after the plan data rolled successfully. This
            // uses every capital project when all source data is rolled, otherwise only the
            // limited items chosen on the rollover.
            List<? extends ElementItem> projects = rollover.isRolloverAllSourceData()
                    ? modelDataSet.getCapitalProjects().getAllProjects() : rollover.getLimitedElementItems();
            updateRelatedElementItems(projects, modelDataSet.getProjectElement());
        }
        ClassOutline opImpactClass = modelDataSet.getOperatingImpactClass();
        // Skipped when the model has no operating-impact class or only the placeholder outline.
        if (rollover.isRolloverOpImpact() && opImpactClass != null
                && !opImpactClass.equals(ClassOutline.placeHolderClassOutline)) {
            // Clears messages left by the earlier pass so a failure here reports only this pass's
            // messages.
            messages.delete(0, messages.length());
            // Both source and target are switched to the pass's class outline on the copied
            // VersionClassYear objects, leaving the model's objects unchanged.
            rollover.getSourceVcy().setClassOutline(opImpactClass);
            rollover.getTargetVcy().setClassOutline(opImpactClass);
            rollover.setColumnRollovers((List) cpRollover.getColumnRolloversMap().get("O"));
            setClassOutline(opImpactClass);
            success = super.executeRollover();
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                    translator.getLocalName("Rolled Op. Impact."), true);
            if (!success) {
                ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                        translator.getLocalName(messages.toString()), true);
                ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator,
                        "Failed");
                return success;
            }
        }
        ClassOutline fundManagerClass = modelDataSet.getFundManagerClass();
        if (rollover.isRolloverFundManager() && fundManagerClass != null
                && !fundManagerClass.equals(ClassOutline.placeHolderClassOutline)) {
            messages.delete(0, messages.length());
            rollover.getSourceVcy().setClassOutline(fundManagerClass);
            rollover.getTargetVcy().setClassOutline(fundManagerClass);
            // All source data is forced for the fund-manager pass, whatever the rollover
            // requested. This flag is set on the clone, so the model's rollover keeps its setting.
            rollover.setRolloverAllSourceData(true);
            rollover.setColumnRollovers((List) cpRollover.getColumnRolloversMap().get("F"));
            setClassOutline(fundManagerClass);
            // Links are copied only if the data rolled successfully, because && short-circuits.
            success = super.executeRollover() && rolloverLinks(rollover);
            ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                    translator.getLocalName("Rolled Fund Manager"), true);
            if (!success) {
                ProcessMonitorUtilities.updateProcessRecord(application, processRecord,
                        translator.getLocalName(messages.toString()), true);
                ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator,
                        "Failed");
                return success;
            }
        }

        // complete process record for this rollover
        processRecord.setPercentComplete(100);
        ProcessMonitorUtilities.completeProcessRecord(application, session, processRecord, translator, "Successful");
        return success;
    }

    /**
     * For the fund-manager class, removes every source cell whose line segment is the projects
     * line. Other classes get the base result unchanged.
     */
    @Override
    public CellData getLimitedSourceData() throws Exception {

        CellData sourceCellData = super.getLimitedSourceData();

        if (!getClassOutline().equals(modelDataSet.getFundManagerClass())) {
            return sourceCellData;
        }

        Element lineElement = modelDataSet.getMapping().getFundMangerLineElement(modelDataSet.getClasses());
        ElementItem projectLine = modelDataSet.getMapping().getFundManagerProjectsLine(modelDataSet.getClasses());
        List<CellKey> virtualCellKeys = new ArrayList<>();
        // Matching keys are collected first and removed after the loop, so the list being iterated
        // is not changed during iteration.
        for (CellKey cellKey : sourceCellData.getCellKeysList()) {
            if (!projectLine.equals(cellKey.getKeySegmentItem(lineElement))) {
                continue;
            }
            virtualCellKeys.add(cellKey); // we do not move data related to virtual lines mapped to projects
        }
        sourceCellData.removeCellKeys(virtualCellKeys);
        return sourceCellData;
    }

    /**
     * Copies year-specific cell links from the source version and year to the target, using the
     * target column of each column rollover. It always returns true.
     */
    private boolean rolloverLinks(Rollover rollover) throws Exception {

        // Finds the highest existing sequence number. Starting at -1 means an empty list gives new
        // links numbers from 0, and existing numbers 3 and 7 give new links 8, 9 and so on.
        int seqNo = -1;
        for (CellLink cellLink : modelDataSet.getMapping().getCellLinks()) {
            if (cellLink.getSeqNo() > seqNo) {
                seqNo = cellLink.getSeqNo();
            }
        }
        seqNo++;

        // Iterates over a snapshot because new links are appended to the live list inside the
        // loop.
        for (CellLink cellLink : new ArrayList<CellLink>(modelDataSet.getMapping().getCellLinks())) {
            if (cellLink.isAllYearsVersions()) { // global links stay the same
                continue;
            }
            if (!rollover.getSourceVcy().getVersion().equals(cellLink.getCellVersion())
                    || !rollover.getSourceVcy().getYear().equals(cellLink.getCellYear())) {
                continue;
            }
            ColumnRollover cr = rollover.getColumnRollover(cellLink.getColumn());
            if (cr == null) {
                continue;
            }
            // Only column rollovers with action 1 or 2 produce link copies; any other action is
            // skipped.
            if (cr.getAction() != 2 && cr.getAction() != 1) {
                continue;
            }
            if (cr.getSourceColumn().equals(cr.getTargetColumn())) { // column stays the same
                continue;
            }
            CellLink newLink = cellLink.clone();
            newLink.setSeqNo(seqNo);
            newLink.setCellVersion(rollover.getTargetVcy().getVersion());
            newLink.setCellYear(rollover.getTargetVcy().getYear());
            newLink.setColumn(cr.getTargetColumn());
            // A clone equal to an existing link is not added, and its sequence number is reused
            // for the next candidate.
            if (cellLinkExists(newLink)) {
                continue;
            }
            modelDataSet.getMapping().getCellLinks().add(newLink);
            // Marks the mapping as changed so the new links are known to need saving.
            modelDataSet.getMapping().setChanged(true);
            seqNo++;
        }
        return true;
    }

    /**
     * Linear scan using CellLink.equals over the current mapping's links, including ones added
     * earlier in the same rolloverLinks run.
     */
    private boolean cellLinkExists(CellLink newCellLink) {
        for (CellLink cellLink : modelDataSet.getMapping().getCellLinks()) {
            if (cellLink.equals(newCellLink)) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Prepares request details reports in two stages. createDatasource loads and attaches everything
 * the report needs to the chosen projects, then returns a RequestDetailsReportDatasource.
 * transformReportDesign rewrites the Jasper designs: the main template lays its sub-reports out in
 * the order and inclusion given by the parameters' section list, adding spacers and conditional
 * page breaks, and the description template resizes its image to the tallest description template.
 */
package com.zalvorio.Server.Datasource.PlanRequestDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelDataSet;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectInfo;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.CapitalProjectReportInfoLoadParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ReportSection;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Session.Session;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Database.DBConnection;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasourceFactory;
import com.zalvorio.Server.Datasource.PlanRequestDatasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignBreak;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignSubreport;
import net.sf.jasperreports.engine.design.JasperDesign;

public class RequestDetailsReportDatasourceFactory implements FreeFormReportDatasourceFactory {

    public RequestDetailsReportDatasourceFactory() {

    }

    @Override
    public FreeFormReportDatasource createDatasource(Application application,
            DBConnection conn, Locale locale, Session session, FreeFormReport report)
            throws Exception {
        // Missing or other parameter types abort creation with an exception before anything is
        // loaded.
        if (report.getParams() == null || !(report.getParams() instanceof ProjectDetailsReportParams)) {
            throw new Exception("Must pass ProjectDetailsReportParams");
        }
        ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams)report.getParams();
        // transformDescriptionTemplate caps the description image height with this same limit.
        pdParams.setMaxDescriptionHeight(800);
        PlanRequestDatasource prds = application.getPlanRequestDataSource();
        CoreDatasource cds = application.getCoreDataSource();
        ModelDataSet modelDataSet = prds.getModelDataSet(application, conn, session, locale, false,
                false);
        pdParams.setModelDataSet(modelDataSet);
        List<CapitalProject> projects = pdParams.getProjects();
        // One stripped clone of the model's project element is shared by all projects, with its
        // relationship info flagged unloaded.
        Element projectElement = modelDataSet.getProjectElement().cloneStripped();
        projectElement.setRelationshipInfoLoaded(false);
        for (CapitalProject capitalProject : projects) {
            capitalProject.setElement(projectElement);
        }
        ElementItem.NaturalSort sorter = new ElementItem.NaturalSort();

        // Loading works on a naturally sorted copy, so the caller's list keeps its order until
        // sortProjects runs. The copy must stay sorted by this same sorter for the binary search
        // below.
        List<CapitalProject> sprojects = new ArrayList<CapitalProject>(projects);
        Collections.sort(sprojects, sorter);
        // Five or fewer projects are loaded one by one, and larger sets use one bulk
        // reporting-info call. For example, 5 projects take this branch and 6 take the bulk one.
        if (pdParams.getProjects().size() <= 5) {
            for (CapitalProject project : sprojects) {
                project.setRelationshipInfoLoaded(false);
                cds.getElementItemRelationshipInfo(application, conn, project, session.getUser());
                prds.getRequestAddInfo(application, conn, session, project);
                Vector<ElementItem> elementItems = new Vector<ElementItem>();
                elementItems.add(project);
                // Cell data is loaded only when section 2, the section transformMainTemplate gives
                // the budget sub-reports, is included.
                if (pdParams.isSectionIncluded(2)) {
                    CellData cellData = cds.getCellData(application, conn, session,
                            pdParams.getVersion(), modelDataSet.getCapitalClass(),
                            pdParams.getYear(), elementItems, false, false, false, false, false);
                    project.getCapitalProjectInfo().setProjectCellData(cellData);
                }
            }
        } else {
            // The bulk load asks for everything except non-viewable items, events, workflow and
            // tasks. The gallery is loaded only when section 5, the gallery section, is included.
            CapitalProjectReportInfoLoadParams rparams = new CapitalProjectReportInfoLoadParams();
            rparams.setLoadAll();
            rparams.setVersion(pdParams.getVersion());
            rparams.setYear(pdParams.getYear());
            rparams.setLoadNonViewable(false);
            rparams.setLoadEvents(false);
            rparams.setLoadWorkflow(false);
            rparams.setLoadTasks(false);
            rparams.setLoadGallery(pdParams.isSectionIncluded(5));
            Element element = prds.getRequestReportingInfo(application, conn, session, locale,
                    rparams, false, new Vector<>(sprojects));
            // Each loaded CapitalProject that matches a project in the sorted copy replaces that
            // project's info. The description template is copied onto the new info first, so it is
            // kept through the swap.
            for (ElementItem item : element.getElementItems()) {
                if (!(item instanceof CapitalProject)) {
                    continue;
                }
                CapitalProjectInfo info = ((CapitalProject)item).getCapitalProjectInfo();
                // A negative result means the item matches no requested project, so it is skipped.
                int i = Collections.binarySearch(sprojects, item, sorter);
                if (i < 0) {
                    continue;
                }
                String template = sprojects.get(i).getCapitalProjectInfo().getDescriptionTemplate();
                info.setDescriptionTemplate(template);
                sprojects.get(i).setCapitalProjectInfo(info);
            }
        }

        // Descriptions are loaded after either branch. The copy holds the same project objects as
        // the caller's list.
        prds.getRequestDescriptions(application, conn, session, projectElement, sprojects,
                modelDataSet.getYears(), modelDataSet.getDescriptionTemplates());
        // The caller's list is sorted only now, and subclasses can change the order through
        // sortProjects.
        sortProjects(projects);
        pdParams.mergePersistentParams(modelDataSet.getProjectDetailsReportParams());
        return getDataSource(application, locale, report);
    }

    /**
     * The default order is CapitalProject's own Comparable ordering.
     */
    protected void sortProjects(List<CapitalProject> projects) {
        Collections.sort(projects);
    }

    protected FreeFormReportDatasource getDataSource(Application application, Locale locale,
            FreeFormReport report) {
        return new RequestDetailsReportDatasource(application, locale, report);
    }

    @Override
    public FreeFormReportDatasource createTestDatasource() {
        return null;
    }

    /**
     * Dispatches by template key, ignoring case. Other keys return false, and any exception is
     * logged and reported as false instead of propagating.
     */
    @Override
    public boolean transformReportDesign(Application application, DBConnection conn,
            Session session, Locale locale, String key, JasperDesign jDesign,
            FreeFormReport report) throws Exception {
        try {
            if (key.equalsIgnoreCase("MAIN_TEMPLATE")) {
                return transformMainTemplate(application, conn, session, locale, jDesign, report);
            }
            if (key.equalsIgnoreCase("DESCRIPTION_TEMPLATE")) {
                return transformDescriptionTemplate(application, conn, session, locale, jDesign,
                        report);
            }
        } catch (Exception ex) {
            application.log(ex);
            return false;
        }
        return false;
    }

    /**
     * Repositions the detail band's sub-reports so their vertical order follows the section list,
     * stacks excluded sections at the top position, and resizes the band to fit.
     */
    protected boolean transformMainTemplate(Application application, DBConnection conn,
            Session session, Locale locale, JasperDesign jDesign, FreeFormReport report)
            throws Exception {
        JRDesignBand detail = (JRDesignBand)jDesign.getDetail();
        if (report.getParams() == null || !(report.getParams() instanceof ProjectDetailsReportParams)) {
            return false;
        }
        ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams)report.getParams();
        // ReportSection is the TreeMap key, so it must be comparable, and its comparison must
        // treat the section-list entries as equal to the sections built here, or the lookups below
        // return null.
        TreeMap<ReportSection, List<JRDesignSubreport>> sectionSubReports = new TreeMap<ReportSection, List<JRDesignSubreport>>();
        for (JRElement element : detail.getElements()) {
            if (element instanceof JRDesignSubreport) {
                JRDesignSubreport subReport = (JRDesignSubreport)element;

                ReportSection reportSection = null;
                // Keys are matched ignoring case: description is section 0, priorities 1, any key
                // starting with budget 2, attributes 4 and gallery 5. Any other key gets no
                // section and is not moved.
                if (subReport.getKey().equalsIgnoreCase("description")) {
                    reportSection = new ReportSection(0);
                }
                if (subReport.getKey().equalsIgnoreCase("priorities")) {
                    reportSection = new ReportSection(1);
                }
                if (subReport.getKey().equalsIgnoreCase("attributes")) {
                    reportSection = new ReportSection(4);
                }
                // opimpact is only moved to y 2, and it never joins a section group.
                if (subReport.getKey().equalsIgnoreCase("opimpact")) {
                    subReport.setY(2);
                }
                if (subReport.getKey().equalsIgnoreCase("gallery")) {
                    reportSection = new ReportSection(5);
                }
                if (subReport.getKey().toLowerCase().startsWith("budget")) {
                    reportSection = new ReportSection(2);
                }

                if (reportSection != null) {
                    List<JRDesignSubreport> subReports = new ArrayList<JRDesignSubreport>();
                    if (sectionSubReports.containsKey(reportSection)) {
                        subReports = sectionSubReports.get(reportSection);
                    } else {
                        sectionSubReports.put(reportSection, subReports);
                    }
                    subReports.add(subReport);
                }
            }
        }
        // startPos becomes the smallest y of any grouped sub-report, the top from which the layout
        // restarts.
        int startPos = 10000;
        for (List<JRDesignSubreport> subReports : sectionSubReports.values()) {
            for (JRDesignSubreport subReport : subReports) {
                if (subReport.getY() < startPos) {
                    startPos = subReport.getY();
                }
            }
            Collections.sort(subReports, new YPosComparator());
        }
        int yPos = startPos;
        boolean firstsr = true;
        boolean firstsrsection = true;
        boolean pagebreak = false;
        for (ReportSection osection : pdParams.getSectionsList()) {
            List<JRDesignSubreport> subReports = sectionSubReports.get(osection);
            if (subReports == null || subReports.isEmpty()) {
                continue;
            }
            firstsrsection = true;
            for (JRDesignSubreport subReport : subReports) {
                // Each sub-report shrinks to height 1, so yPos advances only by the spacing or by
                // one unit between placements.
                subReport.setHeight(1);
                // The first sub-report gets no gap. In an included section, a section's first
                // sub-report gets a spacer unless a page break was just added, and the others step
                // one unit. With spacing 5 and yPos 20, the spacer spans y 21 to 24, the
                // sub-report lands at 25, and the next sub-report in that section lands at 26.
                if (!firstsr && osection.isIncluded()) {
                    if (firstsrsection && !pagebreak) {
                        JRDesignStaticText space = new JRDesignStaticText();
                        space.setMode((byte)2);
                        space.setY(yPos + 1);
                        // The spacer shares the sub-report's print-when expression.
                        space.setHeight(Math.max(2, getSubreportSpacing()) - 1);
                        space.setWidth(subReport.getWidth());
                        space.setPrintWhenExpression(subReport.getPrintWhenExpression());
                        space.setRemoveLineWhenBlank(true);
                        space.setPositionType((byte)1);
                        detail.addElement(space);
                        yPos += Math.max(2, getSubreportSpacing());
                    } else {
                        yPos++;
                    }

                }
                // All sub-reports of excluded sections are stacked at startPos.
                subReport.setY(osection.isIncluded() ? yPos : startPos);
                // Excluded sections also clear firstsr, so an included section that follows one
                // still gets a spacer.
                firstsr = false;
                firstsrsection = false;
            }
            pagebreak = false;
            // Collects every sub-report of the later sections in the list, to decide whether a
            // break has anything to precede.
            List<JRDesignSubreport> subsequentSubReports = new ArrayList<JRDesignSubreport>();
            int i = pdParams.getSectionsList().indexOf(osection);
            i++;
            for (; i < pdParams.getSectionsList().size(); i++) {
                ReportSection ssection = pdParams.getSectionsList().get(i);
                List<JRDesignSubreport> sectionReports = sectionSubReports.get(ssection);
                if (sectionReports != null) {
                    subsequentSubReports.addAll(sectionReports);
                }
            }
            // The break sits right below this section's last sub-report by y. When any later
            // sub-report has a print-when expression, the break prints only when one of those
            // expressions is true.
            if (osection.isIncluded() && osection.isPageBreak() && !subsequentSubReports.isEmpty()) {
                JRDesignSubreport lastElement = new Vector<JRDesignSubreport>(
                        subReports).lastElement();
                yPos = lastElement.getY() + lastElement.getHeight();
                JRDesignBreak brk = new JRDesignBreak();
                brk.setType((byte)1);
                brk.setRemoveLineWhenBlank(true);
                brk.setPositionType((byte)1);
                brk.setY(yPos);
                brk.setWidth(lastElement.getWidth());
                brk.setHeight(1);
                brk.setStretchType((byte)0);
                brk.setPrintWhenDetailOverflows(false);
                String expression = createPrintWhenExpression(subsequentSubReports);
                if (expression.trim().length() != 0) {
                    JRDesignExpression exp = new JRDesignExpression();
                    exp.setText(expression);
                    brk.setPrintWhenExpression(exp);
                    exp.setValueClass(Boolean.class);
                }
                detail.addElement(brk);
                yPos++;
                // Makes the next section that has sub-reports skip its spacer, since the break
                // already separates the two.
                pagebreak = true;
            }
        }
        // The band ends one unit below the last placed y, so it covers the final element, which
        // has height 1.
        yPos++;
        detail.setHeight(yPos);
        return true;
    }

    /**
     * Joins the non-blank print-when texts with ||, each followed by booleanValue(), and wraps the
     * result in a Boolean. For texts A and B it yields new Boolean(A.booleanValue() ||
     * B.booleanValue()). An empty result means no condition.
     */
    private String createPrintWhenExpression(List<JRDesignSubreport> subReports) {
        StringBuilder e = new StringBuilder();
        for (JRDesignSubreport sr : subReports) {
            if (sr.getPrintWhenExpression() == null
                    || sr.getPrintWhenExpression().getText() == null
                    || sr.getPrintWhenExpression().getText().trim().length() == 0) {
                continue;
            }
            if (e.toString().length() > 0) {
                e.append(" || ");
            }
            e.append(sr.getPrintWhenExpression().getText()).append(".booleanValue()");
        }
        if (e.toString().length() == 0) {
            return "";
        }
        return "new Boolean(" + e.toString() + ")";
    }

    /**
     * Orders sub-reports by ascending y, computed by subtracting their positions.
     */
    private class YPosComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof JRDesignSubreport && o2 instanceof JRDesignSubreport) {
                JRDesignSubreport x1 = (JRDesignSubreport)o1;
                JRDesignSubreport x2 = (JRDesignSubreport)o2;
                return x1.getY() - x2.getY();
            }
            return -1;
        }

    }

    /**
     * Fits the DescImage band to the tallest description template, capped at the parameters'
     * maximum description height. It returns false without changes when the params are of another
     * type, DescImage is missing or not an image, or its scale mode is not 1.
     */
    protected boolean transformDescriptionTemplate(Application application, DBConnection conn,
            Session session, Locale locale, JasperDesign jDesign, FreeFormReport report)
            throws Exception {
        if (report.getParams() == null || !(report.getParams() instanceof ProjectDetailsReportParams)) {
            return false;
        }
        ProjectDetailsReportParams pdParams = (ProjectDetailsReportParams)report.getParams();
        JRDesignBand detail = (JRDesignBand)jDesign.getDetail();
        JRElement element = detail.getElementByKey("DescImage");
        if (element == null || !(element instanceof JRDesignImage)) {
            return false;
        }
        JRDesignImage imageElement = (JRDesignImage)detail.getElementByKey("DescImage");
        if (imageElement.getScaleImage() != 1) {
            return false;
        }
        PlanRequestDatasource prds = application.getPlanRequestDataSource();
        ModelDataSet modelDataSet = prds.getModelDataSet(application, conn, session, locale, false,
                false);
        // scale is one pixel expressed in points, used to convert the pixel heights below.
        double scale = CommonUtilities.pixelsToPoints(1.0F);
        int mxh = getMaxTemplateHeight(modelDataSet);
        // The smaller of the tallest template and the limit is converted and truncated to an int.
        // With a tallest template of 1000 and a limit of 800, the value 800 is converted.
        int nh = (int)(Math.min(mxh, pdParams.getMaxDescriptionHeight()) * scale);
        imageElement.setY(0);
        imageElement.setHeight(nh);
        detail.setHeight(nh);
        // The scale mode changes only when the band was cut below the tallest template.
        if (mxh > pdParams.getMaxDescriptionHeight()) {
            imageElement.setScaleImage((byte)3);
        }
        return true;
    }

    protected int getMaxTemplateHeight(ModelDataSet modelDataSet) {
        return modelDataSet.getDescriptionTemplates().getMaxTemplateHeight();
    }

    /**
     * The spacer is max(2, this) - 1 high and the step is max(2, this), so values below 2 act as
     * 2.
     */
    protected int getSubreportSpacing() {
        return 5;
    }

}

/*
 * Builds the data source for a project details report and rewrites the report's Jasper designs to
 * fit the sections the user picked. createDatasource loads the model data set and gives every
 * requested project one shared stripped project element. It then loads each project's data, either
 * one project at a time or through a single bulk reporting call, then loads descriptions, sorts
 * the projects and merges persistent params. transformReportDesign sends the main template to a
 * method that restacks the detail-band subreports in section order, adding spacers and conditional
 * page breaks, and sends the description template to a method that sizes the description image.
 * The protected hooks let subclasses change sorting, the data source class, template height and
 * spacing.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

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
import com.zalvorio.Server.Datasource.CapitalPlanDatasource;
import com.zalvorio.Server.Datasource.CoreDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasourceFactory;

import java.awt.Color;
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

public class ProjectDetailsReportDatasourceFactory implements FreeFormReportDatasourceFactory {
    public ProjectDetailsReportDatasourceFactory() {
        super();
    }

    /**
     * Throws unless the report's params are ProjectDetailsReportParams. The method's main work is
     * changing the CapitalProject objects held in those params: their element, project info and
     * cell data. The data source is built from the report alone, so it reads everything through
     * those params.
     */
    public FreeFormReportDatasource createDatasource(Application application, DBConnection connection,
                                                     Locale locale, Session session,
                                                     FreeFormReport report) throws Exception {

        if ((report.getParams() != null) &&
                (report.getParams() instanceof ProjectDetailsReportParams)) {

            ProjectDetailsReportParams pdParams =
                (ProjectDetailsReportParams)report.getParams();
            
            CapitalPlanDatasource cpds = application.getCapitalPlanDataSource();
            CoreDatasource cds = application.getCoreDataSource();
            
            // The model data set is stored on the params, so every later stage that gets the
            // report can reach it.
            ModelDataSet modelDataSet = cpds.getModelDataSet(application,
                                                             connection,
                                                             session,
                                                             locale,
                                                             true,
                                                             false);
            pdParams.setModelDataSet(modelDataSet);
            
            List<CapitalProject> projects = pdParams.getProjects();
            
            // One stripped clone is shared by reference across all projects, so a change made to
            // it through one project is seen by every project.
            Element projectElement = modelDataSet.getProjectElement().cloneStripped();
            projectElement.setRelationshipInfoLoaded(false);
            for (CapitalProject capitalProject : projects) {
                capitalProject.setElement(projectElement);
            }
            
            ElementItem.NaturalSort sorter = new ElementItem.NaturalSort();
            // This sorted copy holds the same project objects as the params list. It must stay
            // sorted with this same sorter, because the binary search in the bulk branch depends
            // on it.
            List<CapitalProject> sprojects = new ArrayList<CapitalProject>(projects);
            Collections.sort(sprojects,sorter);
            
            // Small sets load per project, with several queries each. Larger sets use one bulk
            // load. For example, 5 projects take this branch and 6 take the else branch.
            if (pdParams.getProjects().size() <= 5) {
                for (CapitalProject project : sprojects) {
                    project.setRelationshipInfoLoaded(false);
            
                    cds.getElementItemRelationshipInfo(application,
                                                       connection,
                                                       project,
                                                       session.getUser());
                    cpds.getProjectAddInfo(application, connection, session, project);
                    
                    // The cell data calls take a list of items, so this one-element vector limits
                    // each query to the current project.
                    Vector<ElementItem> elementItems = new Vector<ElementItem>();
                    elementItems.add(project);

                    // Section 2 is the budget section: transformMainTemplate maps subreport keys
                    // starting with "budget" to it. It loads capital class cells and honours the
                    // load-balances-only option.
                    if (pdParams.isSectionIncluded(2)) {
                        CellData cellData = cds.getCellData(application,
                                                            connection,
                                                            session,
                                                            pdParams.getVersion(),
                                                            modelDataSet.getCapitalClass(),
                                                            pdParams.getYear(),
                                                            elementItems,
                                                            false,
                                                            false,
                                                            false,
                                                            false,
                                                            pdParams.isLoadBalancesOnly());
                        project.getCapitalProjectInfo().setProjectCellData(cellData);
                    }
                    // Section 3 is operating impact, the "opimpact" subreport. Its query always
                    // passes false as the last flag, whatever the balances-only option is.
                    if (pdParams.isSectionIncluded(3)) {
                        CellData opImpactData =
                            cds.getCellData(application,
                                            connection,
                                            session,
                                            pdParams.getVersion(),
                                            modelDataSet.getOperatingImpactClass(),
                                            pdParams.getYear(),
                                            elementItems,
                                            false,
                                            false,
                                            false,
                                            false,
                                            false);
                        project.getCapitalProjectInfo().setOpImpactCellData(opImpactData);
                    }
                }
            } else {
                
                // Bulk load options follow the included sections: operating impact is loaded only
                // when section 3 is included, and the gallery only when section 5 is. Events,
                // workflow, tasks and non-viewable items are switched off.
                CapitalProjectReportInfoLoadParams rparams = new CapitalProjectReportInfoLoadParams();
                rparams.setLoadAll();
                rparams.setVersion(pdParams.getVersion());
                rparams.setYear(pdParams.getYear());
                rparams.setLoadNonViewable(false);
                rparams.setLoadEvents(false);
                rparams.setLoadWorkflow(false);
                rparams.setLoadTasks(false);
                rparams.setLoadBalancesOnly(pdParams.isLoadBalancesOnly());
                rparams.setLoadOpImpact(pdParams.isSectionIncluded(3));
                rparams.setLoadGallery(pdParams.isSectionIncluded(5));
                Element element = cpds.getProjectReportingInfo(application, connection,
                                                    session, locale, rparams,
                                                    false, new Vector<CapitalProject>(
                                                                  sprojects));
                // Each freshly loaded project is matched back to its requested project by binary
                // search with the same sorter. Loaded items with no match are skipped. The
                // requested project's description template is copied onto the loaded info before
                // that info replaces the old one, so the template survives the swap.
                for (ElementItem item : element.getElementItems()) {
                    if (item instanceof CapitalProject) {
                        CapitalProjectInfo info = ((CapitalProject)item).getCapitalProjectInfo();
                        int i = Collections.binarySearch(sprojects,item,sorter);
                        if (i< 0)
                            continue;
                        String template = sprojects.get(i).getCapitalProjectInfo().getDescriptionTemplate();
                        info.setDescriptionTemplate(template);
                        sprojects.get(i).setCapitalProjectInfo(info);
                    }
                }      

            }
            // Both branches end here, so descriptions are always loaded for the sorted list, using
            // the shared project element.
            cpds.getProjectDescriptions(application, connection, session,
                                        projectElement, sprojects,
                                        modelDataSet.getYears(),
                                        modelDataSet.getDescriptionTemplates());
            // Sorts the params' own list, which sets the order the report shows. It uses a
            // separate sort from the NaturalSort copy above, and subclasses can override it.
            sortProjects(projects);

            pdParams.mergePersistentParams(modelDataSet.getProjectDetailsReportParams());            
            return getDataSource(application, locale, report);
        } else {
            throw new Exception("Must pass ProjectDetailsReportParams");
        }
    }

    /**
     * Uses CapitalProject's natural ordering. Subclasses override this to list projects in a
     * different order.
     */
    protected void sortProjects(List<CapitalProject> projects) {
        Collections.sort(projects);
    }
    
    /**
     * Hook that lets subclasses return a different data source class for the same loaded params.
     */
    protected FreeFormReportDatasource getDataSource(Application application,
                                                     Locale locale,
                                                     FreeFormReport report) {
        return new ProjectDetailsReportDatasource(application, locale, report);
    }

    public FreeFormReportDatasource createTestDatasource() {
        return null;
    }

    /**
     * Keys are compared without regard to case. An unknown key returns false. An exception thrown
     * by either transform is logged through the application and reported as false, not rethrown.
     */
    public boolean transformReportDesign(Application application,
                                         DBConnection connection,
                                         Session session,
                                         Locale locale, String key,
                                         JasperDesign design,
                                         FreeFormReport report) throws Exception {
        try {
            if (key.equalsIgnoreCase("MAIN_TEMPLATE")) {
                return transformMainTemplate(application,
                                             connection,
                                             session,
                                             locale,
                                             design,
                                             report);
            }
            else if (key.equalsIgnoreCase("DESCRIPTION_TEMPLATE")) {
                return transformDescriptionTemplate(application,
                                                    connection,
                                                    session,
                                                    locale,
                                                    design,
                                                    report);
            }
        } catch (Exception ex) {
            application.log(ex);
        }
        
        return false;
    }
    
    /**
     * Returns false, leaving the design untouched, when the params are not
     * ProjectDetailsReportParams. Otherwise it changes the detail band in place and returns true.
     */
    protected boolean transformMainTemplate(Application application,
                                            DBConnection connection,
                                            Session session,
                                            Locale locale,
                                            JasperDesign design,
                                            FreeFormReport report) throws Exception {
        
        JRDesignBand   detail = (JRDesignBand)design.getDetail();
        
        if ((report.getParams() != null) &&
                (report.getParams() instanceof ProjectDetailsReportParams)) {

            ProjectDetailsReportParams pdParams =
                (ProjectDetailsReportParams)report.getParams();
            
            // Groups detail subreports by section, using their keys: description 0, priorities 1,
            // budget* 2, opimpact 3, attributes 4, gallery 5. Later lookups use sections taken
            // from the params, so ReportSection's ordering must treat equal section numbers as the
            // same key.
            TreeMap <ReportSection, List <JRDesignSubreport >> sectionSubReports = 
                new TreeMap<ReportSection, List <JRDesignSubreport >>();

            for (JRElement element : detail.getElements()) {
                if (element instanceof JRDesignSubreport) {
                    JRDesignSubreport subReport = (JRDesignSubreport)element;
                    ReportSection reportSection = null;
                    // The key tests run one after another rather than as else-if. A key that
                    // matches none of them leaves reportSection null, and that subreport is left
                    // where it is.
                    if (subReport.getKey().equalsIgnoreCase("description"))  {
                        reportSection = new ReportSection(0); 
                    }
                    if (subReport.getKey().equalsIgnoreCase("priorities"))  {
                        reportSection = new ReportSection(1); 
                    }
                    if (subReport.getKey().equalsIgnoreCase("attributes"))  {
                        reportSection = new ReportSection(4); 
                    }
                    if (subReport.getKey().equalsIgnoreCase("opimpact"))  {
                        reportSection = new ReportSection(3); 
                    }
                    if (subReport.getKey().equalsIgnoreCase("gallery"))  {
                        reportSection = new ReportSection(5); 
                    }
                    if (subReport.getKey().toLowerCase().startsWith("budget"))  {
                        reportSection = new ReportSection(2); 
                    }
                    // A section can own several subreports, for example several "budget..." keys.
                    // The list is created the first time the section is seen.
                    if (reportSection != null) {
                        List <JRDesignSubreport> subReports = new ArrayList<JRDesignSubreport>();
                        if (sectionSubReports.containsKey(reportSection))
                            subReports = sectionSubReports.get(reportSection);
                        else
                            sectionSubReports.put(reportSection,subReports);
                        subReports.add(subReport);
                    }
                        
                }

                
            }
            // startPos becomes the smallest y of any grouped subreport; the 10000 start only
            // survives when nothing was grouped. For example, subreports at y 40 and 120 give
            // startPos 40. Each section's list is then ordered top to bottom.
            int startPos = 10000;
            for (List <JRDesignSubreport> subReports : sectionSubReports.values()) {
                for (JRDesignSubreport subReport : subReports) {
                    if (subReport.getY() < startPos) 
                        startPos = subReport.getY();
                }
                Collections.sort(subReports,new YPosComparator());
            }

            // firstsr stays true until the first subreport of the whole report is placed, and
            // firstsrsection stays true until the first one in the current section is placed.
            // pagebreak records whether the previous section ended with a break.
            int yPos = startPos;
            boolean firstsr = true;
            boolean firstsrsection = true;
            boolean pagebreak = false;
            // The params' section order decides the printed order. Sections that have no
            // subreports in the template are skipped.
            for (ReportSection osection : pdParams.getSectionsList()) {
                List <JRDesignSubreport> subReports = sectionSubReports.get(osection);
                if ((subReports == null) || (subReports.isEmpty()))
                    continue;
                firstsrsection = true;
                for  (JRDesignSubreport subReport : subReports) {
                    // Every subreport is cut to height 1, so the stack advances by small fixed
                    // steps. Worked example with spacing 5 and startPos 40: the first subreport
                    // goes at 40. The next section gets a spacer at 41 and yPos becomes 40+5+1=46,
                    // so its first subreport sits at 46 and its second at 47.
                    subReport.setHeight(1);
                     // After the first subreport overall, an included section's first subreport
                     // gets a transparent floating spacer. The spacer uses that subreport's
                     // print-when expression, so it disappears along with it. A page break placed
                     // just before replaces the spacer, and the section's later subreports only
                     // step by one.
                     if ((!firstsr) && (osection.isIncluded())) {
                         if ((firstsrsection) && (!pagebreak)) {
                             JRDesignStaticText space = new JRDesignStaticText();
                             space.setBackcolor(Color.red);
                             space.setMode(JRElement.MODE_TRANSPARENT);
                             space.setY(yPos+1);
                             space.setHeight(Math.max(2, getSubreportSpacing()));
                             space.setWidth(subReport.getWidth());
                             space.setPrintWhenExpression(subReport.getPrintWhenExpression());
                             space.setRemoveLineWhenBlank(true);
                             space.setPositionType(JRElement.POSITION_TYPE_FLOAT);
                             detail.addElement(space);
                             yPos += Math.max(2, getSubreportSpacing())+1;
                         } else
                             yPos++;
                     }
                     // Subreports of excluded sections are parked at startPos and do not move
                     // yPos.
                     subReport.setY(osection.isIncluded() ? yPos : startPos);
                     if (!osection.isIncluded()) {
                         subReport.setPositionType((byte) 2);
                     }
                     firstsr = false;
                     firstsrsection = false;
                }

               // pagebreak is cleared for the next section and set again only if this section adds
               // a break.
               pagebreak = false;
               // Collects the subreports of every included section that comes after this one, to
               // decide whether a page break is worth adding.
               List <JRDesignSubreport> subsequentSubReports = new ArrayList<JRDesignSubreport>();
               int i = pdParams.getSectionsList().indexOf(osection);
               for (i++; i < pdParams.getSectionsList().size(); i++) {
                   ReportSection ssection = pdParams.getSectionsList().get(i);
                   List <JRDesignSubreport> ssubReports = sectionSubReports.get(ssection);
                   if (ssection.isIncluded() && (ssubReports != null)) {
                       subsequentSubReports.addAll(ssubReports);
                   }
               }
               
                // A break is added only when this section is included, asks for a page break, and
                // some included subreport follows it. This keeps the report from ending on an
                // empty page.
                if ((osection.isIncluded()) && (osection.isPageBreak()) &&
                    (!subsequentSubReports.isEmpty())) {
                    
                    // Because the list was sorted by y, the last element is the lowest subreport
                    // in the section. yPos restarts just below it.
                    JRDesignSubreport lastElement = 
                            new Vector<JRDesignSubreport>(subReports).lastElement();
                    
                    yPos = lastElement.getY()+lastElement.getHeight();
                    JRDesignBreak     brk = new JRDesignBreak();
                    brk.setType((byte) 1);
                    brk.setRemoveLineWhenBlank(true);
                    brk.setPositionType(JRElement.POSITION_TYPE_FLOAT);
                    brk.setY(yPos);
                    brk.setWidth(lastElement.getWidth());
                    brk.setHeight(1);
                    brk.setStretchType(JRElement.STRETCH_TYPE_NO_STRETCH);
                    brk.setPrintWhenDetailOverflows(false);
                    // The break's condition ORs the conditions of the following subreports. When
                    // none of them has a condition, the break gets no expression at all.
                    String expression =     createPrintWhenExpression(subsequentSubReports);
                    if (expression.trim().length() != 0) {
                        JRDesignExpression exp = new JRDesignExpression();
                        exp.setText(expression);
                        brk.setPrintWhenExpression(exp);
                        exp.setValueClass(java.lang.Boolean.class);
                    } 
                    detail.addElement(brk);
                    ++yPos;
                    pagebreak = true;
                }

           }
            // The band height ends one unit past the last position used.
            ++yPos;
            detail.setHeight(yPos);
            return true;

        }
        return false;
    }
    
    /**
     * Example: the conditions "$P{A}" and "$P{B}" give "new Boolean($P{A}.booleanValue() ||
     * $P{B}.booleanValue())". Null or blank conditions are skipped, and if none is left the result
     * is "".
     */
    private String createPrintWhenExpression(List <JRDesignSubreport> subReports) {
        StringBuilder e = new StringBuilder();
        for (JRDesignSubreport sr : subReports) {
            if ((sr.getPrintWhenExpression() == null) ||
              (sr.getPrintWhenExpression().getText() == null) ||
              (sr.getPrintWhenExpression().getText().trim().length() == 0 ))
                   continue;
            if (e.toString().length()>0)
                e.append(" || ");
            e.append(sr.getPrintWhenExpression().getText()).append(".booleanValue()");
        }
        if (e.toString().length() == 0) return "";
        return "new Boolean("+e.toString()+")";
    }

    /**
     * Raw comparator used only to order a section's subreports by their y value.
     */
    private class YPosComparator implements Comparator {
        public YPosComparator() {
            super();
        }


        /**
         * Compares two JRDesignSubreports by vertical position
         *
         * @param o1 First JRDesignSubreport
         * @param o2 Second JRDesignSubreport
         * @return  0 - if same
         *          negative if o1 above o2
         *          positive if o2 above o1
         *          -1 if either is not a JRDesignSubreport
         */
        public int compare(Object o1, Object o2) {
            if ((o1 instanceof JRDesignSubreport) &&
                (o2 instanceof JRDesignSubreport)) {
                JRDesignSubreport x1 = (JRDesignSubreport)o1;
                JRDesignSubreport x2 = (JRDesignSubreport)o2;
                return x1.getY() - x2.getY(); 
            }
            return -1;
        }
    }

    /**
     * Needs a JRDesignImage keyed "DescImage" with scale setting 1; otherwise it returns false and
     * changes nothing. The image and the detail band are set to min(tallest template, allowed max
     * description height), converted from pixels to points. For example, with a tallest template
     * of 300 and a max of 200, the height is 200 scaled to points, and the image's scale setting
     * changes to 3 because 300 exceeds 200.
     */
    protected boolean transformDescriptionTemplate(Application application,
                                                   DBConnection connection,
                                                   Session session,
                                                   Locale locale,
                                                   JasperDesign design,
                                                   FreeFormReport report) throws Exception {
        if ((report.getParams() != null) &&
                (report.getParams() instanceof ProjectDetailsReportParams)) {

            ProjectDetailsReportParams pdParams =
                (ProjectDetailsReportParams)report.getParams();

            JRDesignBand   detail = (JRDesignBand)design.getDetail();
            JRElement         element = detail.getElementByKey("DescImage");
            if ((element == null) || (!(element instanceof JRDesignImage)))
                return false;
    
            JRDesignImage imageElement = (JRDesignImage)detail.getElementByKey("DescImage");
            if (imageElement.getScaleImage() != 1) 
                return false;
    
            CapitalPlanDatasource cpds = application.getCapitalPlanDataSource();
            // Loaded here with both flags false, unlike the true, false used in createDatasource.
            ModelDataSet modelDataSet = cpds.getModelDataSet(application,
                                                             connection,
                                                             session,
                                                             locale,
                                                             false,
                                                             false);
            int mxh = getMaxTemplateHeight(modelDataSet);
            
            //  Change to points 
            double   scale = CommonUtilities.pixelsToPoints(1.0F);
            int nh = (int)(Math.min(mxh,pdParams.getMaxDescriptionHeight())*scale);
            imageElement.setY(0);
            imageElement.setHeight(nh);
            detail.setHeight(nh);
            if (mxh > pdParams.getMaxDescriptionHeight()) {
                imageElement.setScaleImage((byte) 3);
            }
            return true;
        }
        return false;
    }

    /**
     * Hook that returns the tallest description template the model holds. Subclasses can override
     * it to measure height another way.
     */
    protected int getMaxTemplateHeight(ModelDataSet modelDataSet) {
        return modelDataSet.getDescriptionTemplates().getMaxTemplateHeight();
    }

    /**
     * Spacer height between sections. Callers never use less than 2, whatever this returns.
     */
    protected int getSubreportSpacing() {
        return 5;
    }
}

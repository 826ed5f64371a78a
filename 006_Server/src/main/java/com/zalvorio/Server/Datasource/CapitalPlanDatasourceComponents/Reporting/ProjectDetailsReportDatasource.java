/*
 * Supplies JasperReports with one row per capital project from the report parameters, optionally
 * keeping only projects whose budget datasource reports valid data. next and moveFirst move a
 * cursor over that list, and getFieldValue resolves field names, split into keys, against the
 * current project: identifiers, year offsets, priorities, attributes, and description text or
 * images. Anything it does not handle goes to the superclass. The section getters fetch templates
 * by name from the FreeFormReport and build a fresh sub-report datasource bound to the current
 * project, so they depend on where the cursor is. The print flags read section inclusion and
 * budget levels from the parameters.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Priority;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriorities;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectPriority;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.Reporting.ProjectDetailsReportParams;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.DescriptionImageGenerator;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportMethods;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignImage;
import net.sf.jasperreports.engine.design.JasperDesign;

/**
 * Main report datasource.
 *
 */
public class ProjectDetailsReportDatasource extends FreeFormReportDatasource
{
    /**
     * Cursor into projects. It starts at -1 so the first next() moves to index 0; any value
     * outside 0..size-1 makes getCurrentProject return null.
     */
    protected int index = -1;
    
    /**
     * Parameters cast from the report at construction. Every section flag, year, version and model
     * lookup reads from here.
     */
    private ProjectDetailsReportParams params;
    
    protected FreeFormReport report;
    
    /**
     * Design of the main template, converted by retrieveDesign on the first exact-size image
     * request and reused afterwards. It stays null while conversion fails.
     */
    private JasperDesign design;
    
    /**
     * Projects to report on, in parameter order. This is either the parameter list itself or a
     * filtered copy built in the constructor.
     */
    protected List<CapitalProject> projects;
    
    public ProjectDetailsReportDatasource(Application application, Locale ulocale, FreeFormReport report)
    {
        super(application, ulocale);
        
        // The cast needs the report to carry ProjectDetailsReportParams, and it must run before
        // getParams() is used below.
        params = (ProjectDetailsReportParams)report.getParams();

        this.report = report;

        if (!getParams().isExcludeProjectsWithNoBudget())
        {
            projects = getParams().getProjects();
        }
        else
        {
            projects = new ArrayList<CapitalProject>();
            // Each project is kept only if a budget datasource built with type and level -1 and no
            // display flag reports valid data. For example, of five projects where two fail that
            // test, three remain.
            for (CapitalProject p : getParams().getProjects())
            {
                if (new ProjectDetailsBudgetDatasource(application, ulocale, params, p, -1, -1, false).isValidData())
                    projects.add(p);
            }
        }
    }
    
    /**
     * Return true if there is a next project to report on, else false.
     */
    @Override
    public boolean next() throws JRException
    {
        // Advances first, then tests. With three projects the calls return true, true, true,
        // false, and index ends at 3, past the last row.
        index++;
        return (index < projects.size());
    }
    
    public void moveFirst() throws JRException
    {
        // next() advances before reading, so rewind to just before the first project
        index = -1;
    }
    
    /**
     * Get the current project.
     */
    protected CapitalProject getCurrentProject()
    {
        // Before the first next() or after the last row this gives null, which getFieldValue turns
        // into null for every field.
        if ((index >= 0) && (index < projects.size()))
            return projects.get(index);
        else
            return null;
    }
    
    /**
     * The main report uses this object itself as its data source, so it shares the cursor with the
     * field lookups.
     */
    public JRRewindableDataSource getDataModel()
    {
        return this;
    }
    
    /**
     * The section number is ignored; every section gets the same description datasource.
     */
    public JRRewindableDataSource getDescriptionSubReportDataSource(int section) 
    { 
        return getDescriptionSubReportDataSource(); 
    }

    public JRRewindableDataSource getDescriptionSubReportDataSource() 
    { 
        // A new datasource is built on each call, bound to whichever project the cursor is on at
        // that moment.
        return new ProjectDetailsDescriptionDatasource(getApplication(), getLocale(), getParams(), getCurrentProject()); 
    }
    
    public JRRewindableDataSource getAttributesSubReportDataSource() 
    {
        // Passes the model-wide attribute definitions together with the attribute values stored on
        // the current project to the sub-report datasource.
        Attributes attributes = getParams().getModelDataSet().getAttributes();
        ProjectAttributes projectAttributes = getCurrentProject().getCapitalProjectInfo().getProjectAttributes();
        
        return new ProjectDetailsAttributesDatasource(getApplication(), getLocale(), getCurrentProject(), projectAttributes, attributes);
    }
    
    public JRRewindableDataSource getPrioritiesSubReportDataSource() 
    { 
        List<Priority> priorities = getParams().getModelDataSet().getPriorities().getPriorities();
        Year year = getParams().getYear();
        
        // When priorities are not year-specific, values are read under the general year instead of
        // the report year. The Prt branch of getFieldValue makes the same choice.
        if (!getParams().getModelDataSet().getMapping().isPrioritiesYearSpecific())
            year = Year.createGeneralYear();
        
        List<ProjectPriority> projectPriorities = getCurrentProject().getCapitalProjectInfo().getProjectPriorities().getPriorities(year, priorities);
        
        return new ProjectDetailsPrioritiesDatasource(getApplication(), getLocale(), projectPriorities); 
    }

    /*
     * @param type 0 = expenditure, 1 = funding, 2 = variance
     * @param level 0 = masked item, 1 = groups, 2 = summary
     */
    public JRRewindableDataSource getBudgetSubReportDataSource(int type, int level) 
    {
        // Passes the display decision so the budget datasource knows whether its section is shown.
        return new ProjectDetailsBudgetDatasource(getApplication(), getLocale(), getParams(), getCurrentProject(), type, level, isBudgetSectionDisplayed(type, level)); 
    }

    public boolean isBudgetSectionDisplayed(int type, int level)
    {
        // When the budget section is excluded, no budget table shows, whatever the levels.
        if (!isPrintBudget())
            return false;
        
        if ((type == 0) && (level == 0) && isPrintDetailExpBudget())
            return true;
        if ((type == 0) && (level == 1) && isPrintGroupExpBudget())
            return true;
        if ((type == 0) && (level == 2) && isPrintSummaryExpBudget())
            return true;
        if ((type == 1) && (level == 0) && isPrintDetailFundBudget())
            return true;
        if ((type == 1) && (level == 1) && isPrintGroupFundBudget())
            return true;
        if ((type == 1) && (level == 2) && isPrintSummaryFundBudget())
            return true;
        // Variance (type 2) shows at a level when either expenditure or funding prints at that
        // level. For example, expenditure at detail and funding at summary shows variance at
        // detail and summary but not at group.
        if ((type == 2) && (level == 0) && (isPrintDetailFundBudget() || isPrintDetailExpBudget()))
            return true;
        if ((type == 2) && (level == 1) && (isPrintGroupFundBudget() || isPrintGroupExpBudget()))
            return true;
        if ((type == 2) && (level == 2) && (isPrintSummaryFundBudget() || isPrintSummaryExpBudget()))
            return true;
            
        // Any other combination, including type 3 or an out-of-range level, gives false.
        return false;
    }

    public JRRewindableDataSource getOpImpactSubReportDataSource() 
    {
        return new ProjectDetailsOpImpactDatasource(getApplication(), getLocale(), getParams(), getCurrentProject()); 
    }

    public JRRewindableDataSource getGallerySubReportDataSource() 
    {
        return new ProjectDetailsGalleryDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
    }

    /**
     * Return the main report template.
     */
    public JasperReport getReport()
    {
        // Templates are looked up by fixed key on the report; each sub-report getter below follows
        // the same pattern.
        return report.getTemplate("MAIN_TEMPLATE");
    }
    
    public JasperReport getDescriptionSubReport() 
    {
        return report.getTemplate("DESCRIPTION_TEMPLATE");
    }
    
    public JasperReport getAttributesSubReport() 
    {
        return report.getTemplate("ATTRIBUTES_TEMPLATE");
    }
    
    public JasperReport getPrioritiesSubReport() 
    {
        return report.getTemplate("PRIORITIES_TEMPLATE");
    }
    
    public JasperReport getOpImpactSubReport() 
    {
        return report.getTemplate("OP_IMPACT_TEMPLATE");
    }

    public JasperReport getGallerySubReport() 
    {
        return report.getTemplate("GALLERY_TEMPLATE"); 
    }

    /**
     * 
     * @param type 0 = expenditure, 1 = funding, 2 = variance
     * @param level 0 = masked item, 1 = groups, 2 = summary
     */
    public JasperReport getBudgetSubReport(int type, int level)
    {
        // Type 3 selects the budget header template regardless of level. Other types choose by
        // level alone, so expenditure, funding and variance share one template per level.
        switch (type)
        {
            case 3:
                return report.getTemplate("BUDGET_HDR_TEMPLATE");
            default:
                switch (level)
                {
                    case 0: return report.getTemplate("BUDGET_DET_TEMPLATE");
                    case 1: return report.getTemplate("BUDGET_GRP_TEMPLATE");
                    case 2: return report.getTemplate("BUDGET_SUMM_TEMPLATE");
                }
                // A level outside 0..2 gives no template.
                return null;
        }
    }    
    
    /**
     * Get a field value for the current project.
     */
    @Override
    public Object getFieldValue(JRField field) throws JRException
    {
        CapitalProject p = getCurrentProject();
        if (p == null)
            return null;
        
        // keys[0] picks the category and keys[1] and keys[2] qualify it. For example, a priority
        // field splits into Prt, a priority id and a property such as Weight.
        String[] keys = splitFieldName(field);
        
        if (keys[0].equalsIgnoreCase("ProjectId"))
            return p.getMaskedElementItem();
        else if (keys[0].equalsIgnoreCase("ProjectDescription"))
            return p.getElementItemDescription();
        else if (keys[0].equalsIgnoreCase("Version"))
            return getParams().getVersion().getVersionId();
        else if (keys[0].equalsIgnoreCase("Year"))
        {
            // keys[1] holds an optional offset: blank or non-numeric means 0, so "Year" alone
            // gives the report year itself. An offset of 2 gives the year at offset 2 from it.
            int offset = 0;
            if ((keys[1] != null) && (keys[1].trim().length() != 0))
                try { offset = Integer.parseInt(keys[1]); } catch (Exception e) { offset = 0; }
            return getParams().getYear().getOffsetYear(offset).getYear();
        }
        else if (keys[0].equalsIgnoreCase("Organization"))
            return getLocalName("ORGANIZATION");
        else if (keys[0].equalsIgnoreCase("Prt"))
        {
            List<Priority> priorities = getParams().getModelDataSet().getPriorities().getPriorities();
            ProjectPriorities projectPriorities = p.getCapitalProjectInfo().getProjectPriorities();
            Year year = getParams().getYear();
            
            if (!getParams().getModelDataSet().getMapping().isPrioritiesYearSpecific())
                year = Year.createGeneralYear();
            
            // "Weight" in keys[1] returns the project's overall weight across the model's
            // priorities. Otherwise keys[1] names one priority and keys[2] chooses which of its
            // properties to return.
            if (keys[1].equalsIgnoreCase("Weight"))
                return projectPriorities.getProjectWeight(year, priorities);
            else
            {
                ProjectPriority projectPriority = projectPriorities.getProjectPriority(year, keys[1], priorities);

                if (keys[2].equalsIgnoreCase("Description"))
                    return projectPriority.getPriority().getDescription();
                else if (keys[2].equalsIgnoreCase("Weight"))
                    return projectPriority.getWeight();
                else if (keys[2].equalsIgnoreCase("Comment"))
                    return projectPriority.getComment();
                else if (keys[2].equalsIgnoreCase("Value"))
                    return projectPriority.getValue();
                else if (keys[2].equalsIgnoreCase("Weighting"))
                    return projectPriority.getPriority().getWeighting();
            }
            // An unrecognised keys[2] gives null.
            return null;
        }
        // Department fields are rewritten as attribute fields: Department becomes Att and
        // DepartmentWid becomes AttWid. They use the id of the first attribute flagged as the
        // department, then fall into the attribute branch below.
        if (keys[0].equalsIgnoreCase("Department") || keys[0].equalsIgnoreCase("DepartmentWid"))
        {
            keys[0] = (keys[0].equalsIgnoreCase("Department") ? "Att" : "AttWid");
            // Blanking keys[2] sends the attribute branch to the value switch rather than
            // Description or Comment. If no attribute is flagged, keys[1] stays empty.
            keys[1] = "";
            keys[2] = "";
            
            for (Attribute a : getParams().getModelDataSet().getAttributes().getAttributes())
            {
                if ((a.isDepartment()))
                {
                    keys[1] = a.getId();
                    break;
                }
            }
        }
        if (keys[0].equalsIgnoreCase("Att") || keys[0].equalsIgnoreCase("AttWid"))
        {
            ProjectAttributes projectAttributes = p.getCapitalProjectInfo().getProjectAttributes();
            // An Attribute built from the id alone is the lookup key for both the project's values
            // and the model list.
            Attribute attribute = new Attribute(keys[1]);
            ProjectAttribute projectAttribute = projectAttributes.getProjectAttribute(attribute);
            // When the project holds no value, the full definition is taken from the model if the
            // id is found there, and an empty ProjectAttribute wraps it so description and type
            // still resolve. An id missing from the model leaves the id-only attribute.
            if (projectAttribute == null)
            {
                int attributeIndex = getParams().getModelDataSet().getAttributes().getAttributes().indexOf(attribute);
                if (attributeIndex >= 0)
                    attribute = getParams().getModelDataSet().getAttributes().getAttributes().get(attributeIndex);
                
                projectAttribute = new ProjectAttribute(attribute);
            }
            
            if (keys[2].equalsIgnoreCase("Description"))
                return projectAttribute.getAttribute().getDescription();
            else if (keys[2].equalsIgnoreCase("Comment"))
                return projectAttribute.getComment();
            else
            {
                
                // The value is formatted by attribute type; a type not listed below returns null.
                switch (projectAttribute.getAttribute().getType())
                {
                    case Attribute.TYPE_ELEMENT_REL:
                        Element relElement = projectAttribute.getAttribute().getRelatedElement();
                        Vector<ElementItem> relItems = p.getElementItemRelationships();
                        for (ElementItem ei : relItems)
                        {
                            if (ei.getElement().equals(relElement))
                            {
                                // Only the first related item belonging to the attribute's element
                                // is used, and no match gives null. Att without the show-id flag
                                // returns the description, or the masked id when the description
                                // is blank.
                                if ((keys[0].equals("Att") && !projectAttribute.getAttribute().isShowElementItemId()))    // "Att" shows description only, "AttWid" shows masked item and description
                                {
                                    if (ei.getDescription().trim().length() == 0)
                                        return ei.getMaskedElementItem();   // return item id if no description exists
                                    else
                                        return ei.getDescription();
                                }
                                else
                                    return (ei.getMaskedElementItem() + " " + ei.getDescription()).trim();  // return both item id and description irrespective of description existance
                            }
                        }
                        return null;                            
                    case Attribute.TYPE_TREE_REL:
                        Tree relTree = projectAttribute.getAttribute().getRelatedTree();
                        Vector<TreeNode> relNodes = p.getElementTreeRelationships();
                        for (TreeNode tn : relNodes)
                        {
                            if (tn.getTree().equals(relTree))
                            {
                                // Tree relationships follow a different rule: Att, or a node with
                                // a blank item, gives the description alone. Otherwise it gives
                                // masked item, a space and the description, untrimmed. The show-id
                                // flag plays no part here.
                                if ((keys[0].equals("Att") || tn.getItem().trim().length() == 0))    // "Att" shows description only, "AttWid" shows masked item and description
                                    return tn.getDescription();
                                else
                                    return tn.getMaskedItem() + " " + tn.getDescription();
                            }
                        }
                        return null;                            
                    case Attribute.TYPE_NUMERIC_FIELD:
                        // -1 decimals gives a whole number, other non-zero values the raw value
                        if (projectAttribute.getAttribute().getNoDecimals() != 0)
                        {
                            // intValue truncates, so with -1 decimals a value of 12.7 becomes 12;
                            // with 2 decimals the raw 12.7 is returned.
                            if (projectAttribute.getAttribute().getNoDecimals() == -1)
                                return new Double(projectAttribute.getValue()).intValue();
                            else
                                return projectAttribute.getValue();
                        }
                            
                        // zero decimals: clamp to the attribute's limits
                        int min = projectAttribute.getAttribute().getLowerLimit();
                        int max = projectAttribute.getAttribute().getUpperLimit();
                        // Truncation happens before clamping: with limits 1..10, a value of 12.7
                        // becomes 12 and then 10, and -3.2 becomes -3 and then 1.
                        int val = new Double(projectAttribute.getValue()).intValue();
                        if (val < min)
                            val = min;
                        if (val > max)
                            val = max;
                        
                        return new Integer(val);
                    case Attribute.TYPE_DATE_FIELD:
                        // A null date and the epoch date (new Date(0)) both count as unset and
                        // give null.
                        if ((projectAttribute.getDate() == null) ||
                            (projectAttribute.getDate().equals(new Date(0))))
                            return null;
                        
                        return projectAttribute.getDate();
                    case Attribute.TYPE_TEXT_FIELD:
                        String mask = projectAttribute.getAttribute().getMask();
                        // A blank mask returns the raw text; otherwise the text is formatted
                        // through the mask.
                        if ((mask == null) || (mask.trim().length() <= 0))
                            return projectAttribute.getText();
                        else
                            return CommonUtilities.getMaskedString(projectAttribute.getText(), mask);

                    case Attribute.TYPE_BOOLEAN_FIELD:
                        // The boolean is shown as a localised Yes or No word rather than true or
                        // false.
                        return getLocalName(projectAttribute.isYesNo() ? "Yes" : "No");
                }     
            }
            return null;
        }
        else if (keys[0].equalsIgnoreCase("DescText"))
        {
            // DescText fields are answered by a new description datasource for the current
            // project, given the same field.
            return new ProjectDetailsDescriptionDatasource(getApplication(), getLocale(), params, p).getFieldValue(field);
        }
        else if (keys[0].equalsIgnoreCase("DescImage"))
        {
            // For DescImage the description datasource is expected to return a
            // DescriptionImageGenerator, which is cast here.
            DescriptionImageGenerator generator = (DescriptionImageGenerator)new ProjectDetailsDescriptionDatasource(getApplication(), getLocale(), params, p).getFieldValue(field);
            // Only SZEXACT in keys[2] sizes the image. The main template's detail band is searched
            // for an element keyed by the field's name, and if it is an image its width and height
            // become the generator's designer dimensions.
            if (keys[2].equalsIgnoreCase("SZEXACT"))
            {
                retrieveDesign();
                if (design != null)
                {
                    JRDesignBand detail = (JRDesignBand)design.getDetail();
                    JRElement element = detail.getElementByKey(field.getName());
                        
                    if ((element != null) && (element instanceof JRDesignImage))
                    {
                        JRDesignImage imageElement = (JRDesignImage)detail.getElementByKey(field.getName());
                        
                        int w = imageElement.getWidth();
                        int h = imageElement.getHeight();
                        Dimension dim = new Dimension(w, h);
                        generator.setDesignerDimensions(dim);
                    }                    
                }
            }
            return generator;
        }
        
        // Categories not matched above are resolved by the superclass.
        return super.getFieldValue(field);
    }
    
    private void retrieveDesign()
    {
        if (design == null)
        {
            // Conversion is attempted only while design is null, so a failed attempt is retried on
            // the next call. Errors go to the application's dispatch messages instead of being
            // thrown.
            JasperReport jr = report.getTemplate("MAIN_TEMPLATE");
            try
            {
                design = FreeFormReportMethods.reportToDesign(jr);
            }
            catch (Exception ex)
            {
                getApplication().appendDispatchMessage(CommonUtilities.ExceptionToString(ex));
                design = null;
            }
        }
    }

    /**
     * Section numbers as passed to isSectionIncluded: 0 description, 1 priorities, 2 budget, 3
     * operating impact, 4 attributes, 5 gallery.
     */
    public Boolean isPrintDescription() { return getParams().isSectionIncluded(0); }
    public Boolean isPrintPriorities() { return getParams().isSectionIncluded(1); }
    public Boolean isPrintBudget() { return getParams().isSectionIncluded(2); }
    /**
     * Operating impact also needs a current project whose operating impact cell data exists and
     * has at least one key, so an empty grid hides the section.
     */
    public Boolean isPrintOpImpact() { return getParams().isSectionIncluded(3) && getCurrentProject() != null && getCurrentProject().getCapitalProjectInfo().getOpImpactCellData() != null && getCurrentProject().getCapitalProjectInfo().getOpImpactCellData().getKeyCount() > 0; }
    public Boolean isPrintAttributes() { return getParams().isSectionIncluded(4); }
    /**
     * The gallery also needs at least one image on the current project.
     */
    public Boolean isPrintGallery() { return getParams().isSectionIncluded(5) && getCurrentProject().getCapitalProjectInfo().getProjectGalleryInfo().getImages().size() > 0; }

    // budget levels: 0 = detail, 1 = group, 2 = summary
    public Boolean isPrintDetailExpBudget() { return (getParams().getBudgetLevelExp() == 0 && isPrintBudget()); }
    /**
     * Each flag needs the budget section and the matching level. Each type has one level, so at
     * most one of detail, group and summary is true per type.
     */
    public Boolean isPrintDetailFundBudget() { return (getParams().getBudgetLevelFund() == 0 && isPrintBudget()); }
    public Boolean isPrintGroupExpBudget() { return (getParams().getBudgetLevelExp() == 1 && isPrintBudget()); }
    public Boolean isPrintGroupFundBudget() { return (getParams().getBudgetLevelFund() == 1 && isPrintBudget()); }
    public Boolean isPrintSummaryExpBudget() { return (getParams().getBudgetLevelExp() == 2 && isPrintBudget()); }
    public Boolean isPrintSummaryFundBudget() { return (getParams().getBudgetLevelFund() == 2 && isPrintBudget()); }
                                
    /**
     * @return the params
     */
    public ProjectDetailsReportParams getParams() 
    { 
        return params; 
    }
}

package com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.CellLink;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.FundTemplate;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Mapping for a capital plan.
 */
public class Mapping implements Serializable, XMLConvert
{
	/**
	 * Fixed serialization id, so serialized Mapping instances stay compatible across builds while
	 * it is unchanged.
	 */
	private static final long serialVersionUID = 50000L;
	
	// the capital class to traverse
	private ClassOutline targetClass = ClassOutline.placeHolderClassOutline;
	// the project element
	private Element projectElement = Element.placeHolderElement;
	// the category element
	private Element categoryElement = Element.placeHolderElement;
	// exclude capital class from operating
	private boolean excludeCapitalClassFromOperating = false;
	// is capital class limited to selected categories
	private boolean categoryLimited = false;
	// the selected categories when categoryLimited = true
	private Vector<Range> categoryRanges = new Vector<Range>();
	// the operating impact class to traverse
	private ClassOutline operatingImpactClass = ClassOutline.placeHolderClassOutline;
	// exclude operating impact class from operating
	private boolean excludeOperatingImpactClassFromOperating = false;
	// include all versions in capital plan
	private boolean allVersions = true;
	// the capital versions, each with a lock (fixed) state
	private List<Pair<Version, Boolean>> capitalVersions = new ArrayList<Pair<Version, Boolean>>();
	// does the client add-in need to perform actions based on the map
	private boolean addInForUI = false;
	// the add-in to run on the client
	private AddIn addInUI = new AddIn("");
	// does the server add-in need to perform actions based on the map
	private boolean addInForServer = false;
	// the add-in run on the server
	private AddIn addInServer = new AddIn("");
	// are project priorities going to be at yearly or just one level
	private boolean prioritiesYearSpecific = false;
	// are the the project component accounts locked down?
	private boolean lockComponentsForWorkflowContext = false;
	// the workflow context used for determining project component access
	private WorkflowContext workflowContext = WorkflowContext.placeholderWorkflowContext;
	
	/**
	 * the fund manager class to traverse - this class is used to hold 
	 * data in rows and columns corresponding to Fund Manager lines and projects
	 */
	private ClassOutline fundManagerClass = ClassOutline.placeHolderClassOutline;
	// exclude fund manager class from operating?
	private boolean excludeFundManagerClassFromOperating = false;
	
	/** the line item on the fund manager line element that holds the projects */
	private ElementItem projectsLine = ElementItem.getPlaceHolder();
	
	/** the default project item */
	private ElementItem defaultProject = ElementItem.getPlaceHolder();
	
	/** the last Excel file imported as a template */
	private String lastExcelTemplateLoaded = "";
	/** the excel template associated with this mapping */
	private byte[] excelTemplate = new byte[0];
	/** the fund templates */
	private List<FundTemplate> fundTemplates = new ArrayList<FundTemplate>();
	/** columns in capital to columns in fund manager */
	private List<Pair<ClassColumn,ClassColumn>> capitalToFMColumns = new ArrayList<Pair<ClassColumn,ClassColumn>>();
	/** all of the excel cell mapping links */
	private List<CellLink> cellLinks = new ArrayList<CellLink>();
	/** all of the deleted cell mapping links */
	private List<CellLink> deletedCellLinks = new ArrayList<CellLink>();
	/** invalid cell links */
	private List<CellLink> invalidCellLinks = new ArrayList<CellLink>();
	/** has the excel data changed? */
	private boolean changed = false;
	
	/**
	 * Return all of the operating impact classes that are eligible based on the Target Class.
	 * @param fullList the class list of all classes to check
	 * @return eligible class list
	 */
	public List<ClassOutline> getEligibleOpImpactClasses(List<ClassOutline> fullList)
	{
		List<ClassOutline> opImpactClasses = new ArrayList<ClassOutline>();
		
		// Eligibility depends on the resolved target class and project element. If either is only
		// the placeholder, no class can qualify, so an empty list is returned.
		if (getTargetClass(fullList).equals(ClassOutline.placeHolderClassOutline))
			return opImpactClasses;
		if (getProjectElement(fullList).equals(Element.placeHolderElement))
			return opImpactClasses;
		
		for (ClassOutline co : fullList)
		{
			// A candidate must not be the target class, must have the project element as a key,
			// and must have at least two key elements. For example, a class keyed only by the
			// project element is skipped.
			if (co.equals(getTargetClass(fullList)))
				continue;
			if (!co.getKeyElements().contains(getProjectElement(fullList)))
				continue;
			if (co.getKeyElements().size() < 2)
				continue;
			opImpactClasses.add(co);
		}
		return opImpactClasses;
	}

	/**
	 * Return all of the capital edit classes that can be traversed.
	 * @param fullList the class list of all classes to check
	 * @return the eligible target classes
	 */
	public List<ClassOutline> getEligibleTargetClasses(List<ClassOutline> fullList)
	{
		List<ClassOutline> projectClasses = new ArrayList<ClassOutline>();
		for (ClassOutline co : fullList)
		{
			// A target class needs at least two key elements so that the project and category
			// elements can differ. Single-key classes are never offered.
			if (co.getKeyElements().size() >= 2)
				projectClasses.add(co);
		}
		return projectClasses;
	}
	
	/**
	 * Return all of the workflow contexts that are eligible based on the Target Class.
	 * @param fullList the class list of all classes to check
	 * @param allcontexts all of the workflow contexts from which to check
	 * @return eligible contexts
	 */
	public Vector<WorkflowContext> getEligibleWorkflowContexts(List<ClassOutline> fullList,
		List<WorkflowContext> allcontexts)
	{
		Vector<WorkflowContext> contexts = new Vector<WorkflowContext>();
		// This is the resolved target class, which may be the first eligible class rather than the
		// stored one. Resolving it can also overwrite the stored targetClass.
		ClassOutline capitalClass = getTargetClass(fullList);
		for (WorkflowContext context : allcontexts)
		{
			if (context.getClassOutline().equals(capitalClass))
				contexts.add(context);
		}
		return contexts;
	}
	
	@Override
	public String toXML()
	{
		String s = "";
		return s;
	}

	@Override
	public boolean fromXML(String xml)
	{
		return false;
	}

	/**
	 * @return the targetClass
	 */
	public ClassOutline getTargetClass(List<ClassOutline> fullList)
	{
		// This getter updates stored state. A placeholder or stale targetClass is replaced by the
		// first eligible class and kept. With no eligible classes it returns the placeholder and
		// leaves the field as it was.
		List<ClassOutline> eligibleClasses = getEligibleTargetClasses(fullList);
		if (!targetClass.equals(ClassOutline.placeHolderClassOutline) && eligibleClasses.contains(targetClass))
			return targetClass;
		
		if (eligibleClasses.size() <= 0)
			return ClassOutline.placeHolderClassOutline;
		
		targetClass = eligibleClasses.get(0);
		return targetClass;
	}

	/**
	 * @param targetClass the targetClass to set
	 */
	public void setTargetClass(ClassOutline targetClass)
	{
		this.targetClass = targetClass;
	}

	/**
	 * @return the projectElement
	 */
	public Element getProjectElement(List<ClassOutline> fullList)
	{
		// The stored element is returned only while it is a key of the resolved target class.
		// Unlike the target class, the fallback to the first key element is not written back to
		// the field.
		if (!projectElement.equals(Element.placeHolderElement) && 
				getTargetClass(fullList).getKeyElements().contains(projectElement))
			return projectElement;
		
		if (getTargetClass(fullList).getKeyElements().size() > 0)
			return getTargetClass(fullList).getKeyElements().get(0);
		
		return Element.placeHolderElement;
	}

	/**
	 * @param projectElement the projectElement to set
	 */
	public void setProjectElement(Element projectElement)
	{
		this.projectElement = projectElement;
	}

	/**
	 * @return the categoryElement
	 */
	public Element getCategoryElement(List<ClassOutline> fullList)
	{
		// A stored category is kept only if it is a key of the target class and is not the project
		// element. A category equal to the project element always falls back.
		if (!categoryElement.equals(Element.placeHolderElement) && 
				getTargetClass(fullList).getKeyElements().contains(categoryElement) && !categoryElement.equals(getProjectElement(fullList)))
			return categoryElement;
		
		// if the target class contains any other elements besides the project element - then one of those could be valid
		ArrayList<Element> keyElements = new ArrayList<Element>(getTargetClass(fullList).getKeyElements());
		// The key list is reversed so the fallback prefers the last key element. With keys [P, C]
		// and project P, this returns C. With only P as a key, it returns the placeholder.
		Collections.reverse(keyElements);
		for (Element element : keyElements)
		{
			if (element.equals(getProjectElement(fullList)))
				continue;
			return element;
		}
		return Element.placeHolderElement;
	}

	/**
	 * @param categoryElement the categoryElement to set
	 */
	public void setCategoryElement(Element categoryElement)
	{
		this.categoryElement = categoryElement;
	}

	/**
	 * Return the selected workflow context or an eligible replacement.  If something is
	 * not found, the placeholder context is returned.
	 * @param fullList the full list of classes for inspection
	 * @param allcontexts the list of workflow contexts for inspection
	 * @return eligible workflow context
	 */
	public WorkflowContext getWorkflowContext(List<ClassOutline> fullList, List<WorkflowContext> allcontexts)
	{
		List<WorkflowContext> eligibleContexts = getEligibleWorkflowContexts(fullList, allcontexts);
		// The stored context is kept only while its class outline equals the resolved target
		// class. Otherwise the first eligible context is returned but not stored.
		if (eligibleContexts.contains(getWorkflowContext()))
			return getWorkflowContext();
		
		if (eligibleContexts.size() > 0)
			return eligibleContexts.get(0);
		
		getWorkflowContext();
		return WorkflowContext.placeholderWorkflowContext;
	}
	
	/**
	 * @return the excludeCapitalClassFromOperating
	 */
	public boolean isExcludeCapitalClassFromOperating()
	{
		return excludeCapitalClassFromOperating;
	}

	/**
	 * @param excludeProjectClassFromOperating the excludeCapitalClassFromOperating to set
	 */
	public void setExcludeCapitalClassFromOperating(
			boolean excludeProjectClassFromOperating)
	{
		this.excludeCapitalClassFromOperating = excludeProjectClassFromOperating;
	}

	/**
	 * @return the categoryLimited
	 */
	public boolean isCategoryLimited()
	{
		return categoryLimited;
	}

	/**
	 * @param categoryLimited the categoryLimited to set
	 */
	public void setCategoryLimited(boolean categoryLimited)
	{
		this.categoryLimited = categoryLimited;
	}

	/**
	 * @return the categoryRanges
	 */
	public Vector<Range> getCategoryRanges()
	{
		return categoryRanges;
	}

	/**
	 * @param categoryRanges the categoryRanges to set
	 */
	public void setCategoryRanges(Vector<Range> categoryRanges)
	{
		this.categoryRanges = categoryRanges;
	}

	/**
	 * @return the operatingImpactClass
	 */
	public ClassOutline getOperatingImpactClass(List<ClassOutline> fullList)
	{
		// Eligibility follows the target class and project element. Changing either can make the
		// stored class stale, and then the first eligible class replaces it and is stored.
		List<ClassOutline> eligibleClasses = getEligibleOpImpactClasses(fullList);
		if (!operatingImpactClass.equals(ClassOutline.placeHolderClassOutline) && eligibleClasses.contains(operatingImpactClass))
			return operatingImpactClass;
		
		if (eligibleClasses.isEmpty())
			return ClassOutline.placeHolderClassOutline;
		
		operatingImpactClass = eligibleClasses.get(0);
		return operatingImpactClass;
	}

	/**
	 * @param operatingImpactClass the operatingImpactClass to set
	 */
	public void setOperatingImpactClass(ClassOutline operatingImpactClass)
	{
		this.operatingImpactClass = operatingImpactClass;
	}

	/**
	 * @return the excludeOperatingImpactClassFromOperating
	 */
	public boolean isExcludeOperatingImpactClassFromOperating()
	{
		return excludeOperatingImpactClassFromOperating;
	}

	/**
	 * @param excludeOperatingImpactClassFromOperating the excludeOperatingImpactClassFromOperating to set
	 */
	public void setExcludeOperatingImpactClassFromOperating(
			boolean excludeOperatingImpactClassFromOperating)
	{
		this.excludeOperatingImpactClassFromOperating = excludeOperatingImpactClassFromOperating;
	}

	/**
	 * @return the capitalVersions
	 */
	public List<Pair<Version, Boolean>> getCapitalVersions()
	{
		return capitalVersions;
	}

	/**
	 * @param capitalVersions the capitalVersions to set
	 */
	public void setCapitalVersions(List<Pair<Version, Boolean>> capitalVersions)
	{
		this.capitalVersions = capitalVersions;
	}

	/**
	 * @return the allVersions
	 */
	public boolean isAllVersions()
	{
		return allVersions;
	}

	/**
	 * @param allVersions the allVersions to set
	 */
	public void setAllVersions(boolean allVersions)
	{
		this.allVersions = allVersions;
	}

	/**
	 * @return the changed
	 */
	public boolean isChanged()
	{
		return changed;
	}

	/**
	 * @param changed the changed to set
	 */
	public void setChanged(boolean changed)
	{
		this.changed = changed;
		// when clearing the flag, also clear the cell link changes and deletions
		if (changed == false)
		{
			for (CellLink cellLink : getCellLinks())
				cellLink.setChanged(false);
			getDeletedCellLinks().clear();
		}
	}

	/**
	 * @return the addInUI
	 */
	public AddIn getAddInUI(List<AddIn> alluiAddIns)
	{
		// An id that is blank or whitespace-only counts as unset and is replaced by the first
		// available add-in, which is then stored. With an empty list, the current add-in is
		// returned as is.
		if (addInUI.getAddInId().trim().length() == 0 && alluiAddIns.size() > 0)
			addInUI = alluiAddIns.get(0);
		return addInUI;
	}

	/**
	 * @param addInUI the addInUI to set
	 */
	public void setAddInUI(AddIn addInUI)
	{
		this.addInUI = addInUI;
	}

	/**
	 * @return the addInForServer
	 */
	public boolean isAddInForServer()
	{
		return addInForServer;
	}

	/**
	 * @param addInForServer the addInForServer to set
	 */
	public void setAddInForServer(boolean addInForServer)
	{
		this.addInForServer = addInForServer;
	}

	/**
	 * @return the addInServer
	 */
	public AddIn getAddInServer(List<AddIn> allserverAddIns)
	{
		// Same rule as the client add-in: a blank id is replaced by the first server add-in and
		// stored. An empty list leaves it unchanged.
		if (addInServer.getAddInId().trim().length() == 0 && allserverAddIns.size() > 0)
			addInServer = allserverAddIns.get(0);
		return addInServer;
	}

	/**
	 * @param addInServer the addInServer to set
	 */
	public void setAddInServer(AddIn addInServer)
	{
		this.addInServer = addInServer;
	}

	/**
	 * @return the addInForUI
	 */
	public boolean isAddInForUI()
	{
		return addInForUI;
	}

	/**
	 * @param addInForUI the addInForUI to set
	 */
	public void setAddInForUI(boolean addInForUI)
	{
		this.addInForUI = addInForUI;
	}

	/**
	 * @return the prioritiesYearSpecific
	 */
	public boolean isPrioritiesYearSpecific()
	{
		return prioritiesYearSpecific;
	}

	/**
	 * @param prioritiesYearSpecific the prioritiesYearSpecific to set
	 */
	public void setPrioritiesYearSpecific(boolean prioritiesYearSpecific)
	{
		this.prioritiesYearSpecific = prioritiesYearSpecific;
	}

	/**
	 * @return the lockComponentsForWorkflowContext
	 */
	public boolean isLockComponentsForWorkflowContext()
	{
		return lockComponentsForWorkflowContext;
	}

	/**
	 * @param lockComponentsForWorkflowContext the lockComponentsForWorkflowContext to set
	 */
	public void setLockComponentsForWorkflowContext(
			boolean lockComponentsForWorkflowContext)
	{
		this.lockComponentsForWorkflowContext = lockComponentsForWorkflowContext;
	}

	/**
	 * @return the workflowContext
	 */
	public WorkflowContext getWorkflowContext()
	{
		return workflowContext;
	}

	/**
	 * @param workflowContext the workflowContext to set
	 */
	public void setWorkflowContext(WorkflowContext workflowContext)
	{
		this.workflowContext = workflowContext;
	}

	/**
	 * Return all of the Fund Manager classes that are eligible based on the Target Class.
	 * These classes will have to be three-key classes - project, category, and a FM line element.
	 * @param fullList all of the classes to consider
	 * @return the eligible class list
	 */
	public List<ClassOutline> getEligibleFundManagerClasses(List<ClassOutline> fullList)
	{
		List<ClassOutline> fundManagerClasses = new ArrayList<ClassOutline>();
		// Each selection is resolved once before the loop. Each of these getters may update the
		// stored target, operating impact class, or other selections.
		ClassOutline ftargetClass = getTargetClass(fullList);
		ClassOutline fopImpactClass = getOperatingImpactClass(fullList);
		Element fprojectElement = getProjectElement(fullList);
		Element fcategoryElement = getCategoryElement(fullList);
		
		for (ClassOutline co : fullList)
		{
			// This counts class keys, not key elements. Exactly three are required, and together
			// with the checks below the third key becomes the line element.
			if (co.getClassKeys().size() != 3) // guarantee 3 dimensions
				continue;
			if (co.equals(ftargetClass))
				continue;
			// The target and operating impact classes are excluded even when they have three keys,
			// so one class never plays two roles.
			if (co.equals(fopImpactClass))
				continue;
			if (!co.getKeyElements().contains(fprojectElement))
				continue;
			if (!co.getKeyElements().contains(fcategoryElement))
				continue;
			fundManagerClasses.add(co);
		}
		return fundManagerClasses;
	}

	/**
	 * @return the fundManagerClass
	 */
	public ClassOutline getFundManagerClass(List<ClassOutline> fullList)
	{
		List<ClassOutline> eligibleClasses = getEligibleFundManagerClasses(fullList);
		if (!fundManagerClass.equals(ClassOutline.placeHolderClassOutline) && eligibleClasses.contains(fundManagerClass))
			return fundManagerClass;
		
		if (eligibleClasses.isEmpty())
			return ClassOutline.placeHolderClassOutline;
		
		fundManagerClass = eligibleClasses.get(0);
		return fundManagerClass;
	}

	/**
	 * @param fundManagerClass the fundManagerClass to set
	 */
	public void setFundManagerClass(ClassOutline fundManagerClass)
	{
		this.fundManagerClass = fundManagerClass;
	}

	/**
	 * Return the element LINE that represents the Fund Manager lines of business.
	 * @return the line element, or the placeholder element if none
	 */
	public Element getFundMangerLineElement(List<ClassOutline> fullList)
	{
		ClassOutline co = getFundManagerClass(fullList);
		Element fprojectElement = getProjectElement(fullList);
		Element fcategoryElement = getCategoryElement(fullList);
		// This returns the first key element that is neither the project nor the category element.
		// If the fund manager class resolved to the placeholder, that is usually the placeholder
		// element.
		for (Element element : co.getKeyElements())
		{
			if (element.equals(fprojectElement))
				continue;
			if (element.equals(fcategoryElement))
				continue;
			return element;
		}
		return Element.placeHolderElement;
	}
	
	/**
	 * @return the excludeFundManagerClassFromOperating
	 */
	public boolean isExcludeFundManagerClassFromOperating()
	{
		return excludeFundManagerClassFromOperating;
	}

	/**
	 * @param excludeFundManagerClassFromOperating the excludeFundManagerClassFromOperating to set
	 */
	public void setExcludeFundManagerClassFromOperating(
			boolean excludeFundManagerClassFromOperating)
	{
		this.excludeFundManagerClassFromOperating = excludeFundManagerClassFromOperating;
	}

	/**
	 * @return the projectsLine
	 */
	public ElementItem getFundManagerProjectsLine(List<ClassOutline> fullList)
	{
		Element lineElement = getFundMangerLineElement(fullList);
		List<ElementItem> allLines = lineElement.getAllElementItems();
		// The lookup uses indexOf, so it matches by equality. On a match, the list's own item
		// instance is returned rather than the stored field.
		int i = allLines.indexOf(projectsLine);
		if (i < 0)
		{
			// fall back to the first line, or the placeholder if there are none
			if (allLines.size() > 0)
				projectsLine = allLines.get(0);
			else
				projectsLine = ElementItem.getPlaceHolder();
			// Whatever line is returned, if its security access names a User rather than a role,
			// security is set unlimited for that user. The call changes the element item itself.
			if (projectsLine.getSecurityAccess() != null && projectsLine.getSecurityAccess().getUserOrRoleId() instanceof User)
				projectsLine.setSecurityUnlimited((User)projectsLine.getSecurityAccess().getUserOrRoleId());
			return projectsLine;
		}
		ElementItem pl = allLines.get(i);
		if (pl.getSecurityAccess() != null && pl.getSecurityAccess().getUserOrRoleId() instanceof User)
			pl.setSecurityUnlimited((User)pl.getSecurityAccess().getUserOrRoleId());
		return pl;
	}

	/**
	 * @param projectsLine the projectsLine to set
	 */
	public void setFundManagerProjectsLine(ElementItem projectsLine)
	{
		this.projectsLine = projectsLine;
	}

	/**
	 * @return the lastExcelTemplateLoaded
	 */
	public String getLastExcelTemplateLoaded()
	{
		return lastExcelTemplateLoaded;
	}

	/**
	 * @param lastExcelTemplateLoaded the lastExcelTemplateLoaded to set
	 */
	public void setLastExcelTemplateLoaded(String lastExcelTemplateLoaded)
	{
		this.lastExcelTemplateLoaded = lastExcelTemplateLoaded;
	}

	/**
	 * @return the excelTemplate
	 */
	public byte[] getExcelTemplate()
	{
		return excelTemplate;
	}

	/**
	 * @param excelTemplate the excelTemplate to set
	 */
	public void setExcelTemplate(byte[] excelTemplate)
	{
		this.excelTemplate = excelTemplate;
	}

	/**
	 * @return the fundTemplates
	 */
	public List<FundTemplate> getFundTemplates()
	{
		return fundTemplates;
	}

	/**
	 * @param fundTemplates the fundTemplates to set
	 */
	public void setFundTemplates(List<FundTemplate> fundTemplates)
	{
		this.fundTemplates = fundTemplates;
	}

	/**
	 * Return the default project. Check in case the value has become stale 
	 * and replace with an eligible project.
	 * @return the default projects
	 */
	public ElementItem getDefaultProject(List<ClassOutline> fullList)
	{
		Element sprojectElement = getProjectElement(fullList);
		List<ElementItem> allProjects = sprojectElement.getAllElementItems();
		// Same rules as the projects line: equality lookup, a stored fallback, and an unlimited
		// security grant when a User owns the access.
		int i = allProjects.indexOf(defaultProject);
		if (i < 0)
		{
			// fall back to the first project, or the placeholder
			if (sprojectElement.getElementItems().size() > 0)
				defaultProject = allProjects.get(0);
			else
				defaultProject = ElementItem.getPlaceHolder();
			if (defaultProject.getSecurityAccess() != null && defaultProject.getSecurityAccess().getUserOrRoleId() instanceof User)
				defaultProject.setSecurityUnlimited((User)defaultProject.getSecurityAccess().getUserOrRoleId());
			return defaultProject;
		}
		ElementItem dp = allProjects.get(i);
		if (dp.getSecurityAccess() != null && dp.getSecurityAccess().getUserOrRoleId() instanceof User)
			dp.setSecurityUnlimited((User)dp.getSecurityAccess().getUserOrRoleId());
		return dp;
	}

	/**
	 * @param defaultProject the defaultProject to set
	 */
	public void setDefaultProject(ElementItem defaultProject)
	{
		this.defaultProject = defaultProject;
	}

	/**
	 * @return the capitalToFMColumns
	 */
	public List<Pair<ClassColumn, ClassColumn>> getCapitalToFMColumns()
	{
		return capitalToFMColumns;
	}

	/**
	 * @param capitalToFMColumns the capitalToFMColumns to set
	 */
	public void setCapitalToFMColumns(
			List<Pair<ClassColumn, ClassColumn>> capitalToFMColumns)
	{
		this.capitalToFMColumns = capitalToFMColumns;
	}

	/**
	 * Return the fund manager column associated with the CP column
	 * null if there is no column mapping
	 * @param capitalColumn the capital column
	 * @return the mapped fund manager column, or null
	 */
	public ClassColumn getFMMappingColumn(ClassColumn capitalColumn)
	{
		// The first pair whose capital column matches wins. Callers must handle null when no
		// mapping exists.
		for (Pair<ClassColumn,ClassColumn> pair : getCapitalToFMColumns())
		{
			if (pair.getFirstEntry().equals(capitalColumn))
				return pair.getSecondEntry();
		}
		return null;
	}
	
	/**
	 * Return the capital column associated with the FM column, null if no mapping
	 * column
	 * @param fundManagerColumn the fund manager column
	 * @return the mapped capital column, or null
	 */
	public ClassColumn getCPMappingColumn(ClassColumn fundManagerColumn)
	{
		// This is the reverse lookup on the second entry. The first match wins, and the result is
		// null if none matches.
		for (Pair<ClassColumn,ClassColumn> pair : getCapitalToFMColumns())
		{
			if (pair.getSecondEntry().equals(fundManagerColumn))
				return pair.getFirstEntry();
		}
		return null;
	}
	
	/**
	 * Retrieve the FundTemplate for the given fund
	 * @param fund the fund
	 * @return the retrieved template - null if not found
	 */
	public FundTemplate getFundTemplate(ElementItem fund)
	{
		// The probe template carries only the fund. The lookup finds an entry only if FundTemplate
		// equality matches on the fund.
		FundTemplate fundTemplate = new FundTemplate(fund, "", false);
		int i = getFundTemplates().indexOf(fundTemplate);
		if (i < 0)
			return null;
		return getFundTemplates().get(i);
	}

	/**
	 * @return the cellLinks
	 */
	public List<CellLink> getCellLinks()
	{
		return cellLinks;
	}

	/**
	 * @return the deletedCellLinks
	 */
	public List<CellLink> getDeletedCellLinks()
	{
		return deletedCellLinks;
	}

	/**
	 * @param deletedCellLinks the deletedCellLinks to set
	 */
	public void setDeletedCellLinks(List<CellLink> deletedCellLinks)
	{
		this.deletedCellLinks = deletedCellLinks;
	}

	/**
	 * Any changes or deleted links, etc.
	 * @return true if the CellLinks have changed
	 */
	public boolean isCellLinksChanged()
	{
		for (CellLink cellLink : cellLinks)
		{
			if (cellLink.isChanged())
				return true;
		}
		// A pending deletion counts as a change even when no remaining link is flagged.
		return getDeletedCellLinks().size() > 0;
	}

	/**
	 * @return the invalidCellLinks
	 */
	public List<CellLink> getInvalidCellLinks()
	{
		return invalidCellLinks;
	}

}

package com.zalvorio.AddIns.FortSask;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;

/** 
 * This specifies elements used by this add-in. Also used to pass parameters from setup dialog to server.
 * The attributes contain user param values needed to generate a new project. 
 */
public class FortSaskCapitalProjectGenParams implements CapitalProjectGenParams
{
	private static final long serialVersionUID = 50000L;
	
	/** Project element which is to contain generated project. */
	private Element projectElement;
	
	/** User chosen project name. */
	private String projectName;
	
	/** User selected department. */
	private TreeNodeContainer department;
	
	/** Related element item, Function, selected by user. */
	private ElementItem function;
	
	/** Related element item, Year, selected by user. */
	private ElementItem year;
	
	/** flag to indicate that the default function and year have been set */
	private boolean initialized;
	
	/** Default constructor. */
	public FortSaskCapitalProjectGenParams()
	{
		// Fields start as placeholders rather than null, so the server's equality checks against
		// the placeholder values can tell that nothing was chosen.
		this.projectElement = Element.placeHolderElement;
		this.projectName = "";
		// The department is wrapped around the placeholder node; the server refuses to generate
		// unless this node is at level 3.
		this.department = new TreeNodeContainer(TreeNode.placeHolderTreeNode);
		// Function and year both start as the shared placeholder item; the server skips adding a
		// relationship for any value equal to it.
		this.function = ElementItem.getPlaceHolder();
		this.year = ElementItem.getPlaceHolder();
		// Stays false until the setup panel copies the first function and year into this object,
		// so those defaults are applied only once per instance.
		this.initialized = false;
	}
	

	/**
	 * Get the user selected project name.
	 * @return the projectName
	 */
	public String getProjectName()
	{
		return this.projectName;
	}


	
	/**
	 * Set the user selected project name.
	 * @param projectName the projectName to set
	 */
	public void setProjectName(String projectName)
	{
		// No trimming or length check happens here; the UI trims the name and limits the field to
		// 250 characters before calling this.
		this.projectName = projectName;
	}


	
	/**
	 * Getter for the flag to indicate that the default function and year have been set.
	 * @return initialized flag
	 */
	public boolean isInitialized()
	{
		return this.initialized;
	}



	
	/**
	 * Setter for the flag to indicate that the default function and year have been set.
	 * @param initialized the value of the initialized flag to set
	 */
	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}



	/**
	 * Getter for the project element.
	 * @return the projectElement
	 */
	public Element getProjectElement()
	{
		return this.projectElement;
	}


	/**
	 * Setter for the project element.
	 * @param projectElement the projectElement to set
	 */
	public void setProjectElement(Element projectElement)
	{
		// The UI sets this once per dialog from the element id alone, and the server reloads its
		// items before choosing a sequence number.
		this.projectElement = projectElement;
	}


	/**
	 * Return selected department node.
	 * @return the department
	 */
	public TreeNodeContainer getDepartment()
	{
		return this.department;
	}


	/**
	 * Setter for the selected department node.
	 * @param department the department to set
	 */
	public void setDepartment(TreeNodeContainer department)
	{
		// May receive null when no department is selected; the OK button is disabled in that
		// state, but nothing here prevents it.
		this.department = department;
	}


	/**
	 * Getter for the related element item, Function, selected by user.
	 * @return the function
	 */
	public ElementItem getFunction()
	{
		return this.function;
	}



	
	/**
	 * Setter for the related element item, Function, selected by user.
	 * @param function the function to set
	 */
	public void setFunction(ElementItem function)
	{
		this.function = function;
	}


	
	/**
	 * Getter for the related element item, Year, selected by user.
	 * @return the year
	 */
	public ElementItem getYear()
	{
		return this.year;
	}


	
	/**
	 * Setter for the related element item, Year, selected by user.
	 * @param year the year to set
	 */
	public void setYear(ElementItem year)
	{
		this.year = year;
	}

	
}

/*
 * Supplies report field values for project detail reports, adding department, section and
 * project-manager lookups on top of the base datasource. getFieldValue splits each field name.
 * "AjaxSection" and "AjaxDepartment" find the project's relationship node in the related tree of
 * attribute "01" and describe it or one of its ancestors in orgTree. "Att" fields for attribute
 * "02" are replaced by an ancestor from pmTree when the attribute has type 1 and the node is at
 * level 3. Every other field falls through to the base class. getCurrentProject can also add a
 * placeholder gallery image, and getFieldValue calls it first, so the image is in place before any
 * field is read.
 */
package com.zalvorio.AddIns.Ajax.CapitalReport;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectImage;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.General.GalleryImage;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsReportDatasource;
import com.zalvorio.Server.Managers.Translator;

import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

import javax.swing.tree.TreePath;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

@SuppressWarnings("unchecked")
public class AjaxProjectDetailsReportDatasource extends ProjectDetailsReportDatasource
{

	/**
	 * Trees passed in by the factory with their nodes already loaded. Their node lists are sorted
	 * in place during lookups.
	 */
	private Tree orgTree;
	private Tree pmTree;

	/**
	 * When true, a project with an empty gallery gets a single placeholder image.
	 */
	private boolean alwaysPrintGallery = false;


	public AjaxProjectDetailsReportDatasource(
			Application application,
			Locale locale,
			FreeFormReport report,
			Tree orgTree,
			Tree pmTree,
			boolean alwaysPrintGallery)
	{
		super(application, locale, report);
		this.orgTree = orgTree;
		this.pmTree = pmTree;
		this.alwaysPrintGallery = alwaysPrintGallery;
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException
	{
		CapitalProject project = getCurrentProject();
		if (project == null)
		{
			return null;
		}
		// keys[0] is the field prefix; for "Att" fields, keys[1] is the attribute id.
		String[] keys = splitFieldName(field);
		if (keys[0].equalsIgnoreCase("AjaxDepartment") ||
				keys[0].equalsIgnoreCase("AjaxSection"))
		{
			ProjectAttributes projectAttributes = getCurrentProject().getCapitalProjectInfo().getProjectAttributes();
			Attribute attribute = new Attribute("01");
			ProjectAttribute projectAttribute = projectAttributes.getProjectAttribute(
					attribute);

			// If the project holds no value for the attribute, the model's matching definition
			// replaces the bare one built from the id, when one is found. This gives the empty
			// ProjectAttribute a related tree to use.
			if (projectAttribute == null)
			{
				int i = getParams().getModelDataSet().getAttributes().getAttributes().indexOf(attribute);
				if (i >= 0)
				{
					attribute = getParams().getModelDataSet().getAttributes().getAttributes().get(i);
				}

				projectAttribute = new ProjectAttribute(attribute);
			}

			Tree relTree = projectAttribute.getAttribute().getRelatedTree();
			TreeNode businessUnit = null;

			Vector<TreeNode> relNodes = getCurrentProject().getElementTreeRelationships();
			// The first relationship node that lies in the related tree is taken as the business
			// unit.
			for (TreeNode tn : relNodes)
			{
				if (tn.getTree().equals(relTree))
				{
					businessUnit = tn;
					break;
				}
			}
			if (businessUnit == null)
			{
				// An empty string, not null, is printed when the project has no node in that tree.
				return "";
			}

			// Section describes the node itself (0 levels); Department uses index 1 of the
			// reversed path.
			if (keys[0].equalsIgnoreCase("AjaxSection"))
			{
				return getAjaxTreeNodeDesciption(businessUnit, 0);
			}
			else if (keys[0].equalsIgnoreCase("AjaxDepartment"))
			{
				return getAjaxTreeNodeDesciption(businessUnit, 1);
			}
		}
		else if (keys[0].equalsIgnoreCase("Att"))
		{
			// Only attribute "02" gets special handling; any other attribute id uses the base
			// value.
			if (!keys[1].equalsIgnoreCase("02"))
			{
				return super.getFieldValue(field);
			}
			ProjectAttributes projectAttributes = getCurrentProject().getCapitalProjectInfo().getProjectAttributes();
			Attribute attribute = new Attribute(keys[1]);
			ProjectAttribute projectAttribute = projectAttributes.getProjectAttribute(
					attribute);

			if (projectAttribute == null)
			{
				int i = getParams().getModelDataSet().getAttributes().getAttributes().indexOf(attribute);
				if (i >= 0)
				{
					attribute = getParams().getModelDataSet().getAttributes().getAttributes().get(i);
				}

				projectAttribute = new ProjectAttribute(attribute);
			}

			// Attributes whose type is not 1 use the base value.
			if (projectAttribute.getAttribute().getType() != 1)
			{
				return super.getFieldValue(field);
			}

			Tree relTree = projectAttribute.getAttribute().getRelatedTree();

			Vector<TreeNode> relNodes = getCurrentProject().getElementTreeRelationships();
			for (TreeNode tn : relNodes)
			{
				if (tn.getTree().equals(relTree))
				{

					// Only a node at tree level 3 is replaced by its pmTree ancestor. Any other
					// level uses the base value.
					if (tn.getTreeLevel().getLevelNo() != 3)
					{
						return super.getFieldValue(field);
					}

					tn = getSubmittedBy(tn);
					if (!keys[0].equals("Att") && tn.getItem().trim().length() != 0)
					{
						return tn.getMaskedItem() + " " + tn.getDescription();
					}
					else
					{
						return tn.getDescription();
					}
				}
			}

			// The project has no node in the attribute's related tree.
			return super.getFieldValue(field);
		}
		return super.getFieldValue(field);
	}

	/**
	 * Describes the node at index levelsAbove of the reversed path that TreeUtilities builds for
	 * businessUnit over orgTree's nodes. An index of 0 or less returns the node's own description
	 * without any lookup.
	 */
	private String getAjaxTreeNodeDesciption(TreeNode businessUnit, int levelsAbove)
	{
		if (levelsAbove <= 0)
		{
			return businessUnit.getNodeDescription();
		}
		// Sorts orgTree's shared node list in place with NodeItemComparator on each call, before
		// the path lookup reads it.
		Collections.sort(orgTree.getNodes(), new TreeNode.NodeItemComparator());
		TreePath path = TreeUtilities.getTreeNodePath(businessUnit, orgTree.getNodes());
		path = TreeUtilities.reversePath(path);
		// For example, a path with 1 component and levelsAbove 1 has no index 1, so the result is
		// "".
		if (path.getPathCount() <= levelsAbove)
		{
			return "";
		}
		TreeNode parent = (TreeNode) path.getPathComponent(levelsAbove);
		return parent.getNodeDescription();
	}

	/**
	 * Works the same way as the description lookup but on pmTree with a fixed index of 1. If the
	 * reversed path has a single component, the input node is returned unchanged.
	 */
	private TreeNode getSubmittedBy(TreeNode projectManager)
	{

		Collections.sort(pmTree.getNodes(), new TreeNode.NodeItemComparator());
		TreePath path = TreeUtilities.getTreeNodePath(projectManager, pmTree.getNodes());
		path = TreeUtilities.reversePath(path);
		if (path.getPathCount() <= 1)
		{
			return projectManager;
		}
		return (TreeNode) path.getPathComponent(1);
	}

	@Override
	protected CapitalProject getCurrentProject()
	{
		CapitalProject project = super.getCurrentProject();
		if (project == null)
		{
			return null;
		}
		// Adds a placeholder image so the gallery page is printed even when the project has no images
		if (alwaysPrintGallery && project.getCapitalProjectInfo().getProjectGalleryInfo().getImages().isEmpty())
		{
			// The isEmpty check means only the first call adds an image for a given project
			// object, since the list is no longer empty after that. The caption is translated into
			// the server's default locale, not the report locale.
			ProjectImage image = new ProjectImage(new GalleryImage());
			String message = new Translator(getApplication(), getApplication().getLocaleManager().getDefaultServerLocale()).
					getLocalName("This page intentionally left blank");
			image.setDescription(message);
			project.getCapitalProjectInfo().getProjectGalleryInfo().getImages().add(image);
		}
		return project;
	}
}

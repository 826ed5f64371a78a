/*
 * Feeds a JasperReports report with a capital project's attribute values, either as rows of
 * attribute groups and attributes or by looking up one attribute directly from the field name. The
 * constructor stores the project, its attribute values and the attribute definitions, and init
 * then builds the row list. next and moveFirst step an index through that list. getFieldValue
 * splits the field name: "Att" and "AttWid" fields name an attribute and ignore the current row,
 * while "Description", "Comment", "Value" and "ValueWid" read the current row. Other row fields go
 * to the superclass. Direct lookups return mostly unformatted numbers and dates, whereas row
 * values come back as formatted strings.
 */
package com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting;

import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttributes;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CoreGenericDatasourceComponents.FreeFormReporting.FreeFormReportDatasource;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ProjectDetailsAttributesDatasource extends FreeFormReportDatasource
{
   /**
    * -1 means the cursor sits before the first row, so next must be called before any row field is
    * read.
    */
   private int index = -1;

   private Attributes attributes;
   private ProjectAttributes projectAttributes;
   /**
    * A mixed list of AttributeGroup headings and ProjectAttribute entries, in the order
    * getGroupedAttributes gives. It stays empty when projectAttributes is null, so next returns
    * false straight away.
    */
   protected List groupedAttributes = new ArrayList();
   private CapitalProject capitalProject;
   /**
    * True when the list holds no AttributeGroup other than the placeholder group. In that case the
    * placeholder heading is removed and attribute descriptions are not indented.
    */
   private boolean defaultGroupOnly;

   public ProjectDetailsAttributesDatasource(Application application,
                                             Locale reportLocale,
                                             CapitalProject capitalProject,
                                             ProjectAttributes projectAttributes,
                                             Attributes attributes)
   {
      super(application, reportLocale);
      this.capitalProject = capitalProject;
      this.projectAttributes = projectAttributes;
      this.attributes = attributes;
      // init must run after the fields are assigned, because it reads projectAttributes and
      // attributes.
      init();
   }

   protected void init()
   {
      // With no project attributes, the list stays empty and defaultGroupOnly stays false.
      if (projectAttributes == null)
      {
         return;
      }

      groupedAttributes = projectAttributes.getGroupedAttributes(attributes);

      defaultGroupOnly = true;
      for (Object o : groupedAttributes)
      {
         if (o instanceof AttributeGroup &&
             !AttributeGroup.placeHolderAttributeGroup.equals(o))
         {
            defaultGroupOnly = false;
            break;
         }
      }

      if (defaultGroupOnly)
      {
         // remove(Object) drops the first entry equal to the placeholder, so only real attribute
         // rows remain.
         groupedAttributes.remove(AttributeGroup.placeHolderAttributeGroup);
      }
   }

   public boolean next() throws JRException
   {
      index++;
      // The index keeps increasing past the end. Only moveFirst brings it back.
      return (index < groupedAttributes.size());
   }

   public void moveFirst() throws JRException
   {
      // Sets -1 so the following call to next() makes the first row current.
      index = -1;
   }

   public Object getFieldValue(JRField field) throws JRException
   {
      // keys[0] selects the mode. For Att and AttWid, keys[1] builds the attribute to look up and
      // keys[2] chooses between Description, Comment and the value.
      String[] keys = splitFieldName(field);

      if (keys[0].equalsIgnoreCase("Att") || keys[0].equalsIgnoreCase("AttWid"))
      {
         // Look for attribute with the right description
         Attribute attribute = new Attribute(keys[1]);
         // A bare Attribute built from keys[1] is matched against the definitions with equals.
         // When a match is found, the full definition replaces it; otherwise the bare one is used.
         int i = attributes.getAttributes().indexOf(attribute);
         if (i >= 0)
         {
            attribute = attributes.getAttributes().get(i);
         }
         ProjectAttribute projectAttribute = projectAttributes.getProjectAttribute(attribute);
         if (projectAttribute == null)
         {
            // An attribute the project holds no value for still gets a fresh ProjectAttribute, so
            // the lookup below never works on a null.
            projectAttribute = new ProjectAttribute(attribute);
         }
         else
         {
            projectAttribute.setAttribute(attribute);  // Ensure we get updated attribute info by replacing with our attribute
         }

         if (keys[2].equalsIgnoreCase("Description"))
         {
            return projectAttribute.getAttribute().getDescription();
         }

         if (keys[2].equalsIgnoreCase("Comment"))
         {
            return projectAttribute.getComment();
         }

         switch (projectAttribute.getAttribute().getType())
         {
            case Attribute.TYPE_BOOLEAN_FIELD: // yes/no
               return getLocalName(projectAttribute.isYesNo() ? "Yes" : "No");
            case Attribute.TYPE_NUMERIC_FIELD: // number
               // A noDecimals of -1 truncates the value to an int, and any other nonzero count
               // returns the raw value. Zero truncates and then clamps into the lower and upper
               // limits: 12.9 with limits 0 and 10 becomes 12, then 10.
               if (projectAttribute.getAttribute().getNoDecimals() != 0)
               {
                  if (projectAttribute.getAttribute().getNoDecimals() == -1)
                  {
                     return new Double(projectAttribute.getValue()).intValue();
                  }
                  return projectAttribute.getValue();
               }
               else
               {
                  int min = projectAttribute.getAttribute().getLowerLimit();
                  int max = projectAttribute.getAttribute().getUpperLimit();
                  int val = new Double(projectAttribute.getValue()).intValue();
                  if (val < min)
                  {
                     val = min;
                  }
                  if (val > max)
                  {
                     val = max;
                  }
                  return new Integer(val);
               }
            case Attribute.TYPE_TEXT_FIELD: // text
               return projectAttribute.getText();
            case Attribute.TYPE_DATE_FIELD: // date
               // A null date and the epoch Date(0) both count as unset and yield null.
               if (projectAttribute.getDate() != null && !projectAttribute.getDate().equals(new Date(0)))
               {
                  return projectAttribute.getDate();
               }
               else
               {
                  return null;
               }
            case Attribute.TYPE_ELEMENT_REL: // related element item
               Element relElement = projectAttribute.getAttribute().getRelatedElement();
               Vector<ElementItem> relItems = capitalProject.getElementItemRelationships();
               // Only the first relationship whose element matches the attribute's related element
               // is used. If none matches, the result is null.
               for (ElementItem ei : relItems)
               {
                  if (ei.getElement().equals(relElement))
                  {
                     // The prefix is compared exactly here, unlike the case-insensitive test
                     // above. "Att" shows only the description unless the element is the project's
                     // own, the description is blank, or the attribute asks to show the item id.
                     // Other accepted prefixes such as "AttWid" always get the masked item and
                     // description joined.
                     if (!keys[0].equals("Att") ||
                           capitalProject.getElement().equals(ei.getElement()) ||
                           ei.getDescription().trim().length() <= 0 ||
                           projectAttribute.getAttribute().isShowElementItemId())
                     {
                        return (ei.getMaskedElementItem() + " " + ei.getDescription()).trim();
                     }
                     else
                     {
                        if (ei.getDescription().trim().length() == 0)
                        {
                           return ei.getMaskedElementItem();
                        }
                        else
                        {
                           return ei.getDescription();
                        }
                     }
                  }
               }
               return null;
            case Attribute.TYPE_TREE_REL: // related tree node
               Tree relTree = projectAttribute.getAttribute().getRelatedTree();
               Vector<TreeNode> relNodes = capitalProject.getElementTreeRelationships();
               for (TreeNode tn : relNodes)
               {
                  if (tn.getTree().equals(relTree))
                  {
                     // An exact "Att" prefix or a blank item gives the description alone.
                     // Otherwise the masked item and the description are joined with a space,
                     // without trimming.
                     if (keys[0].equals("Att") || tn.getItem().trim().length() == 0)
                     {
                        return tn.getDescription();
                     }
                     else
                     {
                        return tn.getMaskedItem() + " " + tn.getDescription();
                     }
                  }
               }
               return null;
            default:
               return null;
         }
      }
      else if (index >= 0 && index < groupedAttributes.size())
      {
         // Row mode: the current entry is either a group heading or a project attribute, and only
         // one of the two locals is set.
         Object o = groupedAttributes.get(index);
         AttributeGroup group = null;
         ProjectAttribute projectAttribute = null;

         if (o instanceof AttributeGroup)
         {
            group = (AttributeGroup) o;
         }
         if (o instanceof ProjectAttribute)
         {
            projectAttribute = (ProjectAttribute) o;
         }

         if (field.getName().equalsIgnoreCase("Description"))
         {
            String description = "";

            // Group rows return the group's text for Description, and "" for Comment and Value.
            if (group != null)
            {
               return group.toString();
            }

            if (projectAttribute == null)
            {
               return description;
            }

            description = projectAttribute.getAttribute().toString();
            if (!defaultGroupOnly)
            {
               // When real groups exist, attribute descriptions are indented with a fixed run of
               // spaces so they sit under their group heading.
               description = "         " + description;
            }
            return description;
         }
         else if (field.getName().equalsIgnoreCase("Comment"))
         {
            return (projectAttribute != null) ? projectAttribute.getComment() : "";
         }
         else if (field.getName().equalsIgnoreCase("Value") || field.getName().equalsIgnoreCase("ValueWid"))
         {
            if (projectAttribute == null)
            {
               return "";
            }
            switch (projectAttribute.getAttribute().getType())
            {
               case Attribute.TYPE_BOOLEAN_FIELD: // yes/no
                  return getLocalName(projectAttribute.isYesNo() ? "Yes" : "No");
               case Attribute.TYPE_NUMERIC_FIELD: // number
                  // Negative counts become 0 for the formatter. This only matters in the
                  // CurrencyFormat branch, where a negative count other than -1 formats with no
                  // decimals.
                  int nodecimals = projectAttribute.getAttribute().getNoDecimals() < 0 ? 0 : projectAttribute.getAttribute().getNoDecimals();
                  if (projectAttribute.getAttribute().getNoDecimals() != 0)
                  {
                     if (projectAttribute.getAttribute().getNoDecimals() == -1)
                     {
                        int val = new Double(projectAttribute.getValue()).intValue();
                        return new Integer(val).toString();
                     }
                     return (new CurrencyFormat(nodecimals, "", true)).format(projectAttribute.getValue());
                  }
                  else
                  {
                     // Same clamping as the direct lookup, but the result is returned as text:
                     // 12.9 with limits 0 and 10 gives "10".
                     int min = projectAttribute.getAttribute().getLowerLimit();
                     int max = projectAttribute.getAttribute().getUpperLimit();
                     int val = new Double(projectAttribute.getValue()).intValue();
                     if (val < min)
                     {
                        val = min;
                     }
                     if (val > max)
                     {
                        val = max;
                     }
                     return new Integer(val).toString();
                  }
               case Attribute.TYPE_TEXT_FIELD: // text
                  String mask = projectAttribute.getAttribute().getMask();
                  // A non-blank mask is applied through getMaskedString. Otherwise the stored text
                  // is returned as it is.
                  if (mask != null && mask.trim().length() > 0)
                  {
                     return CommonUtilities.getMaskedString(projectAttribute.getText(), mask);
                  }
                  else
                  {
                     return projectAttribute.getText();
                  }
               case Attribute.TYPE_DATE_FIELD: // date
                  // Unset dates, meaning null or epoch, give an empty string here rather than
                  // null. Set dates use the medium style of the datasource locale.
                  if (projectAttribute.getDate() != null && !projectAttribute.getDate().equals(new Date(0)))
                  {
                     return DateFormat.getDateInstance(DateFormat.MEDIUM, this.getLocale()).format(projectAttribute.getDate());
                  }
                  else
                  {
                     return "";
                  }
               case Attribute.TYPE_ELEMENT_REL: // related element item
                  Element relElement = projectAttribute.getAttribute().getRelatedElement();
                  Vector<ElementItem> relItems = capitalProject.getElementItemRelationships();
                  for (ElementItem ei : relItems)
                  {
                     if (ei.getElement().equals(relElement))
                     {
                        // The exact prefix tested is now "Value", so a "Value" field shows the
                        // short form under the same conditions as "Att", and "ValueWid" gets the
                        // joined form.
                        if (!keys[0].equals("Value") ||
                              capitalProject.getElement().equals(ei.getElement()) ||
                              ei.getDescription().trim().length() <= 0 ||
                              projectAttribute.getAttribute().isShowElementItemId())
                        {
                           return (ei.getMaskedElementItem() + " " + ei.getDescription()).trim();
                        }
                        else
                        {
                           if (ei.getDescription().trim().length() == 0)
                           {
                              return ei.getMaskedElementItem();
                           }
                           else
                           {
                              return ei.getDescription();
                           }
                        }
                     }
                  }
                  return null;
               case Attribute.TYPE_TREE_REL: // related tree node
                  Tree relTree = projectAttribute.getAttribute().getRelatedTree();
                  Vector<TreeNode> relNodes = capitalProject.getElementTreeRelationships();
                  for (TreeNode tn : relNodes)
                  {
                     if (tn.getTree().equals(relTree))
                     {
                        // As with the direct lookup, "Value" or a blank item gives the description
                        // alone, and "ValueWid" adds the masked item in front.
                        if (keys[0].equals("Value") || tn.getItem().trim().length() == 0)
                        {
                           return tn.getDescription();
                        }
                        else
                        {
                           return tn.getMaskedItem() + " " + tn.getDescription();
                        }
                     }
                  }
                  return null;
               default:
                  // Unknown attribute types leave the switch and fall through to the superclass.
                  break;
            }
         }
      }
      else
      {
         // Outside Att mode with no current row, every field is null.
         return null;
      }

      // Reached for row fields with unrecognised names and for values of unknown attribute type.
      return super.getFieldValue(field);
   }
}

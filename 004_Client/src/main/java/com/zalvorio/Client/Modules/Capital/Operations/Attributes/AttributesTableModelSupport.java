/*
 * Static helpers that turn an attribute's integer type into a table renderer, a table editor, and
 * a conversion to and from a ProjectAttribute. The case comments give the types: 0 related element
 * item, 1 tree node, 2 number, 3 date, 4 text, 5 yes/no. getValueFor and setValueFor work as a
 * pair. For types 0 and 1 the value lives in the caller's relItems and relNodes vectors, one entry
 * per element or tree, and for the other types it is stored on the ProjectAttribute itself. A null
 * attribute or an unlisted type gives null from the renderer and editor lookups, and the table
 * then falls back to its defaults.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.CurrencyCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.NumberSpinnerCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CurrencyCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ElementDescriptionCellRenderer;
import com.zalvorio.Client.UIComponents.Tree.TreeNodeSelectorEditorPanel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SecurityUtilities;

import java.awt.Font;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.MaskFormatter;

public class AttributesTableModelSupport
{

	public static TableCellRenderer getColumnRendererForValue(Application application, Attribute attribute, Element projectElement)
	{
		if (attribute == null)
		{
			return null;
		}

		switch (attribute.getType())
		{
			case 0: // related element item
				// this type renders the element item description or element item id
				return new ElementDescriptionCellRenderer(application, projectElement, attribute.isShowElementItemId());

			case 2: // number
				// A negative decimal count is clamped to 0, so -1 renders with no decimals.
				int ccrnodecimals = attribute.getNoDecimals() < 0 ? 0 : attribute.getNoDecimals();
				CurrencyCellRenderer ccr = new CurrencyCellRenderer(application, ccrnodecimals, "");
				// The currency renderer is reused for plain numbers, with an empty third argument,
				// and its label is left-aligned.
				ccr.getLabel().setHorizontalAlignment(JLabel.LEFT);
				return ccr;

			case 5: // yes / no
				CheckBoxCellRenderer cbcr = new CheckBoxCellRenderer(application);
				cbcr.setHorizontalAlignment(JCheckBox.CENTER);
				return cbcr;

			// All three types share the plain text renderer. getValueFor already turns dates and
			// masked text into strings before they reach it.
			case 3: // date
			case 4: // text
			case 1: // tree node
				return new BaseTextFieldCellRenderer(application);
		}
		return null;
	}

	public static TableCellEditor getColumnEditorForValue(Application application, BaseTable baseTable, Attribute attribute, Element projectElement)
	{
		if (attribute == null)
		{
			return null;
		}

		switch (attribute.getType())
		{
			case 0: // related element item
				Element ce = attribute.getRelatedElement();
				// If the project element's relationships hold an element equal to the attribute's
				// related element, that copy is used, so the items offered come from it. Otherwise
				// the attribute's own element is used.
				int ie = projectElement.getElementRelationships().indexOf(ce);
				if (ie >= 0)
				{
					ce = projectElement.getElementRelationships().elementAt(ie);
				}
				// Two segment widths for the combo renderer: the first fits the element's maximum
				// length and mask, and the second is fixed at 250.
				int seWidths[] = new int[2];
				seWidths[0] = getDisplayWidthElementItem(application, ce);
				seWidths[1] = 250;
				Vector<ElementItem> eiList = ce.getElementItems();
				// apply element item security if required
				if (attribute.isApplySecurityToItems())
				{
					// The item list is filtered through SecurityUtilities only when the attribute
					// asks for it.
					eiList = SecurityUtilities.getItemsForSecurityExceedingLevel(eiList, 4, 0);
				}
				JComboBox cb = ComponentFactory.createFixedSizeComboBox(20, 20, eiList);
				cb.setRenderer(new MultiSegmentComboBoxRenderer(application, seWidths, cb));
				cb.setMaximumRowCount(15);
				return new DefaultCellEditor(cb);

			case 1: // tree node
				Tree ct = attribute.getRelatedTree();
				// This uses the same lookup as the element case, preferring the project element's
				// copy of the related tree.
				int it = projectElement.getTreeRelationships().indexOf(ct);
				if (it >= 0)
				{
					ct = projectElement.getTreeRelationships().elementAt(it);
				}
				TreeNodeSelectorEditorPanel tep = new TreeNodeSelectorEditorPanel(application, ct);
				return new DialogCellEditor(application, tep);

			case 2: // number
				int nodecimals = attribute.getNoDecimals() < 0 ? 0 : attribute.getNoDecimals();
				// The spinner is used only when the decimal count is exactly 0, bounded by the
				// attribute's lower and upper limits. A count of -1 is not 0, so it gets the
				// currency editor with the clamped count of 0 decimals.
				if (attribute.getNoDecimals() == 0)
				{
					int min = attribute.getLowerLimit();
					int max = attribute.getUpperLimit();
					return new NumberSpinnerCellEditor(application, min, max);
				}

				CurrencyCellEditor cce = new CurrencyCellEditor(application, nodecimals);
				cce.setHorizontalAlignment(JTextField.LEFT);
				return cce;

			case 3: // date
				DatePickerCellEditorPanel panel = new DatePickerCellEditorPanel(application);
				DialogCellEditor dlg = new DialogCellEditor(application, panel);
				// A double click is needed to open the date picker dialog.
				dlg.setClickCountToStart(2);
				return dlg;

			case 4: // text
				String mask = attribute.getMask();
				// A mask that is null or only blanks counts as no mask. Otherwise the trimmed mask
				// drives a formatted text field.
				if ((mask != null) && (mask.trim().length() > 0))
				{
					try
					{
						MaskFormatter mf = new MaskFormatter(mask.trim());
						JFormattedTextField mtf = new JFormattedTextField(mf);
						BaseTableTextField bttf = new BaseTableTextField(application, baseTable, mtf);
						return new BaseTextFieldCellEditor(application, baseTable, bttf);
					}
					catch (Exception ex)
					{
						// If the mask cannot be parsed, the stack trace is printed and null is
						// returned, so the table uses its default editor.
						ex.printStackTrace();
						return null;
					}
				}
				// Unmasked text limits column 2 to 250 characters and returns null, so the table's
				// default editor is used.
				baseTable.setColumnInputLimit(2, 250);

				return null;

			case 5: // yes / no
				CheckBoxCellEditor cbce = new CheckBoxCellEditor();
				cbce.setHorizontalAlignment(JCheckBox.CENTER);

				return cbce;
		}
		return null;
	}

	/**
	 * Computes the pixel width needed to show the element's maximum number of characters in the
	 * standard font, taking its mask into account.
	 */
	private static int getDisplayWidthElementItem(Application application, Element wElement)
	{
		int maxlength = wElement.getMaxLength();

		// calculate the width required to display the maximum number of characters allowed
		Font font = Application.getStandardFont();
		return CommonUtilitiesClient.getDisplayWidthForMaskedString(maxlength, font, wElement.isMasked(), wElement.getMask());

	}

	public static Object getValueFor( Application application, ProjectAttribute projectAttribute, Vector<ElementItem> relItems, Vector<TreeNode> relNodes )
	{
		switch ( projectAttribute.getAttribute().getType() )
		{
			case 0: // related element item
			{
				// Returns the first item whose element equals the attribute's related element, or
				// null if there is none. relItems is iterated directly, so it must not be null.
				Element element = projectAttribute.getAttribute().getRelatedElement();
				for ( ElementItem ei : relItems )
				{
					if ( ei.getElement().equals( element ) )
					{
						return ei;
					}
				}
				return null;
			}

			case 1: // tree node
			{
				Tree tree = projectAttribute.getAttribute().getRelatedTree();
				// Same lookup for tree nodes: the first node in relNodes that belongs to the
				// related tree, or null. relNodes must not be null.
				for ( TreeNode tn : relNodes )
				{
					if ( tn.getTree().equals( tree ) )
					{
						return tn;
					}
				}
				return null;
			}

			case 2: // number
			{
				// if no decimals, load as integer
				if ( projectAttribute.getAttribute().getNoDecimals() != 0 )
				{
					// Any non-zero decimal count, including a negative one, returns the stored
					// double unchanged.
					return projectAttribute.getValue();
				}

				int min = projectAttribute.getAttribute().getLowerLimit();
				int max = projectAttribute.getAttribute().getUpperLimit();
				// The double is truncated toward zero and then clamped to the limits. For example,
				// with limits 0 to 5, a value of 7.9 becomes 7 and then 5, and -2.5 becomes -2 and
				// then 0.
				int val = new Double( projectAttribute.getValue() ).intValue();
				if ( val < min )
				{
					val = min;
				}
				if ( val > max )
				{
					val = max;
				}
				return new Integer( val );
			}

			case 3: // date
				// A null date or the epoch date counts as unset and shows an empty cell.
				if ( (projectAttribute.getDate() == null) || projectAttribute.getDate().equals( new Date( 0 ) ) )
				{
					return null;
				}
				Locale locale = application.getLocale();
				// The cell receives a medium-length date string in the application's locale, while
				// setValueFor only accepts Date objects.
				return DateFormat.getDateInstance( DateFormat.MEDIUM, locale ).format( projectAttribute.getDate() );

			case 5: // yes / no
				return projectAttribute.isYesNo();

			case 4: // text
				String text = projectAttribute.getText();
				// Like the editor, a null or blank mask leaves the text unmasked.
				if ( (projectAttribute.getAttribute().getMask() != null) && (projectAttribute.getAttribute().getMask().trim().length() != 0) )
				{
					// The stored text is shown with the trimmed mask applied through
					// getMaskedString.
					text = CommonUtilities.getMaskedString( text, projectAttribute.getAttribute().getMask().trim(), false );
				}
				return text;
		}
		return null;
	}

	public static void setValueFor( Application application, Object o, ProjectAttribute projectAttribute, Vector<ElementItem> relItems, Vector<TreeNode> relNodes )
	{
		switch ( projectAttribute.getAttribute().getType() )
		{
			case 0: // related element item
			{
				// A value of the wrong type is ignored silently, and so is a null relItems vector
				// in this case.
				if ( !(o instanceof ElementItem) )
				{
					return;
				}

				ElementItem rel = (ElementItem) o;
				if ( relItems == null )
				{
					return;
				}
				// The loop runs over a copy so that removing an item does not disturb it. At most
				// one item from the same element is removed before the new one is added, which
				// keeps one item per element. For example, replacing item A of element E with item
				// B of E leaves only B.
				for ( ElementItem ei : new ArrayList<ElementItem>( relItems ) )
				{
					if ( ei.getElement().equals( rel.getElement() ) )
					{
						relItems.removeElement( ei );
						break;
					}
				}
				relItems.addElement( rel );
				// The element is replaced with its cloneStripped version after the item is added.
				// The vector holds the same object, so it sees the stripped element as well.
				rel.setElement( rel.getElement().cloneStripped() );
				break;
			}

			case 1: // tree node
			{
				if ( !(o instanceof TreeNode) )
				{
					return;
				}

				TreeNode node = (TreeNode) o;
				// Replaces the node from the same tree in the same way, then stores the node with
				// a stripped copy of its tree.
				for ( TreeNode tn : new ArrayList<TreeNode>( relNodes ) )
				{
					if ( tn.getTree().equals( node.getTree() ) )
					{
						relNodes.removeElement( tn );
						break;
					}
				}
				relNodes.addElement( node );
				node.setTree( node.getTree().cloneStripped() );
				break;
			}

			case 2: // number
				if ( o instanceof Number )
				{
					// Any Number is stored as a double, so an Integer 3 from the spinner becomes
					// 3.0.
					projectAttribute.setValue( ((Number) o).doubleValue() );
				}
				break;

			case 3: // date
				if ( o instanceof Date )
				{
					projectAttribute.setDate( (Date) o );
				}
				break;

			case 5: // yes / no
				if ( o instanceof Boolean )
				{
					// A null value is not a Boolean, so it leaves the stored flag unchanged.
					projectAttribute.setYesNo( (Boolean) o );
				}
				break;

			case 4: // text
				String s = null;
				String mask = projectAttribute.getAttribute().getMask();
				if ( (mask != null) && (mask.trim().length() > 0) )
				{
					try
					{
						MaskFormatter mf = new MaskFormatter( mask.trim() );
						// Literal characters are excluded from the parsed value, so the stored
						// text holds only the typed characters. For example, with mask ##-## the
						// input 12-34 is stored as 1234, and getValueFor puts the mask back for
						// display.
						mf.setValueContainsLiteralCharacters( false );
						s = mf.stringToValue( o.toString() ).toString().trim();
						projectAttribute.setText( s );
					}
					catch ( Exception ex )
					{
						// When the text does not fit the mask, a message naming the mask is shown
						// and the stored text stays as it was.
						application.Msg( application.getLocalName( "Text does not conform to mask" ) + " " + mask );
						return;
					}
				}
				else
				{
					// Without a mask, the value's string form is stored with surrounding blanks
					// trimmed.
					projectAttribute.setText( o.toString().trim() );
				}
				break;
		}
	}

}

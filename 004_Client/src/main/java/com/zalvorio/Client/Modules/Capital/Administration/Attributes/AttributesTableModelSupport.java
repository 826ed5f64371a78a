/*
 * Builds per-row cell renderers and editors for a table whose rows are attribute groups and
 * project attributes, and converts values between a project attribute and the value shown in its
 * cell. The attribute's type code selects the renderer, the editor and the conversion: 0 element
 * item, 1 tree node, 2 number, 3 date, 4 text, 5 yes/no. Both builders register each component
 * under the row's index in the given list, so that list must follow the table's row order.
 * getValueFor reads a cell value from the attribute or from the related item and node vectors.
 * setValueFor writes an edited value back, replacing entries in those vectors in place.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Attributes;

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
import com.zalvorio.Client.UIComponents.Table.Editors.VariableRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CurrencyCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.ElementDescriptionCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleComboBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleLabelCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.VariableRowRenderer;
import com.zalvorio.Client.UIComponents.Tree.TreeNodeSelectorEditorPanel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectAttribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellRenderer;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SecurityUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.MaskFormatter;

/**
 * Static helpers only; the class keeps no state between calls.
 */
public class AttributesTableModelSupport {

  /**
   * Convenience overload that always builds the report-mode renderers.
   */
  public static TableCellRenderer getColumnRendererForValue(Application application, List rows, Element projectElement) {
    return getColumnRendererForValue(application, rows, projectElement, true);
  }

  /**
   * Walks the rows by index and registers one renderer per row with a VariableRowRenderer.
   * Attribute groups get a light-grey-bordered ReportViewCellRenderer. Other row objects, and any
   * type code outside 0 to 5, get no renderer for their index. forReport chooses between
   * report-style renderers and label-style renderers for the editable table.
   */
  public static TableCellRenderer getColumnRendererForValue(Application application, List rows, Element projectElement, boolean forReport) {
    VariableRowRenderer vr = new VariableRowRenderer();
    for (int i = 0; i < rows.size(); i++) {
      TableCellRenderer cellRenderer = null;
      Object o = rows.get(i);
      if (o instanceof AttributeGroup) {
        // Render an Attribute Group.
        ReportViewCellRenderer renderer = new ReportViewCellRenderer();
        renderer.setBorderColor(Color.LIGHT_GRAY);
        vr.add(i, renderer);
      } else if (o instanceof ProjectAttribute) {
        // Render a ProjectAttribute.
        ProjectAttribute projectAttribute = (ProjectAttribute) o;
        Attribute attribute = projectAttribute.getAttribute();
        switch (attribute.getType()) {
          case 0: // element item
            if (forReport) {
              cellRenderer = new ElementDescriptionCellRenderer(application, projectElement, attribute.isShowElementItemId());
            } else {
              cellRenderer = new SimpleComboBoxCellRenderer(application) {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
                  if (value instanceof ElementItem) {
                    ElementItem ei = (ElementItem) value;
                    // Items of the project's own element, or of attributes set to show ids,
                    // display code plus description, such as "A-01 Pump". Other items show the
                    // description alone, falling back to the masked code when the description is
                    // blank.
                    if (ei.getElement().equals(projectElement) || attribute.isShowElementItemId()) {
                      value = ei.getMaskedElementItem() + " " + ei.getDescription();
                    } else {
                      if (ei.getDescription().trim().length() == 0) {
                        value = ei.getMaskedElementItem();
                      } else {
                        value = ei.getDescription();
                      }
                    }
                  }
                  // The superclass receives the substituted String rather than the ElementItem,
                  // and the border is added afterwards so each cell gets its own grey outline.
                  JComponent c = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                  c.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
                  return c;
                }
              };
            }
            vr.add(i, cellRenderer);
            break;

          case 1: // tree node
          // Tree nodes, dates and text share one renderer because getValueFor already turns dates
          // into formatted strings and masks text.
          case 3: // date
          case 4: // text
            if (forReport) {
              cellRenderer = new BaseTextFieldCellRenderer(application);
            } else {
              cellRenderer = new SimpleLabelCellRenderer(application, JLabel.LEFT, true, true);
            }
            vr.add(i, cellRenderer);
            break;

          case 2: // number
            if (forReport) {
              // A negative decimal count is clamped to zero, so -1 formats as a whole number.
              int noDecimals = (attribute.getNoDecimals() < 0 ? 0 : attribute.getNoDecimals());
              CurrencyCellRenderer ccr = new CurrencyCellRenderer(application, noDecimals, "");
              ccr.getLabel().setHorizontalAlignment(JLabel.LEFT);
              cellRenderer = ccr;
            } else {
              final int noDecimals = (attribute.getNoDecimals() < 0 ? 0 : attribute.getNoDecimals());
              // One CurrencyCellRenderer is created per row and reused for every paint of that
              // row.
              final CurrencyCellRenderer ccr = new CurrencyCellRenderer(application, noDecimals, "");
              cellRenderer = new SimpleLabelCellRenderer(application, JLabel.LEFT, true, true) {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
                  // The currency renderer is used only to format the number. Its label text is
                  // then passed to the plain label renderer, so numbers look like the other label
                  // cells. The format call must come first, or the label would still hold the
                  // previous cell's text.
                  ccr.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                  return super.getTableCellRendererComponent(table, ccr.getLabel().getText(), isSelected, hasFocus, row, col);
                }
              };
            }
            vr.add(i, cellRenderer);
            break;

          case 5: // yes/no
            final CheckBoxCellRenderer cbcr = new CheckBoxCellRenderer(application) {
              public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
                // A fresh panel is built on every call, so no renderer state carries over between
                // cells.
                JPanel panel = new JPanel(new BorderLayout());
                if (!forReport) {
                  // In the editable table, cells the table reports as not editable take a default
                  // JLabel's background. Editable cells clear the override colour.
                  if (!table.isCellEditable(row, col)) {
                    setOverrideColor(new JLabel().getBackground());
                  } else {
                    setOverrideColor(null);
                  }
                }
                JComponent c = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                c.setBorder(null);
                panel.add(c);
                panel.setBackground(c.getBackground());
                if (!forReport) {
                  panel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
                }
                // Table mode ends with a grey line plus a 2-pixel left inset; report mode has only
                // the inset.
                if (panel.getBorder() != null) {
                  panel.setBorder(BorderFactory.createCompoundBorder(panel.getBorder(),
                      BorderFactory.createEmptyBorder(0, 2, 0, 0)));
                } else {
                  panel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
                }
                return panel;
              }
            };
            cbcr.setHorizontalAlignment(JLabel.LEFT);
            vr.add(i, cbcr);
            break;
        }
      }
    }
    return vr;
  }

  /**
   * Builds the matching editors. The text-field default editor covers attribute-group rows,
   * unmasked text rows and any row without its own editor.
   */
  public static TableCellEditor getColumnEditorForValue(Application application, BaseTable baseTable, List rows, Element projectElement) {
    final VariableRowEditor vre = new VariableRowEditor(baseTable);
    vre.setDefaultEditor(new BaseTextFieldCellEditor(application, baseTable));
    for (int i = 0; i < rows.size(); i++) {
      Object o = rows.get(i);
      if (o instanceof ProjectAttribute) {
        ProjectAttribute projectAttribute = (ProjectAttribute) o;
        Attribute attribute = projectAttribute.getAttribute();
        switch (attribute.getType()) {
          case 0: // element item
            Element element = attribute.getRelatedElement();
            // If the project element's relationships hold an equal element, that copy is used
            // instead of the one referenced by the attribute.
            int ie = projectElement.getElementRelationships().indexOf(element);
            if (ie >= 0) {
              element = projectElement.getElementRelationships().elementAt(ie);
            }
            // Column widths for the drop-down list: the item-code width comes from the element's
            // length and mask, and the description width is a fixed 250.
            int[] widths = new int[2];
            widths[0] = getDisplayWidthElementItem(application, element);
            widths[1] = 250;
            Vector<ElementItem> eiList = element.getElementItems();
            if (attribute.isApplySecurityToItems()) {
              eiList = SecurityUtilities.getItemsForSecurityExceedingLevel(eiList, 4, 0);
            }
            // Remove unusable element items.
            for (ElementItem ei : new ArrayList<ElementItem>(eiList)) {
              if (ei.isDisabled() || ei.isArchived()) {
                eiList.remove(ei);
              }
            }
            // The filtered list becomes the combo's choices, so disabled or archived items cannot
            // be picked.
            JComboBox cb = ComponentFactory.createFixedSizeComboBox(20, 20, eiList);
            cb.setRenderer(new MultiSegmentComboBoxRenderer(application, widths, cb));
            cb.setMaximumRowCount(15);
            vre.setEditorAt(i, new DefaultCellEditor(cb));
            break;

          case 1: // tree node
            Tree tree = attribute.getRelatedTree();
            int it = projectElement.getTreeRelationships().indexOf(tree);
            if (it >= 0) {
              tree = projectElement.getTreeRelationships().elementAt(it);
            }
            TreeNodeSelectorEditorPanel tep = new TreeNodeSelectorEditorPanel(application, tree);
            vre.setEditorAt(i, new DialogCellEditor(application, tep));
            break;

          case 2: // number
            final int nodecimals = (attribute.getNoDecimals() < 0 ? 0 : attribute.getNoDecimals());
            // Exactly zero decimals gives an integer spinner bounded by the attribute's limits.
            // Any other value, including a negative one, gives a currency editor with the clamped
            // count. For example, -1 becomes a currency editor with 0 decimals, not a spinner.
            // Each branch breaks on its own, so control never falls into the date case.
            if (attribute.getNoDecimals() == 0) {
              int min = attribute.getLowerLimit();
              int max = attribute.getUpperLimit();
              NumberSpinnerCellEditor nsce = new NumberSpinnerCellEditor(application, min, max);
              vre.setEditorAt(i, nsce);
              break;
            } else {
              CurrencyCellEditor cce = new CurrencyCellEditor(application, nodecimals);
              cce.setHorizontalAlignment(JLabel.LEFT);
              vre.setEditorAt(i, cce);
              break;
            }

          case 3: // date
            DatePickerCellEditorPanel panel = new DatePickerCellEditorPanel(application);
            DialogCellEditor dlg = new DialogCellEditor(application, panel);
            // The date dialog opens only on a double click.
            dlg.setClickCountToStart(2);
            vre.setEditorAt(i, dlg);
            break;

          case 4: // text
            String mask = attribute.getMask();
            // With no mask, the row keeps the default text editor. The 250-character limit is
            // applied to column 1, which is a fixed column index and not this row.
            if (mask == null || mask.trim().length() <= 0) {
              baseTable.setColumnInputLimit(1, 250);
              break;
            }
            try {
              // An invalid mask makes MaskFormatter throw ParseException. The trace is printed and
              // the row keeps the default editor.
              MaskFormatter mf = new MaskFormatter(mask.trim());
              JFormattedTextField mtf = new JFormattedTextField(mf);
              BaseTableTextField bttf = new BaseTableTextField(application, baseTable, mtf);
              vre.setEditorAt(i, new BaseTextFieldCellEditor(application, baseTable, bttf));
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            break;

          case 5: // yes/no
            CheckBoxCellEditor cbce = new CheckBoxCellEditor();
            cbce.setHorizontalAlignment(JLabel.LEFT);
            vre.setEditorAt(i, cbce);
            break;
        }
      }
    }
    return vre;
  }

  /**
   * Returns the display width for a code of the element's maximum length in the standard font,
   * taking the element's mask into account.
   */
  private static int getDisplayWidthElementItem(Application application, Element wElement) {
    int maxWidth = wElement.getMaxLength();
    Font font = Application.getStandardFont();
    return CommonUtilitiesClient.getDisplayWidthForMaskedString(maxWidth, font, wElement.isMasked(), wElement.getMask());
  }

  /**
   * Returns the object the cell should show, or null when there is nothing to show. For element
   * items and tree nodes, the first entry whose element or tree equals the attribute's related one
   * is returned.
   */
  public static Object getValueFor(Application application, ProjectAttribute projectAttribute, Vector<ElementItem> relItems, Vector<TreeNode> relNodes) {
    switch (projectAttribute.getAttribute().getType()) {
      case 0: // element item
        Element relElement = projectAttribute.getAttribute().getRelatedElement();
        for (ElementItem ei : relItems) {
          if (ei.getElement().equals(relElement)) {
            return ei;
          }
        }
        return null;

      case 1: // tree node
        Tree relTree = projectAttribute.getAttribute().getRelatedTree();
        for (TreeNode tn : relNodes) {
          if (tn.getTree().equals(relTree)) {
            return tn;
          }
        }
        return null;

      case 2: // number
        int nodecimals = projectAttribute.getAttribute().getNoDecimals();
        if (nodecimals != 0) {
          // Non-zero decimal counts, including negative ones, return the stored value unchanged.
          return projectAttribute.getValue();
        }
        int min = projectAttribute.getAttribute().getLowerLimit();
        int max = projectAttribute.getAttribute().getUpperLimit();
        // With zero decimals the value is truncated and clamped to the limits. For example, 12.7
        // with limits 0 to 10 truncates to 12 and is clamped to 10. The max check runs last, so if
        // min exceeds max the result is max.
        int val = new Double(projectAttribute.getValue()).intValue();
        if (val < min) {
          val = min;
        }
        if (val > max) {
          val = max;
        }
        return new Integer(val);

      case 3: // date
        // A null date or the epoch, Date(0), counts as unset and yields an empty cell.
        if (projectAttribute.getDate() == null || projectAttribute.getDate().equals(new Date(0))) {
          return null;
        }
        Locale locale = application.getLocale();
        // The medium date style in the application's locale is returned as a String, not a Date,
        // which is why the text renderer can display it.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        return df.format(projectAttribute.getDate());

      case 4: // text
        String s = projectAttribute.getText();
        String mask = projectAttribute.getAttribute().getMask();
        // Stored text is kept without mask literals, so it is re-masked here for display.
        if (mask != null && mask.trim().length() != 0) {
          s = CommonUtilities.getMaskedString(s, mask.trim(), false);
        }
        return s;

      case 5: // yes/no
        return projectAttribute.isYesNo();
    }
    return null;
  }

  /**
   * Writes an edited cell value back. A value of the wrong class for the attribute's type is
   * ignored, and the attribute is left unchanged.
   */
  public static void setValueFor(Application application, Object o, ProjectAttribute projectAttribute, Vector<ElementItem> relItems,
      Vector<TreeNode> relNodes) {
    switch (projectAttribute.getAttribute().getType()) {
      case 0: // element item
        if (!(o instanceof ElementItem)) {
          return;
        }
        ElementItem rel = (ElementItem) o;
        if (relItems == null) {
          return;
        }
        // At most one existing item from the same element is removed before the new one is
        // appended. This keeps a single item per element, which getValueFor relies on when it
        // returns the first match.
        for (ElementItem ei : new ArrayList<ElementItem>(relItems)) {
          if (ei.getElement().equals(rel.getElement())) {
            relItems.removeElement(ei);
            break;
          }
        }
        relItems.addElement(rel);
        // The stored item's element is swapped for a stripped clone after it has been added. The
        // vector holds the same object, so the swap is visible there too.
        rel.setElement(rel.getElement().cloneStripped());
        break;

      case 1: // tree node
        if (!(o instanceof TreeNode)) {
          return;
        }
        TreeNode node = (TreeNode) o;
        // Same replace-by-tree rule as for element items. Unlike relItems, relNodes is not checked
        // for null first.
        for (TreeNode tn : new ArrayList<TreeNode>(relNodes)) {
          if (tn.getTree().equals(node.getTree())) {
            relNodes.removeElement(tn);
            break;
          }
        }
        relNodes.addElement(node);
        node.setTree(node.getTree().cloneStripped());
        break;

      case 2: // number
        if (o instanceof Number) {
          // Any Number is stored as a double, so an Integer 7 from the spinner becomes 7.0.
          projectAttribute.setValue(((Number) o).doubleValue());
        }
        break;

      case 3: // date
        if (o instanceof Date) {
          projectAttribute.setDate((Date) o);
        }
        break;

      case 4: // text
        String mask = projectAttribute.getAttribute().getMask();
        if (mask != null && mask.trim().length() > 0) {
          try {
            MaskFormatter mf = new MaskFormatter(mask.trim());
            // With literals excluded, stringToValue drops the mask's fixed characters. For
            // example, mask "##-##" and input "12-34" store "1234", the form getValueFor re-masks.
            mf.setValueContainsLiteralCharacters(false);
            String s = mf.stringToValue(o.toString()).toString().trim();
            projectAttribute.setText(s);
            break;
          } catch (Exception ex) {
            application.Msg(application.getLocalName("Text does not conform to mask") + " " + mask);
            return;
          }
        } else {
          // Unmasked text is trimmed and cut to 250 characters, matching the editor's input limit.
          String t = o.toString().trim();
          if (t.length() > 250) {
            t = t.substring(0, 250);
          }
          projectAttribute.setText(t);
          break;
        }
      // Both text branches break or return, so control never falls through into yes/no.
      case 5: // yes/no
        if (o instanceof Boolean) {
          projectAttribute.setYesNo(((Boolean) o).booleanValue());
        }
        break;
    }

  }
}

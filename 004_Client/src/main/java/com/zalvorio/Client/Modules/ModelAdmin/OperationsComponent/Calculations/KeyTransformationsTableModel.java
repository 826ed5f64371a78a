/*
 * Table model with one row per key of the calculation line's class outline and four columns: the
 * key element, a use-source flag, an element item, and a list provider button. Transforms are kept
 * in keyTransforms and found for a row with indexOf, using a probe transform built from the row's
 * element, so the match depends on CalculationKeyTransformation.equals. A row without a stored
 * transform shows as using the source, with an empty item. setValueAt appends a transform for a
 * row on its first edit. Values typed into column 2 have the element's mask literals stripped
 * before they are stored.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.VariableRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationKeyTransformation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationLine;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.WildcardMaskFormatter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.MaskFormatter;

public class KeyTransformationsTableModel extends BaseTableModel {

    private ModelAdminDataModel dm;
    private CalculationWiredDataModel wiring;
    /**
     * This is the live list, returned by getKeyTransforms; the panel clears and refills it on
     * preparation and copies from it on update.
     */
    private List<CalculationKeyTransformation> keyTransforms =
	    new ArrayList<CalculationKeyTransformation>();

    public KeyTransformationsTableModel(Application application, ModelAdminDataModel dm,
            CalculationWiredDataModel wiring) {
	super(application);
	this.dm = dm;
        this.wiring = wiring;
    }

    @Override
    public Class getColumnClass(int col) {
	// Column 1 is the check box column and is declared Boolean.
	if (col == 1) {
	    return Boolean.class;
        }
	return super.getColumnClass(col);
    }

    @Override
    public TableCellEditor getColumnEditor(int col) {
        CalculationLine calculationLine = wiring.getCalculationLine();
        if (calculationLine == null) {
            return null;
        }
        ClassOutline co = calculationLine.getVersionClassYear().getClassOutline();
        // Without an outline, the item and list columns get no editor; the check box column still
        // gets one.
        if (co == null && (col == 2 || col == 3)) {
            return null;
        }
	switch (col) {
	    case 1:
                return new CheckBoxCellEditor();
            case 2:
                {
                    // The input limit is 40 characters, but each unmasked key element then resets
                    // it to its own maximum length in createElementItemEditor, so the last such
                    // element decides the limit.
                    getBaseTable().setColumnInputLimit(col, 40);
                    int rei = 0;
                    VariableRowEditor edei = new VariableRowEditor(getBaseTable());
                    // Editor row i is built from the i-th element of getKeyElements, while the
                    // table rows come from getKeyElementDisplaySeq.
                    for (Element element : co.getKeyElements()) {
                        TableCellEditor ei = createElementItemEditor(element, col);
                        edei.setEditorAt(rei, ei);
                        rei++;
                    }
                    return edei;
                }
	    case 3:
                {
                    int rlp = 0;
                    VariableRowEditor edlp =  new VariableRowEditor(getBaseTable());
                    for (Element element : co.getKeyElements()) {
                        TableCellEditor lpe = wiring.getListProviderManager()
                                .createListProviderEditor(element);
                        edlp.setEditorAt(rlp, lpe);
                        rlp++;
                    }
                    return edlp;
                }
	    default:
		return null;
        }
    }

    /**
     * A masked element gets a formatted field with '?' as the placeholder. If the mask formatter
     * cannot be built, the error is printed and a plain text editor is used, limited to the
     * element's maximum length.
     */
    private TableCellEditor createElementItemEditor(Element element, int colIndex) {
        if (element.isMasked()) {
            try {
                MaskFormatter mf = new WildcardMaskFormatter(element.getMask().trim());
                mf.setPlaceholderCharacter('?');
                BaseTableTextField bttf = new BaseTableTextField(getApplication(), getBaseTable(),
                        new JFormattedTextField(mf));
                return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
            } catch (Exception ex) {
                ex.printStackTrace();
            }	
        }
        getBaseTable().setColumnInputLimit(colIndex, element.getMaxLength());
        return new BaseTextFieldCellEditor(getApplication(), getBaseTable());
    }

    @Override
    public TableCellRenderer getColumnRenderer(int col) {
	switch (col) {
	    case 1:
		return new CheckBoxCellRenderer(getApplication());
	    case 3:
		ButtonRenderer br = new ButtonRenderer(getApplication());
		br.setIcon(getApplication().getImage(UIConstants.ELEMENT_SMALL));
		return br;
	}
	return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (colIndex == 0) {
            return false;
        }
        
	Element keyElement = (Element)getRowObject(rowIndex);
	if (keyElement == null) {
            return false;
        }
	
	// The probe is the default row state, using the source with an empty item; it is replaced by
	// the stored transform when indexOf finds an equal one.
	CalculationKeyTransformation keyTransform = new CalculationKeyTransformation(keyElement,
		true, new ElementItem(keyElement, ""));
        int index = keyTransforms.indexOf(keyTransform);

        if (index >= 0) {
            keyTransform = keyTransforms.get(index);
	}

	// Column 0 is never editable, and while a row uses the source, its item and list columns are
	// locked as well.
	if (keyTransform.isUseSource() && (colIndex == 2 || colIndex == 3)) {
            return false;
        }
	return true;
    }

    @Override
    public int getColumnCount() {
	return 4;
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
	switch (columnIndex) {
	    case 0: return 100;
	    case 1: return 60;
	    case 2: return 120;
	    case 3: return 30;
	}
	return -1;
    }

    @Override
    public String getColumnName(int columnIndex) {
	switch (columnIndex) {
	    case 0: return getApplication().getLocalName("Element");
	    case 1: return getApplication().getLocalName("Source");
	    case 2: return getApplication().getLocalName("Element Item");
	    case 3: return getApplication().getLocalName("");
	}
	return null;
    }

    @Override
    public int getPopulatedRowCount() {
        if (wiring.getCalculationLine() == null) {
            return 0;
        }
	ClassOutline co = wiring.getCalculationLine().getVersionClassYear().getClassOutline();
	return (co == null) ? 0 : co.getClassKeys().size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
	Element keyElement = (Element)getRowObject(rowIndex);
	if (keyElement == null) {
            return null;
        }
	
	CalculationKeyTransformation keyTransform = new CalculationKeyTransformation(keyElement,
		true, new ElementItem(keyElement, ""));
        int index = keyTransforms.indexOf(keyTransform);

        if (index >= 0) {
            keyTransform = keyTransforms.get(index);
	}

	switch (columnIndex) {
	    case 0:
                return keyElement;
	    case 1:
                return keyTransform.isUseSource();
	    case 2:
		// Column 2 is empty when the row uses the source or has no item; otherwise it shows the
		// item in masked form.
		return ((keyTransform.isUseSource()) ||
			keyTransform.getElementItem() == null) ?
		    null :
		    keyTransform.getElementItem().getMaskedElementItem(true);
	    case 3:
		ElementItem item = keyTransform.getElementItem();
		// Column 3 gives a range that starts and ends at the current item, or an empty Range when
		// there is no item.
		Range range = new Range();
		if (item != null) {
		    range.setFromRange(item.getItem());
		    range.setToRange(item.getItem());
		}
		return range;
	}

	return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	Element keyElement = (Element)getRowObject(rowIndex);
	if (keyElement == null) {
            return;
        }
	
	// On the first edit of a row, a new transform that uses the source and has no item is appended
	// before the value is examined.
	CalculationKeyTransformation keyTransform = new CalculationKeyTransformation(
                keyElement, true, null);
        
        int index = keyTransforms.indexOf(keyTransform);

        if (index >= 0) {
            keyTransform = keyTransforms.get(index);
	} else {
            keyTransforms.add(keyTransform);
        }

	switch (columnIndex) 
	{
	    case 1:
                if (!(aValue instanceof Boolean)) {
                    return;
                }
		keyTransform.setUseSource((Boolean)aValue);
		// Changing the source flag in either direction clears the item, so a new value must be
		// entered after the source is turned off.
		keyTransform.setElementItem(null);
                break;
	    case 2:
                if (!(aValue instanceof String)) {
                    return;
                }
		keyTransform.
            setElementItem(new ElementItem(keyElement, getStrippedValue(aValue.toString(), keyElement)));
                break;
            case 3:
                {
                    if (!(aValue instanceof Range)) {
                        return;
                    }
                    Range rangeList = (Range) aValue;
                    // Only the start of the range is stored as the item; its end is not used.
                    keyTransform.setElementItem(new ElementItem(keyElement,
                            rangeList.getFromRange()));
                    break;
                }
        }
	// Only the edited row is announced as changed.
	fireTableRowsUpdated(rowIndex, rowIndex);
    }

    // strips the mask literals off an entered value
    private String getStrippedValue(String maskedValue, Element element) {
	// Values for unmasked elements are stored as typed, with no trimming.
	if (element == null || !element.isMasked()) {
            return maskedValue;
        }
	try {
	    MaskFormatter mf = new WildcardMaskFormatter(element.getMask().trim());
	    // The value is parsed with literals excluded, so only the entered characters remain, and
	    // then trailing spaces are removed.
	    mf.setValueContainsLiteralCharacters(false);
	    return CommonUtilities.rtrim((mf.stringToValue(maskedValue)).toString());
	} catch (Exception ex) {
            // When the value does not parse, the literals are stripped only to see whether
            // anything was entered. The user sees the mask when there was input, and an empty item
            // is returned either way.
            String partialValue = maskedValue.trim();
	    for (Character c : CommonUtilities.getMaskLiterals(element.getMask().trim()))
            {
                partialValue = CommonUtilities.stripMask(partialValue, c).trim();
            }
	    if (partialValue.length() > 0)
		getApplication().Msg(
		    getApplication().getLocalName("Item does not conform to mask") + "\n" + element.getMask());
		return "";
	}
    }

    /**
     * Rows come from the outline's keys, so inserting, deleting and appending rows are all
     * refused, and the matching methods do nothing.
     */
    @Override
    public boolean canInsertRowAbove(int row)
    {
	return false;
    }

    @Override
    public boolean canInsertRowBelow(int row)
    {
	return false;
    }

    @Override
    public boolean canDeleteRow(int row)
    {
	return false;
    }

    @Override
    public boolean shouldAppend(int row, int col) {
	return false;
    }

    public void insertRowAbove (int row) {
    }

    public void insertRowBelow (int row) {
    }

    @Override
    public void deleteRow(int row, boolean warning) {
    }

    public void appendRow (int row) {
    }

    /**
     * Rows map to key elements in display order. With no line, no outline, or an index outside the
     * key count, null is returned, which makes the callers return null or false, or do nothing.
     */
    @Override
    public Object getRowObject(int rowNo) {
        if (wiring.getCalculationLine() == null) {
            return null;
        }
	ClassOutline co = wiring.getCalculationLine().getVersionClassYear().getClassOutline();
	if (co == null || rowNo < 0 || rowNo >= co.getClassKeys().size()) {
            return null;
        }
	Element keyElement = co.getKeyElementDisplaySeq(rowNo);
	return keyElement;
    }

    public List<CalculationKeyTransformation> getKeyTransforms() {
	return keyTransforms;
    }


    
    
}

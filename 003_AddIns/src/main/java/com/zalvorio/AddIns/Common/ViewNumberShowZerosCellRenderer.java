/*
 * Supplies a cell renderer for number columns that writes the formatted value even when it is
 * zero, with no custom editor. The renderer lets the base renderer set up the label, then replaces
 * its text using the formatter's decimals and currency sign. Only Number values are accepted as
 * input.
 */
package com.zalvorio.AddIns.Common;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellEditor;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewAbstractCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ViewNumberShowZerosCellRenderer implements AddInViewCellEditor {
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
	}
	/**
	 * Returns null, so no custom editor is supplied for any column.
	 */
	public TableCellEditor getCellEditor(Application application, ViewAbstractTableModel tableModel, int column) {
		return null;
	}
	public TableCellRenderer getCellRenderer(Application application, ViewAbstractTableModel tableModel, int column) {
    	return new ViewAbstractCellRenderer(application){
    		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,	int col){
    			// The base call styles the label first; only its text is replaced below.
    			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    			if (value != null && value instanceof ViewDataCellFormatter){
    				ViewDataCellFormatter formatter = (ViewDataCellFormatter)value;
    				if (!formatter.isDoNotDisplay()){
    	    				int noDecimals = formatter.getNoDecimals();
    	    				String currencySign = formatter.getCurrencyIndicator();
    	    				CurrencyFormat currencyFormat = new CurrencyFormat(noDecimals, currencySign);
    	                	double number = 0;
    	    				// When the formatter has no view data cell, the value shown is 0.
    	    				if (formatter.getViewDataCell() != null) number = formatter.getViewDataCell().getValue();
    	    				// Rounding, sign reversal and percent scaling apply only to nonzero
    	    				// values. With a "%" sign the number is divided by 100 before
    	    				// formatting, so 25 becomes 0.25.
    	    				if (number != 0) {
    	    					number = CommonUtilities.round(number, noDecimals);
    			    			if (formatter.isReverseDisplayedSign()) {
    			    		        number = -number;
    			    			}
    			    			if (currencySign.equals("%")) {
    			    				number = number / 100;
    			    			}
    	    				}
    	                    getLabel().setText(currencyFormat.format(number));
    				}
                    // A formatter marked do-not-display keeps whatever text the base renderer set.
                    return getLabel();
    			}
    			else return getLabel();
			}
    	};
	}
	/**
	 * Any non-Number value, including null, is rejected.
	 */
	public boolean isValidValue(Application app, ViewAbstractTableModel tableModel, int row, int col, Object value) {
		return value instanceof Number;
	}
	public Class getOutputClass() {
		return Number.class;
	}

}

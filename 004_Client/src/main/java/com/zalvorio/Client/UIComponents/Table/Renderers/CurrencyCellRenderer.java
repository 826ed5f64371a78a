/*
 * Renders numbers as right-aligned currency text, building on BaseTextFieldCellRenderer for
 * border, color and enabled state and then replacing the text. A value may be a Number or a
 * CurrencyCellFormatter, whose font, colors and over/underline flags are applied after the base
 * styling. Any other value shows as blank.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.General.CurrencyFormat;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class CurrencyCellRenderer extends BaseTextFieldCellRenderer {

	private int noDecimals;
	private String currencySign;

	public CurrencyCellRenderer(Application application, int noDecimals, String currencySign) {
		super(application);
		setNoDecimals(noDecimals);
		setCurrencySign(currencySign);
		getLabel().setHorizontalAlignment(JTextField.RIGHT);
	}

	public Component getTableCellRendererComponent(javax.swing.JTable table,
			Object value, boolean isSelected, boolean hasFocus, 
			int row, int col) {

		// The base call sets border, colors and font first, so the formatter's settings below can
		// override them.
		super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, col); 

		getLabel().setText( null);
		// A value that is neither a Number nor a CurrencyCellFormatter, including null, counts as
		// 0 and so shows blank.
		double amount = 0;
		if (value instanceof Number)
			amount = ((Number) value).doubleValue();
		if (value instanceof CurrencyCellFormatter) {
			CurrencyCellFormatter formatter = (CurrencyCellFormatter) value;
			amount = formatter.getAmount();
		}
		CurrencyFormat currencyFormat = new CurrencyFormat( getNoDecimals(), getCurrencySign());
		amount = CommonUtilities.round( amount, getNoDecimals());
		// With the sign "%", the rounded amount is divided by 100 before formatting; for example,
		// 25 reaches the formatter as 0.25.
		if (getCurrencySign().equals("%"))
			amount /= 100;
		// An amount of exactly 0 after rounding leaves the text blank rather than showing a
		// formatted zero.
		if (amount != 0)
			getLabel().setText( currencyFormat.format( amount));			
		
		if (value instanceof CurrencyCellFormatter) {
			CurrencyCellFormatter formatter = (CurrencyCellFormatter) value;
			if (formatter.getFont() != null)
				getLabel().setFont( formatter.getFont());
			if (formatter.getBgColor() != null)
				getLabel().setBackground( formatter.getBgColor());
			if (formatter.getTxtColor() != null)
				getLabel().setForeground( formatter.getTxtColor());
			if (formatter.isOverscore() || formatter.isUnderscore()) {
			    Border existingBorder = getLabel().getBorder();
			    Border scores = BorderFactory.createMatteBorder(
			    		formatter.isOverscore() ? 1 : 0, 
			    		0, 
			    		formatter.isUnderscore() ? 1 : 0, 
			    		0, 
			    		Color.black);
			    // The lines wrap the existing border instead of replacing it, so the border set by
			    // the base call still shows inside them.
			    Border both = BorderFactory.createCompoundBorder(scores, existingBorder);
			    getLabel().setBorder( both);
			}
		}

		return getLabel();
	}

	public int getNoDecimals() {
		return noDecimals;
	}

	public void setNoDecimals(int noDecimals) {
		this.noDecimals = noDecimals;
	}

	public String getCurrencySign() {
		return currencySign;
	}

	public void setCurrencySign(String currencySign) {
		this.currencySign = currencySign;
	}
}

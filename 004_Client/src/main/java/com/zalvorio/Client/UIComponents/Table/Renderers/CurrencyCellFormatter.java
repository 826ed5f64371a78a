/*
 * Holds an amount plus optional display settings, which CurrencyCellRenderer applies when a cell's
 * value is one of these instead of a plain number. A null font or color means the renderer keeps
 * its standard styling for that setting. The two flags add a 1-pixel black line above or below the
 * text.
 */
package com.zalvorio.Client.UIComponents.Table.Renderers;

import java.awt.Color;
import java.awt.Font;

public class CurrencyCellFormatter {

	private double amount;
	private Font font;
	private boolean underscore = false;
	private boolean overscore = false;
	private Color txtColor;
	private Color bgColor;
	

	public CurrencyCellFormatter(double amount) {
		setAmount(amount);
	}	
	
	public double getAmount() {
		return amount;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public boolean isUnderscore() {
		return underscore;
	}

	public void setUnderscore(boolean underscore) {
		this.underscore = underscore;
	}

	public boolean isOverscore() {
		return overscore;
	}

	public void setOverscore(boolean overscore) {
		this.overscore = overscore;
	}

	public Color getTxtColor() {
		return txtColor;
	}

	public void setTxtColor(Color txtColor) {
		this.txtColor = txtColor;
	}

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}
}

/*
 * Renders a font combo box cell as an icon followed by a fixed, localized sample string drawn in
 * the cell's font. getListCellRendererComponent only records the font and sets opacity. paint then
 * draws the icon, an optional background band and the sample text itself, without calling the
 * superclass painting. The owning combo box supplies the text and background colors through the
 * setters.
 */
package com.zalvorio.Client.UIComponents.ComboBox.FontsComboBox;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;

public class FontComboBoxRenderer extends DefaultListCellRenderer
{
	private Application application = null;
	private JComboBox comboBox = null;
	private ImageIcon imageIcon = null;
	/**
	 * Font used by paint. It starts as the label's default font and is replaced whenever a Font
	 * value is rendered, so a null or non-Font value keeps the last font drawn.
	 */
	private Font font = null;
	private Color textColor = Color.black;
	private Color bkgColor = Color.white;

	public FontComboBoxRenderer(Application application, JComboBox comboBox)
	{
		super();

		this.application = application;
		this.comboBox = comboBox;
		this.imageIcon = application.getImage(UIConstants.FONT);
		this.setIconTextGap(0);
		this.setFocusable(false);
		this.font = this.getFont();
	}

	public Component getListCellRendererComponent(JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
	{
		// Passing an empty string and false flags keeps the superclass from showing the value's
		// toString or selection highlighting.
		super.getListCellRendererComponent(list, "", index, false, false);
		this.setBackground(list.getBackground());
		this.setForeground(list.getForeground());

		this.setText(application.getLocalName("AaBbCc"));

		if (value != null && value instanceof Font)
			font = (Font) value;

		// Index -1 is the closed combo's display area; making it non-opaque there lets the combo's
		// own background show through.
		if (index == -1)
			this.setOpaque(false);
		else
			this.setOpaque(true);

		return this;
	}

	private boolean setAttrib = true;
	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;

		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

		g.setColor(Color.black);
		Dimension dim = this.getSize();

		String text = application.getLocalName("AaBbCc");
		FontMetrics fm = this.getFontMetrics(font);
		int 	mid = dim.height / 2;
		// Centers the text vertically, e.g. cell height 20, font height 16, descent 4: mid 10,
		// base 10 + 8 - 4 = 14.
		int 	base = mid + (fm.getHeight() / 2) - fm.getDescent();
		int swidth	= fm.stringWidth(text);
		int top	= mid - (fm.getHeight()/2) - 1;
		int bottom	= mid + (fm.getHeight()/2) + 1;
		int left = imageIcon.getIconWidth();
		int right = left + swidth;

		g.drawImage(imageIcon.getImage(), 0, mid - (imageIcon.getIconHeight()/2), this);

		// White counts as no background, so nothing is filled behind the text.
		if (!bkgColor.equals(Color.white))
		{
			g.setColor(bkgColor);
			// The band covers only the sample text, from the icon's right edge across the string
			// width, one pixel beyond the font height above and below.
			g.fillRect(left, top, right-left, bottom-top);
		}

		g.setColor(textColor);
		g.setFont(font);
		g.drawString(text, imageIcon.getIconWidth(), base);
	}

	public Color getTextColor()
	{		return textColor;
	}

	public void setTextColor(Color textColor)
	{	this.textColor = textColor;
	}

	public Color getBkgColor()
	{	return bkgColor;
	}

	public void setBkgColor(Color bkgColor)
	{	this.bkgColor = bkgColor;
	}
}

package com.zalvorio.Client.UIComponents.Font;

import com.zalvorio.Client.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Chooses a font by family, size, bold and italic, and shows a sample of it in the text and
 * background colours given.
 */
public class JFontChooser extends JPanel implements ActionListener, ChangeListener
{
	private JComboBox family;
	private JSpinner size=new JSpinner(new SpinnerNumberModel(11,4,96,1));
	private JCheckBox bold;
	private JCheckBox italic;
	private JLabel sample;

	public JFontChooser(Application application)
	{
		super(new BorderLayout(2,2));
		family=new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		bold=new JCheckBox(application.getLocalName("Bold"));
		italic=new JCheckBox(application.getLocalName("Italic"));
		sample=new JLabel(application.getLocalName("AaBbCc"),SwingConstants.CENTER);
		sample.setOpaque(true);
		sample.setPreferredSize(new Dimension(200,40));
		sample.setBorder(BorderFactory.createEtchedBorder());
		JPanel fields=new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
		fields.add(family);
		fields.add(size);
		fields.add(bold);
		fields.add(italic);
		add(fields,BorderLayout.NORTH);
		add(sample,BorderLayout.CENTER);
		family.addActionListener(this);
		bold.addActionListener(this);
		italic.addActionListener(this);
		size.addChangeListener(this);
		setSelectedFont(Application.getStandardFont());
	}

	public Font getSelectedFont()
	{
		int style=(bold.isSelected() ? Font.BOLD : 0)|(italic.isSelected() ? Font.ITALIC : 0);
		return new Font((String)family.getSelectedItem(),style,((Number)size.getValue()).intValue());
	}

	public void setSelectedFont(Font font)
	{
		if (font==null) return;
		family.setSelectedItem(font.getFamily());
		size.setValue(Integer.valueOf(font.getSize()));
		bold.setSelected(font.isBold());
		italic.setSelected(font.isItalic());
		sample.setFont(getSelectedFont());
	}

	public void setTextColor(Color color)
	{
		sample.setForeground(color);
	}

	public void setBkgColor(Color color)
	{
		sample.setBackground(color);
	}

	/**
	 * Unfocusable fields keep the focus where it is, as a chooser inside a popup needs.
	 */
	public void setFieldsFocusable(boolean focusable)
	{
		family.setFocusable(focusable);
		size.setFocusable(focusable);
		bold.setFocusable(focusable);
		italic.setFocusable(focusable);
	}

	public void actionPerformed(ActionEvent e)
	{
		sample.setFont(getSelectedFont());
	}

	public void stateChanged(ChangeEvent e)
	{
		sample.setFont(getSelectedFont());
	}
}

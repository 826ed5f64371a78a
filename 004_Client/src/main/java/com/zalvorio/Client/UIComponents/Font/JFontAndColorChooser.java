package com.zalvorio.Client.UIComponents.Font;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.ColorComboBox.JColorComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.FontsComboBox.JFontComboBox;
import com.zalvorio.Client.UIComponents.ComboBox.IncompatibleLookAndFeelException;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.General.FontAndColor;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Chooses a font, a text colour and a background colour together; the action listeners are told
 * of each change the user makes.
 */
public class JFontAndColorChooser extends JPanel implements ActionListener
{
	private Application application;
	private JComboBox fontCombo;
	private JComboBox textColor;
	private JComboBox backgroundColor;
	private ActionListenerManager listeners=new ActionListenerManager(this);
	private boolean processActions=true;

	public JFontAndColorChooser(Application application)
	{
		super(new FlowLayout(FlowLayout.LEFT,2,0));
		this.application=application;
		try
		{
			fontCombo=new JFontComboBox(application);
		}
		catch (IncompatibleLookAndFeelException ex)
		{
			// the look and feel cannot show the font chooser in a popup: a plain list of families
			fontCombo=new JComboBox();
			fontCombo.setEditable(false);
		}
		textColor=createColorComboBox();
		textColor.setToolTipText(application.getLocalName("Text colour"));
		backgroundColor=createColorComboBox();
		backgroundColor.setToolTipText(application.getLocalName("Background colour"));
		add(ComponentFactory.createFixedSizeComponent(150,22,fontCombo));
		add(ComponentFactory.createFixedSizeComponent(70,22,textColor));
		add(ComponentFactory.createFixedSizeComponent(70,22,backgroundColor));
		setFontAndColor(new FontAndColor());
		fontCombo.addActionListener(this);
		textColor.addActionListener(this);
		backgroundColor.addActionListener(this);
	}

	/**
	 * A colour combo box, or a plain list of colours where the look and feel cannot show one.
	 */
	private JComboBox createColorComboBox()
	{
		try
		{
			return new JColorComboBox(application,application.getImage(UIConstants.COLOR_FILL));
		}
		catch (IncompatibleLookAndFeelException ex)
		{
			return new JComboBox(new Object[]{Color.black,Color.white,Color.gray,Color.red,Color.green,Color.blue,Color.yellow});
		}
	}

	public FontAndColor getFontAndColor()
	{
		return new FontAndColor((Font)fontCombo.getSelectedItem(),(Color)backgroundColor.getSelectedItem(),
				(Color)textColor.getSelectedItem());
	}

	/**
	 * Shows the font and colours given, without telling the listeners.
	 */
	public void setFontAndColor(FontAndColor fontAndColor)
	{
		if (fontAndColor==null) return;
		processActions=false;
		try
		{
			fontCombo.setSelectedItem(fontAndColor.getFont());
			textColor.setSelectedItem(fontAndColor.getTextColor());
			backgroundColor.setSelectedItem(fontAndColor.getBackgroundColor());
			showColors();
		}
		finally
		{
			processActions=true;
		}
	}

	private void showColors()
	{
		if (!(fontCombo instanceof JFontComboBox)) return;
		((JFontComboBox)fontCombo).setTextDisplayColor((Color)textColor.getSelectedItem());
		((JFontComboBox)fontCombo).setBkgDisplayColor((Color)backgroundColor.getSelectedItem());
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		setEnabled(enabled,enabled,enabled);
	}

	public void setEnabled(boolean font, boolean text, boolean background)
	{
		super.setEnabled(font || text || background);
		fontCombo.setEnabled(font);
		textColor.setEnabled(text);
		backgroundColor.setEnabled(background);
	}

	public void addActionListener(ActionListener listener)
	{
		listeners.addActionListener(listener);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (!processActions) return;
		showColors();
		listeners.fireActionListeners(0,"fontAndColorChanged");
	}
}

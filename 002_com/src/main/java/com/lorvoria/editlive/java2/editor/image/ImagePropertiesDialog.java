/*
 * Turns the image dialog's text fields and checkbox into a map from HTML and CSS attribute keys to
 * string values. The constructor stores the base URL and the incoming property map, then builds
 * the layout and fills initial values; any exception there is printed rather than thrown.
 * getSettings assembles the map, using the marker "blank" for empty fields, and writes border,
 * hspace and vspace as CSS border and padding values.
 */
package com.lorvoria.editlive.java2.editor.image;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ImagePropertiesDialog extends ImagePropertiesDialogBase implements DocumentListener {

    public ImagePropertiesDialog(Frame frm, Map imageProp, String baseUrl)
	{
		super(frm);
		_baseUrl= baseUrl;
		_settings= imageProp;
		init();
	}

	private void init()
	{
		try
		{
			jbInit();
			setUpInitialValues();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit()
		throws Exception
	{
		GridBagConstraints gbc= commonLayout();
		// Between the two shared layout passes, only the top inset is changed here.
		gbc.insets.top= 20;

		commonLayout2(gbc);
	}

	/**
	 * Collates a map of the image properties.
	 */
	public Map getSettings()
	{
		Map imgProp= new HashMap(10);

		if (! jtxtSrc.getText().equals(""))
		{
			imgProp.put(HTML.Attribute.SRC, jtxtSrc.getText());
		}
        else
		{
			imgProp.put(HTML.Attribute.SRC, "");
		}

		getBorderSettings(imgProp);
        getHspaceSettings(imgProp);
        getVspaceSettings(imgProp);

		if (! jtxtAlt.getText().equals(""))
		{
			imgProp.put(HTML.Attribute.ALT, jtxtAlt.getText());
		}
        else
		{
			imgProp.put(HTML.Attribute.ALT, "blank");
		}

		// Unless the size checkbox is ticked, both height and width get "blank" whatever the
		// fields contain.
		if (jchkSpecSize.isSelected())
		{
			if (! jtxtHeight.getText().equals(""))
			{
				imgProp.put(HTML.Attribute.HEIGHT, jtxtHeight.getText());
			}
			else
			{
				imgProp.put(HTML.Attribute.HEIGHT, "blank");
			}

			if (! jtxtWidth.getText().equals(""))
			{
				imgProp.put(HTML.Attribute.WIDTH, jtxtWidth.getText());
			}
			else
			{
				imgProp.put(HTML.Attribute.WIDTH, "blank");
			}
		}
		else
		{
			// tell java to remove them
			imgProp.put(HTML.Attribute.HEIGHT, "blank");
			imgProp.put(HTML.Attribute.WIDTH, "blank");
		}

		getAlignmentSetting(imgProp);

		return imgProp;
	}

	private void getVspaceSettings(Map imgProp)
	{
		// mark old vspace for removal.
		imgProp.put(HTML.Attribute.VSPACE, "blank");

		// One value covers both top and bottom padding, so "5" yields "5px" for each.
		String val= getSetting("px", jtxtVertSpace);

		imgProp.put(CSS.Attribute.PADDING_TOP, val);
		imgProp.put(CSS.Attribute.PADDING_BOTTOM, val);
	}

	private void getHspaceSettings(Map imgProp)
	{
		// mark old hspace for removal.
		imgProp.put(HTML.Attribute.HSPACE, "blank");

		String val= getSetting("px", jtxtHorizSpace);

		imgProp.put(CSS.Attribute.PADDING_LEFT, val);
		imgProp.put(CSS.Attribute.PADDING_RIGHT, val);
	}

	private void getBorderSettings(Map imgProp)
	{
		// mark old border for removal.
		imgProp.put(HTML.Attribute.BORDER, "blank");

		// A border of "2" becomes "2px solid black", so the colour and style are fixed here.
		String val= getSetting("px solid black", jtxtBorder);

		imgProp.put(CSS.Attribute.BORDER, val);
	}

	/**
	 * An empty field gives "blank" and "0" stays unitless. Any other text gets the unit appended
	 * unchecked, so "3" with "px" gives "3px".
	 */
	private String getSetting(String unit, JTextField field)
	{
		String val= field.getText();
		if (val.equals(""))
		{
			val= "blank";
		}
		else if (val.equals("0"))
		{
			val= "0";
		}
		else
		{
			val= val + unit;
		}

		return val;
	}
}

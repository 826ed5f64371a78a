package com.zalvorio.Client.UIComponents.Table.Editors;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.ClientServer.Data.General.FontAndColor;

/**
 * Dialog cell editor panel that wraps a font and color chooser; the chosen FontAndColor is the
 * cell value.
 */
public class FontAndColorCellEditorPanel extends DialogCellEditorPanel
{
    // member vars
    private Application application;
    private JFontAndColorChooser chooser;

    /**
     * constructor
     * @param application
     */
    public FontAndColorCellEditorPanel(Application application)
    {
        super(application);
        this.application = application;
        chooser = new JFontAndColorChooser(application);
        add(chooser);
    }

    public void updateData()
    {
    }

    /**
     * get the string representation
     * @return
     */
    public String toString()
    {
        // The cell text is a fixed localized sample string, not a description of the current
        // value.
        return application.getLocalName("AaBbCc");
    }

    /**
     * get the basic tooltip
     * @return
     */
    @Override
    public String getToolTip()
    {
        return application.getLocalName("Choose font and color");
    }

    /**
     * get the font and color choosen
     * @return
     */
    public Object getData()
    {
        return chooser.getFontAndColor();
    }

    /**
     * set the current value
     * @param data
     */
    public void setData(Object data)
    {
        // Anything that is not a FontAndColor, including null, is ignored and the chooser keeps
        // its previous choice.
        if (!(data instanceof FontAndColor)) return;
        FontAndColor fc = (FontAndColor) data;
        chooser.setFontAndColor(fc);
    }



}

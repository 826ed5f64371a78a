/*
 * Dialog for a hidden input's name and value. The base class supplies the name field, the first
 * label, the shared layout and the OK/Cancel buttons. This class adds a value field, fills both
 * fields from the attribute map it is given, and getSettings writes them back into that same map.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.DialogSettingsUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Container;
import java.awt.Frame;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.HTML;

public class HiddenPropertiesDialog extends FormAndHiddenPropertiesDialogBase {

    private JTextField jtextValue = JComponentFactory.createTextField();
    /**
     * The caller's map, mutated in place and returned by getSettings.
     */
    private Map _settings;

    public HiddenPropertiesDialog(Frame owner, Map settings){
        super(owner, Languages.getString(1278));
        this.init(settings);
    }

    private void init(Map settings){

        _settings = settings;

        //Don't let the dialog be resized by the user.
        setResizable(false);

        firstLabelAfterCommon.setText(Languages.getString(1275));

        // The common layout goes first, so the value field and then the OK/Cancel panel follow it
        // in the shared _gbc.
        commonLayout();

        Container contentPane = getContentPane();
        
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(_gbc, contentPane, jtextValue);

        DialogLayoutUtils.layoutOkCancelPanel(_gbc, contentPane, initialiseAndCreateButtons());

        //Make the dialog modal, size it and position it.
        UIUtils.setModalPackAndPosition(this);

        // Fields are filled after layout and sizing.
        applySettings(settings);
    }

    /**
     * Only keys present in the map fill a field. Values are converted with toString.
     */
    private void applySettings (Map settings){
        if (settings.containsKey(HTML.Attribute.NAME)){
            this.jtextName.setText(settings.get(HTML.Attribute.NAME).toString());
        }
        if (settings.containsKey(HTML.Attribute.VALUE)){
            this.jtextValue.setText(settings.get(HTML.Attribute.VALUE).toString());
        }
    }

    public Map getSettings (){
        DialogSettingsUtils.getNameFromField(jtextName, _settings);
        // An empty value maps to null, which setFormFieldProperties treats as removing the value
        // attribute.
        if (!jtextValue.getText().equals("")){
            _settings.put(HTML.Attribute.VALUE, jtextValue.getText());
        }else{
            _settings.put(HTML.Attribute.VALUE, null);
        }
        return _settings;
    }
    
}

/*
 * Builds a dialog for editing an image form element by adding name and value rows to the layout
 * inherited from the image dialog base, then pre-filling both from the settings map keyed by
 * HTML.Attribute constants. The constructor stores the base URL and the settings map before
 * calling init, so the inherited setup and the pre-fill can both read them. getSettings writes
 * every field back into that same map and returns it. An empty field is stored as a null value
 * rather than having its key removed, so the map must accept null values.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.java2.editor.image.ImagePropertiesDialogBase;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.DialogSettingsUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.html.HTML;

public class ImagePropertiesDialog extends ImagePropertiesDialogBase implements DocumentListener {

    JLabel lblName = new JLabel(Languages.getString(1267));
    JLabel lblValue = new JLabel(Languages.getString(1275));

    JTextField jtxtName = JComponentFactory.createTextField();
    JTextField jtxtValue = JComponentFactory.createTextField();


    /**
     * The settings map is kept and later mutated in place by getSettings, so the caller sees the
     * edits in its own map.
     */
    public ImagePropertiesDialog(Frame owner, Map settings, String baseUrl) {
        super(owner);
        _baseUrl = baseUrl;
        _settings = settings;
        init();
    }

	/**
     * Initialises the dialog's components and sets defaults values.
     */
    private void init() {
        try {
            jbInit ();
            setUpInitialValues();
            // This pre-fill runs after setUpInitialValues, so a name or value in the map replaces
            // whatever the inherited setup put in these fields. The (String) casts throw
            // ClassCastException for non-string values, and the catch below absorbs that.
            if(_settings.containsKey(HTML.Attribute.NAME)) {
                jtxtName.setText((String)_settings.get(HTML.Attribute.NAME));
            }
            if(_settings.containsKey(HTML.Attribute.VALUE)) {
                jtxtValue.setText((String)_settings.get(HTML.Attribute.VALUE));
            }
        } catch(Exception e) {
            // Any failure in layout, setup or pre-fill is only printed, and the dialog is still
            // constructed with whatever was added before the failure.
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        // One constraints object is reused and mutated for every add. GridBagLayout copies the
        // constraints on each add, so later changes don't affect components already added. Insets
        // left unchanged carry over from one row to the next.
        GridBagConstraints gbc = commonLayout();
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 20;
        gbc.insets.left = 20;
		getContentPane().add (lblName, gbc);
		// REMAINDER makes the text field the last cell in the row, so the next label starts a new
		// row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets.left = 0;
		gbc.insets.right = 20;
		getContentPane().add (jtxtName, gbc);

        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 14;
        gbc.insets.left = 20;
		getContentPane().add (lblValue, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets.left = 0;
		gbc.insets.right = 20;
		getContentPane().add (jtxtValue, gbc);

        commonLayout2(gbc);
    }

    public Map getSettings() {
        DialogSettingsUtils.getNameFromField(jtxtName, _settings);

        // Each optional text field follows the same rule: non-empty text is stored as the
        // attribute, and empty text stores null under the key.
        if(!jtxtValue.getText().equals("")) {
            _settings.put(HTML.Attribute.VALUE, jtxtValue.getText());
        } else {
            _settings.put(HTML.Attribute.VALUE, null);
        }

        if(!jtxtSrc.getText().equals("")) {
            _settings.put(HTML.Attribute.SRC, jtxtSrc.getText());
        } else {
            _settings.put(HTML.Attribute.SRC, null);
        }

        if(!jtxtBorder.getText().equals("")) {
            _settings.put(HTML.Attribute.BORDER, jtxtBorder.getText());
        } else {
            _settings.put(HTML.Attribute.BORDER, null);
        }

        if(!jtxtHorizSpace.getText().equals("")) {
            _settings.put(HTML.Attribute.HSPACE, jtxtHorizSpace.getText());
        } else {
            _settings.put(HTML.Attribute.HSPACE, null);
        }

        if(!jtxtVertSpace.getText().equals("")) {
            _settings.put(HTML.Attribute.VSPACE, jtxtVertSpace.getText());
        } else {
            _settings.put(HTML.Attribute.VSPACE, null);
        }

        if(!jtxtAlt.getText().equals("")) {
            _settings.put(HTML.Attribute.ALT, jtxtAlt.getText());
        } else {
            _settings.put(HTML.Attribute.ALT, null);
        }

        // Height and width are only taken from their fields while the size checkbox is ticked.
        // Otherwise both are cleared even if the fields still hold text.
        if(jchkSpecSize.isSelected()) {

            if(!jtxtHeight.getText().equals("")) {
                _settings.put(HTML.Attribute.HEIGHT, jtxtHeight.getText());
            } else {
                _settings.put(HTML.Attribute.HEIGHT, null);
            }

            if(!jtxtWidth.getText().equals("")) {
                _settings.put(HTML.Attribute.WIDTH, jtxtWidth.getText());
            } else {
                _settings.put(HTML.Attribute.WIDTH, null);
            }
        } else {
            _settings.put(HTML.Attribute.HEIGHT, null);
            _settings.put(HTML.Attribute.WIDTH, null);
        }

        getAlignmentSetting(_settings);

        return _settings;
    }
}

package com.lorvoria.editlive.java2.editor.color;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is the listener for the JColorChooser dialog.
 *
 */
public class ColorDialogListener implements ChangeListener, DocumentListener {

    private JColorChooser _chooser;

    private boolean _notification = false;

    private JTextField _hexValue;

    /**
     * Constructor for the class. Sets up the chooser and registers as a ChangeListener
     * on its selection model.
     */
    public ColorDialogListener(JColorChooser cachedChooser, JTextField hexField) {
        _chooser = cachedChooser;

	_hexValue = hexField;

	_chooser.getSelectionModel().addChangeListener(this);
    }

     /**
     * This method is called when a color is chosen.
     * @param e ChangeEvent
     */
    public void stateChanged(ChangeEvent e) {
	// This is skipped while processChange is pushing typed text into the chooser. Otherwise
	// rewriting the field from inside its own document event would loop.
	if(!_notification)
        _hexValue.setText(colorToHex(_chooser.getColor()));
    }

    /**
     * Converts a color to a six digit hex string without a leading #.
     */
    private String colorToHex(Color color)
    {
        //convert the RGB to Hex colors
        String red = Integer.toString(color.getRed(), 16);
        String green = Integer.toString(color.getGreen(), 16);
        String blue = Integer.toString(color.getBlue(), 16);
        //if the number has a single digit, add a 0 infront of it
        if (red.length() < 2)
            red = "0" + red;
        if (green.length() < 2)
            green = "0" + green;
        if (blue.length() < 2)
            blue = "0" + blue;
        return red + green + blue;

    }

    public void changedUpdate(DocumentEvent documentEvent) {
        processChange();
    }

    public void insertUpdate(DocumentEvent documentEvent) {
        processChange();
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        processChange();
    }

    /**
     * Applies the hex value typed into the text field to the chooser.
     */
    private void processChange() {
        String hex = _hexValue.getText();
        // The field takes a leading '#', which is not one of the digits.
        if (hex.startsWith("#"))
            hex = hex.substring(1);
        
        //Pad to six hex digits
        while (hex.length() < 6)
        { 
            hex += "0";   
        }

        Color color = new Color(Integer.parseInt(hex.substring(0, 2), 16),
                                Integer.parseInt(hex.substring(2, 4), 16),
                                Integer.parseInt(hex.substring(4, 6), 16));
                
	// The flag guards against the chooser echoing the colour back into the field.
	_notification = true;
	_chooser.setColor(color);
	_notification = false;

    }
}

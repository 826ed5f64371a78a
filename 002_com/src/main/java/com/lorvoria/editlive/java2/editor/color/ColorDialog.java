package com.lorvoria.editlive.java2.editor.color;

import com.lorvoria.editlive.languages.Languages;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This is a class which represents a JColorChooser pop-up dialog
 *
 */
public class ColorDialog  {
    private JColorChooser chooser             = null;
    private boolean       cancelled           = true;
    private JDialog       dialog              = null;

    /**
     * Constructor for the class. Sets up and shows the modal
     * color chooser dialog.
     */
    public ColorDialog(Window owner, JColorChooser cachedChooser) {
        // The chooser is shared with the caller. Its colour therefore persists between dialogs and
        // is what getColor returns.
        chooser = cachedChooser;

        // The listeners need the dialog field, which is only assigned below. They only fire after
        // show, by which point it is set.
        ActionListener okListener     = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                dialog.dispose();
            }
        };

        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                dialog.dispose();
            }
        };

        dialog = JColorChooser.createDialog(owner,
                                            Languages.getString(863),true,
                                            chooser,
                                            okListener, cancelListener);
	setNames();
        // This is a modal dialog, so the constructor blocks until OK or Cancel closes it.
        dialog.show();
    }
    
    /**
     * Sets the name properties of the chooser and the dialog.
     */
    
    public void setNames()
    {
    	chooser.setName("chooser");
    	dialog.setName("dialog");
    }

    /**
     * Returns the selected color
     * @return Color
     */
    public Color getColor() {
        return chooser.getColor();
    }

    /**
     * Returns an integer which indicates whether or not the action
     * was cancelled.
     * @return integer
     */
    public int getOption() {
        // Closing the window without a button leaves cancelled at its initial true value, which
        // reports CANCEL_OPTION.
        return (!cancelled) ? JOptionPane.OK_OPTION :
            JOptionPane.CANCEL_OPTION;
    }
}

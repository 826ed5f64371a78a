package com.lorvoria.editlive.java2.editor.color;

import static org.junit.Assert.assertEquals;

import com.lorvoria.editlive.common.HexNumberDocument;

import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JTextField;

import org.junit.Test;

public class ColorDialogListenerTest {

    /** The hex field of the editor's colour chooser takes a leading '#'. */
    @Test
    public void colourTypedWithAHashIsAppliedAndTheFieldStillFollowsTheChooser() {
        JColorChooser chooser = new JColorChooser();
        JTextField field = new JTextField();
        HexNumberDocument doc = new HexNumberDocument();
        doc.addDocumentListener(new ColorDialogListener(chooser, field));
        field.setDocument(doc);
        field.setText("#ff0000");
        assertEquals(Color.RED, chooser.getColor());
        chooser.setColor(Color.BLUE);
        assertEquals("0000ff", field.getText());
    }
}

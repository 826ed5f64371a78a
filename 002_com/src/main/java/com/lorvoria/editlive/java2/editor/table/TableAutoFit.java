package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/** Fits the table at the caret to its content: the fixed widths of the table and its cells are removed. */
public final class TableAutoFit {

    private static final List WIDTHS = Arrays.asList(new Object[] { HTML.Attribute.WIDTH, CSS.Attribute.WIDTH });

    private TableAutoFit() {
    }

    public static void autoFit(HTMLPane pane, DocumentModifier modifier, XMLConfig config) {
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) pane.getDocument();
        Element table = TableAction.getFirstTableParent(doc.getCharacterElement(pane.getCaretPosition()));
        if (table == null) {
            return;
        }
        modifier.startElementPropertiesTransaction();
        try {
            for (Iterator i = new TableModel(table, config).getAllCells().iterator(); i.hasNext();) {
                modifier.setElementAttributes((Element) i.next(), new SimpleAttributeSet(), WIDTHS);
            }
            modifier.setElementAttributes(table, new SimpleAttributeSet(), WIDTHS);
        } finally {
            modifier.endElementPropertiesTransaction();
        }
    }
}

package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens the table, row, column and cell properties dialogs for the table at the caret, and
 * applies what they return. The dialogs are given the current values by attribute name; where
 * the selected cells differ, a "different..." flag is set instead. A returned value of null or
 * "blank" removes the attribute.
 */
public final class TableProperties {

    private static final Log log = LogFactory.getLog(TableProperties.class);

    /** Cell and row attributes the dialogs show, by name. */
    private static final String[] CELL_ATTRIBUTES = { "rowspan", "colspan", "width", "height", "align", "valign",
            "bgcolor", "background", "id", "axis", "abbr", "headers", "scope", "white-space" };

    /** The flag the dialogs read when the cells differ in an attribute. */
    private static final Map DIFFERENT_FLAGS = new HashMap();
    static {
        DIFFERENT_FLAGS.put("background", "differentBackground");
        DIFFERENT_FLAGS.put("rowspan", "differentRowspan");
        DIFFERENT_FLAGS.put("colspan", "differentColspan");
        DIFFERENT_FLAGS.put("abbr", "differentAbbrs");
        DIFFERENT_FLAGS.put("align", "differentAligns");
        DIFFERENT_FLAGS.put("valign", "differentVAligns");
        DIFFERENT_FLAGS.put("bgcolor", "differentBGColors");
        DIFFERENT_FLAGS.put("width", "differentSizes");
        DIFFERENT_FLAGS.put("height", "differentSizes");
    }

    private TableProperties() {
    }

    /** The cell elements of the table, in grid order. */
    public static Collection getCellsFromTable(TableModel model) {
        return model.getAllCells();
    }

    // ---- the dialogs -------------------------------------------------------------------------

    public static void tablePropertiesAction(EditorCommandHandler edCommand, EPane ePane, HTMLPane pane, DocumentModifier modifier) {
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) pane.getDocument();
        Element table = TableAction.getFirstTableParent(doc.getCharacterElement(pane.getCaretPosition()));
        if (table == null) {
            return;
        }
        Hashtable settings = new Hashtable();
        AttributeSet attrs = table.getAttributes();
        copy(attrs, settings, HTML.Attribute.BORDER);
        copy(attrs, settings, HTML.Attribute.CELLSPACING);
        copy(attrs, settings, HTML.Attribute.CELLPADDING);
        copy(attrs, settings, HTML.Attribute.ALIGN);
        copy(attrs, settings, HTML.Attribute.BGCOLOR);
        copy(attrs, settings, HTML.Attribute.BACKGROUND);
        copy(attrs, settings, HTML.Attribute.WIDTH);
        copy(attrs, settings, HTML.Attribute.HEIGHT);
        copy(attrs, settings, CSS.Attribute.WIDTH);
        copy(attrs, settings, CSS.Attribute.HEIGHT);
        copy(attrs, settings, CSS.Attribute.TEXT_ALIGN);
        copy(attrs, settings, LorvoriaCSSAttributes.BORDER_COLLAPSE);
        Object summary = attrs.getAttribute("summary");
        if (summary != null) {
            settings.put("summary", summary.toString());
        }
        Element caption = findChild(table, HTML.Tag.CAPTION);
        if (caption != null) {
            try {
                settings.put(HTML.Tag.CAPTION, doc.getText(caption.getStartOffset(), caption.getEndOffset() - caption.getStartOffset()).trim());
            } catch (javax.swing.text.BadLocationException e) {
                log.debug("Failed to read the caption.", e);
            }
        }
        Frame frame = JOptionPane.getFrameForComponent(pane);
        TablePropertiesDialog dialog = new TablePropertiesDialog(frame, settings, edCommand, doc, modifier.getOperationManager());
        dialog.setVisible(true);
        if (!dialog.isOk()) {
            return;
        }
        Hashtable result = dialog.getSettings();
        Object newCaption = result.remove(HTML.Tag.CAPTION);
        apply(modifier, doc, java.util.Collections.singleton(table), result);
        setCaption(modifier, doc, table, caption, newCaption == null ? null : newCaption.toString());
    }

    public static void cellProperties(EPane ePane, HTMLPane pane, EditorCommandHandler edCommand, DocumentModifier modifier) {
        Collection cells = getTargetCells(pane);
        if (cells.isEmpty()) {
            return;
        }
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) pane.getDocument();
        Map settings = readSettings(cells);
        Element first = (Element) cells.iterator().next();
        settings.put(AttributeSet.NameAttribute, first.getAttributes().getAttribute(AttributeSet.NameAttribute));
        CellPropertiesDialog dialog = new CellPropertiesDialog(JOptionPane.getFrameForComponent(pane), settings, edCommand, doc);
        dialog.setVisible(true);
        if (dialog.isOk()) {
            apply(modifier, doc, cells, dialog.getSettings());
        }
    }

    public static void rowProperties(HTMLPane pane, LorvoriaHTMLDocument doc, EditorCommandHandler edCommand, DocumentModifier modifier) {
        Set rows = new LinkedHashSet();
        for (Iterator i = getTargetCells(pane).iterator(); i.hasNext();) {
            Element row = ((Element) i.next()).getParentElement();
            if (row != null && row.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.TR) {
                rows.add(row);
            }
        }
        rowColProperties(pane, doc, edCommand, modifier, rows, true);
    }

    public static void columnProperties(HTMLPane pane, LorvoriaHTMLDocument doc, EditorCommandHandler edCommand, DocumentModifier modifier) {
        Set cells = new LinkedHashSet();
        for (Iterator i = getTargetCells(pane).iterator(); i.hasNext();) {
            TableAction.getCellsInColumn(cells, (Element) i.next(), edCommand.getConfig());
        }
        rowColProperties(pane, doc, edCommand, modifier, cells, false);
    }

    private static void rowColProperties(HTMLPane pane, LorvoriaHTMLDocument doc, EditorCommandHandler edCommand,
                                         DocumentModifier modifier, Collection elements, boolean isRow) {
        if (elements.isEmpty()) {
            return;
        }
        RowColPropertiesDialog dialog = new RowColPropertiesDialog(pane, readSettings(elements), isRow, edCommand, doc);
        dialog.setVisible(true);
        if (dialog.isOk()) {
            apply(modifier, doc, elements, dialog.getChangedSettings());
        }
    }

    // ---- reading and applying ----------------------------------------------------------------

    /** The selected cells in table cell mode, else the caret's cell. */
    private static Collection getTargetCells(HTMLPane pane) {
        ECaret caret = (ECaret) pane.getCaret();
        if (caret.isTableCellMode()) {
            return new ArrayList(caret.getSelectedCells());
        }
        Collection selection = caret.getSelection();
        return new ArrayList(selection);
    }

    /** The attribute values of the elements by name, with a "different..." flag where they differ. */
    private static Map readSettings(Collection elements) {
        Map settings = new HashMap();
        for (int a = 0; a < CELL_ATTRIBUTES.length; a++) {
            String name = CELL_ATTRIBUTES[a];
            Object first = null;
            boolean different = false;
            boolean seen = false;
            for (Iterator i = elements.iterator(); i.hasNext();) {
                Object value = getValue(((Element) i.next()).getAttributes(), name);
                if (!seen) {
                    first = value;
                    seen = true;
                } else if (first == null ? value != null : !first.equals(value)) {
                    different = true;
                }
            }
            if (first != null) {
                settings.put(name, first.toString());
            }
            if (different && DIFFERENT_FLAGS.containsKey(name)) {
                settings.put(DIFFERENT_FLAGS.get(name), "true");
            }
        }
        return settings;
    }

    /** An attribute by name: the HTML attribute, else the CSS property, else a plain name. */
    private static Object getValue(AttributeSet attrs, String name) {
        HTML.Attribute html = HTML.getAttributeKey(name);
        if (html != null && attrs.isDefined(html)) {
            return attrs.getAttribute(html);
        }
        CSS.Attribute css = CSS.getAttribute(name);
        if (css != null && attrs.isDefined(css)) {
            return attrs.getAttribute(css);
        }
        return attrs.getAttribute(name);
    }

    private static void copy(AttributeSet attrs, Map settings, Object key) {
        Object value = attrs.getAttribute(key);
        if (value != null) {
            settings.put(key, value.toString());
        }
    }

    /** Applies the settings to each element as one change each; null or "blank" removes. */
    private static void apply(DocumentModifier modifier, LorvoriaHTMLDocument doc, Collection elements, Map settings) {
        LorvoriaStyleSheet ss = (LorvoriaStyleSheet) doc.getStyleSheet();
        SimpleAttributeSet add = new SimpleAttributeSet();
        List remove = new ArrayList();
        for (Iterator i = settings.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Object key = toKey(entry.getKey());
            if (key == null) {
                continue;
            }
            Object value = entry.getValue();
            if (value == null || "blank".equals(value)) {
                remove.add(key);
            } else if (key instanceof CSS.Attribute) {
                ss.addCSSAttribute(add, (CSS.Attribute) key, value.toString());
            } else {
                add.addAttribute(key, value);
            }
        }
        for (Iterator i = elements.iterator(); i.hasNext();) {
            modifier.setElementAttributes((Element) i.next(), add, remove);
        }
    }

    /** The attribute key for a setting's key; the "different..." flags are no attributes. */
    private static Object toKey(Object key) {
        if (!(key instanceof String)) {
            return key;
        }
        String name = (String) key;
        if (name.startsWith("different")) {
            return null;
        }
        HTML.Attribute html = HTML.getAttributeKey(name);
        if (html != null) {
            return html;
        }
        CSS.Attribute css = CSS.getAttribute(name);
        return css != null ? (Object) css : name;
    }

    private static Element findChild(Element parent, HTML.Tag tag) {
        for (int i = 0; i < parent.getElementCount(); i++) {
            Element child = parent.getElement(i);
            if (child.getAttributes().getAttribute(AttributeSet.NameAttribute) == tag) {
                return child;
            }
        }
        return null;
    }

    /** Sets, replaces or removes the table's caption. */
    private static void setCaption(DocumentModifier modifier, LorvoriaHTMLDocument doc, Element table, Element caption, String text) {
        try {
            if (text == null || text.length() == 0) {
                if (caption != null) {
                    modifier.remove(caption);
                }
            } else {
                StringBuffer escaped = new StringBuffer();
                com.lorvoria.editlive.util.EscapeUtils.escapeForHTML(text, escaped);
                String html = "<caption>" + escaped + "</caption>";
                if (caption != null) {
                    doc.setOuterHTML(caption, html);
                } else {
                    doc.insertAfterStart(table, html);
                }
            }
        } catch (Exception e) {
            log.error("Failed to set the table caption.", e);
        }
    }
}

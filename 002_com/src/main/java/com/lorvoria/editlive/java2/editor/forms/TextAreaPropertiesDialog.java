/*
 * Builds a dialog for editing a text area form control's name, rows, columns, tab index and
 * initial text, laid out with a GridBagLayout. The constructor calls init, which installs separate
 * documents in the numeric fields, adds the rows from top to bottom, packs and positions the
 * dialog, and then fills the fields from the settings map through applySettings. The same map
 * object is kept and written back by getSettings. For each field, getSettings stores the entered
 * text, or null when the field is empty, and it replaces the contents of the PlainDocument held
 * under StyleConstants.ModelAttribute.
 */
package com.lorvoria.editlive.java2.editor.forms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.WholeNumberDocument;
import com.lorvoria.editlive.java2.editor.ui.OkCancelDialogBase;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.DialogLayoutUtils;
import com.lorvoria.editlive.util.guiutils.DialogSettingsUtils;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/**
 * The Dialog displayed when adding or editing a TextArea component.
 *
 */
public class TextAreaPropertiesDialog extends OkCancelDialogBase {

    private JLabel lblName = new JLabel(Languages.getString(1267));
    private JTextField jtextName = JComponentFactory.createTextField();

    private JLabel lblValue = new JLabel(Languages.getString(1275));
    private JTextArea jtextValue = JComponentFactory.createTextArea(4, 25);
    private JScrollPane jscrollValue = new JScrollPane(jtextValue, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    private JLabel lblTabIndex = new JLabel(Languages.getString(1277));
    private JTextField jtextTabIndex = JComponentFactory.createTextField();

    private JLabel lblRows = new JLabel(Languages.getString(119));
    private JTextField jtextRows = JComponentFactory.createTextField();

    private JLabel lblCols = new JLabel(Languages.getString(118));
    private JTextField jtextCols = JComponentFactory.createTextField();

    /**
     * Each numeric field gets its own document instance, installed in init. Swing text fields that
     * share one document show the same text, so these must stay separate.
     */
    private WholeNumberDocument tabIndexDocument = new WholeNumberDocument();
    private WholeNumberDocument rowsDocument = new WholeNumberDocument();
    private WholeNumberDocument colsDocument = new WholeNumberDocument();

    /**
     * The caller's map is kept so that getSettings updates and returns that same object rather
     * than building a new one.
     */
    private Map _settings;

    private static final Log log = LogFactory.getLog(
            "com.lorvoria.editlive.java2.editor.forms.TextAreaPropertiesDialog");

    public TextAreaPropertiesDialog(final Frame owner, final Map settings) {
        super(owner, Languages.getString(1286));

        init(settings);
    }

    private void init(final Map settings) {
        setResizable(false);
        _settings = settings;

        // Wrapping keeps long initial text within the area's width, so it breaks into lines
        // instead of running out to the right.
        jtextValue.setLineWrap(true);
        
        jtextTabIndex.setDocument(tabIndexDocument);
        jtextRows.setDocument(rowsDocument);
        jtextCols.setDocument(colsDocument);

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();

        // 1st row - Name

        gbc.anchor = GridBagConstraints.LINE_START;
        // The first row is 14 pixels from the top edge; rows added after it use the smaller top
        // inset of 8 set below.
        gbc.insets.top = 14;
        gbc.insets.left = 20;

        contentPane.add(lblName, gbc);
        DialogLayoutUtils.layoutWidthRemainderFillHorizontalInsetsLeft8Right20(gbc, contentPane, jtextName);

        gbc.insets.top = 8;

        DialogLayoutUtils.layoutSimpleDialogRow(gbc, contentPane, lblRows, jtextRows);

        DialogLayoutUtils.layoutSimpleDialogRow(gbc, contentPane, lblCols, jtextCols);

        DialogLayoutUtils.layoutSimpleDialogRow(gbc, contentPane, lblTabIndex, jtextTabIndex);

        // The layout helpers may leave other width, fill and inset values behind, so they are
        // reset before the value label. NORTHWEST keeps the label level with the top of the
        // multi-line scroll pane rather than its middle.
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 20;
        gbc.insets.right = 0;

        contentPane.add(lblValue, gbc);

        // The scroll pane takes the rest of the row and stretches horizontally, with a right inset
        // of 20 to match the name field.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 8;
        gbc.insets.right = 20;

        contentPane.add(jscrollValue, gbc);

        // Ok/Cancel
        DialogLayoutUtils.layoutOkCancelPanel(gbc, contentPane, initialiseAndCreateButtons());

        // applySettings runs only after layout and packing, so the initial values go into
        // components that are already placed.
        UIUtils.setModalPackAndPosition(this);

        applySettings(settings);
    }

    private void applySettings(final Map settings) {
        // Each attribute is copied only when its key is present; a missing key leaves the field
        // empty. toString lets non-String values appear as text.
        if (settings.containsKey(HTML.Attribute.NAME)) {
            jtextName.setText(settings.get(HTML.Attribute.NAME).toString());
        }

        if (settings.containsKey(HTML.Attribute.ROWS)) {
            jtextRows.setText(settings.get(HTML.Attribute.ROWS).toString());
        }

        if (settings.containsKey(HTML.Attribute.COLS)) {
            jtextCols.setText(settings.get(HTML.Attribute.COLS).toString());
        }

        if (settings.containsKey("tabindex")) {
            jtextTabIndex.setText(settings.get("tabindex").toString());
        }

        // The initial text is not a plain attribute string but a PlainDocument stored under
        // ModelAttribute, and its whole content is copied. If reading fails, the error is logged
        // and the field stays empty.
        if (settings.containsKey(StyleConstants.ModelAttribute)) {
            PlainDocument doc = (PlainDocument)settings.get(StyleConstants.ModelAttribute);

            try {
                jtextValue.setText(doc.getText(0, doc.getLength()));
            } catch (Exception e) {
                log.error("Unable to set initial value.", e);
            }
        }
    }

    public Map getSettings() {
        DialogSettingsUtils.getNameFromField(jtextName, _settings);

        // An empty field stores null under the key instead of removing it, so clearing rows leaves
        // the ROWS key in the map with a null value.
        if (!jtextRows.getText().equals("")) {
            _settings.put(HTML.Attribute.ROWS, jtextRows.getText());
        } else {
            _settings.put(HTML.Attribute.ROWS, null);
        }

        if (!jtextCols.getText().equals("")) {
            _settings.put(HTML.Attribute.COLS, jtextCols.getText());
        } else {
            _settings.put(HTML.Attribute.COLS, null);
        }

        if (!jtextTabIndex.getText().equals("")) {
            _settings.put("tabindex", jtextTabIndex.getText());
        } else {
            _settings.put("tabindex", null);
        }

        // The value is written back only when non-empty, so clearing the text area leaves the
        // document's earlier content unchanged. Otherwise the whole document is removed and the
        // field text is inserted at 0, so the document ends up holding exactly that text.
        if (!jtextValue.getText().equals("")) {
            PlainDocument doc = (PlainDocument)_settings.get(StyleConstants.ModelAttribute);

            try {
                doc.remove(0, doc.getLength());
                doc.insertString(0, jtextValue.getText(), null);
            } catch (Exception e) {
                log.error("Unable to get initial value.", e);
            }
        }

        // This is the same map passed to the constructor, now updated in place.
        return _settings;
    }
}

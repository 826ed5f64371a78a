/*
 * Shows a symbol picker and inserts the chosen symbols into the editor. showSymbolDialog finds the
 * font at the selection start, asks InsertSymbol for a dialog in that font, attaches a new handler
 * bound to that dialog as its OK listener, and shows it. When OK fires, actionPerformed reads the
 * dialog's value, disposes the dialog and splits the value on ';'. For an HTMLPane, each piece is
 * turned into a character code through the entity table and the result is inserted at the caret
 * with the current character attributes. Any other component gets a custom INSERT_HTML TextEvent
 * carrying the raw string.
 */
package com.lorvoria.editlive.java2.editor.symbol;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.tidy.EntityTable;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Inserts symbols chosen by the user into the editor.
 *
 */
public class SymbolHandler implements ActionListener
{
    private static final Log log = LogFactory.getLog(SymbolHandler.class);
    /**
     * Component that symbol will be inserted into.
     */
    private JTextComponent _editorPane;

    /**
     * InsertSymbol object displaying symbols the user can pick.
     */
    private InsertSymbol _symbol;

    /**
     * For inserting symbols into editor panes.
     */
    private DocumentModifier _modifier;

    /**
     * Used only when the editor component is not an HTMLPane.
     */
    private EditorEventBroadcaster _broadcaster;

    public SymbolHandler(JTextComponent editorPane, DocumentModifier modifier,
                                  EditorEventBroadcaster broadcaster, InsertSymbol symbol)
    {
        _editorPane = editorPane;
        _modifier = modifier;
        _broadcaster = broadcaster;
        _symbol = symbol;
    }

    /**
     * Creates and shows the symbol dialog.
     * @param editorPane The corresponding editor component.
     * @param modifier for inserting symbol string into the component, if it's an HTMLPane.
     * @param broadcaster used if editorPane is not an HTMLPane.
     * @param config XMLConfig.
     */
    public static void showSymbolDialog(JTextComponent editorPane, DocumentModifier modifier,
                                  EditorEventBroadcaster broadcaster, XMLConfig config)
    {
        Font currFont;
        if (editorPane instanceof HTMLPane)
        {
            // The casts require an HTMLPane's document to be a LorvoriaHTMLDocument whose style
            // sheet is a LorvoriaStyleSheet.
            LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument)editorPane.getDocument();
            LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet) htmlDoc.getStyleSheet();
            // Taking the font from the character element at the selection start lets the dialog
            // show symbols in the font they will be inserted in.
            Element element = htmlDoc.getCharacterElement(editorPane.getSelectionStart());
            currFont = htmlDoc.getFont(styleSheet.getStyleAttributesFor(element));
        }
        else
        {
            currFont = editorPane.getFont();
        }

        InsertSymbol symbol = InsertSymbol.getSymbolDialog(JOptionPane.getFrameForComponent(editorPane), currFont, config);

        // Each dialog gets its own handler holding that dialog, so actionPerformed reads and
        // disposes the right one.
        symbol.addOkListener(new SymbolHandler(editorPane, modifier, broadcaster, symbol));

        symbol.setVisible(true);
    }

    public void actionPerformed(ActionEvent event)
    {
        // The value must be read before dispose() below.
        final String symStr = _symbol.getValue();

        _symbol.dispose();

        // String.split drops trailing empty strings, so a value "a;b;" yields "a" and "b", looked
        // up below as "a;" and "b;".
        final String[] individualSymbols = symStr.split(";");

        log.debug("Symbol string: " + symStr);
        try
        {
            if (_editorPane instanceof HTMLPane)
            {
                EntityTable table = EntityTable.getDefaultEntityTable();
                StringBuffer symChars = new StringBuffer();
                for (int i = 0; i < individualSymbols.length; i++) {
                    int symInt = table.entityCode(individualSymbols[i] + ";");
                    // One char per entity is appended in selection order, so several symbols go in
                    // as a single insert.
                    symChars.append((char)symInt);
                }
                // The current character attributes are passed so the inserted symbols keep the
                // formatting at the caret.
                _modifier.insertString(_editorPane.getCaretPosition(), ((HTMLPane)_editorPane).getCharacterAttributes(), "" + symChars);
            }
            else
            {
                _broadcaster.broadcastEditorEvent(new TextEvent(_editorPane, TextEvent.CUSTOM_ACTION, symStr, TextEvent.CustomAction.INSERT_HTML_ACTION));
            }
        }
        catch (BadLocationException e)
        {
            // A bad caret position is only printed, and focus is still returned to the editor
            // below.
            e.printStackTrace();
        }
        // Focus comes back to the editor after either branch, because the dialog had it.
        _editorPane.requestFocus();
    }

}

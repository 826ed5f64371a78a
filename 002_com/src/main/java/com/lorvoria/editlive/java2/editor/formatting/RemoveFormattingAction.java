package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Removes character formatting (bold, italic, underline, strike, font, colour, highlight,
 * super- and subscript and inline styles) from the selection, or from the selected cells.
 */
public final class RemoveFormattingAction {

    private static final Log log = LogFactory.getLog(RemoveFormattingAction.class);

    private static final Collection FORMATTING = Arrays.asList(new Object[] {
            HTML.Tag.B, HTML.Tag.STRONG, HTML.Tag.I, HTML.Tag.EM, HTML.Tag.U, HTML.Tag.STRIKE, HTML.Tag.S,
            HTML.Tag.FONT, HTML.Tag.SPAN, HTML.Tag.SUB, HTML.Tag.SUP, HTML.Tag.BIG, HTML.Tag.SMALL,
            CSS.Attribute.FONT_WEIGHT, CSS.Attribute.FONT_STYLE, CSS.Attribute.FONT_FAMILY, CSS.Attribute.FONT_SIZE,
            CSS.Attribute.COLOR, CSS.Attribute.BACKGROUND_COLOR, CSS.Attribute.TEXT_DECORATION, CSS.Attribute.VERTICAL_ALIGN,
            StyleConstants.Bold, StyleConstants.Italic, StyleConstants.Underline, StyleConstants.StrikeThrough,
            StyleConstants.Superscript, StyleConstants.Subscript, StyleConstants.Foreground, StyleConstants.Background,
            StyleConstants.FontFamily, StyleConstants.FontSize });

    private RemoveFormattingAction() {
    }

    public static void removeFormattingAction(DocumentModifier modifier, HTMLPane htmlPane, LorvoriaEditorKit htmlKit) {
        ECaret caret = (ECaret) htmlPane.getCaret();
        try {
            if (caret.isTableCellMode()) {
                modifier.adjustCharacterAttributesForElementSelection(caret.getSelectedCells(), new SimpleAttributeSet(), FORMATTING);
            } else if (htmlPane.getSelectionStart() < htmlPane.getSelectionEnd()) {
                modifier.adjustCharacterAttributes(htmlPane.getSelectionStart(), htmlPane.getSelectionEnd(), new SimpleAttributeSet(), FORMATTING);
            }
        } catch (BadLocationException e) {
            log.error("Failed to remove formatting.", e);
        }
        htmlKit.updateInputAttributes(htmlPane);
    }
}

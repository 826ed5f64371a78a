package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.bookmark.BookmarkUtils;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.upload.Uploader;

import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Utilities;
import javax.swing.text.html.HTML;

/**
 * What the editor reports to its host (the bean, the applets and the custom actions): the
 * document, its body, styles and state, counts of words and characters, and what lies at the
 * caret.
 */
public final class EventUtils {

    private EventUtils() {
    }

    public static String getDocument(EditorCommandHandler edCommand, boolean uploadImages) {
        return getDocument(edCommand, uploadImages, false);
    }

    /** The whole document's source, after uploading local images when asked; null when the source is invalid. */
    public static String getDocument(EditorCommandHandler edCommand, boolean uploadImages, boolean allowErrorDialog) {
        if (uploadImages) {
            new Uploader(edCommand).uploadLocalResources();
        }
        return edCommand.getSourceAll(allowErrorDialog);
    }

    public static String getBody(EditorCommandHandler edCommand, boolean uploadImages) {
        return getBody(edCommand, uploadImages, false);
    }

    /** What lies between the body's start and end tags (the whole source when it has none). */
    public static String getBody(EditorCommandHandler edCommand, boolean uploadImages, boolean allowErrorDialog) {
        String source = getDocument(edCommand, uploadImages, allowErrorDialog);
        if (source == null) {
            return null;
        }
        String lower = source.toLowerCase();
        int bodyStart = lower.indexOf("<body");
        int bodyEnd = lower.lastIndexOf("</body");
        if (bodyStart < 0 || bodyEnd < 0) {
            return source;
        }
        int contentStart = source.indexOf('>', bodyStart) + 1;
        return contentStart > 0 && contentStart <= bodyEnd ? source.substring(contentStart, bodyEnd) : "";
    }

    public static String getStyles(EditorCommandHandler edCommand) {
        return edCommand.getStyles();
    }

    public static boolean isDirty(EditorCommandHandler edCommand) {
        return edCommand.isDirty();
    }

    public static String getCurrentURL(EditorCommandHandler edCommand) {
        String url = edCommand.getCurrentFileAsURL();
        return url == null ? "" : url;
    }

    public static String getSelectedText(EditorCommandHandler edCommand) {
        String text = getPane(edCommand).getSelectedText();
        return text == null ? "" : text;
    }

    /** The word that holds the caret, or "" when the caret is not in a word. */
    public static String getWordAtCursor(EditorCommandHandler edCommand) {
        JTextComponent pane = getPane(edCommand);
        int pos = pane.getCaretPosition();
        try {
            int start = Utilities.getWordStart(pane, pos);
            int end = Utilities.getWordEnd(pane, pos);
            String word = pane.getDocument().getText(start, end - start).trim();
            return word.length() > 0 && Character.isLetterOrDigit(word.charAt(0)) ? word : "";
        } catch (BadLocationException e) {
            return "";
        }
    }

    /** The href of the link at the caret, or "" when the caret is not in a link. */
    public static String getHyperlinkAtCursor(EditorCommandHandler edCommand) {
        JTextComponent pane = getPane(edCommand);
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) pane.getDocument();
        Element run = doc.getCharacterElement(Math.max(0, pane.getCaretPosition() - 1));
        Object anchor = run.getAttributes().getAttribute(HTML.Tag.A);
        if (anchor instanceof AttributeSet) {
            Object href = ((AttributeSet) anchor).getAttribute(HTML.Attribute.HREF);
            if (href != null) {
                return href.toString();
            }
        }
        return "";
    }

    /** The names of the document's bookmarks, each once, in document order and joined by commas. */
    public static String getBookmarkList(HTMLPane pane) {
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) pane.getDocument();
        Set names = new LinkedHashSet();
        int pos = 0;
        while (pos < doc.getLength()) {
            Element run = doc.getCharacterElement(pos);
            String name = BookmarkUtils.getBookmarkNameFromAttributeSet(run.getAttributes());
            if (name != null) {
                names.add(name);
            }
            pos = Math.max(pos + 1, run.getEndOffset());
        }
        StringBuffer list = new StringBuffer();
        for (Iterator i = names.iterator(); i.hasNext();) {
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(i.next());
        }
        return list.toString();
    }

    /** The number of words in the document, leaving out text that tracked changes removed. */
    public static int getWordCount(LorvoriaHTMLDocument doc, OperationManager operationManager) {
        String text = getCurrentText(doc, operationManager).trim();
        return text.length() == 0 ? 0 : text.split("\\s+").length;
    }

    /**
     * The number of characters in the document, leaving out text that tracked changes removed and
     * the line ends between paragraphs; whitespace only counts when includeSpaces is set.
     */
    public static int getCharacterCount(LorvoriaHTMLDocument doc, OperationManager operationManager, boolean includeSpaces) {
        String text = getCurrentText(doc, operationManager);
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || (!includeSpaces && Character.isWhitespace(c))) {
                continue;
            }
            count++;
        }
        return count;
    }

    private static String getCurrentText(LorvoriaHTMLDocument doc, OperationManager operationManager) {
        try {
            String text = doc.getText(0, doc.getLength());
            return operationManager == null ? text : operationManager.excludeRemovedWords(0, text);
        } catch (BadLocationException e) {
            return "";
        }
    }

    private static JTextComponent getPane(EditorCommandHandler edCommand) {
        return edCommand.getStoredEditor().getHTMLPane();
    }
}

/*
 * Helpers shared by the tracked-changes feature. They build an HTML tooltip from a group of
 * operations and convert dates to and from one XML text form through a single shared formatter.
 * They also run the include or exclude transformation of an operation against the other
 * operations, merging when the authors match. Other helpers ask the user before an untracked edit,
 * draw the strike-through line over a view, and broadcast an accept-change event for a range.
 */
package com.lorvoria.editlive.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.operation.InternalOperation;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.View;

public class TrackChangesUtils {

    private static final Log log = LogFactory.getLog(TrackChangesUtils.class);
    /**
     * SimpleDateFormat is not thread-safe, so getXMLDate and parseXMLDate both synchronize on this
     * one instance; the pattern gives seconds precision and a numeric zone offset such as +1000.
     */
    final static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Each operation adds bold author, readable date and description lines; the opening html tag
     * is never closed.
     */
    public static String getTooltip(Collection operations) {
        StringBuffer result = new StringBuffer();
        result.append("<html>");
        for (Iterator iterator = operations.iterator(); iterator.hasNext();) {
            Operation operation = (Operation) iterator.next();
            result.append("<b>").append(operation.getAuthor()).append("</b>, ");
            result.append(DateUtils.getReadableDate(operation.getDate())).append(":<br>");
            result.append("&nbsp;&nbsp;-&nbsp;").append(operation.getDescription());
            // The break goes only between entries, so the last entry has no trailing break.
            if (iterator.hasNext()) {
                result.append("<br>");
            }
        }
        return result.toString();
    }

    public static String getXMLDate(Date date) {
        synchronized (DATE_FORMATTER) {
            return DATE_FORMATTER.format(date);
        }

    }

    /**
     * Null input and unparsable text both give null; a parse failure is only logged at debug
     * level.
     */
    public static Date parseXMLDate(String string) {
        if (string != null) {
            try {
                synchronized (DATE_FORMATTER) {
                    return DATE_FORMATTER.parse(string);
                }

            } catch (ParseException e) {
                log.debug("Unable to parse date for track changes", e);
            }
        }
        return null;
    }

    /**
     * Each operation except internalOperation transforms itself against it, merging only if
     * allowMerging is set and the authors match, and the returned operations are collected into
     * newOperations. A result that lacks internalOperation means it was absorbed, and it is then
     * removed at the end, after all others have run.
     */
    public static void transformInclude(LorvoriaHTMLDocument document, InternalOperation internalOperation, boolean allowMerging, Collection originalOperations, Collection newOperations, Collection extraOperations) throws BadLocationException {
        boolean operationMerged = false;
        for (Iterator i = originalOperations.iterator(); i.hasNext();) {
            InternalOperation op = (InternalOperation) i.next();
            // don't transform an operation against itself
            if (op != internalOperation) {
                Collection mergedOperations = op.transformInclude(document, internalOperation, allowMerging && authorsMatch(internalOperation, op), extraOperations);
                if (!mergedOperations.contains(internalOperation)) {
                    operationMerged = true;
                   // ensure that dates match for merged operations
                   if (allowMerging && mergedOperations.contains(op)) {
                       // The surviving operation takes the included operation's date, so the
                       // merged entry shows that date.
                       op.setDate(internalOperation.getDate());
                   }
                }
                newOperations.addAll(mergedOperations);
            }
        }
        if (operationMerged) {
            // the operation has been merged into another one, so drop it
            newOperations.remove(internalOperation);
        }
    }

    /**
     * Null-safe author comparison: two null authors match, one null never matches.
     */
    private static boolean authorsMatch(Operation operation1, Operation operation2) {
        String author1 = operation1.getAuthor();
        String author2 = operation2.getAuthor();
        if (author1 == author2) {
            return true;
        }
        if (author1 == null || author2 == null) {
            return false;
        }
        return author1.equals(author2);
    }

    /**
     * Each other operation is told to adjust for the excluded one; the collection itself is not
     * changed here.
     */
    public static void transformExclude(LorvoriaHTMLDocument document, Operation operation, Collection operations) {
        for (Iterator i = operations.iterator(); i.hasNext();) {
            InternalOperation op = (InternalOperation) i.next();
            if (op != operation) {
                op.transformExclude(document, operation);
            }
        }
    }

    /**
     * Ask the user to confirm an operation that will not be tracked, using the standard
     * track changes message. The user is only asked when tracking is enabled; otherwise
     * the operation is confirmed.
     *
     * @param parentComponent Parent for displayed dialog
     * @param operationManager Manager controlling whether the changes should be tracked
     * @return whether they specified "Yes" to the message or not.
      */
    public static boolean confirmUntrackedOperation(JComponent parentComponent, OperationManager operationManager) {
        return confirmUntrackedOperationWithMessage(parentComponent, operationManager, 1525);
    }

    /**
     * In testing mode the message is stored in UIUtils._errorMessage and counts as confirmed
     * without a dialog. Otherwise a dialog appears only when tracking is on, and any answer other
     * than Yes, including closing the dialog, returns false.
     */
    public static boolean confirmUntrackedOperationWithMessage(JComponent parentComponent, OperationManager operationManager, int languageMessageNum) {
        String trackChangesMessage = Languages.getString(languageMessageNum);
        if(UIUtils._testingMode) {
            UIUtils._errorMessage = trackChangesMessage;
            return true;
        } else {
            if (operationManager.isTrackChangesEnabled()) {
                int result = JOptionPane.showConfirmDialog(parentComponent, trackChangesMessage, Languages.getString(1526),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                return (result == JOptionPane.YES_OPTION);
            } else {
                return true;
            }
        }
    }

    /**
     * The casts require the view's document to be a LorvoriaHTMLDocument with a
     * LorvoriaStyleSheet. The line runs at integer mid-height: rect.y 10 and height 15 give y 17.
     */
    public static void paintTrackChangesViewInfo(View v, Graphics g, Rectangle rect) {
        LorvoriaHTMLDocument document = (LorvoriaHTMLDocument) v.getDocument();
        LorvoriaStyleSheet lorvoriaStyleSheet = (LorvoriaStyleSheet) document.getStyleSheet();
        if (lorvoriaStyleSheet.isTrackChangesStrikeThrough(v.getStartOffset(), v.getEndOffset())) {
            g.setColor(lorvoriaStyleSheet.getTrackChangesColor(v.getStartOffset(), v.getEndOffset()));
            int middleY = rect.y + rect.height / 2;
            g.drawLine(rect.x, middleY, rect.x + rect.width, middleY);
        }
    }

    /**
     * Only broadcasts the event with the range as a two-element array; accepting the changes is
     * left to its listeners.
     */
    public static void acceptChangesInRange(EditorCommandHandler edCommand, int startOffset, int endOffset) {
        int[] elementRange = {startOffset, endOffset};
        edCommand.broadcastEditorEvent(new TextEvent(edCommand, TextEvent.ACCEPT_CHANGE_ACTION, elementRange, -1));
    }

}

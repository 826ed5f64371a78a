/*
 * Handles copy, cut, drag and paste for the HTML editing pane. On export it records the caret
 * state and builds a transferable that offers the selection as HTML, plain text and Java strings.
 * After a clipboard cut it restores that caret state and deletes the selection itself. On import
 * it picks one offered flavor by priority. Images are written to a temporary file and inserted as
 * an img tag; text passes through the paste filter and is then either merged into the surrounding
 * table through table models or inserted as ordinary HTML. For a drag within the pane, the caret
 * state saved at drag start lets importData remove the original selection before inserting, and a
 * reflective handle clears TransferHandler's static recognizer after each export.
 */
package com.lorvoria.editlive.java2.editor.clipboard;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.image.ImageWriter;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.table.TableModel;
import com.lorvoria.editlive.util.VersionUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.im.InputContext;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class LorvoriaTransferHandler extends TransferHandler {

    private static final Log log = LogFactory.getLog(LorvoriaTransferHandler.class);

    /**
     * Cleans incoming text and HTML; its _encoding is set before each reader import, and any
     * styles it collects are added to the document's style sheet.
     */
    private LorvoriaPasteFilter _pasteFilter;
    /**
     * Pane being exported from; set by createTransferable and cleared in exportDone.
     */
    private HTMLPane exportComp;
    /**
     * Selection bounds captured in createTransferable; getSelectedText reads these fields rather
     * than the pane's live selection, so it gives the right text only after createTransferable has
     * set them.
     */
    private int selectionStart, selectionEnd;
    private EditorCommandHandler _edCommand;
    private DocumentModifier _documentModifier;
    /**
     * True when the current drag started as COPY; importData reads it to decide whether the
     * dragged original is removed, then resets it to false.
     */
    private boolean copyDrag;

    /**
     * Backup of the caret state before an export to the clipboard.
     */
    private ECaret.CaretState _caretStateBeforeExport = null;

    /**
     * Backup of the caret / selection state before we start a drag. Kept separately from _caretStateBeforeExport.
     */
    private ECaret.CaretState _caretStateBeforeDrag = null;

    /**
     * Shared with every TextTransferable for building the copied HTML; insertIntoTable creates its
     * own Filter instead.
     */
    private Filter _filter;

    /**
     * Both filters are built from the same command handler, which also supplies config, charset,
     * paste filter and undo event broadcasting to the rest of the class.
     */
    public LorvoriaTransferHandler(EditorCommandHandler edCommand, DocumentModifier documentModifier) {
        _filter = new Filter(edCommand);
        _pasteFilter = new LorvoriaPasteFilter(edCommand);
        _edCommand = edCommand;
        _documentModifier = documentModifier;
    }

    /**
     * Casts the component to JEditorPane, so callers must pass one; the editor kit's content type
     * becomes the top entry of the priority order.
     */
    static DataFlavor getImportFlavor(DataFlavor[] flavors, JTextComponent c) {
        String componentMime = ((JEditorPane) c).getEditorKit().getContentType();
        DataFlavor flavor = determineImportDataFlavor(flavors, componentMime);
        return flavor;
    }

    /**
     * Builds the flavor listing only when debug logging is on, so the loop costs nothing
     * otherwise.
     */
    private static void logAvailableDataFlavors(DataFlavor[] flavors) {
        if (!log.isDebugEnabled()) {
            return;
        }
        StringBuffer data = new StringBuffer("Available data flavors: \n");
        for (int i = 0; i < flavors.length; i++) {
            data.append(flavors[i].getMimeType()).append(" - ").append(flavors[i].getHumanPresentableName()).append("\n");
        }
        log.debug(data);
    }

    /**
     * Determines which flavour of data to import from the clipboard.
     * The priority order is:
     * for Mac:
     *   - component's MIME type
     *   - image
     *   - plain text
     *   - string
     * for other platforms:
     *   - component's MIME type
     *   - plain text
     *   - image
     *   - string
     * @param flavors The flavours available from the clipboard.
     * @param componentMime The MIME type we are to paste into.
     * @return A DataFlavour to use for import.
     */
    static DataFlavor determineImportDataFlavor(DataFlavor[] flavors, String componentMime) {
        logAvailableDataFlavors(flavors);

        // The order mixes DataFlavor objects and MIME prefix strings; getCompatibleFlavor handles
        // both kinds.
        Object[] flavorPriorityOrder = getFlavourPriorityOrder(componentMime);

        // if there's a file then we'll want to paste the image rather than any preview icon for the file
        if (getCompatibleFlavor(flavors, DataFlavor.javaFileListFlavor) != null) {
            // When a file list is offered together with an image, the image wins over every entry
            // of the priority order, including the component's own MIME type.
            DataFlavor flavor = getCompatibleFlavor(flavors, DataFlavor.imageFlavor);
            if (flavor != null) {
                return flavor;
            }
        }

        // The first priority entry with any match wins, and within that entry the first matching
        // flavor in the offered order is returned. Example on a non-Mac pane of type text/html
        // offered an image and a text/plain flavor: text/html matches nothing, text/plain matches,
        // so the plain text flavor is returned before the image is considered.
        for (int i = 0; i < flavorPriorityOrder.length; i++) {
            Object currentPriorityFlavor = flavorPriorityOrder[i];
            DataFlavor flavor = getCompatibleFlavor(flavors, currentPriorityFlavor);

            if (flavor != null) {
                return flavor;
            }
        }

        // Null means nothing usable; canImport then refuses the transfer and importData imports
        // nothing.
        return null;
    }

    static Object[] getFlavourPriorityOrder(String componentMime) {
        Object[] flavorPriorityOrder;
        if (VersionUtils.IS_MAC) {
            // On Mac an image outranks plain text; elsewhere plain text outranks the image.
            flavorPriorityOrder = new Object[]{componentMime, DataFlavor.imageFlavor, "text/plain", DataFlavor.stringFlavor};
        } else {
            flavorPriorityOrder = new Object[]{componentMime, "text/plain", DataFlavor.imageFlavor, DataFlavor.stringFlavor};
        }
        return flavorPriorityOrder;
    }

    /**
     * Returns the first offered flavor that matches one priority entry, or null when none does.
     */
    private static DataFlavor getCompatibleFlavor(DataFlavor[] flavors, Object currentFlavor) {
        for (int j = 0; j < flavors.length; j++) {
            DataFlavor dataFlavor = flavors[j];
            boolean matches;

            if (currentFlavor instanceof DataFlavor) {
                // DataFlavor entries need exact equality, except that stringFlavor also accepts a
                // JVM-local object reference flavor whose class is String, which TextTransferable
                // offers as its first string flavor.
                matches = currentFlavor.equals(dataFlavor) || (currentFlavor == DataFlavor.stringFlavor && isInternalStringDataFlavor(dataFlavor));
            } else if (currentFlavor instanceof String) {
                // String entries are prefixes of the full MIME string, so "text/plain" matches
                // "text/plain;charset=unicode;class=java.io.InputStream" as well.
                matches = dataFlavor.getMimeType().startsWith(((String) currentFlavor));
            } else { // not recognised flavour
                // Reached only if the priority array holds something other than a DataFlavor or a
                // String.
                log.error("Unexpected type in flavor priority order: " + currentFlavor);
                matches = false;
            }

            if (matches) { // we have a match
                return dataFlavor;
            }
        }
        // none found
        return null;
    }

    private static boolean isInternalStringDataFlavor(DataFlavor dataFlavor) {
        // The representation class is looked up through classForName, which throws
        // NoClassDefFoundError instead of a checked exception.
        return dataFlavor.getMimeType().startsWith("application/x-java-jvm-local-objectref") && dataFlavor.getRepresentationClass() == classForName("java.lang.String");
    }

    /**
     * Reads the default image format from config, turns the pasted image into a BufferedImage,
     * writes it to a temporary file and inserts an img tag for it. Any exception is logged and
     * nothing is inserted, so the caller cannot tell that the paste failed.
     */
    protected void handleImageImport(Transferable t, DataFlavor flavor, HTMLPane c) {
        try {
            String requiredFormat = _edCommand.getConfig().getItem("mediaSettings.defaultFormat"); //todo cache default image format
            Image img = (Image) t.getTransferData(flavor);
            BufferedImage buffImg;

            // paste into a buffered image of the appropriate format if necessary
            if (ImageUtils.isPastableBufferedImage(img, requiredFormat)) {
                log.debug("Using buffered image from the clipboard.");
                buffImg = (BufferedImage) img;
            } else {
                log.debug("Creating a new buffered image from the clipboard.");
                // The new image takes the source's size, measured with the pane as observer, and a
                // transparency setting chosen from the required format's extension.
                buffImg = ImageUtils.createNewImage(c, img.getWidth(c), img.getHeight(c), ImageUtils.getTransparencySettingForExtension(requiredFormat));
                Graphics g = buffImg.getGraphics();
                // Drawing with a white background color fills transparent source pixels with white
                // in the new image.
                g.drawImage(img, 0, 0, Color.white, c);
                g.dispose();
            }

            // save the image to a temporary file in the required format
            int width = buffImg.getWidth();
            int height = buffImg.getHeight();
            // The temporary file is registered with the command handler for deletion on the next
            // line, so it does not outlive the editor session.
            File tmpFile = ImageWriter.writeImageToDisk(buffImg, requiredFormat, "image");
            _edCommand.addFileForDeletion(tmpFile);

            // Width and height come from the buffered image rather than the source, so they match
            // the file just written.
            insertPastedImage(c, width, height, tmpFile);
        } catch (Exception e) {
            log.error("Failed to import image.", e);
        }
    }

    void insertPastedImage(HTMLPane c, int width, int height, File tmpFile) throws MalformedURLException {
        // Builds an img tag whose src is the temporary file's URL, with explicit width and height.
        // For example, a 120 by 80 image gives width="120" height="80".
        String data = "<img src=\"" + tmpFile.toURL() + "\" width=\"" + width + "\" height=\"" + height + "\">";

        // The paste filter is optional; without one the tag is inserted unfiltered.
        if (_edCommand.getPasteFilter() != null) {
            data = _edCommand.getPasteFilter().filterIn(data);
        }

        insertIntoNormalText(data, null, c);
    }

    /**
     * Main text import path: reads the whole reader, cleans the text according to its flavor and
     * the user's chosen paste option, then inserts it into a table or as normal content.
     * pasteAsText can call this method again with a plain text flavor.
     */
    protected void handleReaderImport(Reader in, JTextComponent c, DataFlavor flavor, Transferable transferable)
            throws BadLocationException, IOException
    {
        // Reads in 512-char chunks until read returns -1, so an empty reader yields an empty
        // string.
        StringBuffer buf = new StringBuffer();
        BufferedReader reader = new BufferedReader(in);
        char[] chars = new char[512];
        int len;
        while ((len = reader.read(chars)) >= 0) {
            buf.append(chars, 0, len);
        }
        StyleSheet ss = ((HTMLDocument) c.getDocument()).getStyleSheet();
        String data = buf.toString();

        // a copied selection consisting of exactly one table element is treated as a full table selection
        boolean isTableSelection = false;
        // True only when the text starts with "<table", ends with "</table>", and has no second
        // "<table" after the opening tag. "<table><tr><td>a</td></tr></table>" qualifies; a table
        // with a nested table does not.
        if (data.startsWith("<table")
                && data.endsWith("</table>")
                && data.indexOf("<table", "<table".length()) == -1) {
            isTableSelection = true;
        }

        if (log.isDebugEnabled()) {
            log.debug("Clipboard data: " + data);
        }

        /* Get the positional information for spaces from the original data */
        boolean endsWithSpace = data.endsWith(" ");
        // Edge spaces are recorded before cleaning so they can be put back after the filters run,
        // whatever the filters do to the ends.
        boolean startsWithSpace = data.startsWith(" ");

        // The charset must be set before any clean call below, which all run on this same filter
        // instance.
        _pasteFilter._encoding = _edCommand.getCharset();

        // Plain text path: runs of spaces are turned into non-breaking spaces by the HTML writer,
        // whose null result means there is nothing to convert. The text is then cleaned, with no
        // paste option dialog.
        if (flavor.getMimeType().startsWith("text/plain")) {
            char[] converted = LorvoriaHTMLWriter.convertContinuousSpacesToNBSP(data.toCharArray(), 0, data.length(), false, false);
            if (converted != null) {
                data = new String(converted);
            }
            data = _pasteFilter.cleanText(data);
        } else {
            if (data.indexOf("urn:schemas-microsoft-com:office:office") >= 0) { // it's likely from Word
                // The option is -1 for cancel, 0 for paste as plain text, and any other value is
                // passed on as the cleaning mode. The boolean tells getWordImportOption whether
                // the office markup namespace was found.
                int pasteOption = _pasteFilter.getWordImportOption(c, true);

                if (pasteOption == -1) { // cancel
                    // Cancelling returns without inserting anything and without throwing, so
                    // importData still reports the import as done.
                    return;
                }

                if (pasteOption == 0) { // paste as text
                    // A null result means pasteAsText already re-imported the plain text version
                    // through this method, so this outer call must stop and not insert a second
                    // time.
                    data = pasteAsText(c, transferable, data);
                    if (data == null) return;
                } else {
                    data = _pasteFilter.cleanWordImport(data, null, pasteOption, ss);
                }
            } else {
                int pasteOption = _pasteFilter.getWordImportOption(c, false);

                if (pasteOption == -1) { // cancel
                    return;
                }

                if (pasteOption == 0) { // paste as text
                    data = pasteAsText(c, transferable, data);
                    if (data == null) return;
                } else {
                    data = _pasteFilter.cleanHTML(data, null, pasteOption, ss);
                }
            }
        }

        // Puts back the single leading and trailing space recorded before cleaning; longer runs
        // are restored as one space.
        if (startsWithSpace) {
            data = ' ' + data;
        }

        if (endsWithSpace) {
            data = data + ' ';
        }

        // Styles gathered during cleaning become rules of the target document's style sheet, and
        // the styles combo is refreshed so they can be picked.
        if (_pasteFilter.getStyles() != null) {
            ((HTMLDocument) c.getDocument()).getStyleSheet().addRule(_pasteFilter.getStyles());
            _edCommand.getStoredEditor().populateStylesCombo();
        }

        String charset = "UTF-8";
        String mime = flavor.getMimeType();
        if (mime != null && mime.indexOf("charset=") >= 0) {
            charset = mime.substring(mime.indexOf("charset=") + "charset=".length()).trim();
        }

        // shouldInsertIntoTable decides between merging into the caret's table and an ordinary
        // insertion.
        if (shouldInsertIntoTable(c, isTableSelection)) {
            insertIntoTable((HTMLPane) c, data, charset);
        } else {
            // A bare list item fragment pasted outside a list is wrapped in a ul, so "<li>x</li>"
            // becomes "<ul><li>x</li></ul>"; isList values of -1 or lower mean the caret is not in
            // a list.
            if (data.trim().startsWith("<li") && (ListActions.isList((HTMLPane) c) <= -1)) {
                data = "<ul>" + data + "</ul>";
            }

            insertIntoNormalText(data, charset, (HTMLPane) c);
        }
    }

    private boolean shouldInsertIntoTable(JTextComponent c, boolean isTableSelection) {
        // True when the pane is an HTMLPane and the caret lies inside a table.
        boolean shouldInsertIntoTable =
                (c instanceof HTMLPane)
                        && TableAction.isTable((LorvoriaHTMLDocument) c.getDocument(), ((HTMLPane) c).getCaretPosition());

        // Only a whole-table copy is checked against the selection, and only when the caret is an
        // ECaret.
        if (isTableSelection
                && shouldInsertIntoTable
                && c.getCaret() instanceof ECaret) {
            ECaret caret = (ECaret) c.getCaret();
            // a full table pasted onto a single selected cell is inserted as normal content
            shouldInsertIntoTable &= !isOnlyOneCellSelected(caret);
        }
        return shouldInsertIntoTable;
    }

    private void insertIntoNormalText(String data, String enc, HTMLPane c) {
        // Used for every ordinary insertion and as the fallback whenever a table merge cannot be
        // built.
        CustomAction.insertHTMLAction(c, _documentModifier, data);
    }

    /**
     * Parses the pasted HTML into a temporary document and builds a TableModel from it when the
     * body holds just one table. It then builds a model of the table around the caret, merges the
     * pasted model into it, and replaces the target table's HTML with the result.
     */
    private void insertIntoTable(HTMLPane comp, String origData, String enc) {
        TableModel model;
        try {
            Filter filter = new Filter(_edCommand);
            // Only the filtered copy is parsed; the unfiltered origData is kept for the fallback
            // insertions.
            String data = filter.filterHTMLStringOnly(origData);
            LorvoriaEditorKit htmlKit = new LorvoriaEditorKit(_edCommand, null);
            LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) htmlKit.createDefaultDocument();
            // The fragment is wrapped in a full html/body skeleton so the kit reads it as a
            // complete document into the fresh one.
            StringReader r = new StringReader("<html><head></head><body>" + data + "</body></html>");
            htmlKit.read(r, htmlDoc, 0);

            Element htmlEl = htmlDoc.getDefaultRootElement();
            Element body = ElementUtils.getElementByTag(HTML.Tag.BODY, htmlEl);
            // Two body shapes are accepted: a single table, or an implied paragraph followed by a
            // table. Anything else, such as text before or after the table, is pasted normally.
            if (body.getElementCount() == 1 && ElementUtils.getTag(body.getElement(0)) == HTML.Tag.TABLE) {
                model = new TableModel(body.getElement(0), this._edCommand.getConfig());
            } else if (body.getElementCount() == 2
                    && ((ElementUtils.getTag(body.getElement(0)) == HTML.Tag.IMPLIED) && (ElementUtils.getTag(body.getElement(1)) == HTML.Tag.TABLE))) {
                model = new TableModel(body.getElement(1), this._edCommand.getConfig());
            } else {    //not just a table
                log.debug("Not a table, pasting normally.");
                insertIntoNormalText(origData, enc, comp);
                return;
            }
        } catch (Exception e) {
            // Any failure while parsing or building the model falls back to an ordinary insertion
            // of the original data.
            log.error("Failed to build model from data.", e);
            insertIntoNormalText(origData, enc, comp);
            return;
        }

        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) comp.getDocument();
        // The target table is found by walking up from the paragraph element at the caret to its
        // nearest table ancestor.
        Element table = doc.getParagraphElement(comp.getCaretPosition());
        table = ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, table);
        TableModel model1 = new TableModel(table, _edCommand.getConfig());

        Element cell = doc.getParagraphElement(comp.getCaretPosition());
        cell = ElementUtils.getTableCellAncestor(cell);

        // The rectangle locates the caret's cell in the model: x is the column index and y the row
        // index.
        Rectangle foundCell = model1.find(cell);

        // What is the local cell indexes of this cell?
        int refRowIndex = (int) foundCell.getY();
        int refColIndex = (int) foundCell.getX();

        ECaret caret = (ECaret) comp.getCaret();

        // Without cell mode, selected cells or rows are replaced when present. Otherwise a
        // single-row paste goes below the current row, a single-column paste goes after the
        // current column, and any other shape goes below the row. For example, a 1x3 paste lands
        // below the row, a 3x1 paste after the column, and a 2x2 paste below the row.
        if (!caret.isTableCellMode()) {
            if (tableElementsSelected(caret)) {
                model1.replace(model, caret.getSelectedCells());
            } else {
                if (model.getDisplayRows() == 1) {
                    model1.pasteBelowRow(model, refRowIndex);
                } else if (model.getDisplayCols() == 1) {
                    model1.pasteAfterColumn(model, refColIndex);
                } else {
                    model1.pasteBelowRow(model, refRowIndex);
                }
            }
        } else { //we have one or more cells selected
            // In cell mode the pasted cells replace the cells the caret has selected.
            model1.replace(model, caret.getSelectedCells());
        }

        try {
            // The whole table is serialized and swapped in through setOuterHTML; if that fails the
            // error is logged and the document stays as it was.
            String html = model1.serialize();
            doc.setOuterHTML(table, html);
        } catch (Exception e) {
            log.error("Failed to paste into table.", e);
        }
    }

    /**
     * Besides testing for selected cells, this stores them on the caret, so the replace call that
     * follows acts on exactly these cells.
     */
    private boolean tableElementsSelected(ECaret caret) {
        HashSet cellList = getSelectedCellsFromSelectedElements(caret);

        if (cellList.size() > 0) {
            caret.setSelectedCells(cellList);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Counts the cells after row expansion, so one selected row with one cell also counts as a
     * single cell.
     */
    private boolean isOnlyOneCellSelected(ECaret caret) {
        HashSet selectedCells = getSelectedCellsFromSelectedElements(caret);
        return selectedCells.size() == 1;
    }

    /**
     * Collects table cells among the caret's selected elements; a selected row contributes all its
     * TD and TH children, and the set drops a cell selected both directly and through its row.
     */
    private HashSet getSelectedCellsFromSelectedElements(ECaret caret) {
        List elementList = caret.getSelectedElements();

        HashSet cellList = new HashSet();

        for (int j = 0; j < elementList.size(); j++) {
            Element element = (Element) elementList.get(j);
            HTML.Tag elementTag = ElementUtils.getTag(element);

            if (ElementUtils.isATableCell(elementTag)) {
                cellList.add(element);
            } else if (elementTag == HTML.Tag.TR) {
                // Add all the cells in the row
                for (int i = 0; i < element.getElementCount(); i++) {
                    Element childElement = element.getElement(i);
                    if (ElementUtils.getTag(childElement) == HTML.Tag.TD || ElementUtils.getTag(childElement) == HTML.Tag.TH){
                        cellList.add(childElement);
                    }
                }
            }
        }
        return cellList;
    }

    /**
     * Tries three plain text flavors in order and re-imports the first one the transferable
     * supports through handleReaderImport, which takes the plain text branch and inserts it, then
     * returns null. With no plain text flavor the cleaned original data is returned; if the
     * supported flavor then fails, the original data comes back unchanged.
     */
    private String pasteAsText(JTextComponent c, Transferable t, String data) throws IOException, BadLocationException {

        DataFlavor textFlavor = null;
        try {
            DataFlavor[] plainFlavors = new DataFlavor[3];
            plainFlavors[0] = new DataFlavor("text/plain;class=java.lang.String");
            plainFlavors[1] = new DataFlavor("text/plain;class=java.io.Reader");
            plainFlavors[2] = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");

            for (int i = 0; i < plainFlavors.length; i++) {
                if (t.isDataFlavorSupported(plainFlavors[i])) {
                    textFlavor = plainFlavors[i];
                    break;
                }
            }
        } catch (ClassNotFoundException cnfe) {
            log.error("Failed to create plain text flavors.", cnfe);
        }

        // plain text flavours should always be supported; if not, just return the cleaned data
        if (textFlavor == null) {
            log.error("No plain text version available.");
            data = _pasteFilter.cleanText(data);
        } else {
            try {
                Reader textReader = textFlavor.getReaderForText(t);
                handleReaderImport(textReader, c, textFlavor, t);
                data = null;
            } catch (UnsupportedFlavorException e) { // it clearly was supported
                log.error("Plain text flavor incorrectly reported as supported.", e);
            }
        }
        return data;
    }

    /**
     * Password fields export nothing; editable text components allow copy or move and read-only
     * ones only copy. Any other component must be a JTextComponent because of the cast.
     */
    public int getSourceActions(JComponent c) {
        int actions = NONE;
        if (!(c instanceof JPasswordField)) {
            if (((JTextComponent) c).isEditable())
                actions = COPY_OR_MOVE;
            else actions = COPY;
        }
        return actions;
    }

    protected Transferable createTransferable(JComponent comp) {
        // Selection bounds are stored in fields here so that getSelectedText and the transferable
        // built below see the same range.
        exportComp = (HTMLPane) comp;
        selectionStart = exportComp.getSelectionStart();
        selectionEnd = exportComp.getSelectionEnd();

        // nothing to export without a selection, unless cells are selected
        if (selectionStart == selectionEnd && !((ECaret) exportComp.getCaret()).isTableCellMode()) {
            return null;
        }

        // The plain text is computed now, so later edits to the pane do not change what was
        // copied.
        String selectedText = getSelectedText(exportComp);
        return new TextTransferable(_filter, exportComp, selectedText, _edCommand.getConfig());
    }

    /**
     * Snapshot of the copied selection as HTML and plain text, offered in eight flavors: three
     * HTML, then three plain text, then two String flavors, in that order.
     */
    private static class TextTransferable implements Transferable {

        private String plainData;
        private String htmlData;
        private DataFlavor[] _flavors;
        private DataFlavor[] _stringFlavors;
        private DataFlavor[] _htmlFlavors;
        private DataFlavor[] _plainFlavors;

        public TextTransferable(Filter filter, HTMLPane c, String selectedText, XMLConfig config) {
            try {
                plainData = selectedText;
                // The HTML comes from the paste filter's copy routine, which can throw the checked
                // exceptions caught below.
                htmlData = LorvoriaPasteFilter.getCopyHTML(filter, c, config);

                _flavors = new DataFlavor[8];

                // setup HTML
                _htmlFlavors = new DataFlavor[3];
                _htmlFlavors[0] = new DataFlavor("text/html;class=java.lang.String");
                _htmlFlavors[1] = new DataFlavor("text/html;class=java.io.Reader");
                _htmlFlavors[2] = new DataFlavor("text/html;charset=unicode;class=java.io.InputStream");
                // The three groups fill slots 0 to 2, 3 to 5 and 6 to 7 of the combined array.
                System.arraycopy(_htmlFlavors, 0, _flavors, 0, 3);

                // setup plain text
                _plainFlavors = new DataFlavor[3];
                _plainFlavors[0] = new DataFlavor("text/plain;class=java.lang.String");
                _plainFlavors[1] = new DataFlavor("text/plain;class=java.io.Reader");
                _plainFlavors[2] = new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream");
                System.arraycopy(_plainFlavors, 0, _flavors, 3, 3);

                // setup string
                _stringFlavors = new DataFlavor[2];
                _stringFlavors[0] = new DataFlavor("application/x-java-jvm-local-objectref;class=java.lang.String");
                _stringFlavors[1] = DataFlavor.stringFlavor;
                System.arraycopy(_stringFlavors, 0, _flavors, 6, 2);

            } catch (BadLocationException ble) {
                log.error("Attempting to drag from an invalid location.", ble);
            } catch (IOException ioe) {
                log.error("An IO error occurred while starting a drag.", ioe);
            } catch (ClassNotFoundException cnfe) {
                log.error("Class not found while starting drag.", cnfe);
            }
        }

        public DataFlavor[] getTransferDataFlavors() {
            // Returns the internal array itself, not a copy.
            return _flavors;
        }

        /**
         * Support is exact equality with one of the eight flavors, so MIME parameters must match
         * as well as the type.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                if (flavors[i].equals(flavor)) return true;
            }
            return false;
        }

        /**
         * HTML and plain text flavors are served as a String, a StringReader or a byte stream
         * depending on the flavor's representation class, with null data served as the empty
         * string. String flavors always get the plain text, and an unknown flavor throws
         * UnsupportedFlavorException.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            if (isHTMLFlavor(flavor)) {
                String data = htmlData;
                data = (data == null) ? "" : data;
                if (String.class.equals(flavor.getRepresentationClass())) {
                    return data;
                } else if (Reader.class.equals(flavor.getRepresentationClass())) {
                    return new StringReader(data);
                } else if (InputStream.class.equals(flavor.getRepresentationClass())) {
                    return new StringBufferInputStream(data);
                }
            } else if (isPlainFlavor(flavor)) {
                String data = plainData;
                data = (data == null) ? "" : data;
                if (String.class.equals(flavor.getRepresentationClass())) {
                    return data;
                } else if (Reader.class.equals(flavor.getRepresentationClass())) {
                    return new StringReader(data);
                } else if (InputStream.class.equals(flavor.getRepresentationClass())) {
                    return new StringBufferInputStream(data);
                }
            } else if (isStringFlavor(flavor)) {
                // String flavors carry the plain text, not the HTML.
                String data = plainData;
                data = (data == null) ? "" : data;
                return data;
            }
            throw new UnsupportedFlavorException(flavor);
        }

        protected boolean isPlainFlavor(DataFlavor flavor) {
            for (int i = 0; i < _plainFlavors.length; i++) {
                if (_plainFlavors[i].equals(flavor)) {
                    return true;
                }
            }
            return false;
        }

        protected boolean isHTMLFlavor(DataFlavor flavor) {
            for (int i = 0; i < _htmlFlavors.length; i++) {
                if (_htmlFlavors[i].equals(flavor)) {
                    return true;
                }
            }
            return false;
        }

        protected boolean isStringFlavor(DataFlavor flavor) {
            for (int i = 0; i < _stringFlavors.length; i++) {
                if (_stringFlavors[i].equals(flavor)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds plain text from the stored selection one character offset at a time. A br element
     * yields a newline in place of its character, and a newline is also added before a character
     * whose parent differs from the previous one when that previous parent is a paragraph-type
     * tag.
     */
    public String getSelectedText(HTMLPane htmlPane) {
        StringBuffer text = new StringBuffer();
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) htmlPane.getDocument();
        Element parent = null;

        for (int pos = selectionStart; pos < selectionEnd; pos++) {
            Element element = doc.getCharacterElement(pos);
            Element currParent = element.getParentElement();

            if (ElementUtils.isBrTag(element)) {
                text.append("\n");
            } else {
                try {
                    if (parent != null && parent != currParent &&
                            ElementUtils.isParentParagraphTag(parent)) {
                        text.append("\n");
                    }
                    text.append(doc.getText(pos, 1));
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
            // The parent is updated on every step, br included, so the next character compares
            // against the element just visited.
            parent = currParent;
        }
        return text.toString();
    }

    protected void exportDone(JComponent source, Transferable data, int action) {
        // Only exportToClipboard sets the saved state and exportAsDrag clears it, so this manual
        // deletion runs only for a clipboard cut; moves by drag delete their source in importData
        // instead.
        if (_caretStateBeforeExport != null && action == MOVE) {
            JTextComponent text = (JTextComponent) source;

            // Make the caret go back to where the text is about to be cut
            ((ECaret) text.getCaret()).restoreCaretState(_caretStateBeforeExport);

            // Manually delete the cut text
            text.replaceSelection("");
        }

        // Reset after every export, so the next one starts with no saved clipboard state.
        _caretStateBeforeExport = null;
        exportComp = null;
        super.exportDone(source, data, action);
        // clear TransferHandler's static drag recognizer to avoid a JRE memory leak
        if (_recognizer != null) {
            try {
                // Passing null as the object works because the field is static; any failure is
                // only logged at debug.
                _recognizer.set(null, null);
            } catch (Throwable t) {
                log.debug("Unable to fix JRE memory leak", t);
            }
        }
    }

    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        // Remembered so importData knows whether to keep or remove the dragged original when it is
        // dropped in this pane.
        copyDrag = (action == COPY);

        JTextComponent text = (JTextComponent) comp;
        // The drag-start selection is saved for importData, and the clipboard state is cleared so
        // exportDone does not delete text a second time.
        _caretStateBeforeDrag = ((ECaret) text.getCaret()).getCaretState();
        _caretStateBeforeExport = null;

        super.exportAsDrag(comp, e, action);
    }

    public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
        JTextComponent text = (JTextComponent) comp;
        // Saved so exportDone can restore this selection before deleting it on a cut; the drag
        // state is cleared so importData does not treat the paste as a drop.
        _caretStateBeforeExport = ((ECaret) text.getCaret()).getCaretState();
        _caretStateBeforeDrag = null;

        super.exportToClipboard(comp, clip, action);
    }

    /**
     * Imports a drop or paste into the pane: a pending internal drag is resolved first, then one
     * flavor is chosen and handled as an image or as text.
     */
    public boolean importData(JComponent comp, Transferable t) {
        boolean disabledUndo = false;
        HTMLPane c = (HTMLPane) comp;

        log.debug("Import data.");

        if (_caretStateBeforeDrag != null) {
            try {
                // A Position at the drop point follows the text, so the caret can return there
                // after the original selection is deleted. Example: deleting offsets 2 to 5 moves
                // a drop point at 10 to 7.
                int pos = c.getCaretPosition();
                final Position oldCaret = c.getDocument().createPosition(pos);
                final ECaret e = (ECaret) c.getCaret();
                e.restoreCaretState(_caretStateBeforeDrag);
                // A drop inside or at the edges of the original selection is refused: the
                // drag-start selection is restored again later on the event thread and false is
                // returned, with nothing deleted.
                if (pos >= c.getSelectionStart() && pos <= c.getSelectionEnd()) {
                    //TODO: if possible broadcast this cancel as a TextEvent, so the action can be enabled again
                    log.debug("Content dropped inside original selection, cancelling");
                    final ECaret.CaretState dragState = _caretStateBeforeDrag;
                    _caretStateBeforeDrag = null;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            e.restoreCaretState(dragState);
                        }
                    });
                    return false;
                }
                // For a move the original selection is deleted with undo disabled, and ENABLE_UNDO
                // is broadcast after the import below.
                if (!copyDrag) {
                    disabledUndo = true;
                    // disable undo and redo while the dragged content is moved
                    _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.DISABLE_UNDO, null, -1));
                    _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.ADD_UNDO, null, -1));
                    c.replaceSelection("");
                }
                copyDrag = false;
                c.setCaretPosition(oldCaret.getOffset());
            } catch (BadLocationException e) {
                log.error("Failed to remove dragged content.", e);
            }

            // Cleared even after a failure, so the next paste is not mistaken for a drop.
            _caretStateBeforeDrag = null;
        }

        boolean imported = false;
        // The same flavor choice as canImport, so a transfer accepted there normally gets a flavor
        // here.
        DataFlavor importFlavor = getImportFlavor(t.getTransferDataFlavors(), c);
        if (importFlavor != null) {
            try {
                // end any composition the input context may still be in after a drag
                InputContext ic = c.getInputContext();

                if (ic != null) {
                    ic.endComposition();
                }

                // Only an exact match with the image flavor goes to the image path; every other
                // flavor is read as text through getReaderForText.
                if (importFlavor.equals(DataFlavor.imageFlavor)) {
                    handleImageImport(t, importFlavor, c);
                    imported = true;
                } else {
                    // text import
                    Reader r = importFlavor.getReaderForText(t);
                    handleReaderImport(r, c, importFlavor, t);
                    // Image imports report true even when handleImageImport logged a failure,
                    // because that method catches its own exceptions.
                    imported = true;
                }
            } catch (UnsupportedFlavorException ufe) {
                log.error("Unsupported flavor while dropping.", ufe);
            } catch (BadLocationException ble) {
                log.error("Bad location while dropping.", ble);
            } catch (IOException ioe) {
                log.error("IO error while dropping.", ioe);
            }
        }

        // Runs after the import whether it succeeded or not, so undo is re-enabled whenever it was
        // disabled above.
        if (disabledUndo) {
            // re-enable undo
            _edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.ENABLE_UNDO, null, -1));
        }

        return imported;
    }

    public boolean canImport(JComponent comp, DataFlavor[] flavors) {
        JTextComponent c = (JTextComponent) comp;
        // Read-only or disabled components refuse every transfer before any flavor is inspected.
        if (!c.isEditable() || !c.isEnabled()) {
            return false;
        }
        DataFlavor importFlavor = getImportFlavor(flavors, c);
        return importFlavor != null;
    }

    /**
     * TransferHandler's internal recognizer field, cleared after each export.
     */
    private static Field _recognizer;

    /**
     * Cached reference to javax.swing.TransferHandler.
     */
    static Class transferHandlerClass;

    /**
     * Loads a class by name.
     *
     * @param className the name of the class to fetch
     * @return The found class
     */
    static Class classForName(String className) {
        try {
            // Turns ClassNotFoundException into NoClassDefFoundError with the cause attached, so
            // callers need not handle a checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {
        try {
            // The class is loaded only when the cached reference is still null.
            if (transferHandlerClass == null) {
                transferHandlerClass = classForName("javax.swing.TransferHandler");
            }
            // Reflective access to the private recognizer field; if this throws, _recognizer stays
            // null or inaccessible and exportDone's clearing fails quietly or is skipped.
            _recognizer = transferHandlerClass.getDeclaredField("recognizer");
            _recognizer.setAccessible(true);
        } catch (Throwable t) {
            log.debug("Unable to access internal TransferHandler variable, memory leaks will ensue", t);
        }
    }
}

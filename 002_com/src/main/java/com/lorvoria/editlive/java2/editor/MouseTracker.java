/*
 * Tracks the pointer over an HTML editor pane to choose the mouse cursor and tooltip, and turns
 * clicks and drags into link events or table row and column selections. On each move, mouseMoved
 * maps the point to a model offset and to the views beneath it, and getCursorFor and getToolTipFor
 * choose the results from those. As a side effect, getCursorFor sets the flags
 * _clickableHyperlink, _selectRow and _selectColumn. mouseClicked and mouseDragged then read those
 * flags, so what they do depends on the most recent move. Row and column drags grow a selection
 * from the anchor row or cell held in _tableSelectionStart, and a click or a release clears that
 * anchor.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.CursorChangeView;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.table.TableAction;
import com.lorvoria.editlive.java2.editor.views.AnnotatableView;
import com.lorvoria.editlive.java2.editor.views.table.ETableView;
import com.lorvoria.editlive.util.TrackChangesUtils;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class MouseTracker extends HTMLEditorKit.LinkController {

    /**
     * Logs under the editor kit's category name rather than this class's name, so its messages
     * appear under that category.
     */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.LorvoriaEditorKit");

    /**
     * True when the element under the pointer is an IMG; getCursorFor uses it so a linked image
     * does not take a CursorChangeView's own cursor.
     */
    private boolean curElemImage = false;
    /**
     * Set by getCursorForTable when the pointer is near a table's left edge. It is cleared at the
     * start of every mouseMoved and read by mouseClicked and mouseDragged to select whole rows.
     */
    private boolean _selectRow = false;
    /**
     * Set by getCursorForTable when the pointer is near a table's top edge. It is cleared at the
     * start of every mouseMoved and read by mouseClicked and mouseDragged to select whole columns.
     */
    private boolean _selectColumn = false;
    /**
     * Anchor of a row or column drag: the TR element or the cell where the gesture began, or null
     * between gestures.
     */
    Element _tableSelectionStart;
    /**
     * Result of the last isClickableHyperlink call; mouseClicked reads it to decide whether a
     * click follows the link instead of getting default handling.
     */
    private boolean _clickableHyperlink = false;
    /**
     * One-slot out parameter that viewToModel fills with the bias of the hit offset; it is reused
     * on every move.
     */
    private Position.Bias[] bias = new Position.Bias[1];
    /**
     * Custom cursors are created lazily and kept in these fields, so each image is loaded only
     * once.
     */
    private Cursor _downArrow;
    private Cursor _rightArrow;
    private EditorCommandHandler _edCommand;
    /**
     * Class used as the base for loading cursor images; createCursor resolves it on first use and
     * stores it here.
     */
    static Class editorKitClass;


    public MouseTracker(EditorCommandHandler edCommand) {
        this._edCommand = edCommand;
    }

    /**
     * Clears the remembered bias and the image flag, so the next move does not start with state
     * from an earlier element.
     */
    public void reset() {
        this.bias[0] = null;
        this.curElemImage = false;
    }
    
    /**
     * Computes the cursor and tooltip for the point under the mouse and ignores events another
     * listener has already consumed. If the offset is negative, the document is not an
     * HTMLDocument, or the point lies outside the hit view's allocation, the pane keeps its
     * current cursor and the tooltip is cleared.
     */
    public void mouseMoved(MouseEvent mouseEvent) {
        if (mouseEvent.isConsumed()) {
            return;
        }
        HTMLPane editor = (HTMLPane) mouseEvent.getSource();
        HTMLEditorKit kit = (HTMLEditorKit) editor.getEditorKit();
        boolean adjustCursor = true;

        // Clears the table-edge flags before recomputing. Only getCursorForTable can set them
        // again, so moving away from an edge cancels row or column mode.
        this._selectRow = false;
        this._selectColumn = false;

        // Find the location in the model that is beneath the cursor
        Point pt = new Point(mouseEvent.getX(), mouseEvent.getY());
        int pos = editor.getUI().viewToModel(editor, pt, bias);
        // A Backward bias means the point belongs to the character before the offset, so the code
        // steps back one: offset 10 with a Backward bias is treated as 9. Offset 0 is left alone
        // so it stays in range.
        if ((bias[0] == Position.Bias.Backward) && (pos > 0)) {
            pos -= 1;
        }

        // Change the cursor
        Cursor newCursor = editor.getCursor();
        String tooltip = null;

        // The document is then cast to LorvoriaHTMLDocument, so an HTMLDocument of any other type
        // would throw here.
        if (pos >= 0 && editor.getDocument() instanceof HTMLDocument) {
            LorvoriaHTMLDocument hdoc = (LorvoriaHTMLDocument) editor.getDocument();
            Element elem = hdoc.getCharacterElement(pos);
            
            // try to find the view that was clicked
            Map allocReturn = new HashMap();
            View view = editor.getViewAtPoint(
                mouseEvent.getPoint(),
                allocReturn);

            if (!((Shape) allocReturn.get(view)).contains(mouseEvent.getPoint())) {
                // Clicked in some invalid region outside of view.
                // 'view' will end up as the root view in the editor.
                // Must reset 'elem' to force fall-through into the default cursor.
                elem = null;
            }

            // Reset before getCursorFor so that a point outside any element does not keep the
            // image flag from an earlier move.
            this.curElemImage = false;

            if (elem != null) {
                // Part of a document.

                newCursor = getCursorFor(mouseEvent,
                                         pos,
                                         view,
                                         allocReturn,
                                         pt,
                                         kit,
                                         elem);
                                    
                //get the tooltip
                tooltip = getToolTipFor(pos, view, allocReturn, pt, elem);
            }
        }

        // Leave the wait cursor in place
        if (adjustCursor && (editor.getCursor() != newCursor) && editor.getCursor() != Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)) {
            editor.setCursor(newCursor);
        }
        
        // Set even when null, which removes any tooltip left over from the previous position.
        editor.setToolTipText(tooltip);
    }

    /**
     * Follows a link, extends a table selection, or falls back to default link-controller
     * handling, based on flags set by the last mouseMoved. An href such as "#top" produces a
     * SCROLL_TO custom action with the name "top", and any other href is broadcast as
     * LINK_CLICKED. The selection anchor is cleared afterwards so the next gesture starts fresh.
     */
    public void mouseClicked(MouseEvent e) {
        JTextComponent target = (JTextComponent) e.getComponent();
        HTMLDocument doc = (HTMLDocument) target.getDocument();
        if (_clickableHyperlink) {
            int pos = target.viewToModel(e.getPoint());
            Element el = doc.getCharacterElement(pos);
            AttributeSet attr = el.getAttributes();
            AttributeSet a = (AttributeSet) attr.getAttribute(HTML.Tag.A);
            if (a != null) {
                Object href = a.getAttribute(HTML.Attribute.HREF);
                if (href != null) {
                    if (href.toString().startsWith("#")) {
                        String name = href.toString().substring(1); 
                        this._edCommand.broadcastEditorEvent(new TextEvent(
                            e, TextEvent.CUSTOM_ACTION, name, TextEvent.CustomAction.SCROLL_TO));
                    } else {
                        this._edCommand.broadcastEditorEvent(new TextEvent(
                            e, TextEvent.LINK_CLICKED, href, -1));
                    }
                }          
            }

        } else if (_selectRow || _selectColumn) {
            updateTableSelection(e);
        } else {
            super.mouseClicked(e);
        }
        _tableSelectionStart = null;
    }
    
    /**
     * Ends any row or column drag before normal release handling.
     */
    public void mouseReleased(MouseEvent e) {
        this._tableSelectionStart = null;
        super.mouseReleased(e);
    }

    /**
     * Table-edge dragging requires an ECaret, because the selection is stored through its cell
     * methods. Without one, the drag goes to the default handler as an ordinary text drag.
     */
    public void mouseDragged(MouseEvent e) {
        if ((_selectRow || _selectColumn) && ((JTextComponent) e.getComponent()).getCaret() instanceof ECaret) {
            updateTableSelection(e);
        } else {
            super.mouseDragged(e);
        }
    }

    /**
     * Rebuilds the caret's cell selection from the anchor in _tableSelectionStart to the row or
     * cell now under the pointer, and sets the anchor on the first call. Row mode selects from the
     * first cell of the anchor row to the last cell of the current row. Column mode takes the
     * cells between the anchor and the current cell, then adds each cell's whole column. If no row
     * or cell encloses the point, the caret's selection is left unchanged.
     */
    private void updateTableSelection(MouseEvent e) {
        JTextComponent target = (JTextComponent) e.getComponent();
        HTMLDocument doc = (HTMLDocument) target.getDocument();
        int pos = target.viewToModel(e.getPoint());
        Element elem = doc.getParagraphElement(pos);
        ECaret caret = (ECaret) target.getCaret();
        Collection list = new ArrayList();
        // The existing selection is copied in, but each branch clears it before use, so the new
        // selection replaces the old one rather than extending it.
        list.addAll(caret.getSelectedCells());
        if (_selectRow) {
            // Walks up from the paragraph to the enclosing TR; a point outside any table leaves
            // elem null.
            while (elem != null && elem.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.TR) {
                elem = elem.getParentElement();
            }
            if (elem != null) {
                if (_tableSelectionStart == null) {
                    _tableSelectionStart = elem;
                }
                Element first;
                Element last;
                // On the first call of a drag the anchor equals elem, so only this row's cells are
                // selected.
                if (elem == _tableSelectionStart) {
                    first = elem.getElement(0);
                    last = elem.getElement(elem.getElementCount() - 1);
                } else {
                    first = _tableSelectionStart.getElement(0);
                    last = elem.getElement(elem.getElementCount() - 1);
                }
                list.clear();
                TableAction.getCellsInRange(list, first, last, this._edCommand.getConfig());
                caret.setSelectedCells(list);
            }
        } else if (_selectColumn) {
            elem = ElementUtils.getTableCellAncestor(elem);
            if (elem != null) {
                if (_tableSelectionStart == null) {
                    _tableSelectionStart = elem;
                }
                Element first;
                Element last;
                if (elem != _tableSelectionStart) {
                    first = elem;
                    last = _tableSelectionStart;
                } else {
                    first = elem;
                    last = elem;
                }

                // Collects the cells between the two endpoints first; the loop below then expands
                // each one to its full column.
                LinkedList columnList = new LinkedList();
                TableAction.getCellsInRange(columnList, first, last, this._edCommand.getConfig());
                list.clear();
                Iterator i = columnList.iterator();
                while (i.hasNext()) {
                    TableAction.getCellsInColumn(list, (Element) i.next(), this._edCommand.getConfig());
                }
                caret.setSelectedCells(list);
            }
        }
    }


    /**
     * A link counts as clickable when it has an href and either the document is not editable at
     * that element, or the platform modifier is held, or the link is marked ephoxclickable, and
     * the configuration does not block it. The result is also stored in _clickableHyperlink for
     * mouseClicked.
     */
    protected boolean isClickableHyperlink(MouseEvent e, Element el) {
        // Reset first, so that a non-link or a blocked link leaves the flag false.
        _clickableHyperlink = false;
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) el.getDocument();
        AttributeSet a = (AttributeSet) el.getAttributes().getAttribute(HTML.Tag.A);
        if (a != null && a.getAttribute(HTML.Attribute.HREF) != null) {
            String href = (String) a.getAttribute(HTML.Attribute.HREF);  
            if (!isContentEditable(el, doc) || isLorvoriaClickableHyperlink(e, el)) {
                _clickableHyperlink = isClickingAllowed(href);
            }
        }
        return _clickableHyperlink;
    }

    /**
     * An element counts as editable only when the document is enabled and the element's start
     * offset lies in editable content.
     */
    private boolean isContentEditable(Element el, LorvoriaHTMLDocument doc) {
        return ((doc.isEnabled()) && (doc.isContentEditable(el.getStartOffset())));
    }

    /**
     * When the config item "wysiwygeditor.openExternalLinks" is exactly "false", only links
     * starting with "#" stay clickable. Any other value, an absent item, or a null command handler
     * allows all links.
     */
    private boolean isClickingAllowed(String href) {
        boolean configBlocked = _edCommand != null &&
                "false".equals(_edCommand.getConfig().getItem("wysiwygeditor.openExternalLinks"));
        return !configBlocked || href.startsWith("#");
    }      
    
    /**
     * Returns true for a link with an href when the modifier is held (Alt on Mac, Ctrl elsewhere),
     * or when its A attributes carry "ephoxclickable" with any value.
     */
    protected boolean isLorvoriaClickableHyperlink(MouseEvent e, Element el) {        
        AttributeSet attr = el.getAttributes();
        if (attr != null && attr.getAttribute(HTML.Tag.A) != null) {
            AttributeSet href = (AttributeSet) attr.getAttribute(HTML.Tag.A);
            if ((href.getAttribute(HTML.Attribute.HREF)) != null) {
                if (EditorCommandHandler.IS_MAC && e.isAltDown() ||
                    !EditorCommandHandler.IS_MAC && e.isControlDown()) {
                    return true;
                }

                // It is a link -- check for the ephoxclickable attribute
                if (href.getAttribute("ephoxclickable") != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This method may be overrided in subclasses to add
     * some logic to specific mouse over tooltips.
     */
    protected String getToolTipFor(int pos, View view, Map allocs, Point p,
                                    Element el) {
        // Unknown custom tags show their stored tag text, and other elements show track-changes
        // information. If neither gives text, the views under the point are asked in turn.
        String result = null;
        
        if (ElementUtils.isUnknownCustomTag(el)) {
            result = getCustomElementTooltip(el);
        } else {
            result = getTrackChangesTooltip(pos);
        }
        
        if (result == null) {
            result = getTooltipFromView(allocs, p);
        }
        
        return result;
        
    }
    
    /**
     * Searches for and returns tooltip text by iterating over the views
     * and checking for the availability of a tooltip for each view
     * 
     * @param allocs - Stores the views and allocated positions associated with a particular point
     * @param p - The particular point which may contain views that should display a tooltip
     * @return The tooltip text for the point specified if it can be obtained, otherwise null
     */
    private String getTooltipFromView(Map allocs, Point p) {
        String result = null;
        // The map is a HashMap, so when several views offer text, which one is returned depends on
        // its iteration order.
        Iterator iterator = allocs.entrySet().iterator();
        while(result == null && iterator.hasNext()) {
            try {
                Map.Entry entry = (Map.Entry) iterator.next();
                View view = (View)entry.getKey();
                Rectangle alloc = ViewUtils.convertToRectangle((Shape) allocs.get(view));
                result = view.getToolTipText(p.x, p.y, alloc);
            } catch(Throwable t) {
                // A view that fails is logged and skipped, so one view's error does not end the
                // search or the mouse handling.
                log.error("Error getting ToolTip text from view", t);
            }
        }
        return result;
    }

    /**
     * Retrieves the custom tooltip (if any) for the text specified in the element's ID field.
     * 
     * @return the text of the custom tooltip, or null if there is none available.
     */
    private String getCustomElementTooltip(Element el) {
        String id = (String)el.getAttributes().getAttribute(HTML.Attribute.ID);
        
        String result = null;
        
        if (id != null) {
            // The stored tag text is looked up by the element's id attribute; an element without
            // an id gets no custom tooltip.
            result = (String)_edCommand.getCustomTagController().getCustomTags().get(id);
            
            if (result != null) {
                // Strips the comment markers, so "!--note--" is shown as "note".
                if (result.startsWith("!--")) {
                    result = result.substring("!--".length());
                }
                
                if (result.endsWith("--")) {
                    result = result.substring(0, result.length() - 2);
                }
                
                // Text longer than 50 characters is cut to its first 49 plus an ellipsis, giving
                // exactly 50: a 70-character text shows 49 characters and '…'.
                if (result.length() > 50) {
                    result = result.substring(0,49) + '\u2026';
                }
            }
        }
        
        return result;
    }

    /**
     * Retrieves any tooltips for TrackChanges at the given position.
     */
    String getTrackChangesTooltip(int pos) {
        // Asks for the operations rendered over the zero-length range at pos; an empty result
        // means no tooltip.
        Collection underCursor = _edCommand.getStoredEditor().
                getOperationManager().getOperationsToRenderInRange(pos, pos);
        if (underCursor.size() > 0) {
            return TrackChangesUtils.getTooltip(underCursor);
        }
        return null;
    }

    /**
     * This method may be overrided in subclasses to add
     * some logic to specific mouse over cursor changing.
     */
    protected Cursor getCursorFor(MouseEvent evt, int pos, View view, Map allocs, Point p, HTMLEditorKit kit, Element el) {
        AttributeSet a = el.getAttributes();
        this.curElemImage = (a.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG);
        boolean curElemLink = a.getAttribute(HTML.Tag.A) != null;

        // A view that supplies its own cursor wins, except for an image inside a link, which falls
        // through so the link rules below can apply.
        if (view instanceof CursorChangeView && !(curElemLink && this.curElemImage)) {
            return ((CursorChangeView) view).getCursorForView();
        } else {
            // Use default cursor.
            JTextComponent comp = (JTextComponent) view.getContainer();
            // The fallback order is: an annotatable view's cursor, then the hand for a clickable
            // link, then the default cursor for images and comments, and finally the table-edge
            // arrows in editable content.
            Cursor newCursor = kit.getDefaultCursor();

            Cursor c = getCursorFromView(evt, pos, p, allocs);
            if (c != null) {
                newCursor = c;
            } else {
                // Set  some specific cursors for specific html elements
                if (isClickableHyperlink(evt, el)) {
                    newCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                } else if (this.curElemImage) {
                    newCursor = Cursor.getDefaultCursor();
                } else if (a.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.COMMENT) {
                    newCursor = Cursor.getDefaultCursor();
                } else {
                    LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) view.getDocument();
                    if (doc.isContentEditable(pos)) {
                        // Certain 'table-related' parts of a table have a special cursor in this type of editor.
                        while (view != null && !(view instanceof ETableView)) {
                            view = view.getParent();
                        }
                        if (view != null) {
                            ETableView tableView = (ETableView) view;
                            Shape alloc = (Shape) allocs.get(view);
                            if (alloc == null) {
                                log.error("No allocation for view: " + view);
                            } else {
                                Rectangle rect = alloc.getBounds();
                                // The caption is taken out of the rectangle, so only the table
                                // grid's edges act as row and column handles.
                                tableView.removeCaptionFromAllocation(rect);
                                newCursor = getCursorForTable(rect, p, view.getAttributes(), newCursor);
                            }
                        }
                    }
                }
            }

            // kit.getDefaultCursor is compared by identity. Only when no special cursor was chosen
            // and the offset lies inside the selection is the selection's shape tested, and a
            // point within it gets the default arrow. The end offset is exclusive, so an empty
            // selection never matches.
            if (newCursor == kit.getDefaultCursor() && (pos >= comp.getSelectionStart() && pos < comp.getSelectionEnd())) {
                try {
                    Shape rBounds = comp.getUI().getRootView(comp).modelToView(
                            comp.getSelectionStart(),
                            Position.Bias.Forward,
                            comp.getSelectionEnd(),
                            Position.Bias.Forward,
                            ((HTMLPane) comp).getVisibleEditorRect()
                    );
                    if (rBounds != null && rBounds.contains(p)) {
                        newCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                    }
                } catch (BadLocationException ble) {
                    // If the selection cannot be mapped to view coordinates, the cursor chosen
                    // above is kept.
                    log.debug("Failed to get selection bounds.", ble);
                }
            }
            return newCursor;
        }
    }

    /**
     * Asks each AnnotatableView in the map for a cursor and stops at the first non-null one. Views
     * of other types are ignored, and an error from one view is logged before moving on to the
     * next.
     */
    private Cursor getCursorFromView(MouseEvent evt, int pos, Point point, Map allocs) {
        Cursor result = null;
        Iterator iterator = allocs.entrySet().iterator();
        while (result == null && iterator.hasNext()) {
            try {
                Map.Entry entry = (Map.Entry) iterator.next();
                View view = (View) entry.getKey();
                if (view instanceof AnnotatableView) {
                    AnnotatableView annotatableView = (AnnotatableView) view;
                    Rectangle alloc = ViewUtils.convertToRectangle((Shape) allocs.get(view));
                    result = annotatableView.getCursorFor(evt, pos, point, alloc);
                }
            } catch (Throwable t) {
                log.error("Error getting cursor from view", t);
            }
        }
        return result;
    }

    /**
     * Returns the column arrow when the point is in a 3-pixel band just below the table
     * rectangle's top, or the row arrow within 3 pixels of its left edge; the column test wins in
     * the corner. For example, with rect.y = 100, p.y of 102 or 103 gives column mode, while 100
     * and 101 fail "p.y - 1 > rect.y" and go on to the left-edge test.
     */
    Cursor getCursorForTable(Rectangle rect, Point p, AttributeSet tableAttributes, Cursor newCursor) {
        // Add any margins, since these won't actually be part of the view's rectangle.
        if (tableAttributes.getAttribute(CSS.Attribute.MARGIN_TOP) != null) {
            rect.y += getLengthValue(tableAttributes, CSS.Attribute.MARGIN_TOP);
        }
        if (tableAttributes.getAttribute(CSS.Attribute.MARGIN_LEFT) != null) {
            rect.x += getLengthValue(tableAttributes, CSS.Attribute.MARGIN_LEFT);
        }

        // With collapsed borders the rectangle is moved up one pixel, which shifts the top-edge
        // band with it.
        if (isBorderCollapsed(tableAttributes)) {
            rect.y--;
        }

        // Points outside the rectangle leave the incoming cursor unchanged.
        if (rect.contains(p)) {
            int leeway = 3;
            if (p.y <= rect.y + leeway && p.y - 1 > rect.y) {
                newCursor = getDownArrowCursor();
                _selectColumn = true;
            } else if (p.x <= rect.x + leeway) {
                newCursor = getRightArrowCursor();
                _selectRow = true;
            }
        }
        return newCursor;
    }

    private boolean isBorderCollapsed(AttributeSet tableAttributes) {
        return "collapse".equals(tableAttributes.getAttribute(LorvoriaCSSAttributes.BORDER_COLLAPSE));
    }

    private int getLengthValue(AttributeSet tableAttributes, CSS.Attribute attribute) {
        // Parses the attribute's string form and rounds the value to the nearest int, so 4.6
        // becomes 5.
        ELengthValue lv = ELengthValue.parseCSSValue(tableAttributes.getAttribute(attribute).toString());
        return Math.round(lv.getValue());
    }

    /**
     * Builds the column cursor once and caches it. The platform's best size for a 32x32 request
     * picks the image: a width above 16 selects the 32-pixel image with hotspot (17, 31), and
     * anything else selects the smaller one with hotspot (8, 15). The size is queried on every
     * call, even after the cursor is cached.
     */
    protected Cursor getDownArrowCursor() {
        Dimension bestDimen = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32);
        int cursorSquare = bestDimen.width;
        if (_downArrow == null) {
            if (cursorSquare > 16) {
                _downArrow = createCursor("downArrow32", new Point(17, 31));
            } else {
                _downArrow = createCursor("downArrow", new Point(8, 15));
            }
        }
        return _downArrow;
    }

    /**
     * Loads images/<name>.gif as a resource relative to the editor kit class, which is resolved
     * and stored in the static field on first use. The image is then wrapped as a custom cursor
     * named after it.
     */
    private Cursor createCursor(String name, Point hotspot) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Images are loaded relative to the LorvoriaEditorKit class.
        Image image = toolkit.createImage(
                (editorKitClass == null ?
                        editorKitClass = classForName("com.lorvoria.editlive.java2.editor.LorvoriaEditorKit") :
                        editorKitClass).getResource("images/" + name + ".gif"));
        Cursor cursor = toolkit.createCustomCursor(image, hotspot, name);
        return cursor;
    }

    /**
     * Follows the same pattern as getDownArrowCursor, with hotspots (31, 16) for the large image
     * and (15, 8) for the small one.
     */
    protected Cursor getRightArrowCursor() {
        Dimension bestDimen = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32);
        int cursorSquare = bestDimen.width;
        if (_rightArrow == null) {
            if (cursorSquare > 16) {
                _rightArrow = createCursor("rightArrow32", new Point(31, 16));
            } else {
                _rightArrow = createCursor("rightArrow", new Point(15, 8));
            }
        }
        return _rightArrow;
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the original exception as its cause. The
     * outer catch passes any Throwable on through rethrow.
     */
    static Class classForName(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Throws the given Throwable unchanged without declaring it. T is inferred as RuntimeException
     * at the call site and the cast is erased, so checked exceptions pass through too. The return
     * type only lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

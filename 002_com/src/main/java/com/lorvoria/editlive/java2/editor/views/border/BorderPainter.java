/*
 * Turns a Swing view's CSS border attributes into a width, style and colour for each side, and
 * paints that border. update() reads the view's attribute set and layers the values so that later,
 * more specific properties override earlier, broader ones. It then fills padding and margins
 * through BorderUtils, and may swap an empty border for gray dashed grid lines, depending on
 * document properties. getInsets() and paint() only read this cached state, so they show new
 * attributes only after update() has run again. paint() shrinks the allocation by the margins and
 * draws the top, left, bottom and right sides in that order through paintLine, which turns a
 * numeric style code into a dashed or dotted stroke, doubled lines or one-pixel shaded lines.
 */
package com.lorvoria.editlive.java2.editor.views.border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.views.EBlockView;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * This class is responsible for actually painting the border for the EditLive
 * editor.
 *
 * This class manages all of the attributes associated with the border.  A call
 * of update will fetch the most up-to-date versions of the attributes
 * associated with the border, and they are kept until the update method is
 * called again.
 *
 */
public class BorderPainter extends BorderAttributes {

    /**
     * Every attribute that fails to parse in update() is logged here at debug level and then
     * skipped, so a malformed value shows up only with debug logging on.
     */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.views.BorderPainter");
    /** The element associated with the border. */
    protected Element el = null;
    /** The view associated with the border. */
    protected View view = null;

    /** Additional margin added above the border. */
    private int _extraTopMargin = 0;

    /** The view attributes used to update this. */
    private AttributeSet _viewAttr = null;

    /**
     * getInsets() returns this same instance on every call and overwrites its four fields each
     * time, so a caller that needs the values after a later call must copy them.
     */
    private Insets returnInsets = new Insets(0, 0, 0, 0);
    
    /**
     * Creates new BorderPainter for the View.
     * @param el The element associated with the border.
     * @param v The View associated with the border.
     */
    public BorderPainter(Element el, View v) {
        super();
        this.el = el;
        // The view is read by update() and updateGridLines(), so it must be non-null before
        // update() is first called.
        this.view = v;
    }

    /** Refreshes the internal representation of the border. */
    public void update() {
        // reset() runs before any attribute is read. Each step below only overwrites a field when
        // its getter finds a value (not -1 or null), so anything that no step sets keeps the value
        // reset() left.
        reset();

        // Cached so that getViewAttributes() returns the same set this update was built from.
        _viewAttr = view.getAttributes();
        parseShorthandBorderValue(
            (String)_viewAttr.getAttribute(CSS.Attribute.BORDER));

        // Each remaining attribute is parsed in its own try block, so one bad value skips only
        // that property and the rest of the border is still built.
        try {
            parseShorthandBorderWidth(
                _viewAttr.getAttribute(CSS.Attribute.BORDER_WIDTH));
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border width attribute.", e);
        }
        try {
            parseShorthandBorderStyle(
                _viewAttr.getAttribute(CSS.Attribute.BORDER_STYLE));
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border style attribute.", e);
        }
        try {
            parseShorthandBorderColor(
                _viewAttr.getAttribute(CSS.Attribute.BORDER_COLOR));
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the color style attribute.", e);
        }
        // parseShorthandBorder leaves its result in _dStyle, _dWidth and _dColor, with -1 or null
        // meaning that part was absent. Only the parts that were present override the bottom side.
        // For example, a bottom shorthand that gives only a width changes bottomWidth and leaves
        // bottomStyle and bottomColor alone.
        try {
            parseShorthandBorder(
                (String)_viewAttr.getAttribute(CSS.Attribute.BORDER_BOTTOM));
            if (_dStyle != -1)
                bottomStyle = _dStyle;
            if (_dWidth != -1)
                bottomWidth = _dWidth;
            if (_dColor != null)
                bottomColor = _dColor;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border-bottom attribute.", e);
        }
        try {
            parseShorthandBorder(
                (String)_viewAttr.getAttribute(CSS.Attribute.BORDER_LEFT));
            if (_dStyle != -1)
                leftStyle = _dStyle;
            if (_dWidth != -1)
                leftWidth = _dWidth;
            if (_dColor != null)
                leftColor = _dColor;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border-left attribute.", e);
        }
        try {
            parseShorthandBorder(
                (String)_viewAttr.getAttribute(CSS.Attribute.BORDER_RIGHT));
            if (_dStyle != -1)
                rightStyle = _dStyle;
            if (_dWidth != -1)
                rightWidth = _dWidth;
            if (_dColor != null)
                rightColor = _dColor;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border-right attribute.", e);
        }
        try {
            parseShorthandBorder(
                (String)_viewAttr.getAttribute(CSS.Attribute.BORDER_TOP));
            if (_dStyle != -1)
                topStyle = _dStyle;
            if (_dWidth != -1)
                topWidth = _dWidth;
            if (_dColor != null)
                topColor = _dColor;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border-top attribute.", e);
        }
        // Per-side width properties come after the per-side shorthands, so they win. A border-left
        // shorthand giving 3 followed by a left width giving 1 ends with leftWidth 1.
        try {
            int width = getWidth(
                _viewAttr.getAttribute(CSS.Attribute.BORDER_LEFT_WIDTH));
            if (width != -1)
                leftWidth = width;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the left width attribute.", e);
        }
        try {
            int width = getWidth(
                _viewAttr.getAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH));
            if (width != -1)
                rightWidth = width;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the right width attribute.", e);
        }
        try {
            int width = getWidth(
                _viewAttr.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH));
            if (width != -1)
                topWidth = width;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the top width attribute.", e);
        }
        try {
            int width = getWidth(
                _viewAttr.getAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH));
            if (width != -1)
                bottomWidth = width;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the bottom width attribute.", e);
        }
        // The border-color property is read a second time here, after the per-side shorthands. A
        // colour that getColor finds overwrites borderColor directly.
        try {
            Color color = getColor(
                _viewAttr.getAttribute(CSS.Attribute.BORDER_COLOR));
            if (color != null)
                borderColor = color;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border color attribute.", e);
        }
        // Per-side style and colour properties are applied last of all, so they override every
        // shorthand read above for that side.
        try {
            int style = getStyle(
                _viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_LEFT_STYLE));
            if (style != -1)
                leftStyle = style;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border left style attribute.", e);
        }
        try {
            int style = getStyle(
                _viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_RIGHT_STYLE));
            if (style != -1)
                rightStyle = style;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border right style attribute.", e);
        }
        try {
            int style = getStyle(
                _viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_TOP_STYLE));
            if (style != -1)
                topStyle = style;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border top style attribute.", e);
        }
        try {
            int style = getStyle(
                _viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_BOTTOM_STYLE));
            if (style != -1)
                bottomStyle = style;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border bottom style attribute.", e);
        }
        try {
            Color color = getColor(
                _viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_LEFT_COLOR));
            if (color != null)
                leftColor = color;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border left color attribute.", e);
        }
        try {
            Color color = getColor(
                _viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_RIGHT_COLOR));
            if (color != null)
                rightColor = color;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border right color attribute.", e);
        }
        try {
            Color color = getColor(
                _viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_TOP_COLOR));
            if (color != null)
                topColor = color;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border top color attribute.", e);
        }
        try {
            Color color = getColor(
                _viewAttr.getAttribute(LorvoriaCSSAttributes.BORDER_BOTTOM_COLOR));
            if (color != null)
                bottomColor = color;
        } catch (Exception e) {
            log.debug("An exception occurred while parsing the border bottom color attribute.", e);
        }

        // Padding and margins are written in place into the Insets returned by getPadding() and
        // getMargin(). Sides with no value become 0.
        BorderUtils.updatePadding(getPadding(), _viewAttr);
        BorderUtils.updateMargins(getMargin(), _viewAttr);
        // Runs last so that it tests the final widths produced by all the parsing above.
        updateGridLines();
    }

    /**
     * Applies dashed grid lines to a block view that has no visible border, and takes them away
     * again when the document properties turn them off. It is called from update() but is public,
     * so it can also be rerun by itself after a property changes.
     */
    public void updateGridLines() {
        // Views other than EBlockView are never given grid lines.
        if (view instanceof EBlockView) {

            Element element = view.getElement();
            Document document = element.getDocument();
            HTML.Tag tag = ElementUtils.getTag(element);

            // A DIV shows grid lines when showDIVGridLines is true. Any block tag shows them when
            // showParagraphMarker is true. A missing property counts as false.
            boolean showDashedBorder =
                  (tag == HTML.Tag.DIV && getDocumentProperty(document, "showDIVGridLines"))
               || getDocumentProperty(document, "showParagraphMarker");

            // For example, a paragraph with no border while showParagraphMarker is true gets a
            // one-pixel gray dashed line on all four sides.
            if (isBorderUnknownOrZero() && showDashedBorder) {                  // we want to show grid lines and they have not yet been set for this border

                // The flag lives in this class and is not touched by reset(), so it survives later
                // update() calls. That lets the else branch below know that the widths it sees
                // were set here.
                _borderWasUnknownOrZero = true;

                // Style 1 is the dashed case in paintLine.
                leftWidth = bottomWidth = rightWidth = topWidth = 1;

                // dashed
                leftStyle = bottomStyle = rightStyle = topStyle = 1;

                Color gray = Color.gray;
                leftColor = bottomColor = rightColor = topColor = gray;

            } else if (_borderWasUnknownOrZero && !showDashedBorder) {          // we no longer want to show grid lines, but they were set for this border before.

                 // Only the widths go back to 0. Styles and colours keep the grid line values, but
                 // paintLine draws nothing for a width of 0.
                 _borderWasUnknownOrZero = false;
                leftWidth = bottomWidth = rightWidth = topWidth = 0;

            }
        }
    }

    /** Whether grid lines were applied because the border was unknown or zero. */
    private boolean _borderWasUnknownOrZero;

    /**
     * True only when the shorthand width and all four side widths are each -1 or 0. A single side
     * with width 2 is enough to keep grid lines off.
     */
    private boolean isBorderUnknownOrZero() {
        return borderUnknownOrZero(borderWidth)     &&
               borderUnknownOrZero(leftWidth)       &&
               borderUnknownOrZero(rightWidth)      &&
               borderUnknownOrZero(topWidth)        &&
               borderUnknownOrZero(bottomWidth);
    }

    /**
     * @param extraTopMargin The new value for additional top margin - is added
     * to the value returned by this object.
     */
    public void setExtraTopMargin(int extraTopMargin) {
        // The value is added to the top inset in getInsets() and to the top offset used by
        // paint(). It is not reset by update().
        _extraTopMargin = extraTopMargin;
    }

    /**
     * @return Returns the additional top margin that we return with the
     * {@link #getInsets} call.
     */
    public int getExtraTopMargin() {
        return _extraTopMargin;
    }

    private boolean borderUnknownOrZero(int border) {
        // -1 is the marker the getters above use for "no value", so it is grouped with an explicit
        // zero width.
        return border == -1 || border == 0;
    }

    /**
     * Reads a document property as a boolean, treating absence as false. A property that is set to
     * a non-Boolean object throws ClassCastException at the cast.
     */
    private boolean getDocumentProperty(Document document, String property) {
        Boolean value = (Boolean) document.getProperty(property);
        if (value != null) {
            return value.booleanValue();
        }
        return false;
    }

    /**
     * Gives the insets for combination of border, padding, and margin.
     * @return The insets of the border.
     */
    public Insets getInsets() {

        // Each side adds getBorderWidth of the side width, the padding and the margin. Only the
        // top also adds _extraTopMargin. For example, if getBorderWidth gives 2, padding top is 3,
        // margin top is 5 and the extra margin is 4, the top inset is 14.
        returnInsets.top =
            getBorderWidth(topWidth) + getPadding().top +
            getMargin().top +
            _extraTopMargin;
        returnInsets.left =
            getBorderWidth(leftWidth) + getPadding().left +
            getMargin().left;
        returnInsets.bottom =
            getBorderWidth(bottomWidth) + getPadding().bottom +
            getMargin().bottom;
        returnInsets.right =
            getBorderWidth(rightWidth) + getPadding().right +
            getMargin().right;

        return returnInsets;

    }

    /** Paints the border within the given allocation. */
    public void paint(Graphics g, Shape s) {

        // The allocation may be any Shape. ViewUtils turns it into a Rectangle before the margins
        // are taken off.
        final Rectangle alloc = ViewUtils.convertToRectangle(s);

        // Adjust the allocation to take into account the margins in order
        // to actually paint the border.
        final int marginTop = getMargin().top + _extraTopMargin;
        // The border box is the allocation minus the margins. The top also loses the extra top
        // margin, matching what getInsets() reserves.
        final Rectangle alloc2 = new Rectangle(
            alloc.x + getMargin().left,
            alloc.y + marginTop,
            alloc.width - (getMargin().left + getMargin().right),
            alloc.height - (marginTop + getMargin().bottom));

        int width = getBorderWidth(topWidth);
        int style = getBorderStyle(topStyle);
        Color color = getBorderColor(topColor);
        // Lines are drawn along their centre, so each line is moved half a stroke inward to keep
        // the whole stroke inside the box. The half width comes from the top side and is used for
        // all four sides.
        int halfWidth = width / 2;

        int x = alloc2.x + halfWidth;
        int y = alloc2.y + halfWidth;
        // The -1 makes x2 and y2 the last pixel column and row inside the box. For a box at x 10
        // with width 100 and a top width of 4, x is 12 and x2 is 10 + 100 - 2 - 1 = 107.
        int x2 = alloc2.width + alloc2.x - halfWidth - 1;
        int y2 = alloc2.y + alloc2.height - halfWidth - 1;
        
        // The last argument tells paintLine which side it is drawing: 1 top, 2 left, 3 bottom, 4
        // right. The bevelled and doubled styles use it to choose shading and offsets.
        paintLine(g, width, style, color, x, y, x2, y, 1);

        width = getBorderWidth(leftWidth);
        style = getBorderStyle(leftStyle);
        color = getBorderColor(leftColor);
        paintLine(g, width, style, color, x, y, x, y2, 2);

        width = getBorderWidth(bottomWidth);
        style = getBorderStyle(bottomStyle);
        color = getBorderColor(bottomColor);
        paintLine(g, width, style, color, x, y2, x2, y2, 3);

        width = getBorderWidth(rightWidth);
        style = getBorderStyle(rightStyle);
        color = getBorderColor(rightColor);
        paintLine(g, width, style, color, x2, y, x2, y2, 4);
    }

    /**
     * This actually paints the Graphics with the correct border.
     * @param g The graphics context to paint the border upon.
     * @param width The width of the line to paint.
     * @param style The style of the line.
     * @param color The color of the line.
     * @param x The starting x-coordinate of the line.
     * @param y The starting y-coordinate of the line.
     * @param x2 The ending x-coordinate of the line.
     * @param y2 The ending y-coordinate of the line.
     * @param side The side of the border being painted (1 top, 2 left,
     *      3 bottom, 4 right).
     */
    protected void paintLine(Graphics g, int width, int style,
        Color color, int x, int y, int x2, int y2, int side) {

        // The cast requires a Graphics2D context and throws ClassCastException for any other
        // Graphics.
        Graphics2D g2 = (Graphics2D)g;
        // Each style may install its own stroke. The saved stroke is put back at the end on every
        // path, including when the width is 0 or the style is unknown.
        final Stroke origStroke = g2.getStroke();

        // A width of zero or less, or a style code with no case below, draws nothing.
        if (width > 0) {
            g2.setColor(color);

            switch (style) {
                case 1: {
                    // dashed
                    float[] dashedArray = { width * 3, width * 3 };
                    // Dash and gap are each three times the width, so a width of 2 gives 6 pixels
                    // on and 6 off. Butt caps keep the dashes from growing past those lengths.
                    g2.setStroke(new BasicStroke(
                        width,
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND,
                        0.0f,
                        dashedArray,
                        0.0f));
                    g2.drawLine(x, y, x2, y2);
                    break;
                }
                // The origin is moved to the line start so the shading can be drawn in local
                // coordinates, with w and h the line's extent. Top and left are drawn lighter,
                // bottom and right darker, as one-pixel lines in whatever stroke the context
                // already has.
                case 2: {
                    Color oldColor = g.getColor();
                    int h = y2 - y;
                    int w = x2 - x;
                    g.translate(x, y);
                    switch(side) {
                        case 1: {
                            // top
                            g.setColor(color.brighter().brighter());
                            g.drawLine(1, 0, w-2, 0);
                            g.drawLine(2, 1, w-3, 1);
                            break;
                        }
                        case 2: {
                            // left
                            g.setColor(color.brighter().brighter());
                            g.drawLine(0, 0, 0, h-2);
                            g.setColor(color.brighter());
                            g.drawLine(1, 1, 1, h-3);
                            break;
                        }
                        case 3: {
                            // bottom
                            g.setColor(color.darker().darker());
                            g.drawLine(0, h-1, w-1, h-1);
                            g.setColor(color.darker());
                            g.drawLine(1, h-2, w-2, h-2);
                            break;
                        }
                        case 4: {
                            // right
                            g.setColor(color.darker().darker());
                            g.drawLine(w-1, 0, w-1, h-2);
                            g.setColor(color.darker());
                            g.drawLine(w-2, 1, w-2, h-3);
                            break;
                        }
                    }
                    // Undoing the translation and colour here keeps later sides and other painting
                    // at the caller's origin and colour.
                    g.translate(-x, -y);
                    g.setColor(oldColor);
                    break;
                }
                case 3: {
                    // dotted
                    float[] dottedArray = { width, width + 1 };
                    // Each dot is one width long with a gap one pixel longer. A width of 1 gives 1
                    // pixel on and 2 off.
                    g2.setStroke(new BasicStroke(
                        width,
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND,
                        0.0f,
                        dottedArray,
                        0.0f));
                    g2.drawLine(x, y, x2, y2);
                    break;
                }
                // Draws the line once with the current stroke, then again moved 2 or 3 pixels
                // toward the inside of the box and shortened at each end. For a top line from
                // (12,12) to (107,12) the second line runs from (15,14) to (104,14).
                case 4:
                    // double
                    g2.drawLine(x, y, x2, y2);
                    switch(side) {
                        case 1:
                            y += 2;
                            y2 += 2;
                            x += 3;
                            x2 -= 3;
                            break;
                        case 2:
                            x += 3;
                            x2 += 3;
                            y += 2;
                            y2 -= 2;
                            break;
                        case 3:
                            y -= 2;
                            y2 -= 2;
                            x += 3;
                            x2 -= 3;
                            break;
                        case 4:
                            x -= 3;
                            x2 -= 3;
                            y += 2;
                            y2 -= 2;
                            break;
                    }
                    g2.drawLine(x, y, x2, y2);
                    break;
                // Draws two one-pixel lines for the side, a darker one at the given position and a
                // brighter one next to it, in absolute coordinates with no translation. The colour
                // set here is left on the context afterwards.
                case 5: {
                    switch(side) {
                        case 1: {
                            // top
                            g.setColor(color.darker());
                            g.drawLine(x, y, x2-2, y);
                            g.setColor(color.brighter());
                            g.drawLine(x+1, y+1, x2-3, y+1);
                            break;
                        }
                        case 2: {
                            // left
                            g.setColor(color.darker());
                            g.drawLine(x, y, x, y2-2);
                            g.setColor(color.brighter());
                            g.drawLine(x+1, y2-3, x+1, y+1);
                            break;
                        }
                        case 3: {
                            // bottom
                            g.setColor(color.darker());
                            g.drawLine(x, y-2, x2-2, y2-2);
                            g.setColor(color.brighter());
                            g.drawLine(x, y2-1, x2-1, y2-1);
                            break;
                        }
                        case 4: {
                            // right
                            g.setColor(color.darker());
                            g.drawLine(x2-2, y, x2-2, y2-2);
                            g.setColor(color.brighter());
                            g.drawLine(x2-1, y2-1, x2-1, y);
                            break;
                        }
                    }
                    break;
                }
                // The reverse of style 2: top and left are drawn darker, and bottom and right
                // brighter. The same translate-and-restore pattern keeps the origin and colour
                // unchanged for the caller.
                case 7: {
                    Color oldColor = g.getColor();
                    int h = y2 - y;
                    int w = x2 - x;
                    g.translate(x, y);
                    switch(side) {
                        case 1: {
                            // top
                            g.setColor(color.darker());
                            g.drawLine(1, 0, w-1, 0);
                            g.setColor(color.darker().darker());
                            g.drawLine(2, 1, w-2, 1);
                            break;
                        }
                        case 2: {
                            // left
                            g.setColor(color.darker());
                            g.drawLine(0, 0, 0, h-1);
                            g.setColor(color.darker().darker());
                            g.drawLine(1, 1, 1, h-2);
                            break;
                        }
                        case 3: {
                            // bottom
                            g.setColor(color.brighter().brighter());
                            g.drawLine(1, h-1, w-1, h-1);
                            g.setColor(color.brighter());
                            g.drawLine(2, h-2, w-2, h-2);
                            break;
                        }
                        case 4: {
                            // right
                            g.setColor(color.brighter().brighter());
                            g.drawLine(w-1, 1, w-1, h-2);
                            g.setColor(color.brighter());
                            g.drawLine(w-2, 2, w-2, h-3);
                            break;
                        }
                    }
                    g.translate(-x, -y);
                    g.setColor(oldColor);
                    break;
                }
                case 8: {
                    // paint with style 7, then style 2 inset by a fixed distance
                    style = 7;
                    // The recursive calls use styles 7 and 2, which do not recurse, so the nesting
                    // stops at one level. Each inner call restores the stroke it found.
                    paintLine(g, width, style, color, x, y, x2, y2, side);
                    style = 2;
                    // The second line is offset 4 pixels on each side, in the per-side directions
                    // listed below, before it is drawn with style 2.
                    int distance = 4;
                    switch(side) {
                        case 1:
                            x += distance;
                            x2 -= distance;
                            y += distance;
                            y2 += distance;
                            break;
                        case 2:
                            x += distance;
                            x2 += distance;
                            y += distance;
                            y2 -= distance;
                            break;
                        case 3:
                            x += distance;
                            x2 += distance;
                            y -= distance;
                            y2 -= distance;
                            break;
                        case 4:
                            x -= distance;
                            x2 -= distance;
                            y += distance;
                            y2 -= distance;
                            break;
                    }
                    paintLine(g, width, style, color, x, y, x2, y2, side);
                    break;
                }
                // Draws a solid line with a plain BasicStroke of the given width, which uses
                // square caps and mitred joins by default.
                case 9:
                    g2.setStroke(new BasicStroke(width));
                    g2.drawLine(x, y, x2, y2);
                    break;

            }
        }

        // Runs whether or not anything was drawn, so the caller's stroke is never left replaced by
        // a dashed, dotted or solid border stroke.
        g2.setStroke(origStroke);
    }

    /**
     * Retrieves the view attributes cached by the last call to
     * {@link #update}.
     *
     * @return The attributes associated with the view.
     */
    protected AttributeSet getViewAttributes() {
        // Null until update() has run at least once.
        return _viewAttr;
    }

    /** String representation of the various border fields. */
    public String toString() {

        // Lists the shorthand fields first, then each side's style, width and colour in the order
        // left, right, top, bottom.
        StringBuffer buf = new StringBuffer();
        buf.append("BorderStyle: ");
        buf.append(borderStyle);
        buf.append("  BorderWidth: ");
        buf.append(borderWidth);
        buf.append(" BorderColor: ");
        buf.append(borderColor);
        buf.append(" LeftStyle: ");
        buf.append(leftStyle);
        buf.append(" LeftWidth: ");
        buf.append(leftWidth);
        buf.append(" LeftColor: ");
        buf.append(leftColor);
        buf.append(" RightStyle: ");
        buf.append(rightStyle);
        buf.append(" RightWidth: ");
        buf.append(rightWidth);
        buf.append(" RightColor: ");
        buf.append(rightColor);
        buf.append(" TopStyle: ");
        buf.append(topStyle);
        buf.append(" TopWidth: ");
        buf.append(topWidth);
        buf.append(" TopColor: ");
        buf.append(topColor);
        buf.append(" BottomStyle: ");
        buf.append(bottomStyle);
        buf.append(" BottomWidth: ");
        buf.append(bottomWidth);
        buf.append(" BottomColor: ");
        buf.append(bottomColor);

        return buf.toString();
    }

}

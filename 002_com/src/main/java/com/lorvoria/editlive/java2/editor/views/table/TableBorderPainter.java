/*
 * Works out the border width, style and colours for a table, row or cell view from its element's
 * HTML and CSS attributes. After the base update it classifies the tag into elType, zeroes a
 * cell's width when the enclosing table's CSS border or border-style is "none", falls back to the
 * BORDER and CELLSPACING attributes when no width is set, then supplies a default style and shaded
 * colours. Last, if the command handler has gridlines on, it forces a one-pixel gray outline on
 * every side without a width. Most stages fill only fields still unset (-1, null or not positive),
 * so the order of the stages decides which value wins.
 */
package com.lorvoria.editlive.java2.editor.views.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.css.LorvoriaCSSAttributes;
import com.lorvoria.editlive.java2.editor.views.border.BorderPainter;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 *  A border painter which brings together the functionality required
 *  for tables, rows and cells to render their borders.
 */
public class TableBorderPainter extends BorderPainter {

    /**
     * Gray serves both as the fallback border colour and as the gridline colour; brighter() of it
     * gives the lighter edges of the shaded look.
     */
    private static final Color GRID_COLOR = Color.gray;

    /**
     *  0 for a table, 1 for a row, 2 for a cell, -1 otherwise.
     */
    protected int elType = -1;

    /**
     * May be null, and then the gridline stage is skipped entirely.
     */
    private EditorCommandHandler _edCommand;

    /**
     *  Creates a table border painter, from the given element and view
     */
    public TableBorderPainter(EditorCommandHandler edCommand, Element e, View v) {
        super(e, v);
        _edCommand = edCommand;
    }


    /**
     * This method reads all instance variables from the updated
     * attributeSet.
     *
     */
    public void update() {
        super.update();
        /*
         *  Parse attributes locally
         */
        AttributeSet attr = el.getAttributes();
        HTML.Tag name = (HTML.Tag) attr.getAttribute(AttributeSet.NameAttribute);
        // A tag matching none of these leaves elType at its previous value, which starts at -1.
        if (name == HTML.Tag.TABLE) {
            elType = 0;
        } else if (name == HTML.Tag.TR) {
            elType = 1;
        } else if (ElementUtils.isATableCell(name)) {
            // Header and data cells are both treated as cells
            elType = 2;
        }

        // Cells in a table whose border is none get no border.
        updateCellIfTableBorderIsNone();

        // Runs only while the width is still -1. Any BORDER attribute gives width 1 at first; a
        // table with BORDER="3" then gets 3, while a non-numeric value leaves 1.
        if (borderWidth == -1 && attr.getAttribute(HTML.Attribute.BORDER) != null) {
            borderWidth = 1;
            if (elType == 0) {
                // Borders around tables defined by BORDER attribute.
                try {
                    borderWidth = Integer.parseInt((String) attr.getAttribute(HTML.Attribute.BORDER));
                } catch (NumberFormatException e) {
                }

            } else if (elType == 2) {
                // Cells drop all four margins when they take their width from the table
                // attributes.
                getMargin().top = 0;
                getMargin().right = 0;
                getMargin().left = 0;
                getMargin().bottom = 0;

                // Borders around cells defined by CELLSPACING attribute.
                int tableBorder = 0;
                Object border = attr.getAttribute(HTML.Attribute.BORDER);
                if (border != null) {
                    try {
                        tableBorder = Integer.parseInt((String) border);
                    } catch (NumberFormatException e) {
                    }
                }
                Object cellSpacing = attr.getAttribute(HTML.Attribute.CELLSPACING);
                if (cellSpacing != null) {
                    try {
                        int width = Integer.parseInt((String) cellSpacing);
                        // Example: CELLSPACING 2 with BORDER 1 gives width 2; CELLSPACING 0 with
                        // BORDER 1 keeps 1; CELLSPACING 0 with BORDER 0 or an unparsable BORDER
                        // gives 0.
                        if (width > 0 || tableBorder == 0) {
                            borderWidth = width;
                        }
                    } catch (NumberFormatException e) {
                    }
                }

            }
        }
        if (borderWidth > 0) {
            if (borderStyle == -1) {
                // Default border style
                switch (elType) {
                    // An elType of -1 matches no case, so the style stays -1.
                    case 0:
                        borderStyle = 9;
                        break;
                    case 1:
                        borderStyle = 6;
                        break;
                    case 2:
                        borderStyle = 9;
                        break;
                }
            }
            if (borderColor == null) {
                // Try to create 3D effect
                borderColor = GRID_COLOR;

                // Tables brighten their top and left edges, while rows and cells brighten their
                // right and bottom edges; sides that already have a colour keep it.
                if (topColor == null && elType == 0) {
                    topColor = borderColor.brighter();
                }
                if (rightColor == null && elType != 0) {
                    rightColor = borderColor.brighter();
                }
                if (bottomColor == null && elType != 0) {
                    bottomColor = borderColor.brighter();
                }
                if (leftColor == null && elType == 0) {
                    leftColor = borderColor.brighter();
                }
            }
        }

        // Rows and cells always get gridlines, and tables get them only when border-collapse is
        // not "collapse". Any side whose width is not positive becomes width 1, gray, style 3,
        // replacing whatever colour it had.
        if (_edCommand != null && _edCommand.getGridlines() &&
                (elType != 0 || isBorderCollapsed(getViewAttributes()) == false)) {
            // When the table border is collapsed, no gridlines are drawn for the table.

            if (borderWidth <= 0) {
                borderWidth = 1;
            }
            if (borderColor == null) {
                borderColor = GRID_COLOR;
            }
            if (borderStyle <= 0) {
                borderStyle = 3;
            }
            if (leftWidth <= 0) {
                leftStyle = 3;
                leftWidth = 1;
                leftColor = GRID_COLOR;
            }

            if (rightWidth <= 0) {
                rightWidth = 1;
                rightColor = GRID_COLOR;
                rightStyle = 3;
            }
            if (topWidth <= 0) {
                topWidth = 1;
                topColor = GRID_COLOR;
                topStyle = 3;
            }
            if (bottomWidth <= 0) {
                bottomWidth = 1;
                bottomColor = GRID_COLOR;
                bottomStyle = 3;
            }
        }
    }

    void updateCellIfTableBorderIsNone() {
        // The width of 0 set here also blocks the BORDER fallback, which only runs when the width
        // is -1.
        if (elType == 2 && tableBorderStyleIsNone()) {
            borderWidth = 0;
        }
    }

    private boolean tableBorderStyleIsNone() {
        // The parent is taken as the row and the grandparent as the table; if either link is
        // missing, the answer is false.
        View row = view.getParent();
        if (row == null) {
            return false;
        }
        View table = row.getParent();
        if (table == null) {
            return false;
        }
        AttributeSet tableAttributes = table.getAttributes();
        // String.valueOf turns an absent attribute into "null", which never matches "none".
        String borderValue = String.valueOf(tableAttributes.getAttribute(CSS.Attribute.BORDER));
        String borderStyleValue = String.valueOf(tableAttributes.getAttribute(CSS.Attribute.BORDER_STYLE));
        return "none".equalsIgnoreCase(borderStyleValue) || "none".equalsIgnoreCase(borderValue);
    }

    private boolean isBorderCollapsed(AttributeSet attr) {
        return "collapse".equals(attr.getAttribute(LorvoriaCSSAttributes.BORDER_COLLAPSE));
    }

}

/*
 * Collects cell borders into two edge grids, one for vertical edges and one for horizontal edges,
 * each holding a style and a color index per [row][col] slot, and paints them. Callers size the
 * grids with allocBorders and record edge pixel positions with initY and initX. Borders go in
 * through set, where an edge shared by neighbouring cells keeps the higher-priority style, or
 * directly through initY and initX. paint stores the palette and pixel scale in fields and merges
 * equal neighbouring edges into runs. It hands each run, with the borders touching its ends, to a
 * pen drawer when printing or a pattern drawer otherwise.
 */
package com.mirafen.paint;

/** Stores and paints cell borders for a range of cells.
 */
public class BorderGrid
{
    /**
     * Vertical-edge grid indexed [row][col]: slot (r, c) is the left side of cell (r, c) and the
     * right side of cell (r, c-1). set writes a cell's right border at col + 1, so the column
     * dimension needs one slot past the last cell. Freshly allocated slots hold 0, which priority
     * ranks lowest.
     */
    public byte[][] m_borderStylesX;
    /**
     * Color index for each slot of m_borderStylesX, same layout; setX writes it only together with
     * a winning style, as a byte cast of BorderColor.getIndex().
     */
    public byte[][] m_borderColorsX;
    /**
     * Horizontal-edge grid indexed [row][col]: slot (r, c) is the top of cell (r, c) and the
     * bottom of cell (r-1, c). set writes the bottom border at row + 1, so one extra row is
     * needed.
     */
    public byte[][] m_borderStylesY;
    /**
     * Color indexes matching m_borderStylesY slot for slot.
     */
    public byte[][] m_borderColorsY;

    /**
     * Pixel x of each vertical edge column, written by initY; paint ends horizontal runs on these
     * values and offsets vertical lines from them.
     */
    public int[]    m_borderPosX;
    /**
     * Pixel y of each horizontal edge row, written by initX; its length also serves as the current
     * row capacity in allocBorders.
     */
    public int[]    m_borderPosY;

    /** Allocates storage for accumulating border settings.
     */
    public void allocBorders(final int colCount, final int rowCount)
    {
        // Allocate row border style array if needed and copy previous data in.

        final int oldGridSize = m_borderPosY == null ? 0 : m_borderPosY.length;

        // Grows only, never shrinks. The new outer arrays receive the old row references through
        // System.arraycopy, so existing inner rows carry over as the same objects.
        if (oldGridSize < rowCount)
        {
            if (oldGridSize < rowCount)
            {
                // The four row tables are reallocated together so they keep one length.
                final byte[][] borderColors2 = new byte[rowCount][];
                final byte[][] borderStyles2 = new byte[rowCount][];
                final byte[][] borderColors2y = new byte[rowCount][];
                final byte[][] borderStyles2y = new byte[rowCount][];

                // m_borderPosY is replaced by a zero-filled array and its old values are not
                // copied, so row positions have to be written again with initX after any growth.
                final int[] yPos2 = new int[rowCount];

                // On the first call the old arrays are still null and there is nothing to copy.
                if (oldGridSize > 0)
                {
                    // preserve current values
                    System.arraycopy(m_borderColorsX, 0, borderColors2, 0, oldGridSize);
                    System.arraycopy(m_borderStylesX, 0, borderStyles2, 0, oldGridSize);
                    System.arraycopy(m_borderColorsY, 0, borderColors2y, 0, oldGridSize);
                    System.arraycopy(m_borderStylesY, 0, borderStyles2y, 0, oldGridSize);
                }

                m_borderColorsX = borderColors2;
                m_borderStylesX = borderStyles2;
                m_borderColorsY = borderColors2y;
                m_borderStylesY = borderStyles2y;
                m_borderPosY = yPos2;
            }
        }

        // Column positions follow the same rule: a larger colCount yields a fresh zeroed
        // m_borderPosX and earlier positions are gone.
        if (m_borderPosX == null || m_borderPosX.length < colCount)
        {
            m_borderPosX = new int[colCount];
        }

        // Allocate column border row styles as needed.

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
        {
            // Only the Y-style row is tested, because all four row arrays of a row are allocated
            // together here. A reallocated row starts zeroed, dropping any borders already set in
            // it. A row already long enough keeps its contents, so borders accumulate across
            // calls.
            if (m_borderStylesY[rowIndex] == null || m_borderStylesY[rowIndex].length < colCount)
            {
                // Allocate a new row of borders.

                m_borderColorsX[rowIndex] = new byte[colCount];
                m_borderStylesX[rowIndex] = new byte[colCount];
                m_borderColorsY[rowIndex] = new byte[colCount];
                m_borderStylesY[rowIndex] = new byte[colCount];
            }
        }
    }

    /** Sets the cell borders at a given cell.
      */
    public void set(int col, int row, BorderStyle borderStyle)
    {
        // Left and right edges land in X columns col and col + 1, top and bottom in Y rows row and
        // row + 1. For example, the right border of cell (col 2, row 3) and the left border of
        // cell (col 3, row 3) both target m_borderStylesX[3][3], and setX decides which stays.
        // Requires col + 1 and row + 1 to be inside the allocated grid.
        setX(col, row, borderStyle.m_nLeftStyle, borderStyle.m_nLeftColor);
        setY(col, row, borderStyle.m_nTopStyle, borderStyle.m_nTopColor);
        setX(col + 1, row, borderStyle.m_nRightStyle, borderStyle.m_nRightColor);
        setY(col, row + 1, borderStyle.m_nBottomStyle, borderStyle.m_nBottomColor);
    }

    /** Sets the vertical border at the given column and row, if it has a higher priority than the current one.
      */
    public void setX(int col, int row, byte borderStyle, BorderColor borderColor)
    {
        // Strict greater-than: on equal priority the stored style is kept, so among equal-priority
        // borders the first one set wins. Style 0 has priority 0 and never overwrites anything.
        byte oldBorderStyle = m_borderStylesX[row][col];

        if (priority(borderStyle) > priority(oldBorderStyle))
        {
            m_borderStylesX[row][col] = borderStyle;
            // The color changes only when the style wins, so the slot's style and color come from
            // the same call.
            m_borderColorsX[row][col] = (byte) borderColor.getIndex();
        }
    }

    /** Sets the horizontal border at the given column and row, if it has a higher priority than the current one.
      */
    public void setY(int col, int row, byte borderStyle, BorderColor borderColor)
    {
        // Same rule as setX, applied to the horizontal grid.
        byte oldBorderStyle = m_borderStylesY[row][col];

        if (priority(borderStyle) > priority(oldBorderStyle))
        {
            m_borderStylesY[row][col] = borderStyle;
            m_borderColorsY[row][col] = (byte) borderColor.getIndex();
        }
    }

    /** Clears the m_borderStylesX byte at the given position, if it is equal to -1.
      */
    public void clearDefaultX(int col, int row)
    {
        // priority gives -1 the value 1, the lowest of the listed styles, so any explicit border
        // set through setX has already replaced it. Whatever -1 remains is reset to 0, the value
        // of an unset slot, which any later setX still replaces.
        if (m_borderStylesX[row][col] == -1)
        {
            m_borderStylesX[row][col] = 0;
        }
    }

    /** Clears the m_borderStylesY byte at the given position, if it is equal to -1.
      */
    public void clearDefaultY(int col, int row)
    {
        // Horizontal counterpart of clearDefaultX.
        if (m_borderStylesY[row][col] == -1)
        {
            m_borderStylesY[row][col] = 0;
        }
    }

    /** Draws the borders of a range of cells.
     * @param pDC the device context on which lines are to be drawn.
     * @param palette the color palette for color index references.
     * @param fromColumn first column.
     * @param fromRow first row.
     * @param toColumn last column.
     * @param toRow last row.
     */
    public void paint(DeviceContext pDC, Palette palette, int fromColumn, int fromRow, int toColumn, int toRow)
    {
        // Save the palette for color lookup later.

        m_palette = palette;

        // Get the pixels per half point to size lines and blocks.

        m_pixelsPerHalfPointX = pDC.getPixelsPerHalfPointX();
        // These scales and m_palette are read by the draw helpers and colorRank, so those helpers
        // work only once paint has set them.
        m_pixelsPerHalfPointY = pDC.getPixelsPerHalfPointY();

        /*-------------------- DRAW VERTICAL LINES ------*/

        // Draw the vertical borders column by column, merging runs of equal style and color.

        for (int nCol = fromColumn; nCol <= toColumn; nCol++)
        {
            // Columns fromColumn..toColumn are vertical edge indexes, drawn inclusive. Rows
            // fromRow..toRow are horizontal edge indexes, so the vertical segments of rows fromRow
            // to toRow - 1 are drawn, each spanning from its top edge to the next. The border just
            // above the range is read so the first run's top end can be joined to it; at row 0
            // there is none.
            int nTopBorderStyle1 = fromRow <= 0 ? BorderStyle.eNone : m_borderStylesX[fromRow - 1][nCol];
            int nTopBorderColor1 = nTopBorderStyle1 == BorderStyle.eNone ? 0 : m_borderColorsX[fromRow - 1][nCol];

            // Horizontal borders meeting the run's top point from the left (column nCol - 1) and
            // from the right (nCol); they steer how the run's top end is trimmed or extended.
            int nLeftBorderStyle1 = nCol <= 0 ? BorderStyle.eNone : m_borderStylesY[fromRow][nCol - 1];
            int nLeftBorderColor1 = nLeftBorderStyle1 == BorderStyle.eNone ? 0 : m_borderColorsY[fromRow][nCol - 1];

            int nBorderStyleY = m_borderStylesY[fromRow][nCol];
            int nBorderColorY = m_borderColorsY[fromRow][nCol];

            // Style and color of the run being collected; they change only when a run ends.
            int nBorderStyle1 = m_borderStylesX[fromRow][nCol];
            int nBorderColor1 = m_borderColorsX[fromRow][nCol];

            // Start position of the current run.

            int y1 = m_borderPosY[fromRow] + 1;
            // The run starts just below its top edge row and one half point minus a pixel left of
            // the boundary. With posX 100 and 2 pixels per half point, x1 is 99, and a line one
            // half point wide ends on pixel 100.
            int x1 = m_borderPosX[nCol] - m_pixelsPerHalfPointX + 1;

            // Loop over the following rows to see how far this line extends to the bottom.

            for (int nRow = fromRow + 1;; nRow++)
            {
                // The loop has no test of its own and stops only at toRow, so toRow must be
                // greater than fromRow, or the row index runs past the grid.
                int nBorderStyle2 = m_borderStylesX[nRow][nCol];
                int nBorderColor2 = m_borderColorsX[nRow][nCol];

                // A run covers consecutive rows whose vertical border has the same style and
                // color; crossing horizontal borders do not break it. Example: rows 2 and 3 style
                // 1, row 4 style 2, fromRow 2, toRow 5. At row 4 the first run draws from posY[2]
                // + 1 to posY[4]; at row 5 row 4 alone draws to posY[5].
                if (nRow == toRow || nBorderStyle1 != nBorderStyle2 || nBorderColor1 != nBorderColor2)
                {
                    /* The run ends here: either the last row is reached or the next border differs. */

                    int nBottomBorderStyle1 = nCol <= 0 ? BorderStyle.eNone : m_borderStylesY[nRow][nCol - 1];
                    int nBottomBorderColor1 = nBottomBorderStyle1 == BorderStyle.eNone ? 0 : m_borderColorsY[nRow][nCol - 1];

                    int nBottomBorderStyleY = m_borderStylesY[nRow][nCol];
                    int nBottomBorderColorY = m_borderColorsY[nRow][nCol];

                    // The run ends on the pixel row of the edge where it stops.
                    int y2 = m_borderPosY[nRow];

                    // Runs with no border draw nothing, but they are still tracked so their style
                    // can serve as the upper neighbour of the next run.
                    if (nBorderStyle1 != BorderStyle.eNone)
                    {
                        // Printing draws with pens; other output uses pattern fills.
                        if (pDC.isPrinting())
                        {
                            // All four drawers take neighbours in one order: the collinear border
                            // before the run, the two crossing borders at its start, the collinear
                            // border after it, then the two crossing borders at its end.
                            drawVerticalLines(pDC, x1, y1, y2, nBorderStyle1, nBorderColor1, nTopBorderStyle1, nTopBorderColor1,
                                    nLeftBorderStyle1, nLeftBorderColor1, nBorderStyleY, nBorderColorY, nBorderStyle2, nBorderColor2,
                                    nBottomBorderStyle1, nBottomBorderColor1, nBottomBorderStyleY, nBottomBorderColorY);
                        }
                        else
                        {
                            drawVerticalPatterns(pDC, x1, y1, y2, nBorderStyle1, nBorderColor1, nTopBorderStyle1, nTopBorderColor1,
                                    nLeftBorderStyle1, nLeftBorderColor1, nBorderStyleY, nBorderColorY, nBorderStyle2, nBorderColor2,
                                    nBottomBorderStyle1, nBottomBorderColor1, nBottomBorderStyleY, nBottomBorderColorY);
                        }
                    }

                    /* Last one, go to next column. */

                    if (nRow == toRow)
                    {
                        // Row toRow is only read as the lower neighbour; its own vertical segment
                        // lies outside the range.
                        break;
                    }

                    /* New starting pixel. */

                    y1 = y2 + 1;

                    /* New reference border data. */

                    nTopBorderStyle1 = (byte) nBorderStyle1;
                    nTopBorderColor1 = nBorderColor1;
                    // The finished run becomes the border above the next run, and the horizontal
                    // borders at this end point become the next run's start crossings.
                    nLeftBorderStyle1 = nBottomBorderStyle1;
                    nLeftBorderColor1 = nBottomBorderColor1;
                    nBorderStyleY = nBottomBorderStyleY;
                    nBorderColorY = nBottomBorderColorY;
                    // The border that broke the run starts the next one.
                    nBorderStyle1 = nBorderStyle2;
                    nBorderColor1 = nBorderColor2;
                }
            }
        }

        /*------------------- DRAW HORIZONTAL LINES ------*/

        // Loop over the rows and draw the horizontal borders, merging runs of equal style and color.

        for (int nRow = fromRow; nRow <= toRow; nRow++)
        {
            // The horizontal and vertical entries of this edge row are cached; crossing borders
            // above the line come from row nRow - 1 of the vertical grid.
            byte[] colBorderStylesX = m_borderStylesX[nRow];
            byte[] colBorderColorsX = m_borderColorsX[nRow];
            byte[] colBorderStylesY = m_borderStylesY[nRow];
            byte[] colBorderColorsY = m_borderColorsY[nRow];

            /* Border at the left of the first column; none before the first column of the sheet. */

            int nLeftBorderStyle1 = fromColumn <= 0 ? BorderStyle.eNone : colBorderStylesY[fromColumn - 1];
            int nLeftBorderColor1 = nLeftBorderStyle1 == BorderStyle.eNone ? 0 : colBorderColorsY[fromColumn - 1];

            /* Vertical border above the start of the first column; none above the first row of the sheet. */

            int nTopBorderStyle1 = nRow <= 0 ? BorderStyle.eNone : m_borderStylesX[nRow - 1][fromColumn];
            int nTopBorderColor1 = nTopBorderStyle1 == BorderStyle.eNone ? 0 : m_borderColorsX[nRow - 1][fromColumn];

            // Vertical border below the run's start point, taken from this row of the vertical
            // grid.
            int nBorderStyle1 = colBorderStylesX[fromColumn];
            int nBorderColor1 = colBorderColorsX[fromColumn];

            // Style and color of the horizontal run being collected.
            int nBorderStyleY = colBorderStylesY[fromColumn];
            int nBorderColorY = colBorderColorsY[fromColumn];

            // Set the left and top pixels for the first pixel in the row.

            int y1 = m_borderPosY[nRow] - m_pixelsPerHalfPointY + 1;
            // The run starts one pixel right of the start column's boundary. y1 sits one half
            // point minus a pixel above the edge, so a line one half point tall ends on the edge's
            // pixel row; posY 50 with 2 pixels per half point gives y1 49.
            int x1 = m_borderPosX[fromColumn] + 1;

            // Loop the columns in this row, drawing runs of borders.

            for (int nColumn = fromColumn + 1;; nColumn++)
            {
                /* Get next Y border and the vertical border above its start. */

                int nBorderColorY2 = colBorderColorsY[nColumn];
                int nBorderStyleY2 = colBorderStylesY[nColumn];

                // Vertical border above this column point; none on the sheet's first edge row.
                int nTopBorderStyle2 = nRow <= 0 ? BorderStyle.eNone : m_borderStylesX[nRow - 1][nColumn];
                int nTopBorderColor2 = nTopBorderStyle2 == BorderStyle.eNone ? 0 : m_borderColorsX[nRow - 1][nColumn];

                /* Decide whether the current run ends here. A double line always ends the run. */

                int nBorderColorX2 = colBorderColorsX[nColumn];
                int nBorderStyleX2 = colBorderStylesX[nColumn];

                // The run continues through a column point only when the next horizontal segment
                // and both vertical borders meeting there all share its style and color and the
                // style is not double. Otherwise, and at toColumn, it is drawn, so with no
                // vertical borders present a style-1 run ends at every column point. As in the
                // vertical pass, toColumn must be greater than fromColumn.
                if (nColumn != toColumn && nBorderStyleY == nBorderStyleY2 && nBorderColorY == nBorderColorY2 && nBorderStyleY == nTopBorderStyle2 &&
                        nBorderColorY == nTopBorderColor2 && nBorderStyleY == nBorderStyleX2 && nBorderColorY == nBorderColorX2 && !isDouble(nBorderStyleY))
                {
                    // x1 and the start neighbours stay in place, so the run keeps growing.
                    continue;
                }

                // New vertical bar at right of pixels.

                int x2 = m_borderPosX[nColumn];

                // Same drawer choice as in the vertical pass; runs with no border draw nothing.
                if (nBorderStyleY != BorderStyle.eNone)
                {
                    if (pDC.isPrinting())
                    {
                        drawHorizontalLines(pDC, y1, x1, x2, nBorderStyleY, nBorderColorY, nLeftBorderStyle1, nLeftBorderColor1, nTopBorderStyle1,
                                nTopBorderColor1, nBorderStyle1, nBorderColor1, nBorderStyleY2, nBorderColorY2, nTopBorderStyle2, nTopBorderColor2,
                                nBorderStyleX2, nBorderColorX2);
                    }
                    else
                    {
                        drawHorizontalPatterns(pDC, y1, x1, x2, nBorderStyleY, nBorderColorY, nLeftBorderStyle1, nLeftBorderColor1, nTopBorderStyle1,
                                nTopBorderColor1, nBorderStyle1, nBorderColor1, nBorderStyleY2, nBorderColorY2, nTopBorderStyle2, nTopBorderColor2,
                                nBorderStyleX2, nBorderColorX2);
                    }
                }

                /* Last column, go to the next row. */

                if (nColumn == toColumn)
                {
                    // Column toColumn is only the right end point; its horizontal segment lies
                    // outside the range.
                    break;
                }

                /* New starting pixel. */

                x1 = x2 + 1;

                // The finished run becomes the collinear border before the next one, and the
                // end-point crossings become its start crossings.
                nLeftBorderStyle1 = (byte) nBorderStyleY;
                nLeftBorderColor1 = nBorderColorY;
                nTopBorderStyle1 = nTopBorderStyle2;
                nTopBorderColor1 = nTopBorderColor2;
                nBorderStyle1 = nBorderStyleX2;
                nBorderColor1 = nBorderColorX2;
                nBorderStyleY = nBorderStyleY2;
                nBorderColorY = nBorderColorY2;
            }
        }
    }

    /** Returns true for the double border style (6). */
    private static final boolean isDouble(int borderStyle)
    {
        return borderStyle == 6;
    }

    /**
     * Delegates to BorderStyle.isWide; the double-border branches of the drawers use it to decide
     * whether crossing borders shift the stripes' ends.
     */
    private static final boolean isWide(int borderStyle)
    {
        return BorderStyle.isWide(borderStyle);
    }

    /**
     * Styles 5 and 6. A thick crossing pushes a losing line's start one half point later, or a
     * winning line's end one half point further.
     */
    private static final boolean isThick(int borderStyle)
    {
        return borderStyle == 5 || borderStyle == 6;
    }

    /**
     * Styles 2, 5, 6, 8, 10 and 12. An extended crossing moves a winning line's start out one more
     * half point, or a losing line's end in one more.
     */
    private static final boolean isExtended(int borderStyle)
    {
        return borderStyle == 2 || borderStyle == 5 || borderStyle == 6 ||
                borderStyle == 8 || borderStyle == 10 ||
                borderStyle == 12;
    }

    /** Initializes the vertical borders at a given column in the given row range to the input
     * border styles.
     */
    public void initY(final int col, int row1, int row2, final int x, final short style, final int color)
    {
        // Inclusive row range; when row1 > row2 nothing is written, not even the position. Unlike
        // setX, this overwrites regardless of priority, narrows style and color to byte, and
        // rewrites the same x on every pass.
        while (row1 <= row2)
        {
            m_borderPosX[col] = x;
            m_borderStylesX[row1][col] = (byte) style;
            m_borderColorsX[row1][col] = (byte) color;

            row1++;
        }
    }

    /** Initializes the horizontal borders at a given row within the column range to the given
     * border styles.
     */
    public void initX(final int row, int col1, int col2, final int y, final short style, final int color)
    {
        // Writes m_borderPosY[row] and the Y style and color for columns col1..col2 inclusive,
        // unconditionally; nothing is written when col1 > col2.
        while (col1 <= col2)
        {
            m_borderPosY[row] = y;
            m_borderStylesY[row][col1] = (byte) style;
            m_borderColorsY[row][col1] = (byte) color;

            col1++;
        }
    }

    /** Draws a patterned horizontal border run, adjusting its ends to the borders it joins.
     */
    private void drawHorizontalPatterns(DeviceContext pDC, int y, int x1, int x2, int borderStyleY, int borderColorY, int nLeftBorderStyle,
                                        int nLeftBorderColor, int nTopBorderStyle, int nTopBorderColor, int nOppositeLeftBorderStyle,
                                        int nOppositeLeftBorderColor, int nBorderStyleX2, int nBorderColorX2, int nTopRightStyle, int nTopRightColor,
                                        int nOppositeRightBorderStyle, int nOppositeRightBorderColor)
    {
        // Set fill style and color for this border.

        if (!prepareFill(pDC, borderStyleY, borderColorY, false))
        {
            // Color index 1 is skipped here, though prepareFill has already set the fill.
            return;
        }

        // Lengths along the line use the x half-point scale as one unit; thicknesses across it use
        // the y scale.
        int borderThickness2 = m_pixelsPerHalfPointX;
        int borderThickness2cell = m_pixelsPerHalfPointY;

        // Compute color rank tests.

        int colorRank1 = colorRank(borderStyleY, borderColorY);
        // Rank 1 is this run, 2 the collinear border before it, 6 and 3 the crossings above and
        // below the start, 7 the collinear border after it, 4 and 5 the crossings above and below
        // the end. A higher rank wins, and an absent border (style 0) ranks Integer.MIN_VALUE.
        int colorRank2 = colorRank(nLeftBorderStyle, nLeftBorderColor);
        int colorRank3 = colorRank(nOppositeLeftBorderStyle, nOppositeLeftBorderColor);
        int colorRank4 = colorRank(nTopRightStyle, nTopRightColor);

        int colorRank5 = colorRank(nOppositeRightBorderStyle, nOppositeRightBorderColor);
        int colorRank6 = colorRank(nTopBorderStyle, nTopBorderColor);
        int colorRank7 = colorRank(nBorderStyleX2, nBorderColorX2);

        // Get the priorities of this border against the border styles at left and right.

        int borderPriority = priority(borderStyleY);
        int priorityL2 = priority(nLeftBorderStyle);
        // Priority of the collinear border after the run.
        int oppositeLeftPriority = priority(nBorderStyleX2);

        // A double border is drawn as two stripes one unit tall, above and below y, with the
        // middle at y filled in color index 1. Each stripe's ends are adjusted separately against
        // the crossing on its side.
        if (borderStyleY == 6)
        {
            /* Double border: the two outer lines and the middle are adjusted separately. */

            int startX12 = x1;
            // Suffix 12 is the upper stripe, 22 the lower stripe and 32 the middle fill; all begin
            // at the run's own ends.
            int startX22 = x1;
            int startX32 = x1;

            int endX12 = x2;
            int endX22 = x2;
            int endX32 = x2;

            // First look left.

            if (nLeftBorderStyle == 6)
            {
                /* Contiguous double borders. */

                if (nTopBorderStyle == 6)
                {
                    // Upper stripe against a double crossing above: it starts one unit later only
                    // if that crossing's color ranks higher.
                    if (colorRank6 > colorRank1)
                    {
                        startX12 += borderThickness2;
                    }
                }
                else if (colorRank1 > colorRank2)
                {
                    // Predecessor double but the crossing above is not: a run outranking its
                    // predecessor reaches two units further left, otherwise it starts one unit
                    // later.
                    startX12 -= 2 * borderThickness2;
                }
                else
                {
                    startX12 += borderThickness2;
                }

                /* Try bottom. */

                if (nOppositeLeftBorderStyle == 6)
                {
                    // The lower stripe mirrors the upper one against the crossing below, and still
                    // compares with the predecessor when that crossing is not double.
                    if (colorRank3 > colorRank1)
                    {
                        startX22 += borderThickness2;
                    }
                }
                else if (colorRank1 > colorRank2)
                {
                    startX22 -= 2 * borderThickness2;
                }
                else
                {
                    startX22 += borderThickness2;
                }
            }
            else if (isWide(nTopBorderStyle) || isWide(nOppositeLeftBorderStyle))
            {
                // No double predecessor, but a wide crossing at the start point.
                boolean nLeftDouble = isDouble(nTopBorderStyle);
                boolean nRightDouble = isDouble(nOppositeLeftBorderStyle);

                if (nLeftDouble | nRightDouble)
                {
                    // Only the crossing below is double: the upper stripe reaches one unit left,
                    // and one more if this run outranks that crossing.
                    if (!nLeftDouble)
                    {
                        startX12 -= borderThickness2;

                        if (colorRank1 > colorRank3)
                        {
                            startX12 -= borderThickness2;
                        }
                    }
                    else if (!nRightDouble)
                    {
                        // Only the crossing above is double: the lower stripe reaches left the
                        // same way, compared with the crossing above.
                        startX22 -= borderThickness2;

                        if (colorRank1 > colorRank6)
                        {
                            startX22 -= borderThickness2;
                        }
                    }
                    else
                    {
                        // Both crossings double: each stripe starts one unit later only where it
                        // loses to the crossing on its side.
                        if (colorRank1 < colorRank6)
                        {
                            startX12 += borderThickness2;
                        }

                        if (colorRank1 < colorRank3)
                        {
                            startX22 += borderThickness2;
                        }
                    }
                }
                else
                {
                    // Wide crossings with no double: all three parts start one unit later, for
                    // example 101 becomes 103 with 2 pixels per unit.
                    startX12 += borderThickness2;
                    startX22 += borderThickness2;
                    startX32 += borderThickness2;
                }
            }

            // Now look right.

            if (nBorderStyleX2 == 6)
            {
                // End side with a double successor. A stripe facing a double crossing pulls back
                // one unit, and one more if that crossing outranks it. Otherwise it extends one
                // unit when this run ranks at least as high as the successor, and pulls back two
                // when it ranks lower.
                if (nTopRightStyle == 6)
                {
                    endX12 -= borderThickness2;

                    if (colorRank4 > colorRank1)
                    {
                        endX12 -= borderThickness2;
                    }
                }
                else if (colorRank1 >= colorRank7)
                {
                    endX12 += borderThickness2;
                }
                else
                {
                    endX12 -= 2 * borderThickness2;
                }

                /* Try bottom. */

                if (nOppositeRightBorderStyle == 6)
                {
                    endX22 -= borderThickness2;

                    if (colorRank5 > colorRank1)
                    {
                        endX22 -= borderThickness2;
                    }
                }
                else if (colorRank1 >= colorRank7)
                {
                    endX22 += borderThickness2;
                }
                else
                {
                    endX22 -= 2 * borderThickness2;
                }
            }
            else if (isWide(nTopRightStyle) || isWide(nOppositeRightBorderStyle))
            {
                // Wide crossings at the end, at least one of them double.
                boolean nLeftDouble2 = isDouble(nTopRightStyle);
                boolean nRightDouble2 = isDouble(nOppositeRightBorderStyle);

                if (nLeftDouble2 | nRightDouble2)
                {
                    if (!nLeftDouble2)
                    {
                        // Only the crossing below the end is double: the lower stripe pulls back
                        // two units, and both stripes gain one back when this run outranks that
                        // crossing.
                        endX22 -= 2 * borderThickness2;

                        if (colorRank1 > colorRank5)
                        {
                            endX12 += borderThickness2;
                            endX22 += borderThickness2;
                        }
                    }
                    else if (!nRightDouble2)
                    {
                        // Only the crossing above the end is double: the upper stripe pulls back
                        // two units, and both gain one back when this run outranks it.
                        endX12 -= 2 * borderThickness2;

                        if (colorRank1 > colorRank4)
                        {
                            endX12 += borderThickness2;
                            endX22 += borderThickness2;
                        }
                    }
                    else
                    {
                        // Both end crossings double: both stripes pull back one unit, and one more
                        // each where the crossing on that side outranks this run.
                        endX12 -= borderThickness2;
                        endX22 -= borderThickness2;

                        if (colorRank1 < colorRank4)
                        {
                            endX12 -= borderThickness2;
                        }

                        if (colorRank1 < colorRank5)
                        {
                            endX22 -= borderThickness2;
                        }
                    }
                }
                else
                {
                    // Wide crossings without a double: all three parts end two units short.
                    endX12 -= 2 * borderThickness2;
                    endX22 -= 2 * borderThickness2;
                    endX32 -= 2 * borderThickness2;
                }
            }
            else if (nTopRightStyle != 0 || nOppositeRightBorderStyle != 0)
            {
                // Any other crossing at the end shortens all three parts by one unit; with 2
                // pixels per unit, x2 150 becomes 148.
                endX12 -= borderThickness2;
                endX22 -= borderThickness2;
                endX32 -= borderThickness2;
            }

            /* Draw the two outer lines and fill the middle. */

            pDC.patCopy(startX12, y - borderThickness2cell, endX12 - startX12 + 1, borderThickness2cell);
            // Widths are end - start + 1 because both ends are inclusive pixels; start 99 and end
            // 150 give 52.
            pDC.patCopy(startX22, y + borderThickness2cell, endX22 - startX22 + 1, borderThickness2cell);
            // The middle uses color index 1 rather than the border's color.
            pDC.fillWithColor(startX32, y, endX32 - startX32 + 1, borderThickness2cell, 1);

            // Double borders return here, so the single-style code below never sees style 6.
            return;
        }

        // Horizontal defaults. Extend for joining borders.

        int startX1 = x1 - borderThickness2;

        // Start used when this run wins at the left: one unit before x1, or two when a crossing
        // there is extended.
        if (isExtended(nTopBorderStyle) || isExtended(nOppositeLeftBorderStyle))
        {
            startX1 -= borderThickness2;
        }

        // Start used when it loses: x1 itself, pushed one unit right past a thick crossing.
        int startXB = x1;

        if (isThick(nTopBorderStyle) || isThick(nOppositeLeftBorderStyle))
        {
            startXB += borderThickness2;
        }

        // End used when losing: one unit short of x2, or two before an extended crossing.
        int endX1 = x2 - borderThickness2;

        if (isExtended(nTopRightStyle) || isExtended(nOppositeRightBorderStyle))
        {
            endX1 -= borderThickness2;
        }

        // End used when winning: x2, or one unit past it beside a thick crossing.
        int endXE = x2;

        if (isThick(nTopRightStyle) || isThick(nOppositeRightBorderStyle))
        {
            endXE += borderThickness2;
        }

        /* May be shortened or extended. */

        int startX = startX1;

        // The run yields at its start if any one holds: the predecessor has higher priority; equal
        // priority and a higher color rank; both start crossings are double; or a non-double
        // crossing there outranks it in color. Example, 2 pixels per unit, x1 101, no neighbours:
        // every absent border has priority 0 and rank Integer.MIN_VALUE, so none holds and startX
        // stays 99.
        if (priorityL2 > borderPriority || priorityL2 == borderPriority && colorRank2 > colorRank1 || isDouble(nTopBorderStyle) && isDouble(nOppositeLeftBorderStyle) ||
                !isDouble(nTopBorderStyle) && colorRank6 > colorRank1 || !isDouble(nOppositeLeftBorderStyle) && colorRank3 > colorRank1)
        {
            startX = startXB;
        }

        int endX = endXE;

        // Same test at the end against the successor and the two end crossings; yielding picks the
        // shorter endX1.
        if (oppositeLeftPriority > borderPriority || oppositeLeftPriority == borderPriority && colorRank7 > colorRank1 ||
                isDouble(nTopRightStyle) && isDouble(nOppositeRightBorderStyle) || !isDouble(nTopRightStyle) && colorRank4 > colorRank1 ||
                !isDouble(nOppositeRightBorderStyle) && colorRank5 > colorRank1)
        {
            endX = endX1;
        }

        // Inclusive width; continuing the example with x2 150 and no thick crossing, 150 - 99 + 1
        // = 52.
        int sizex = endX - startX + 1;

        // Draw the line

        switch (borderStyleY)
        {
            // Thin styles, including the default -1, are one unit tall starting at y; styles with
            // no case here draw nothing.
            case -1:
            case 1:
            case 3:
            case 4:
            case 9:
            case 11:
            case 13:
            {
                pDC.patCopy(startX, y, sizex, borderThickness2cell);
                break;
            }

            // Medium styles are two units tall, starting one unit above y.
            case 2:
            case 8:
            case 10:
            case 12:
            {
                pDC.patCopy(startX, y - borderThickness2cell, sizex, 2 * borderThickness2cell);
                break;
            }

            // Style 5 is three units tall, starting one unit above y.
            case 5:
            {
                pDC.patCopy(startX, y - borderThickness2cell, sizex, 3 * borderThickness2cell);
                break;
            }

            // Style 7 is half a unit tall when a unit exceeds 2 pixels, otherwise a single pixel
            // row.
            case 7:
            {
                pDC.patCopy(startX, y, sizex, borderThickness2cell > 2 ? borderThickness2cell / 2 : 1);
                break;
            }
        }
    }

    /** Draws a solid horizontal border run, adjusting its ends to the borders it joins.
     */
    private void drawHorizontalLines(DeviceContext pDC, int y, int x1, int x2, int borderStyleY, int borderColorY, int nLeftBorderStyle,
                                     int nLeftBorderColor, int nTopBorderStyle, int nTopBorderColor, int nOppositeLeftBorderStyle,
                                     int nOppositeLeftBorderColor, int nBorderStyleX2, int nBorderColorX2, int nTopRightStyle, int nTopRightColor,
                                     int nOppositeRightBorderStyle, int nOppositeRightBorderColor)
    {
        // Set pen style and color for this border.

        if (!preparePen(pDC, borderStyleY, borderColorY))
        {
            // Color index 1 skips drawing after the pen has already been set.
            return;
        }

        // Same units, ranks and priorities as drawHorizontalPatterns; line thickness here comes
        // from the pen width chosen by preparePen.
        int borderThickness2 = m_pixelsPerHalfPointX;
        int borderThickness2cell = m_pixelsPerHalfPointY;

        // Compute color rank tests.

        int colorRank1 = colorRank(borderStyleY, borderColorY);
        int colorRank2 = colorRank(nLeftBorderStyle, nLeftBorderColor);
        int colorRank3 = colorRank(nOppositeLeftBorderStyle, nOppositeLeftBorderColor);
        int colorRank4 = colorRank(nTopRightStyle, nTopRightColor);

        int colorRank5 = colorRank(nOppositeRightBorderStyle, nOppositeRightBorderColor);
        int colorRank6 = colorRank(nTopBorderStyle, nTopBorderColor);
        int colorRank7 = colorRank(nBorderStyleX2, nBorderColorX2);

        // Get the priorities of this border against the border styles at left and right.

        int borderPriority = priority(borderStyleY);
        int priorityL2 = priority(nLeftBorderStyle);
        int oppositeLeftPriority = priority(nBorderStyleX2);

        // A double border is two pen lines, one unit above and one unit below y, each trimmed
        // separately; there is no middle fill.
        if (borderStyleY == 6)
        {
            /* Double border: the two lines are adjusted separately. */

            int startX12 = x1;
            int startX22 = x1;

            int endX12 = x2;
            int endX22 = x2;

            // First look left.

            if (nLeftBorderStyle == 6)
            {
                /* Contiguous double borders. */

                if (nTopBorderStyle == 6)
                {
                    // Left-side rules match the patterned drawer: suffix 12 is the upper line, 22
                    // the lower, each judged against the crossing on its side.
                    if (colorRank6 > colorRank1)
                    {
                        startX12 += borderThickness2;
                    }
                }
                else if (colorRank1 > colorRank2)
                {
                    startX12 -= 2 * borderThickness2;
                }
                else
                {
                    startX12 += borderThickness2;
                }

                /* Try bottom. */

                if (nOppositeLeftBorderStyle == 6)
                {
                    if (colorRank3 > colorRank1)
                    {
                        startX22 += borderThickness2;
                    }
                }
                else if (colorRank1 > colorRank2)
                {
                    startX22 -= 2 * borderThickness2;
                }
                else
                {
                    startX22 += borderThickness2;
                }
            }
            else if (isWide(nTopBorderStyle) || isWide(nOppositeLeftBorderStyle))
            {
                boolean nLeftDouble = isDouble(nTopBorderStyle);
                boolean nRightDouble = isDouble(nOppositeLeftBorderStyle);

                // At least one start crossing is double: the line away from it reaches left, and
                // the line beside a losing double crossing holds back.
                if (nLeftDouble | nRightDouble)
                {
                    if (!nLeftDouble)
                    {
                        startX12 -= borderThickness2;

                        if (colorRank1 > colorRank3)
                        {
                            startX12 -= borderThickness2;
                        }
                    }
                    else if (!nRightDouble)
                    {
                        startX22 -= borderThickness2;

                        if (colorRank1 > colorRank6)
                        {
                            startX22 -= borderThickness2;
                        }
                    }
                    else
                    {
                        if (colorRank1 < colorRank6)
                        {
                            startX12 += borderThickness2;
                        }

                        if (colorRank1 < colorRank3)
                        {
                            startX22 += borderThickness2;
                        }
                    }
                }
                else
                {
                    // Wide crossings with no double start both lines one unit later.
                    startX12 += borderThickness2;
                    startX22 += borderThickness2;
                }
            }

            // Now look right.

            if (nBorderStyleX2 == 6)
            {
                // The end side follows drawHorizontalPatterns case for case, without the middle
                // part.
                if (nTopRightStyle == 6)
                {
                    endX12 -= borderThickness2;

                    if (colorRank4 > colorRank1)
                    {
                        endX12 -= borderThickness2;
                    }
                }
                else if (colorRank1 >= colorRank7)
                {
                    endX12 += borderThickness2;
                }
                else
                {
                    endX12 -= 2 * borderThickness2;
                }

                /* Try bottom. */

                if (nOppositeRightBorderStyle == 6)
                {
                    endX22 -= borderThickness2;

                    if (colorRank5 > colorRank1)
                    {
                        endX22 -= borderThickness2;
                    }
                }
                else if (colorRank1 >= colorRank7)
                {
                    endX22 += borderThickness2;
                }
                else
                {
                    endX22 -= 2 * borderThickness2;
                }
            }
            else if (isWide(nTopRightStyle) || isWide(nOppositeRightBorderStyle))
            {
                boolean nLeftDouble2 = isDouble(nTopRightStyle);
                boolean nRightDouble2 = isDouble(nOppositeRightBorderStyle);

                // At least one end crossing is double: the same shortening and giving back as in
                // the patterned drawer.
                if (nLeftDouble2 | nRightDouble2)
                {
                    if (!nLeftDouble2)
                    {
                        endX22 -= 2 * borderThickness2;

                        if (colorRank1 > colorRank5)
                        {
                            endX12 += borderThickness2;
                            endX22 += borderThickness2;
                        }
                    }
                    else if (!nRightDouble2)
                    {
                        endX12 -= 2 * borderThickness2;

                        if (colorRank1 > colorRank4)
                        {
                            endX12 += borderThickness2;
                            endX22 += borderThickness2;
                        }
                    }
                    else
                    {
                        endX12 -= borderThickness2;
                        endX22 -= borderThickness2;

                        if (colorRank1 < colorRank4)
                        {
                            endX12 -= borderThickness2;
                        }

                        if (colorRank1 < colorRank5)
                        {
                            endX22 -= borderThickness2;
                        }
                    }
                }
                else
                {
                    endX12 -= 2 * borderThickness2;
                    endX22 -= 2 * borderThickness2;
                }
            }
            else if (nTopRightStyle != 0 || nOppositeRightBorderStyle != 0)
            {
                // Any other crossing at the end shortens both lines by one unit.
                endX12 -= borderThickness2;
                endX22 -= borderThickness2;
            }

            /* Draw the two lines. */

            pDC.line(startX12, y - borderThickness2cell, endX12, y - borderThickness2cell);
            // Lines are given by start and end coordinates, not by width.
            pDC.line(startX22, y + borderThickness2cell, endX22, y + borderThickness2cell);

            return;
        }

        // Horizontal defaults. Extend for joining borders.

        int startX1 = x1 - borderThickness2;

        // Single styles use the same winning and losing start and end candidates as the patterned
        // drawer.
        if (isExtended(nTopBorderStyle) || isExtended(nOppositeLeftBorderStyle))
        {
            startX1 -= borderThickness2;
        }

        int startXB = x1;

        if (isThick(nTopBorderStyle) || isThick(nOppositeLeftBorderStyle))
        {
            startXB += borderThickness2;
        }

        int endX1 = x2 - borderThickness2;

        if (isExtended(nTopRightStyle) || isExtended(nOppositeRightBorderStyle))
        {
            endX1 -= borderThickness2;
        }

        int endXE = x2;

        if (isThick(nTopRightStyle) || isThick(nOppositeRightBorderStyle))
        {
            endXE += borderThickness2;
        }

        /* May be shortened or extended. */

        int startX = startX1;

        // Same yield tests as drawHorizontalPatterns: losing at the start picks startXB, losing at
        // the end picks endX1.
        if (priorityL2 > borderPriority || priorityL2 == borderPriority && colorRank2 > colorRank1 || isDouble(nTopBorderStyle) && isDouble(nOppositeLeftBorderStyle) ||
                !isDouble(nTopBorderStyle) && colorRank6 > colorRank1 || !isDouble(nOppositeLeftBorderStyle) && colorRank3 > colorRank1)
        {
            startX = startXB;
        }

        int endX = endXE;

        if (oppositeLeftPriority > borderPriority || oppositeLeftPriority == borderPriority && colorRank7 > colorRank1 ||
                isDouble(nTopRightStyle) && isDouble(nOppositeRightBorderStyle) || !isDouble(nTopRightStyle) && colorRank4 > colorRank1 ||
                !isDouble(nOppositeRightBorderStyle) && colorRank5 > colorRank1)
        {
            endX = endX1;
        }

        // Draw the solid border.
        pDC.line(startX, y, endX, y);
    }

    /** Returns the priority of the border style, used to decide if a line has precedence over another
     * which it contacts.
     */
    private static final int priority(int borderStyle)
    {
        // Styles with no case, such as 0, keep priority 0, so they never win in setX or setY.
        int res = 0;

        switch (borderStyle)
        {
            // From low to high: -1 is 1, 7 is 2, styles 1, 3, 4, 9, 11 and 13 are 3, styles 2, 8,
            // 10 and 12 are 4, double 6 is 5, and 5 is highest at 6. Example: setX with style 6
            // replaces a stored 2 (5 > 4) but cannot replace a stored 5.
            case -1:
                res = 1;
                break;

            case 1:
            case 3:
            case 4:
            case 9:
            case 11:
            case 13:
            {
                res = 3;
                break;
            }

            case 2:
            case 8:
            case 10:
            case 12:
            {
                res = 4;
                break;
            }

            case 6:
            {
                res = 5;
                break;
            }

            case 5:
            {
                res = 6;
                break;
            }

            case 7:
            {
                res = 2;
                break;
            }
        }

        return res;
    }

    /** Gives the relative rank of a border's color, used to decide which of two touching borders wins.
     */
    private final int colorRank(int borderStyle, int borderColorIndex)
    {
        final int res;

        // A real style ranks by the palette's relative intensity negated, so an index with lower
        // intensity ranks higher. m_palette must already be set by paint.
        if (borderStyle > 0)
        {
            res = -m_palette.getRelativeIntensityFromIndex(borderColorIndex);
        }
        else if (borderStyle >= 0)
        {
            // Style 0 ranks Integer.MIN_VALUE and only ties with another 0, so in the strict
            // comparisons of the drawers it never wins.
            res = Integer.MIN_VALUE;
        }
        else
        {
            /* Negative (default) styles rank above no border but below every real border. */

            res = -1073741824;
        }

        return res;
    }

    /** Draws a patterned vertical border run, adjusting its ends to the borders it joins.
     */
    private void drawVerticalPatterns(DeviceContext pDC, int x, int y1, int y2, int borderStyle, int borderColor, int nLeftBorderStyle,
                                      int nLeftBorderColor, int nTopBorderStyle, int nTopBorderColor, int nOppositeLeftBorderStyle,
                                      int nOppositeLeftBorderColor, int nBorderStyleX2, int nBorderColorX2, int nTopRightStyle, int nTopRightColor,
                                      int nOppositeRightBorderStyle, int nOppositeRightBorderColor)
    {
        // Set fill style and color for this border.

        if (!prepareFill(pDC, borderStyle, borderColor, true))
        {
            // Returns before any adjusting when color index 1 is requested; the fill is already
            // set.
            return;
        }

        // Across the line, widths use the x half-point scale; along it, offsets use the y scale.
        int borderThickness2 = m_pixelsPerHalfPointX;
        int borderThickness2cell = m_pixelsPerHalfPointY;

        // Compute color rank tests.

        int colorRank1 = colorRank(borderStyle, borderColor);
        // Only three ranks are used: this run, the border above (2) and the border below (3).
        // Crossing borders change only the extended and thick offsets, not which border wins.
        int colorRank2 = colorRank(nLeftBorderStyle, nLeftBorderColor);
        int colorRank3 = colorRank(nBorderStyleX2, nBorderColorX2);

        // Get the priorities of this border against the border style before and after.

        int borderPriority = priority(borderStyle);
        int priorityL2 = priority(nLeftBorderStyle);
        int priorityR2 = priority(nBorderStyleX2);

        int startY1 = y1;
        int endY1 = y2;

        // Winning at the top needs higher priority than the border above, or a higher color rank
        // at no lower priority. Example, 2 pixels per unit, y1 21: winning with no extended
        // crossing starts at 19, and losing beside a thick crossing starts at 23.
        if (colorRank1 > colorRank2 && borderPriority >= priorityL2 || borderPriority > priorityL2)
        {
            /* This border wins at the top. Start before our line. */

            startY1 -= borderThickness2cell;

            // An extended crossing at the top point moves a winning start up one more unit, to 17
            // in the example.
            if (isExtended(nTopBorderStyle) || isExtended(nOppositeLeftBorderStyle))
            {
                startY1 -= borderThickness2cell;
            }
        }
        else if (isThick(nTopBorderStyle) || isThick(nOppositeLeftBorderStyle))
        {
            /* Start after the thick crossing line. */

            startY1 += borderThickness2cell;
        }

        // Same test at the bottom against the border below the run.
        if (colorRank1 > colorRank3 && borderPriority >= priorityR2 || borderPriority > priorityR2)
        {
            /* This border wins at the bottom. */

            if (isThick(nTopRightStyle) || isThick(nOppositeRightBorderStyle))
            {
                // A winning end reaches one unit past a thick crossing.
                endY1 += borderThickness2cell;
            }
        }
        else
        {
            /* The next border has higher priority, shave off our bottom. */

            endY1 -= borderThickness2cell;

            if (isExtended(nTopRightStyle) || isExtended(nOppositeRightBorderStyle))
            {
                endY1 -= borderThickness2cell;
            }
        }

        // Inclusive height: start 19 and end 40 give 22.
        int sizey = endY1 - startY1 + 1;

        // Draw the line

        switch (borderStyle)
        {
            case -1:
            case 1:
            case 3:
            case 4:
            case 9:
            case 11:
            case 13:
            {
                // Thin styles are one unit wide from x, so they end on the boundary pixel column.
                pDC.patCopy(x, startY1, borderThickness2, sizey);
                break;
            }

            case 2:
            case 8:
            case 10:
            case 12:
            {
                // Medium styles are two units wide, starting one unit left of x.
                pDC.patCopy(x - borderThickness2, startY1, 2 * borderThickness2, sizey);
                break;
            }

            case 5:
            {
                // Style 5 is three units wide, starting one unit left of x.
                pDC.patCopy(x - borderThickness2, startY1, 3 * borderThickness2, sizey);
                break;
            }

            case 6:
            {
                /* Two outer lines with a filled middle. */

                pDC.patCopy(x - borderThickness2, startY1, borderThickness2, sizey);
                // Double: stripes one unit left and right of x, with the middle at x filled in
                // color index 1; here both stripes share one start and end.
                pDC.patCopy(x + borderThickness2, startY1, borderThickness2, sizey);
                pDC.fillWithColor(x, startY1, borderThickness2, sizey, 1);
                break;
            }

            case 7:
            {
                // Style 7 is half a unit wide when a unit exceeds 2 pixels, otherwise one pixel.
                pDC.patCopy(x, startY1, borderThickness2 > 2 ? borderThickness2 / 2 : 1, endY1 - startY1);
                break;
            }
        }
    }

    /** Draws a solid vertical border run, adjusting its ends to the borders it joins.
     */
    private void drawVerticalLines(DeviceContext pDC, int x, int y1, int y2, int borderStyle, int borderColor, int nLeftBorderStyle,
                                   int nLeftBorderColor, int nTopBorderStyle, int nTopBorderColor, int nOppositeLeftBorderStyle,
                                   int nOppositeLeftBorderColor, int nBorderStyleX2, int nBorderColorX2, int nTopRightStyle, int nTopRightColor,
                                   int nOppositeRightBorderStyle, int nOppositeRightBorderColor)
    {
        // Set pen style and color for this border.

        if (!preparePen(pDC, borderStyle, borderColor))
        {
            // Color index 1 skips drawing after the pen has been set.
            return;
        }

        int borderThickness2 = m_pixelsPerHalfPointX;
        int borderThickness2cell = m_pixelsPerHalfPointY;

        // Compute color rank tests.

        int colorRank1 = colorRank(borderStyle, borderColor);
        // Ranks follow drawHorizontalLines' order: 2 the border above, 6 and 3 the left and right
        // crossings at the top, 7 the border below, 4 and 5 the left and right crossings at the
        // bottom.
        int colorRank2 = colorRank(nLeftBorderStyle, nLeftBorderColor);
        int colorRank3 = colorRank(nOppositeLeftBorderStyle, nOppositeLeftBorderColor);
        int colorRank4 = colorRank(nTopRightStyle, nTopRightColor);

        int colorRank5 = colorRank(nOppositeRightBorderStyle, nOppositeRightBorderColor);
        int colorRank6 = colorRank(nTopBorderStyle, nTopBorderColor);
        int colorRank7 = colorRank(nBorderStyleX2, nBorderColorX2);

        // Get the priorities of this border against the border styles before and after.

        int borderPriority = priority(borderStyle);
        int priorityL2 = priority(nLeftBorderStyle);
        int oppositeLeftPriority = priority(nBorderStyleX2);

        // Double: two pen lines one unit left and right of x. startX12 and its siblings hold y
        // coordinates here, suffix 12 for the left line and 22 for the right.
        if (borderStyle == 6)
        {
            /* Double border: the two lines are adjusted separately. */

            int startX12 = y1;
            int startX22 = y1;

            int endX12 = y2;
            int endX22 = y2;

            // First look at the start.

            if (nLeftBorderStyle == 6)
            {
                /* Contiguous double borders. */

                if (nTopBorderStyle == 6)
                {
                    // Top-end rules follow drawHorizontalLines, with the crossing on each line's
                    // side taking the place of above and below.
                    if (colorRank6 > colorRank1)
                    {
                        startX12 += borderThickness2;
                    }
                }
                else if (colorRank1 > colorRank2)
                {
                    startX12 -= 2 * borderThickness2;
                }
                else
                {
                    startX12 += borderThickness2;
                }

                if (nOppositeLeftBorderStyle == 6)
                {
                    if (colorRank3 > colorRank1)
                    {
                        startX22 += borderThickness2;
                    }
                }
                else if (colorRank1 > colorRank2)
                {
                    startX22 -= 2 * borderThickness2;
                }
                else
                {
                    startX22 += borderThickness2;
                }
            }
            else if (isWide(nTopBorderStyle) || isWide(nOppositeLeftBorderStyle))
            {
                boolean nLeftDouble = isDouble(nTopBorderStyle);
                boolean nRightDouble = isDouble(nOppositeLeftBorderStyle);

                if (nLeftDouble | nRightDouble)
                {
                    if (!nLeftDouble)
                    {
                        // Only the right crossing is double: the left line reaches two units up,
                        // and three if this run outranks that crossing.
                        startX12 -= 2 * borderThickness2;

                        if (colorRank1 > colorRank3)
                        {
                            startX12 -= borderThickness2;
                        }
                    }
                    else if (!nRightDouble)
                    {
                        // Only the left crossing is double: the right line reaches two units up,
                        // and three if this run outranks the left crossing.
                        startX22 -= 2 * borderThickness2;

                        if (colorRank1 > colorRank6)
                        {
                            startX22 -= borderThickness2;
                        }
                    }
                    else
                    {
                        if (colorRank1 < colorRank6)
                        {
                            startX12 += borderThickness2;
                        }

                        if (colorRank1 < colorRank3)
                        {
                            startX22 += borderThickness2;
                        }
                    }
                }
                else
                {
                    // Wide crossings without a double start both lines one unit lower.
                    startX12 += borderThickness2;
                    startX22 += borderThickness2;
                }
            }

            // Now look at the end.

            if (nBorderStyleX2 == 6)
            {
                // Bottom end against a double border below: same rules as the horizontal drawers.
                if (nTopRightStyle == 6)
                {
                    endX12 -= borderThickness2;

                    if (colorRank4 > colorRank1)
                    {
                        endX12 -= borderThickness2;
                    }
                }
                else if (colorRank1 >= colorRank7)
                {
                    endX12 += borderThickness2;
                }
                else
                {
                    endX12 -= 2 * borderThickness2;
                }

                if (nOppositeRightBorderStyle == 6)
                {
                    endX22 -= borderThickness2;

                    if (colorRank5 > colorRank1)
                    {
                        endX22 -= borderThickness2;
                    }
                }
                else if (colorRank1 >= colorRank7)
                {
                    endX22 += borderThickness2;
                }
                else
                {
                    endX22 -= 2 * borderThickness2;
                }
            }
            else if (isWide(nTopRightStyle) || isWide(nOppositeRightBorderStyle))
            {
                boolean nLeftDouble2 = isDouble(nTopRightStyle);
                boolean nRightDouble2 = isDouble(nOppositeRightBorderStyle);

                if (nLeftDouble2 | nRightDouble2)
                {
                    if (!nLeftDouble2)
                    {
                        // Only the right crossing is double: the right line ends one unit short
                        // and the left one unit long, and both gain one more when this run
                        // outranks that crossing.
                        endX22 -= borderThickness2;
                        endX12 += borderThickness2;

                        if (colorRank1 > colorRank5)
                        {
                            endX12 += borderThickness2;
                            endX22 += borderThickness2;
                        }
                    }
                    else if (!nRightDouble2)
                    {
                        // Only the left crossing is double: the left line ends one unit short and
                        // the right one unit long, and both gain one more when this run outranks
                        // it.
                        endX12 -= borderThickness2;
                        endX22 += borderThickness2;

                        if (colorRank1 > colorRank4)
                        {
                            endX12 += borderThickness2;
                            endX22 += borderThickness2;
                        }
                    }
                    else
                    {
                        // Both double: both lines end one unit short, and one more each where the
                        // crossing on that side outranks this run.
                        endX12 -= borderThickness2;
                        endX22 -= borderThickness2;

                        if (colorRank1 < colorRank4)
                        {
                            endX12 -= borderThickness2;
                        }

                        if (colorRank1 < colorRank5)
                        {
                            endX22 -= borderThickness2;
                        }
                    }
                }
                else
                {
                    // Wide crossings without a double end both lines two units short.
                    endX12 -= 2 * borderThickness2;
                    endX22 -= 2 * borderThickness2;
                }
            }
            else if (nTopRightStyle != 0 || nOppositeRightBorderStyle != 0)
            {
                // Any other crossing at the bottom shortens both lines by one unit.
                endX12 -= borderThickness2;
                endX22 -= borderThickness2;
            }

            /* Draw the two lines. */

            pDC.line(x - borderThickness2, startX12, x - borderThickness2, endX12);
            // Each line runs from its own start to its own end y, at x - unit and x + unit.
            pDC.line(x + borderThickness2, startX22, x + borderThickness2, endX22);

            return;
        }

        // Single styles follow drawVerticalPatterns, comparing at the bottom through colorRank7
        // and oppositeLeftPriority.
        int startY1 = y1;
        int endY1 = y2;

        if (colorRank1 > colorRank2 && borderPriority >= priorityL2 || borderPriority > priorityL2)
        {
            /* This border wins at the top. Start before our line. */

            startY1 -= borderThickness2cell;

            if (isExtended(nTopBorderStyle) || isExtended(nOppositeLeftBorderStyle))
            {
                startY1 -= borderThickness2cell;
            }
        }
        else if (isThick(nTopBorderStyle) || isThick(nOppositeLeftBorderStyle))
        {
            /* Start after the thick crossing line. */

            startY1 += borderThickness2cell;
        }

        if (colorRank1 > colorRank7 && borderPriority >= oppositeLeftPriority || borderPriority > oppositeLeftPriority)
        {
            /* This border wins at the bottom. */

            if (isThick(nTopRightStyle) || isThick(nOppositeRightBorderStyle))
            {
                endY1 += borderThickness2cell;
            }
        }
        else
        {
            /* The next border has higher priority, shave off our bottom. */

            endY1 -= borderThickness2cell;

            if (isExtended(nTopRightStyle) || isExtended(nOppositeRightBorderStyle))
            {
                endY1 -= borderThickness2cell;
            }
        }

        // Draw the solid border.
        pDC.line(x, startY1, x, endY1);
    }

    /** Sets the fill for drawing a border. Returns false when the color index is 1, in which case nothing is drawn.
     */
    private boolean prepareFill(DeviceContext pDC, int borderStyle, int borderColor, boolean forVertical)
    {
        // brushType 1 is the default; brushpattern carries the color index unchanged.
        byte brushType = 1;
        int brushpattern = borderColor;

        switch (borderStyle)
        {
            case 3:
            case 8:
            {
                // Styles 3 and 8, 4, and 13 each get separate brush codes for vertical and
                // horizontal runs.
                brushType = (byte) (forVertical ? 5 : 6);
                break;
            }

            case 4:
            {
                brushType = (byte) (forVertical ? 31 : 30);
                break;
            }

            case 7:
            {
                // Low resolution devices use a different brush for hairlines.
                if (pDC.getLogPixelsX() <= 120)
                {
                    // When getLogPixelsX() is 120 or less, a hairline switches to brush type 2.
                    brushType = 2;
                }
                break;
            }

            case 13:
            {
                brushType = (byte) (forVertical ? 34 : 35);
                break;
            }

            default:
                break;
        }

        // The fill is set before the color test, so even a skipped border changes the device
        // context's fill.
        pDC.setFill(brushType, brushpattern, 1);

        // Only color index 1 suppresses drawing; the style takes no part in this test.
        return brushpattern != 1;
    }

    /** Sets the pen for drawing a border. Returns false when the color index is 1, in which case nothing is drawn.
     */
    private boolean preparePen(DeviceContext pDC, int borderStyle, int borderColor)
    {
        // Defaults width 1 and type 0 stay for styles listed in neither switch, such as -1.
        int penWidth = 1;
        int penType = 0;

        // Type and width come from two separate switches: style 9 gets type 30 and width 4, and
        // style 1 gets type 0 and width 1.
        switch (borderStyle)
        {
            case 1:
            case 7:
            {
                penType = 0;
                break;
            }

            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            {
                penType = 30;
                break;
            }

            case 13:
            {
                penType = 50;
                break;
            }
        }

        switch (borderStyle)
        {
            case 2:
            case 9:
            {
                penWidth = 4;
                break;
            }

            case 3:
            case 7:
            {
                penWidth = 2;
                break;
            }

            case 4:
            case 10:
            {
                penWidth = 5;
                break;
            }

            case 5:
            case 11:
            {
                penWidth = 9;
                break;
            }

            case 6:
            {
                penWidth = 7;
                break;
            }
        }

        // The pen is set before the color check, as in prepareFill.
        pDC.setPen(penWidth, penType, borderColor);

        return borderColor != 1;
    }

    /**
     * Pixels per half point in x, copied from the device context at the start of paint; the
     * drawers use it as one unit of width or length.
     */
    private int        m_pixelsPerHalfPointX;

    /**
     * Pixels per half point in y, set together with m_pixelsPerHalfPointX.
     */
    private int        m_pixelsPerHalfPointY;

    /**
     * Palette saved by paint for colorRank; it stays null until paint first runs.
     */
    private Palette    m_palette;
}

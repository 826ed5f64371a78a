/*
 * Draws one horizontal line across a sample panel through the book's device context, in a color
 * that setColor stores before repainting.
 */
package com.mirafen.tools;

import com.mirafen.BookAdapter;
import com.mirafen.paint.DeviceContext;

import java.awt.Graphics;

public class DashPanel extends SamplePanel {
    
    //
    // constructor
    //
    public DashPanel(BookAdapter book) {
        super(1, 7, 50, 16, 
              4, 4,
              null, null);

        m_book = book;
    }
    

    //
    // draw
    @Override
    public void draw(Graphics graph, int drawMode, int xOff, int yOff, int width, int height) {
        getSize();
        BookAdapter book = m_book;
        DeviceContext dc = book.getDC(this, graph, book, false);

        // The pen style is drawMode plus 3, so mode 0 selects style 3.
        dc.setPen(drawMode+3, 20, m_color);

        // The line sits at mid-height with 5 pixels inset at each end; at xOff 0 and width 50 it
        // spans x 5 to 45.
        dc.moveTo(xOff + 5, yOff + (height / 2));
        dc.lineTo(xOff + width - 5, yOff + (height / 2));
        
        book.release(dc);
    } // draw()


    // 
    // sets the color to be drawn;
    //
    public void setColor(int color) {
        m_color = color;
        repaint();
    }



    //
    // data members ...
    //
    private int m_color = 4;
    private BookAdapter m_book;
    
    
} // DashPanel

// EOF

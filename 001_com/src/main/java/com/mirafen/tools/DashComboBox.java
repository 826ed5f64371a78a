package com.mirafen.tools;

import com.mirafen.BookAdapter;

public class DashComboBox extends ComboBoxBase {
    
    //
    // constructors
    //
    public DashComboBox(BookAdapter book) {

        m_addSamplePanel = new DashPanel(book);
        // The panel is kept in a field so setColor can pass the new color on to it.
        addSamplePanel(m_addSamplePanel);
    }
    
    // 
    // sets the color to be drawn;
    //
    public void setColor(int color) {
        m_addSamplePanel.setColor(color);
        repaint();
    }



    //
    // data members ....
    //
    private DashPanel m_addSamplePanel;
    
} // DashComboBox

// EOF

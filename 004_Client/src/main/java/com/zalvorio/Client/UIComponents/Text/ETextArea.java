/*
 * A JTextArea that makes processKeyEvent public, passing every key event unchanged to the standard
 * handling.
 */
package com.zalvorio.Client.UIComponents.Text;

import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

public class ETextArea extends JTextArea
{
    public ETextArea()
    {
        super();
    }


    public void processKeyEvent(KeyEvent ke)
    {
        super.processKeyEvent(ke);
    }
}

/*
 * Defines what the client needs from an HTML editor: setting and reading HTML or plain text,
 * editability, menu visibility, access to the Swing parts, wiring, and a starter HTML document
 * built from a font and an alignment.
 */
package com.zalvorio.Client.UIComponents.Text.HTMLEditor;

import com.zalvorio.Client.UIComponents.Wiring.WiredHTMLEditorComponent;
import com.zalvorio.ClientServer.Data.General.FontAndColor;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuBar;

public interface HTMLEditorComponent {

    void setEditable(boolean state);
    void setContent(String content);
    String getContent();
    void setMenuVisible(final boolean state);
    JComponent getComponent();
    JEditorPane getTextComponent();
    JComponent getToolBarComponent();
    JMenuBar getMenuBar();
    void setWiring(WiredHTMLEditorComponent wiring);
    String getInitialHTML(FontAndColor fontAndColor, int alignment);

    public String getPlainText();
}

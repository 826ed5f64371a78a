/*
 * Contract for a holder of HTML in a Swing editor pane: set and read the markup, expose the pane,
 * and build starting HTML from font, colours and alignment.
 */
package com.zalvorio.ClientServer.Data.General.Template.ToImage;

import com.zalvorio.ClientServer.Data.General.FontAndColor;

import javax.swing.JEditorPane;

public interface HTMLPrintComponent {

    void setContent(String html);

    String getContent();

    JEditorPane getTextComponent();

    String getInitialHTML(FontAndColor fontAndColor, int alignment);

}

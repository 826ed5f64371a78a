/*
 * Deprecated HTMLPrintComponent that gets its text pane by creating a full editor, then reads and
 * writes HTML straight through that pane. The constructor sets up a command handler from a
 * classpath XML file and creates an editor bound to it. It then takes the HTML pane from the
 * handler's stored editor, and every other accessor depends on that pane. getInitialHTML does not
 * use the pane; it fills placeholders in a fixed template.
 */
package com.zalvorio.ClientServer.Data.General.Template.ToImage;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ErrorReporter;
import com.lorvoria.editlive.java2.editor.Editor;
import com.zalvorio.ClientServer.Data.General.FontAndColor;

import java.awt.Font;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;

@Deprecated
public class LorvoriaHTMLPrintComponentAlt implements HTMLPrintComponent {
    /**
     * Set once in the constructor and shared by getTextComponent, getContent and setContent.
     */
    private JTextPane htmlPane;

    public LorvoriaHTMLPrintComponentAlt() {

        EditorCommandHandler ech = new EditorCommandHandler(new ErrorReporter());
        // If the resource is missing, config is null and the toString call below throws inside the
        // try, so the error is only printed and construction goes on.
        URL config = getClass().getResource("/com/zalvorio/ClientServer/Data/General/Template/ToImage/eljconfig.xml");
        try {
            ech.initWithURL(config.toString(), new URL("http://"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Minimal empty document that the editor starts with.
        String content = "<html><body><p></p></body></html>";
        // The editor registers itself with the command handler, which then exposes its HTML pane
        new IEditor(content, "", ech, true, true);
        this.htmlPane = ech.getStoredEditor().getHTMLPane();

    }

    /**
     * Thin subclass that adds nothing; it is used only to construct an Editor with these
     * arguments.
     */
    private class IEditor extends Editor {
        public IEditor(String content, String baseUrl, EditorCommandHandler ech, boolean asyn, boolean readOnly) {
            super(content, baseUrl, ech, asyn, readOnly);
        }
    }

    public JEditorPane getTextComponent() {
        return htmlPane;
    }

    public String getContent() {
        return htmlPane.getText();
    }

    public void setContent(String html) {
        htmlPane.setText(html);
    }

    public String getInitialHTML(FontAndColor fontAndColor, int alignment) {

        // Each @-token is a placeholder that replaceFirst below replaces once. "@fsppt" is the
        // size token "@fsp" followed by a literal "pt".
        String initHTML = "<html><body text=\"rgb(@tr,@tg,@tb)\" bgcolor=\"rgb(@br,@bg,@bb)\"><p align=\"@align\" style=\" font-family: '@ff'; font-size: @fsppt;font-weight: @fw; font-style: @fs;\"></p></body></html>";

        // 2 maps to left, 0 to center, and any other value to right.
        String alignString = alignment == 2 ? "left" : (alignment == 0 ? "center" : "right");
        initHTML = initHTML.replaceFirst("@align", alignString);

        // With no font and colour given, only the alignment is filled and every other placeholder
        // stays in the returned text.
        if (fontAndColor == null)
            return initHTML;

        initHTML = initHTML.replaceFirst("@tr", String.valueOf(fontAndColor.getTextColor().getRed()));
        initHTML = initHTML.replaceFirst("@tg", String.valueOf(fontAndColor.getTextColor().getGreen()));
        initHTML = initHTML.replaceFirst("@tb", String.valueOf(fontAndColor.getTextColor().getBlue()));

        initHTML = initHTML.replaceFirst("@br", String.valueOf(fontAndColor.getBackgroundColor().getRed()));
        initHTML = initHTML.replaceFirst("@bg", String.valueOf(fontAndColor.getBackgroundColor().getGreen()));
        initHTML = initHTML.replaceFirst("@bb", String.valueOf(fontAndColor.getBackgroundColor().getBlue()));

        int style = fontAndColor.getFont().getStyle();
        // Only an exact BOLD or BOLD|ITALIC style gives "bold". For example, style 3 gives bold
        // and italic, and style 0 gives plain and normal.
        String fontWeight = (style == Font.BOLD || style == (Font.ITALIC | Font.BOLD)) ? "bold" : "plain";
        String fontStyle = (style == Font.ITALIC || style == (Font.ITALIC | Font.BOLD)) ? "italic" : "normal";
        initHTML = initHTML.replaceFirst("@ff", fontAndColor.getFont().getName());
        // "@fsp" must be replaced before "@fs", because the first "@fs" in the template sits
        // inside "@fsppt". Replacing "@fs" first would produce "italicppt" there and leave the
        // real style slot untouched.
        initHTML = initHTML.replaceFirst("@fsp", String.valueOf(fontAndColor.getFont().getSize()));
        initHTML = initHTML.replaceFirst("@fw", fontWeight);
        initHTML = initHTML.replaceFirst("@fs", fontStyle);

        return initHTML;
    }
}

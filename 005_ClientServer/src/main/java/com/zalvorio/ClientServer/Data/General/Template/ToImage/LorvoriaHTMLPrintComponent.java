/*
 * Wraps the ELJBean editor as an HTMLPrintComponent. The constructor configures it from a
 * classpath XML file, content arrives through setContent, and callers draw the HTML pane returned
 * by getTextComponent. setContent turns plain text into a full HTML document, passes it through
 * HTMLCleaner and loads it. On the pane document's first load it also rewrites self-closing line
 * breaks. Initial HTML for a font, colour and alignment is built by HTMLCleaner.
 */
package com.zalvorio.ClientServer.Data.General.Template.ToImage;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.TextEvent;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Utilities.HTMLCleaner;

import java.awt.Font;
import java.net.URL;
import java.util.Locale;

import javax.swing.JEditorPane;

public class LorvoriaHTMLPrintComponent extends ELJBean implements HTMLPrintComponent {
    // use toggleSpellcheck to fire up spellchecker


    public LorvoriaHTMLPrintComponent() {
      super(false);
      URL config = this.getClass().getResource("/com/zalvorio/ClientServer/Data/General/Template/ToImage/eljconfig.xml");
      setConfigurationURL(config.toString());
      setLocale(Locale.US);
      init();

      raiseEvent(new TextEvent(this, 98, "", 0));

    }

    public JEditorPane getTextComponent() {
        return getHTMLPane();
    }

    public String getContent() {
        return getDocument();
    }

    public void setContent(String html) {
        try {
            if (html == null)
                html = "";
            // Content without "<html" is treated as plain text and wrapped in initial HTML with a
            // plain 9-point Arial font and alignment 2.
            if (!html.contains("<html")) {
                // if not proper html
                FontAndColor fc = new FontAndColor();
                fc.setFont(new Font("Arial", Font.PLAIN, 9));
                html = getInitialHTML(fc, 2, html);
            }
            html = new HTMLCleaner().clean(html);
            setDocument(html);
            // The pane's document carries an "i18n" flag; once it is set, later loads skip the
            // pass below that rewrites "<br />" as "<br>" and reloads the pane text.
            if (Boolean.TRUE.equals(getTextComponent().getDocument().getProperty("i18n")))
                return;
            html = getTextComponent().getText();
            getTextComponent().getDocument().putProperty("i18n", Boolean.TRUE);
            getTextComponent().setText(html.replace("<br />", "<br>"));
        } catch (Exception ex) {
            // Errors are printed and swallowed, so callers get no signal that the content was not
            // loaded.
            ex.printStackTrace();
        }

    }

  public void toggleSpellcheck() {

    // The event is raised from a separate thread, and any exception there is dropped.
    new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(100); // short delay before raising the event
          raiseEvent(new TextEvent(this, 243, "", 0));
        } catch (Exception ex) {
        }
      }
      }).start();

  }

    public String getInitialHTML(FontAndColor fontAndColor, int alignment) {
        return getInitialHTML(fontAndColor, alignment, "");
    }
    
    /**
     * Static, so initial HTML can be built without creating the editor bean.
     */
    public static String getInitialHTML(FontAndColor fontAndColor, int alignment, String initContent) {
        return HTMLCleaner.getInitialHTML(fontAndColor, alignment, initContent);
    }
}

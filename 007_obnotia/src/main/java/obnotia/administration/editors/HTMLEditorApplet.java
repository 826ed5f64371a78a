/*
 * Applet that fills its content pane with one HTMLEditor and exposes that editor's content,
 * insertion, charset and location operations to the hosting page. Each method forwards to the
 * editor; getters return "" when no editor is present.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class HTMLEditorApplet extends JApplet {
  HTMLEditor htmlEditor;
  private JButton showEditorButton;
//Initialize the applet
  public HTMLEditorApplet() {
    try {
      // Falls back to the default look and feel if the system one cannot be set.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      SwingUtilities.updateComponentTreeUI(this);
        }
        catch(Exception ex) {}    
    
    getContentPane().setLayout(new BorderLayout());
    // Stores this applet in a static field shared by every HTMLEditor in the JVM, before the
    // editor is created.
    HTMLEditor.myapplet = this;
    htmlEditor = new HTMLEditor();
    getContentPane().add(htmlEditor);
  }
  
  public void start() {
      
  }
  
  public void setContent(String htmlContent)
  {
    // htmlEditor is null only if construction failed, so this check turns the call into a no-op.
    if(htmlEditor != null)
      htmlEditor.setContent(htmlContent);
  }

  public void insertContent(String htmlContent)
  {
    if(htmlEditor != null)
      htmlEditor.insertContent(htmlContent);
  }

  public String getContent()
  {
    if(htmlEditor != null)
      return htmlEditor.getContent();
    return "";
  }

  public String getUnicodeContent()
  {
    if(htmlEditor != null)
      return htmlEditor.getUnicodeContent();
    return "";
  }

  public String getBodyContent()
  {
    if(htmlEditor != null)
      return htmlEditor.getBodyContent();
    return "";
  }

  public void insertImage(String imageURL)
  {
    if(htmlEditor != null)
      htmlEditor.insertImage(imageURL);
  }

  public void insertLink(String linkURL)
  {
    if(htmlEditor != null)
      htmlEditor.insertLink(linkURL);
  }

  public void setDefaultCharset(String encoding)
  {
    if(htmlEditor != null)
      htmlEditor.setDefaultCharset(encoding);
  }

  public void openLocation(String location)
  {
    if(htmlEditor != null)
      htmlEditor.openLocation(location);
  }
  
}

/*
 * AWT Container that hosts one HTMLEditor in a BorderLayout, so it can be embedded where an applet
 * cannot. It exposes the editor's content access, insertion, toolbar and menu configuration,
 * spellchecking and paste preferences. Every method delegates to htmlEditor; the earlier ones skip
 * the call or return "" when it is null.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class HTMLEditorOracleBean extends Container 
{
  HTMLEditor htmlEditor;
    
  /**
   * Does nothing.
   */
  public void start() {
      
  }

	public HTMLEditorOracleBean() {
    // Look-and-feel failures are ignored, and the container is built anyway.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      SwingUtilities.updateComponentTreeUI(this);
    }
    catch(Exception ex) {}    
    
    setLayout(new BorderLayout());
    // The editor is created here and fills the container; unlike the applet, this does not
    // register in HTMLEditor.myapplet.
    htmlEditor = new HTMLEditor();
    add(htmlEditor);
	}

  public void setContent(String htmlContent)
  {
    // Each guarded method turns into a no-op, or returns "", if the editor is absent.
    if(htmlEditor != null)
      htmlEditor.setContent(htmlContent);
  }

  public void insertContent(String htmlContent)
  {
    if(htmlEditor != null)
      htmlEditor.insertContent(htmlContent);
  }

  public void insertPlainText(String htmlContent)
  {
    if(htmlEditor != null)
      htmlEditor.insertPlainText(htmlContent);
  }

  public void setRemovedToolbarItems(String itemList)
  {
    if(htmlEditor != null)
      htmlEditor.setRemovedToolbarItems(itemList);
  }

  public void setRemovedMenuItems(String itemList)
  {
    if(htmlEditor != null)
      htmlEditor.setRemovedMenuItems(itemList);
  }

  public void setRemovedMenus(String itemList)
  {
    if(htmlEditor != null)
      htmlEditor.setRemovedMenus(itemList);
  }

  public void setStatusBarVisible(boolean visible)
  {
    if(htmlEditor != null)
      htmlEditor.setStatusBarVisible(visible);
  }

  public void setPopupMenuVisible(boolean visible)
  {
    if(htmlEditor != null)
      htmlEditor.setPopupMenuVisible(visible);
  }

  public String getContent()
  {
    if(htmlEditor != null)
      return htmlEditor.getContent();
    return "";
  }

  public String getPlainText()
  {
    if(htmlEditor != null)
      return htmlEditor.getPlainText();
    return "";
  }

  public void setToolBarVisible(boolean visible)
  {
    if(htmlEditor != null)
      htmlEditor.setToolBarVisible(visible);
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

  /**
   * From here on, calls reach htmlEditor without a null check, relying on the constructor having
   * assigned it.
   */
  public void setExternalDictionary(String externalDictionary)
  {
    htmlEditor.setExternalDictionary(externalDictionary);
  } 
  public void setPreviewModeOnly(boolean previewModeOnly)
  {
    htmlEditor.setPreviewModeOnly(previewModeOnly);
  }   
  /**
   * This bean keeps no buffer state; the three buffer calls reach the editor in whatever order the
   * caller uses.
   */
  public void openContentBuffer()
  {
      htmlEditor.openContentBuffer();
  }
  public void appendContentToContentBuffer(String content)
  {
      htmlEditor.appendContentToContentBuffer(content);
  }
  public void closeBufferAndInsert()
  {
      htmlEditor.closeBufferAndInsert();
  }
  /**
   * The lengths come straight from the editor; the method names are kept as declared.
   */
  public int getBodyContentLenght()
  {
      return htmlEditor.getBodyContentLenght();
  }
  public int getContentLenght()
  {
      return htmlEditor.getContentLenght();
  }
  /**
   * offset and length are passed unchanged, with no range check at this level.
   */
  public String getBodyContentPortion(int offset, int length)
  {
      return htmlEditor.getBodyContentPortion(offset, length);
  }
  public String getContentPortion(int offset, int length)
  {
      return htmlEditor.getContentPortion(offset, length);
  }
  public void setSourceEditorVisible(boolean visible)
  {
    htmlEditor.setSourceEditorVisible(visible);
  }
  public void setPreviewVisible(boolean visible)
  {
    htmlEditor.setPreviewVisible(visible);
  }
  public void setAsYouTypeSpellcheckingEnabled(boolean enabled)
  {
    htmlEditor.setAsYouTypeSpellcheckingEnabled(enabled);
  }
  public boolean isDocumentEdited()
  {
    return htmlEditor.isDocumentEdited();
  }
  /**
   * The int code is forwarded as is; its meaning is defined by HTMLEditor.
   */
  public void setPreferredPasteOperation(int preferredPasteOperation)
  {
    htmlEditor.setPreferredPasteOperation(preferredPasteOperation);
  }
  public int getPreferredPasteOperation()
  {
    return htmlEditor.getPreferredPasteOperation();
  }
  public void loadExternalStyleSheet(String externalStyleSheetLocation)
  {
    htmlEditor.loadExternalStyleSheet(externalStyleSheetLocation);
  }
}

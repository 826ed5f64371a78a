/*
 * Clipboard payload that carries HTML text plus an optional plain-text alternative. Flavors whose
 * MIME type starts with text/plain receive the plain text. Every other flavor receives the HTML
 * string, even one that isDataFlavorSupported rejects.
 */
package obnotia.administration.editors;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class HTMLClipboardTransferable implements Transferable, ClipboardOwner
{
  String content = null;
  String plainTextContent = null;

  public HTMLClipboardTransferable(String content)
  {
    this.content = content;
  }

  public void setPlainTextContent(String content)
  {
    plainTextContent = content;
  }

  public Object getTransferData(DataFlavor flavor)
    throws UnsupportedFlavorException, IOException
  {
    // For plainTextFlavor, the plain text is returned as bytes in the platform default charset;
    // any other text/plain flavor gets the String itself.
    if(flavor.equals(DataFlavor.plainTextFlavor) && flavor.getMimeType().startsWith("text/plain"))
      return plainTextContent.getBytes();
    if(flavor.equals(DataFlavor.stringFlavor) && flavor.getMimeType().startsWith("text/plain"))
      return plainTextContent;
    if(flavor.getMimeType().startsWith("text/plain"))
      return plainTextContent;

    // No UnsupportedFlavorException is thrown here.
    return content;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    if(flavor.getMimeType().startsWith("text/html"))
      return true;

    if(flavor.getMimeType().startsWith("text/plain"))
      return true;

    return false;
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    // If creating a flavor fails, the array is returned with its remaining slots null.
    DataFlavor [] newTransferFlavors = new DataFlavor[2];
    try {
      newTransferFlavors[0] = new DataFlavor("text/html; class=java.lang.String");
      newTransferFlavors[1] = new DataFlavor("text/plain; class=java.lang.String");
    }
    catch(Exception exc){
      return newTransferFlavors;
    }
    return newTransferFlavors;
  }

  public void lostOwnership(Clipboard clipboard, Transferable transferable)
  {
  }

  private static final DataFlavor[] flavors = {DataFlavor.stringFlavor};

}

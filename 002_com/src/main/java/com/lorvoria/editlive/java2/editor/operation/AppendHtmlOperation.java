/*
 * Appends a stored HTML fragment after the last child element of the document body by rewriting
 * that child's outer HTML with the fragment added after it. The affected range is recorded as a
 * single position at the body's end. The background spell checker is paused during the rewrite and
 * then rechecks everything, and any failure is logged rather than thrown to the caller.
 */
package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.spelling.LorvoriaBackgroundChecker;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class AppendHtmlOperation extends InsertOperation {

  private static final Log log = LogFactory.getLog(AppendHtmlOperation.class);

  private String _appendHtml;
  private LorvoriaBackgroundChecker _checker;

  public AppendHtmlOperation(LorvoriaBackgroundChecker checker, String appendHtml, XMLConfig config) {
    super(config);
    _appendHtml = appendHtml;
    _checker = checker;
  }

  public void doOperation(LorvoriaHTMLDocument document) throws BadLocationException {
    try {

      // Set before the edit, so the flag stays set even when the rewrite fails and the exception
      // is only logged below.
      setApplied(true);

      Element html = document.getDefaultRootElement();

      Element body = ElementUtils.getElementByTag(HTML.Tag.BODY, html);
      Element lastElement = body.getElement(body.getElementCount() - 1);

      setStartAffectedRange(body.getEndOffset());
      setAffectedLength(1);


      String sHTML = LorvoriaHTMLWriter.getOuterHTML(lastElement,  _config); 

      // An implied paragraph has no tag of its own, so its serialized content is wrapped in an
      // explicit p before the fragment is appended; any other element keeps its own markup and the
      // fragment simply follows it.
      if (ElementUtils.isImpliedP(lastElement)) {
        sHTML = new StringBuffer().append("<p>").append(sHTML).append("</p>").append(_appendHtml).toString();
      } else {
        sHTML = sHTML + _appendHtml;
      } 

      // stop any spell check activity
      if (_checker != null) {
        _checker.stop();   
      }

      document.setOuterHTML(lastElement, sHTML);
    
      if (_checker != null) {
        _checker.resume();   
        _checker.recheckAll();            
      }


    } catch (Exception exp) {
      log.error("Error while inserting a <br />.", exp);
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("InsertOperation. Insert: ").append(_appendHtml).append( "  Start offset: ").append(getStartAffectedRange()).append( " End offset: ").append(_insertEndOffset);
    return sb.toString();
  }

}

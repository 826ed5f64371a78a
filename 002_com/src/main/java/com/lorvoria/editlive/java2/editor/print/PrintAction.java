package com.lorvoria.editlive.java2.editor.print;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.EscapeUtils;

/**
 * Action for handling the printing process.
 */
public class PrintAction {

  private static final Log log = LogFactory.getLog(PrintAction.class);

  /**
   * Broadcasts an event that opens a print window holding the document and a print/close button frame.
   *
   * @param html payload - HTML of the document that is going to be printed
   * @param edCommand The accompanying EditorEventBroadcaster
   * @param base used to set a base href when the document has none
   * @param isSourceMode whether the document is printed as escaped source
   */
  public static void print (String html, EditorEventBroadcaster edCommand, String base, boolean isSourceMode) {
    String sFinalHTML = null;
    if (isSourceMode) {
      // The pane is in source mode so we will need to process the html to be displayed
      log.debug("Firing Print Action (in code view)");
      // Source mode prints the markup itself, so it is escaped inside a pre block instead of being
      // rendered.
      StringBuffer sb = new StringBuffer("<html><head></head><body><pre>");
      EscapeUtils.escapeForHTML(html, sb);
      sb.append("</pre></body></html>");
      sFinalHTML = sb.toString();
    } // if the print action is being fired in source mode
    else {
      // The lower-cased copy is only used for searching; the base tag is inserted into the
      // original html, so both strings must keep the same offsets.
      String lowerCaseHtml = html.toLowerCase();
      if (!Filter.hasBase(lowerCaseHtml)) {
        log.debug("setting base of HTML");
        // The base element for the HTML is inserted right after the head start tag
        int iHead = Filter.getLocation("<head", lowerCaseHtml);
        if (iHead < 0) {
          throw new IllegalArgumentException("No head tag in document to print.");
        }
        // Insertion point is just past the closing bracket of the head start tag, so attributes on
        // head stay intact.
        int iStart = html.indexOf(">", iHead) + 1;
        StringBuffer sb = new StringBuffer(html);
        // The base value is placed into the attribute unescaped.
        String sBaseTag = "<base href=\"" + base + "\">";
        sb.insert(iStart, sBaseTag);
        sFinalHTML = sb.toString();
      } // if the base can be inserted
      else {
        sFinalHTML = html;
      } // else the base already exists
    } // else the print action is being fired in WYSIWYG mode

    log.debug("Firing final Print Action with HTML:\n" + sFinalHTML);

    // The frameset holds the button frame and the content frame; the print button refers to the
    // content frame by the name given here.
    String parent = "<html><head><title>Print</title></head>"
            + "<frameset rows=\"60, *\">"
            + "<frame name=\"printframe\" src=\"\">"
            + "<frame name=\"contentframe\" src=\"\">"
            + "</frameset>"
            + "</html>";

    String print = "<html><body>"
	    + "<form><input type=\"button\" value=\""
	    + Languages.getString(1204)
	    + "\" onclick=\"parent['contentframe'].focus();parent['contentframe'].print();\">"
	    + "<input type=\"button\" value=\""
	    + Languages.getString(29)
	    + "\" onclick=\"parent.close();\"></form></body></html>";

    String target = "EditLiveJava_Print";
    // The four parts are joined with a delimiter in a fixed order: target, frameset, button page,
    // then the document, so the receiver must split them in that order.
    edCommand.broadcastEditorEvent(new TextEvent(edCommand, TextEvent.CUSTOM_ACTION, new StringBuffer(target).append("##ephoxdelim##").append(parent).append("##ephoxdelim##").append(print).append("##ephoxdelim##").append(sFinalHTML).toString(), TextEvent.CustomAction.RAISE_EVENT));
  }

} // class PrintAction

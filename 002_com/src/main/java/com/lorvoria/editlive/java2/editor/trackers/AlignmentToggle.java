/*
 * Reports the alignment of the paragraph at the caret as a single TextEvent. The code is 17, 18 or
 * 19 for left, center or right alignment, and 16 when nothing usable is found. It first reads the
 * pane's paragraph attributes. If that yields 16, it walks from the character element at the
 * selection start up through its ancestors, reading the stylesheet's style attributes for each.
 * The walk stops at the first element that gives a recognised alignment.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class AlignmentToggle implements Toggle {
  public AlignmentToggle() { }

    public Collection getUpdateEvent(final HTMLPane pane) {
        int event = getParagraphAlignment(pane);
        // 16: no alignment found on the paragraph itself
        if (event == 16) {
            event = getStyleParagraphAlignment(pane);
        }
        return Collections.singleton(new TextEvent(this, event, null, -1));
    }

    /**
     * Nothing is cached between updates, so there is nothing to reset.
     */
    public void invalidateState() { }

  protected int getParagraphAlignment(final HTMLPane htmlPane) {
    final AttributeSet attr = htmlPane.getParagraphAttributes();
    int returnValue = 16;

    returnValue = getAlignmentFromAttributes(attr);
    return returnValue;
  }

  private int getStyleParagraphAlignment(final HTMLPane htmlPane) {
    final LorvoriaHTMLDocument htmlDoc = htmlPane.getLorvoriaDocument();
    int returnValue = 16;

    // Climbs until the root's null parent. If no element along the way yields a recognised value,
    // 16 is returned.
    for (Element eCurrentElement = htmlDoc.getCharacterElement(htmlPane.getSelectionStart());
         eCurrentElement != null;
         eCurrentElement = eCurrentElement.getParentElement()) {

        final LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet) htmlDoc.getStyleSheet();
        AttributeSet attr = styleSheet.getStyleAttributesFor(eCurrentElement);

        returnValue = getAlignmentFromAttributes(attr);
        if (returnValue != 16) {
            break;
        }
    }

    return returnValue;
  }

    private int getAlignmentFromAttributes(final AttributeSet attr) {
        // A CSS text-align value takes precedence, and the HTML align attribute is consulted only
        // when it is absent.
        Object align = attr.getAttribute(CSS.Attribute.TEXT_ALIGN);

        if (align == null) {
            align = attr.getAttribute(HTML.Attribute.ALIGN);
        }

        if (align != null) {
          return parseAlignment(align);
        }
        return 16;
    }

    /**
     * Matching is exact and case-sensitive on the value's string form, so values such as "justify"
     * or "Left" give 16.
     */
    private int parseAlignment(final Object align) {
        int returnValue;
        if ("left".equals(align.toString())) {
            returnValue = 17;
        } else if ("center".equals(align.toString())) {
            returnValue = 18;
        } else if ("right".equals(align.toString())) {
            returnValue = 19;
        } else {
            returnValue = 16;
        }
        return returnValue;
    }
}

/*
 * Key-typed action that inserts typed printable characters into the text component. It first
 * prepares the document when the caret sits on a structural element. List items and lists are
 * handled through ListActions.backspacePressed, and other non-content block elements get an empty
 * paragraph inserted beside the nearest ancestor that needs a synthetic paragraph. The typed text
 * then replaces the selection in the usual way.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.lists.ListActions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

/**
 * Key typed action that also handles typing while a block or list element is selected.
 */
public class EDefaultKeyTypedAction extends TextAction
{
	
	private static final Log log = LogFactory.getLog(EDefaultKeyTypedAction.class);
	
    /**
     * Passed to ListActions and LorvoriaHTMLWriter when list or element HTML has to be rebuilt.
     */
    private XMLConfig _config;
    
    /** create this with the pane's associated xml config, used when serialising html. */
    public EDefaultKeyTypedAction(XMLConfig config)
    {
        // Registers under the standard default-key-typed action name.
        super(DefaultEditorKit.defaultKeyTypedAction);
        _config = config;
    }

	public void actionPerformed(ActionEvent e)
	{
		JTextComponent comp = getTextComponent(e);
		if (comp != null)
		{
			if (comp.isEditable() && comp.isEnabled())
			{
				// For key-typed events, the action command holds the typed text.
				String content = e.getActionCommand();
				int mod = e.getModifiers();
				if (content != null)
				{
					if ((content.length() > 0) && isValidCharacter(content.charAt(0)))
					{
						// Typing proceeds only when Alt and Ctrl are both held or both released,
						// so an Alt-only or Ctrl-only combination inserts nothing.
						if (((mod & ActionEvent.ALT_MASK) != 0) == ((mod & ActionEvent.CTRL_MASK) != 0))
						{
							// The selection is prepared before replaceSelection so that the typed
							// text lands at the adjusted caret.
							handleElementSelection(e, comp);
							comp.replaceSelection(e.getActionCommand());
						}
					}
				}
			}
		}
	}
	
	private boolean isValidCharacter(char ch)
	{
		// Rejects control characters below space (0x20) and DEL (0x7F).
		return (ch >= 0x20) && (ch != 0x7F);
	}
	

    private void handleElementSelection(ActionEvent e, JTextComponent comp)
    {
        Caret c = comp.getCaret();
      
 		if (c instanceof ECaret)
 		{
 			ECaret caret = (ECaret) c;
 			// The dot is checked before its element is read, since the element chosen below
 			// depends on the dot.
 			caret.checkDotIsLegal();
 			Element dotEl = caret.getDotElement();
 			if (dotEl != null)
 			{
 				HTML.Tag tag = (HTML.Tag) dotEl.getAttributes().getAttribute(AttributeSet.NameAttribute);
 				if (tag == HTML.Tag.LI || tag == HTML.Tag.OL || tag == HTML.Tag.UL)
 				{
 					removeSelectedListElement(e, comp);
 				}
 				else if (tag != HTML.Tag.CONTENT && tag.isBlock())
 				{
 					handleKeyTypedWithBlockTagSelection(comp, caret, dotEl);
 				}
 			}
 		}
 	}
    
    /**
     * Inserts an empty paragraph beside the nearest element that requires a synthetic paragraph
     * when typing while a block element is selected.
     */
    private void handleKeyTypedWithBlockTagSelection(JTextComponent comp, ECaret caret, Element dotEl)
    {
        Element el;
        // Walks up from the dot element to the first ancestor for which ECaret.requiresSynthP is
        // true.
        for (el = dotEl; el != null; el = el.getParentElement())
        {
            if (ECaret.requiresSynthP(el))
                break;
            else 
                dotEl = el;
        }
		
        // If no such ancestor exists, nothing is inserted and the text is typed at the current
        // caret.
        if (el != null)
        {
            LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) comp.getDocument();
		
            try
			{
				// Forward bias puts the new paragraph before the element; otherwise it goes after
				// the element.
				if (caret.getDotBias() == Position.Bias.Forward)
				{
					doc.insertBeforeStart(el, "<p></p>");
                    // move the caret into the newly inserted paragraph before the element.
                    comp.setCaretPosition(el.getStartOffset() - 1);
                }
				else
				{
					// When the element ends past the document length, insertAfterEnd is not used;
					// instead the element's outer HTML is rewritten with an empty paragraph
					// appended.
					if (doc.getLength() < el.getEndOffset())
					{
						String html = LorvoriaHTMLWriter.getOuterHTML(doc, el, _config);
						html += "<p></p>";
						doc.setOuterHTML(el, html);					
					}
					else
					{
						// add a paragraph after the element
						doc.insertAfterEnd(el, "<p></p>");
                    	// move the caret into the new paragraph.
                    	comp.setCaretPosition(el.getEndOffset());
					}
				}
			}
			catch (Exception ex)
			{
				log.error("Failed to insert p.", ex);
            }
        }
    }
    
    private void removeSelectedListElement(ActionEvent e, JTextComponent comp)
    {
		try
		{
			// Errors are only logged; actionPerformed still inserts the typed text afterwards.
			ListActions.backspacePressed((HTMLPane) comp, _config);
		}
		catch (BadLocationException ex)
		{
			log.error("Failed to handle typing in list.", ex);
   		}
		catch (IOException ex)
		{
			log.error("IOException while serializing list for insert.", ex);
		}
    }
}

/*
 * Deletes text in an HTML document for backspace or forward delete, giving look-and-feel error
 * feedback whenever nothing is removed. actionPerformed removes a non-empty selection as a whole;
 * otherwise it checks whether the key may act at the caret, then removes one character, or a
 * surrogate pair, through the DocumentModifier. After any removal that spanned a newline,
 * paragraphs under the affected parent are re-examined. A lone P without extra attributes becomes
 * an implied paragraph, and an implied paragraph next to other paragraphs becomes a P.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

/**
 * Deletes the character either before or after the caret.
 */
public class DeleteCharAction extends TextAction
{
	private static final Log log = LogFactory.getLog(DeleteCharAction.class);

	private DocumentModifier _documentModifier;
	/**
	 * True for backspace, false for forward delete; it also decides where performRemove leaves the
	 * caret.
	 */
	private boolean _backspace;
	
	public DeleteCharAction(boolean backspace, DocumentModifier documentModifier)
	{
		// The same action name is used for both directions; only _backspace tells them apart.
		super("delete-next");
		_documentModifier = documentModifier;
		_backspace = backspace;
	}
		
 	public void actionPerformed(ActionEvent e)
 	{
 		JTextComponent t = getTextComponent(e);
 		// need to keep beeping notifier, b/c shouldn't beep from inside the try
 		// catch
 		boolean beep = true;
       	if (t != null && t.isEditable())
       	{
 			Caret c = t.getCaret();
 			try
 			{
 				LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) t.getDocument();

 				// Selection start is never after selection end, so equal values mean there is no
 				// selection and a single-character delete is attempted.
 				int dot = t.getSelectionStart();
 				int mark = t.getSelectionEnd();
 				if (dot != mark)
 				{
 					performRemove(doc, c, dot, mark);
 					beep = false;
 				}
 				else if (_backspace && allowBackspace(doc, dot))
            	{
                	doBackspace(doc, c, dot);
                	beep = false;
           	 	}
           	 	else if (!_backspace && allowForwardDelete(doc, dot))
            	{
                	doForwardDelete(doc, c, dot);
                	beep = false;
           	 	}
 			}
 			catch (Exception ex)
        	{
 				// Any failure leaves beep true, so the user still gets error feedback after the
 				// log entry.
 				log.error("Failed to delete character.", ex);
        	}
       	}
       	
 		if (beep)
        {
        	UIManager.getLookAndFeel().provideErrorFeedback(t);
        }
	}
	
	private boolean allowBackspace(LorvoriaHTMLDocument doc, int dot)
	{
		// Backspace is refused at the very start of the body, and when the previous character lies
		// under a different TABLE ancestor than the caret.
		return dot != ElementUtils.getBodyElement(doc).getStartOffset() &&
			   notDeletingIntoTable(doc, dot, dot - 1);
	}

	private boolean allowForwardDelete(LorvoriaHTMLDocument doc, int dot)
	{
		// Forward delete is refused at or past the end of the document, where there is nothing to
		// delete.
		if (dot >= doc.getLength())
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	private boolean notDeletingIntoTable(LorvoriaHTMLDocument doc, int dot, int otherOffset)
	{
		Element dotParagraph = doc.getParagraphElement(dot);
		Element nextParagraph = doc.getParagraphElement(otherOffset);					
		// Identity comparison: the delete is allowed only when both paragraphs resolve to the same
		// table ancestor, or both lookups give the same result outside any table.
		if (ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, dotParagraph) != 
			ElementUtils.getAncestorWithTag(HTML.Tag.TABLE, nextParagraph))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
   	private void doBackspace(LorvoriaHTMLDocument doc, Caret c, int dot) throws BadLocationException
   	{
		// if the two characters before the caret form a surrogate pair, then delete both of them.
		int delChars = getCharactersToRemove(doc, dot - 2);
		// getCharactersToRemove inspects offsets dot-2 and dot-1; with dot 10 and a surrogate pair
		// at 8 and 9, offsets 8 to 10 are removed, otherwise only 9 to 10.
		performRemove(doc, c, dot - delChars, dot);
   	}
   	
   	private void doForwardDelete(LorvoriaHTMLDocument doc, Caret c, int dot) throws BadLocationException
   	{
   		// Inspects the characters at dot and dot+1, so a surrogate pair starting at the caret is
   		// removed whole.
   		int delChars = getCharactersToRemove(doc, dot);
		performRemove(doc, c, dot, dot + delChars);
  	}
   	
   	private int getCharactersToRemove(LorvoriaHTMLDocument doc, int startRetrieveText) throws BadLocationException
   	{
   		int delChars = 1;
		// The bounds check keeps the two-character read inside the document and excludes offsets 0
		// and 1; outside that range, one character is always removed.
		if (startRetrieveText > 1 && startRetrieveText < (doc.getLength() - 1))
		{
			String dotChars = doc.getText(startRetrieveText, 2);
			if (isDecomposedCharacter(dotChars.charAt(0), dotChars.charAt(1)))
			{
				delChars = 2;
			}
		}
		return delChars;
   	}
   	
   	private boolean isDecomposedCharacter(char c0, char c1)
   	{
   		// high surrogate followed by low surrogate
   		return (c0 >= 0xD800 && c0 <= 0xDBFF && c1 >= 0xDC00 && c1 <= 0xdfff);
   	}
   	
   	private void performRemove(LorvoriaHTMLDocument doc, Caret c, int offset1, int offset2) throws BadLocationException
   	{
   		// Normalises the range so callers may pass the offsets in either order.
   		int endOffset = Math.max(offset1, offset2);
   		int startOffset = Math.min(offset1, offset2);
   		// The text is captured before removal because the newline check below needs what was
   		// deleted.
   		String removedText = doc.getText(startOffset, endOffset - startOffset);
  		boolean changesApplied = _documentModifier.remove(startOffset, endOffset); 
  		
	    changeParagraphsToImpliedIfIncludesNewline(doc, startOffset, removedText);
  		// Backspace always puts the caret at the start of the removed range; forward delete moves
  		// it to the end offset only when the modifier reports that no changes were applied.
  		if (_backspace)
   		{
   			c.setDot(startOffset);
   		}
  		else if (!changesApplied) 
		{
			c.setDot(endOffset);
		}
   	}
   	
    /**
      * Given a start offset and some text that was deleted at that offset, if the text includes, the newline character,
      * convert all the paragraphs that should be collapsed to implied.
      *
      * @param removedText the text that was deleted from the document at offset.
      */
    public static void changeParagraphsToImpliedIfIncludesNewline(LorvoriaHTMLDocument doc, int startOffset, String removedText)
    {
        // Only deletions that took a newline can merge paragraphs, so other deletions skip the
        // restructuring walk.
        if (includesANewline(removedText))
        {
            changeParagraphsToImplied(doc, startOffset);
        }
    }

    private static void changeParagraphsToImplied(LorvoriaHTMLDocument doc, int startOffset)
    {
        Element paragraphElementAtStartOfDelete = doc.getParagraphElement(startOffset);
        Element parent = paragraphElementAtStartOfDelete.getParentElement();
        // ElementIterator starts with the parent itself and then visits every descendant
        // depth-first, so nested containers are also examined.
        ElementIterator iterator = new ElementIterator(parent);

        Element child;
        while ((iterator.next()) != null)
        {
            child = iterator.current();
            HTML.Tag name = ElementUtils.getTag(child);
            // Only containers that can hold paragraphs have their children re-evaluated.
            if (ElementUtils.canContainParagraphs(name))
            {
                // the body element itself is left alone
                if (!(name == HTML.Tag.BODY))
                {
                    convertParagraphsThatShouldBeConverted(doc, child);
                }
            }
        }
    }

    private static boolean includesANewline(String text)
    {
        return (text.indexOf('\n') != -1);
    }

    private static void convertParagraphsThatShouldBeConverted(LorvoriaHTMLDocument doc, Element parent)
    {
        // Each direct child is checked by index, because both predicates need the child's position
        // to look at its neighbours.
        for (int i = 0; i < parent.getElementCount(); ++i)
        {
            Element paragraph = parent.getElement(i);
            if (paragraphShouldBeCollapsed(paragraph, parent, i))
            {
                ElementUtils.convertParagraphToImplied(doc, paragraph);
            }
            else if (impliedShouldBeExpanded(paragraph, parent, i))
            {
                ElementUtils.convertImpliedToParagraph(doc, paragraph);
            }
        }
    }

    /**
     * True for a P with no extra attributes that has no other P before or after it in the parent,
     * unless the parent is a FORM.
     */
    static boolean paragraphShouldBeCollapsed(Element paragraph, Element parent, int i)
    {
        return (
                isParagraphWithNoAttributes(paragraph)
                && ElementUtils.noPreviousP(parent, i)
                && ElementUtils.noSubsequentP(parent, i)
                && ElementUtils.getTag(parent) != HTML.Tag.FORM
                );
    }

    private static boolean isParagraphWithNoAttributes(Element paragraph)
    {
        // A count of exactly one means the P carries no attribute besides its tag name.
        return ((ElementUtils.getTag(paragraph) == HTML.Tag.P) && paragraph.getAttributes().getAttributeCount() == 1);
    }

    /**
     * An implied paragraph is expanded when the sibling before it or the sibling after it is an
     * implied paragraph (other than HR) or a P.
     */
    static boolean impliedShouldBeExpanded(Element paragraph, Element parent, int i)
    {
        if (mightBeExpandable(paragraph, parent))
        {
            if (notFirstElementInParent(i))
            {
                Element previousElement = parent.getElement(i - 1);
                if (neighboringTagShouldCauseExpansion(paragraph, previousElement))
                    return true;
            }

            // the reference to the next element may be null for the last child.
            Element subsequentElement = parent.getElement(i + 1);
            if (subsequentElement != null && neighboringTagShouldCauseExpansion(paragraph, subsequentElement))
                return true;
        }

        return false;
    }

    private static boolean notFirstElementInParent(int i)
    {
        return i > 0;
    }

    private static boolean mightBeExpandable(Element paragraph, Element parent)
    {
        // Requires at least two children in the parent, an implied non-HR element, and content
        // that is more than a lone IMG, BR or A followed by its newline.
        return doesElementHaveSiblings(parent) && ElementUtils.isImpliedNotHR(paragraph) && elementDoesNotContainOnlyElementThatCanHaveBlockAsParent(paragraph);
    }

    private static boolean neighboringTagShouldCauseExpansion(Element paragraph, Element sibling)
    {
        HTML.Tag paragraphTag = ElementUtils.getTag(paragraph);
        HTML.Tag neighboringTag = ElementUtils.getTag(sibling);
        // Any one of these makes the neighbour count; the last case covers two adjacent IMPLIED
        // elements.
        return (
                ElementUtils.isImpliedNotHR(sibling)
                || neighboringTag == HTML.Tag.P
                || siblingImplied(paragraphTag, neighboringTag)
                );
    }

    private static boolean siblingImplied(HTML.Tag paragraphTag, HTML.Tag neighboringTag)
    {
        return paragraphTag == HTML.Tag.IMPLIED && neighboringTag == HTML.Tag.IMPLIED;
    }

    private static boolean doesElementHaveSiblings(Element parent)
    {
        return parent.getElementCount() > 1;
    }

    private static boolean elementDoesNotContainOnlyElementThatCanHaveBlockAsParent(Element paragraph)
    {
        // Only the exact shape of one IMG, BR or A child plus a trailing newline leaf blocks
        // expansion; any other child count passes.
        if (paragraph.getElementCount() == 2)
        {
            Element firstElement = paragraph.getElement(0);
            Element lastElement = paragraph.getElement(1);
            HTML.Tag firstTag = ElementUtils.getTag(firstElement);
            if (tagCanHaveBlockAsParent(firstTag) && elementIsNewline(lastElement))
            {
                return false;
            }
        }

        return true;
    }

    private static boolean elementIsNewline(Element lastElement)
    {
        // A leaf spanning exactly one character, such as offsets 5 to 6, is treated as the
        // newline.
        return (lastElement.getStartOffset() + 1) == lastElement.getEndOffset();
    }

    private static boolean tagCanHaveBlockAsParent(HTML.Tag tag)
    {
        return (tag == HTML.Tag.IMG || tag == HTML.Tag.BR || tag == HTML.Tag.A);
    }
}

/*
 * Serves as both editor kit and view factory for an HTML source editor that colours its syntax.
 * The documents it creates hold a reference back to the kit, so each reparse can call
 * repaintColors with the range of changed positions. repaintColors defers a damageRange on the
 * installed pane to the event dispatch thread, and after any exception stops repainting by
 * dropping the pane. Content elements are drawn by SyntaxParagraph and paragraph elements by a
 * vertical BoxView.
 */
package com.lorvoria.editlive.java2.editor.syntax;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/** A kit for creating HTML-highlighting editor components.
  */
public class SyntaxEditorKit extends DefaultEditorKit implements ViewFactory
{
    private static final Log log = LogFactory.getLog(SyntaxEditorKit.class);

    private JEditorPane _comp;

    public Document createDefaultDocument()
    {
        return new SyntaxDocument(this);
    }

    /**
     * start and end are the character offsets that setMode found changed. invokeLater runs the
     * damage on the event dispatch thread after the document edit has returned.
     */
    public void repaintColors(final int start, final int end)
    {
    	if (_comp != null)
	    {
	        SwingUtilities.invokeLater(new Runnable(){ public void run(){
        	    try
        	    {
        	        _comp.getUI().damageRange(_comp, start, end);
            	}
            	catch (Exception e)
            	{
            	    log.error("Exception painting Syntax highlights, removing painter", e);
            	    // With the pane reference cleared, every later call does nothing until install
            	    // runs again.
            	    _comp = null;
            	}
        	} });
        }
    }

    public void install(JEditorPane comp)
    {
        super.install(comp);
        // Only the most recently installed pane is tracked for repaints.
        _comp= comp;
    }

    public void deinstall(JEditorPane comp)
    {
        super.deinstall(comp);
        _comp= null;
    }

    public ViewFactory getViewFactory(){ return this; }

    /** Creates views of the specified type for use in displaying the
      * given Element.
      */
    public View create(Element elem)
    {
        String kind = elem.getName();
        if (kind !=null)
        {
            if (kind.equals("content")){ return new SyntaxParagraph(elem); }
            if (kind.equals("paragraph")){ return new BoxView(elem, View.Y_AXIS); }
        }
        // Elements with any other name, or no name, get no view.
        return null;
    }


}

/*
 * Swing text action that moves an ECaret's depth one level up or down. It keeps stepping until the
 * caret's dot element becomes something other than the starting element or an implied paragraph.
 * Each pass sets the new depth and reads the dot element back, because setting the depth may move
 * it. The loop stops early when the caret does not accept the change.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import com.lorvoria.editlive.java2.editor.caret.ECaret;

import java.awt.event.ActionEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

/**
 * Changes the depth of the current element.
 */
public class ChangeDepthAction extends TextAction
{
	/**
	 * True makes each pass step the depth up by one; false makes it step down by one.
	 */
	private boolean _increase;
 	
	public ChangeDepthAction(String name, boolean increase)
	{
		super(name);
		_increase = increase;
	}
		
 	public void actionPerformed(ActionEvent e)
 	{
 		JTextComponent t = getTextComponent(e);
       	if (t != null)
       	{
 			Caret c = t.getCaret();
			if (c instanceof ECaret)
			{            
	            ECaret ec = (ECaret)c;
	            Element curr = ec.getDotElement();
	            Element dotEl = curr;
	            // Starts from the caret's present depth, so with depth 2 and _increase false the
	            // passes try 1, then 0.
	            int newDepth = ec.getDepth();
	            do
	            {
		            
		            if (_increase)
		            {
		            	newDepth++;
		            }
					else
		            {
		            	newDepth--;
		            }
					// The depth is read before setDepth so that a rejected change, where getDepth
					// returns the old value, can be detected.
					int oldDepth = ec.getDepth();
		            ec.setMagicDepth(ec.getDepth());
	            
		            // setting the depth may move the dot element
		        	ec.setDepth(newDepth);
		            
		            // breaks out of the loop if the depth could not be changed
		            if (oldDepth == ec.getDepth())
		            {
		            	return;
		            }
		            
		        	// Keep stepping while the dot element is still the starting one or an IMPLIED
		        	// wrapper, the tried depth is still positive, and the element is not CONTENT;
		        	// reaching depth 0 or a CONTENT leaf ends the loop.
		        	dotEl = ec.getDotElement();
	            } while ((dotEl == curr || dotEl.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.IMPLIED) &&
	                      newDepth > 0 && dotEl.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.CONTENT);
			}
		}
	}
}

/*
 * A Swing text view that turns a double-click on its element into an attribute-editing round trip.
 * mouseClicked moves the caret to the element start, finds the enclosing EPane, registers as its
 * editor listener and broadcasts a properties-dialog request named with the element. raiseEvent
 * catches the SHOW_CUSTOM_PROPERTIES reply, keeps its map, unregisters and hands the view to the
 * DoubleClickInterface. setTagAttributes sends an edited map back as SET_PROPERTIES.
 */
package com.lorvoria.editlive.customviews;

import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.common.ViewMouseListener;
import com.lorvoria.editlive.java2.editor.EPane;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.View;

public abstract class DoubleClickEmptyView extends View implements ViewMouseListener, EventListener {

	DoubleClickInterface _listener;
	Element _element;
	EditorEventBroadcaster _edCommand;
	Map _map;
	
	/**
	 * A null dc is allowed and makes double-clicks do nothing; any non-null value must implement
	 * DoubleClickInterface or the cast fails.
	 */
	public DoubleClickEmptyView(Element el, Object dc) {
		super(el);
		_element = el;
		_listener = (DoubleClickInterface)dc;
	}

	public void mouseClicked(MouseEvent e) {
		if(_listener != null && e.getClickCount()==2) {
			//need to set the focus on the div
			JTextPane htmlPane = (JTextPane)getContainer();
			htmlPane.setCaretPosition(_element.getStartOffset());
			Container c;
			// Walks up the parent chain until an EPane or the top is reached; with no EPane
			// ancestor nothing is registered or sent.
			for(c = htmlPane.getParent(); c != null && !(c instanceof EPane); c = c.getParent());
			if(c != null)
			{
				_edCommand = ((EPane)c).getEditorCommandHandler();
				_edCommand.registerEditorListener(this);
				// request the attributes of this element
				_edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.CUSTOM_ACTION, ":"+_element.getName(), TextEvent.CustomAction.CUSTOM_PROPERTIES_DIALOG));
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		
	}

	public void mouseEntered(MouseEvent e) {
		
	}

	public void mouseExited(MouseEvent e) {
		
	}

	public void mousePressed(MouseEvent e) {
		
	}
	
	public Element getElement() {
		return _element;
	}
	
	public void raiseEvent(TextEvent ev) {
		//this should now give me the attribs I wanted
		if(ev.getActionCommand() == TextEvent.SHOW_CUSTOM_PROPERTIES) {
			_map = (Map)ev.getExtraObject();
			// Removing the listener here means later replies are ignored until the next
			// double-click registers the view again.
			_edCommand.removeEditorListener(this);
			//now allow the use of the listener
			_listener.doubleClick(this);
		}
	}
	
	public Map getTagAttributes() {
		return _map;
	}
	
	/**
	 * Uses _edCommand, which only mouseClicked assigns, so a double-click inside an EPane must
	 * come before this call.
	 */
	public void setTagAttributes(Map map) {
		_map = map;
		//now I need to reset this back to the DOM
		_edCommand.broadcastEditorEvent(new TextEvent(this, TextEvent.CUSTOM_ACTION, _map, TextEvent.CustomAction.SET_PROPERTIES));
	}
}

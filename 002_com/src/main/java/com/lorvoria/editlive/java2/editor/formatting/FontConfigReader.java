/*
 * Builds the entries of one formatting combo box (paragraph styles, font faces or font sizes,
 * chosen by type 0, 1 or 2) from the editor's XML config, and serves them to Swing as both its
 * list model and its selection model. The constructor reads the explicit flag, then read() takes
 * the matching config list and, if it is empty, the first toolbar combo box declared for that
 * kind. Each entry becomes a LorvoriaAction through createAction, and style entries also register
 * their display text with the shared ElementNamer. Selection is a single index behind both model
 * interfaces, and every change is pushed to the selection listeners.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.styles.UpdatingStyleAction;
import com.lorvoria.editlive.java2.editor.ui.ElementNamer;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One object answers both the combo box model and the list selection model, so a selection made
 * through either interface is visible through the other.
 */
public class FontConfigReader implements ComboBoxModel, javax.swing.ListSelectionModel
{
	private static final Log log = LogFactory.getLog(FontConfigReader.class);
	private XMLConfig _config;
	/**
	 * 0 means styles, 1 faces and 2 sizes; any other value makes read(), and so the constructor,
	 * throw IllegalStateException.
	 */
	private int _type;
	/**
	 * Taken from the "explicit" attribute of the styles config node and exposed through
	 * isExplicitList(); false when the node or the attribute is absent.
	 */
	private boolean _explicit;
	/**
	 * After construction this is never null: read() replaces a missing result with an empty array,
	 * so getSize() and getElementAt() can rely on it.
	 */
	private LorvoriaAction[] _values;
	/**
	 * -1 means nothing is selected, which is also the state straight after construction.
	 */
	private int _selectedIndex = -1;
	private List _listSelectionListeners = new ArrayList();
	private List _listDataListeners = new ArrayList();
	private EventListener _listener;
    private EditorCommandHandler _edCommand;
    private ElementNamer _elNamer;
	
	public FontConfigReader(EditorCommandHandler edCommand, int type, EventListener listener)
	{
        _edCommand = edCommand;
		_config = edCommand.getConfig();
		_type = type;
		_listener = listener;
        _elNamer = edCommand.getElementNamer();

		// parseExplicit and read both need _config, and read also needs _type, _listener and
		// _elNamer, so all fields are assigned above before these calls.
		parseExplicit();
			
		read();
	}
	
	private void parseExplicit() {
		Node node = _config.getNodeFor("wysiwygEditor.styles");
		if (node != null) {
			Node attribute = node.getAttributes().getNamedItem("explicit");
			if (attribute != null) {
				// Only the exact lowercase string "true" turns the flag on; "TRUE" or "yes" leave
				// it false.
				_explicit = "true".equals(attribute.getNodeValue());
			}
		}
	}
	
	public int getType()
	{
		return _type;
	}
	
	private void read()
	{
		String s;
		switch(_type)
		{
		case 0:
			s = "wysiwygEditor.styles";
			break;
		case 1:
			s = "wysiwygEditor.fonts.faces";
			break;
		case 2:
			s = "wysiwygEditor.fonts.sizes";
			break;
		default:
			throw new IllegalStateException("Invalid type for font config reader.");
		}
		// Each element is expected to be a Map holding the entry's "name" and optional "text"; the
		// casts below fail on anything else.
		List items = _config.getList(s);
		
		// A missing or empty config list is not an error: the entries are then looked up in the
		// toolbar definitions instead.
		if (items == null || items.size() == 0)
			readFromToolbar();
		else {
			_values = new LorvoriaAction[ items.size() ];
			int pos = 0;
			Iterator i = items.iterator();
			while (i.hasNext())
			{
				Map item = (Map)i.next();
				String name = (String)item.get("name");
				String text = getText(name, (String)item.get("text"));
				    
                addToMapIfStyle(name, text); 
                
				// Entries keep their config order, so combo index i is the i-th configured item.
				_values[pos] = createAction(name, text);
				pos++;
			}
		}
		// Reached with null only when the toolbar fallback found no matching combo box, which
		// leaves the model empty.
		if(_values == null)
			_values = new LorvoriaAction[0];
	}

	private String getText(String name, String text) {
		// For faces and sizes, a null or empty text is replaced by the name, so the entry {name
		// "Arial", no text} shows "Arial"; a style with no text keeps null or "" as its label.
		if (getType() != 0 && (text == null || "".equals(text))) {
            // Faces and sizes fall back to their name as display text; styles do not
            text = name;  
        }
		return text;
	}
	
	private void readFromToolbar()
	{
		String s;
		switch(_type)
		{
		case 0:
			s = "style";
			break;
		case 1:
			s = "face";
			break;
		case 2:
			s = "size";
			break;
		default:
			throw new IllegalStateException("Invalid type for font config reader.");
		}
		Vector toolbars = _config.getList("toolbars");
		// Toolbars are scanned in config order, and the break at the end of the loop means only
		// the first toolbar that has a matching combo box supplies entries.
		for(int i = 0;i < toolbars.size();i++)
		{
			Hashtable bar = (Hashtable)toolbars.get(i);
			String idAttribute = (String) bar.get("XMLID");
			// A toolbar's "name" takes priority over its "XMLID" when building the config path.
			if (bar.get("name") != null) {
				idAttribute = (String) bar.get("name");
			}
			
			// The combo box is looked up with the plain kind first ("face") and then with the
			// "tlb" prefix ("tlbface"), so either spelling in the config is found.
			Node toolbarNode = _config.getNodeFor("toolbars." + idAttribute + ".toolbarComboBox", s);
			if (toolbarNode == null) {
				toolbarNode = _config.getNodeFor("toolbars." + idAttribute + ".toolbarComboBox", "tlb" + s);
			}
			if (toolbarNode == null) {
				continue;
			}
			//found toolbar!
			List result = new ArrayList();
			
			NodeList children = toolbarNode.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				
				// Only element children become entries; whitespace text and comment nodes between
				// them are skipped.
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					Element el = (Element)child;
					
					String name = el.getAttribute("name");
					// DOM getAttribute returns "" for an absent attribute, which is why getText
					// treats "" the same as null.
					String text = getText(name, el.getAttribute("text"));
					
                    addToMapIfStyle(name, text);
					LorvoriaAction entry = createAction(name, text);
					result.add(entry);
				}
			}
			
			_values = (LorvoriaAction[])result.toArray(new LorvoriaAction[result.size()]);
			break;
		}
	}
    
    private void addToMapIfStyle(String name, String text) {
        // Only style entries with a non-empty label are registered, so the namer maps a style name
        // such as "h1" to its shown text and skips unlabelled styles.
        if(_type == 0 && text != null && text.length() > 0)
            _elNamer.putName(name, text);
    }
	
	/**
	 * Builds the action for one entry according to _type; event listeners are attached only when a
	 * listener was given to the constructor, but the display name and "value" are always set.
	 */
	public LorvoriaAction createAction(String name, String text)
	{
		LorvoriaAction action = new LorvoriaAction();
		switch(_type)
		{
		case 0:
			// The heading entry comes from a factory method instead of the editor-bound
			// UpdatingStyleAction, and its firing listener carries an empty string instead of the
			// action.
			if (name.equals("IS_STYLE_HEADING")) {
				action = UpdatingStyleAction.createStyleHeadingAction();
				
				EventFiringActionListener listener = new EventFiringActionListener(TextEvent.FONT_STYLE_ACTION, "", -1);
				if (_listener != null) {
					action.addActionListener(listener);
					listener.addEventListener(_listener);
				}
			}
			else {
				action = new UpdatingStyleAction(_edCommand);

				action.putValue("border", Boolean.TRUE);
				
				// Ordinary styles pass the action itself as the event's extra data, while faces
				// and sizes pass the entry name.
				EventFiringActionListener listener = new EventFiringActionListener(TextEvent.FONT_STYLE_ACTION, action, -1);
				if (_listener != null) {	
					action.addActionListener(listener);
					listener.addEventListener(_listener);
				}	
			}
			break;
		case 1:
			// Faces attach a java.awt.Font under "fontface" whether or not a listener exists.
			determineFont(action, name);
			if (_listener != null) {
				EventFiringActionListener listener = new EventFiringActionListener(TextEvent.FONT_TYPE_ACTION, name, -1);
				action.addActionListener(listener);
				listener.addEventListener(_listener);
			}
			break;
		case 2:
			if (_listener != null) {
				int value = -1;
				// Only a one-character digit name gets a numeric value: "3" gives 3, while "12" or
				// "small" keep -1 and travel only as the name string.
				if (name.length() == 1 && Character.isDigit(name.charAt(0))) {
					try {
						value = Integer.parseInt(name);
					}
					catch (NumberFormatException e) {
						log.debug("Failed to parse font size as a number.", e);
					}
				}
				
				EventFiringActionListener listener = new EventFiringActionListener(TextEvent.FONT_SIZE_ACTION, name, value);
				action.addActionListener(listener);
				listener.addEventListener(_listener);
			}
			break;
		default:
			throw new IllegalStateException("Invalid type for font config reader.");
		}
		// The label becomes the action's display name and the config name is kept under "value",
		// so a style with no text shows a null or empty label.
		action.putValue(Action.NAME, text);
		action.putValue("value", name);
		
		return action;
	}
	
	/**
	 * Resolves a face, possibly a comma-separated list, to a 12-point plain Font stored on the
	 * action; a null face leaves the action without one.
	 */
	private void determineFont(LorvoriaAction action, String face)
	{
		if(face != null)
		{
			Font newFont = null;
			
			StringTokenizer tok = new StringTokenizer(face, ",", false);
			// For a list, each candidate is tried in order and the first whose resolved font name
			// or family contains, or is contained in, the requested name is kept; if none match,
			// the last candidate's Font is used.
			if(tok.countTokens() > 1)
			{
				// we want to find the first supported font face offered in the tokenizer.
	
				while(tok.hasMoreTokens())
				{
					String font = tok.nextToken().trim();
					newFont = new Font(font, Font.PLAIN, 12);
					// java.awt.Font maps a name that is not installed to a fallback family such as
					// "Dialog", so for "Foo, Arial" the "Foo" Font fails this substring test and
					// the loop moves on to "Arial".
					if(newFont.getFontName().indexOf(font) >= 0 || font.indexOf(newFont.getFontName()) >= 0
							|| newFont.getFamily().indexOf(font) >= 0 || font.indexOf(newFont.getFamily()) >= 0)
						break;
				}
			}
			else
				newFont = new Font(face, Font.PLAIN, 12);
			if(newFont != null)
				action.putValue("fontface", newFont);
		}
	}
	
	// implementation of the combo box model and list selection model interfaces

	public Object getSelectedItem()
	{
		// Returns the LorvoriaAction at the selected index, or null when nothing is selected.
		if(getSelectedIndex() != -1)
			return getElementAt( getSelectedIndex() );
		return null;
	}

	public void setSelectedItem(Object anItem)
	{
		if(anItem != null)
		{
			// The selection is cleared first, firing one event, and a match fires a second one; an
			// item not in the list leaves the selection at -1.
			setSelectedIndex(-1);
			for(int i = 0; i < getSize(); i++)
				if(anItem.equals(getElementAt(i)))
				{
					setSelectedIndex(i);
					break;
				}
		}
		else
			setSelectedIndex(-1);
	}

	public int getSize()
	{
		return _values.length;
	}

	public Object getElementAt(int index)
	{
		return _values[index];
	}

	public void addListDataListener(javax.swing.event.ListDataListener l)
	{
		_listDataListeners.add(l);
	}

	public void removeListDataListener(javax.swing.event.ListDataListener l)
	{
		_listDataListeners.remove(l);
	}

	/**
	 * There is only one selected index, so anchor, lead, minimum and maximum all report it,
	 * including -1 when empty.
	 */
	public int getAnchorSelectionIndex()
	{
		return getSelectedIndex();
	}

	public int getLeadSelectionIndex()
	{
		return getSelectedIndex();
	}

	public int getMaxSelectionIndex()
	{
		return getSelectedIndex();
	}

	public int getMinSelectionIndex()
	{
		return getSelectedIndex();
	}

	public int getSelectionMode()
	{
		return ListSelectionModel.SINGLE_SELECTION;
	}

	public void clearSelection()
	{
		setSelectedIndex(-1);
	}

	public boolean getValueIsAdjusting()
	{
		return false;
	}

	public boolean isSelectionEmpty()
	{
		return getSelectedIndex() == -1;
	}

	public void setAnchorSelectionIndex(int index)
	{
		setSelectedIndex(index);
	}

	public void setLeadSelectionIndex(int index)
	{
		setSelectedIndex(index);
	}

	public void setSelectionMode(int selectionMode)
	{
		// Any attempt to switch to interval or multiple selection is rejected, keeping the
		// one-index model consistent.
		if (selectionMode != ListSelectionModel.SINGLE_SELECTION) {
			throw new IllegalArgumentException("Only single selection mode is supported.");
		}
	}

	public boolean isSelectedIndex(int index)
	{
		return getSelectedIndex() == index;
	}

	public void addSelectionInterval(int index0, int index1)
	{
		// Only the first bound is used, so an interval selection collapses to selecting index0.
		setSelectedIndex(index0);
	}

	public void removeIndexInterval(int index0, int index1)
	{

	}

	public void removeSelectionInterval(int index0, int index1)
	{
		clearSelection();
	}

	public void setSelectionInterval(int index0, int index1)
	{
		// As with addSelectionInterval, index1 is ignored and index0 becomes the single selection.
		setSelectedIndex(index0);
	}
	
	public void insertIndexInterval(int index, int length, boolean before)
	{

	}

	public void setValueIsAdjusting(boolean valueIsAdjusting)
	{
	}

	public void addListSelectionListener(javax.swing.event.ListSelectionListener x)
	{
		_listSelectionListeners.add(x);
	}

	public void removeListSelectionListener(javax.swing.event.ListSelectionListener x)
	{
		_listSelectionListeners.remove(x);
	}
	
	private int getSelectedIndex()
	{
		return _selectedIndex;
	}
	
	private void setSelectedIndex(int selectedIndex)
	{
		// The index is not checked against getSize(), so callers must pass -1 or a valid position.
		_selectedIndex = selectedIndex;
		
		Iterator i = _listSelectionListeners.iterator();
		while(i.hasNext())
		{
			javax.swing.event.ListSelectionListener l = (javax.swing.event.ListSelectionListener)i.next();
			// Every listener receives an event whose first and last index are both the new index,
			// even when that is -1 for a cleared selection.
			l.valueChanged(new javax.swing.event.ListSelectionEvent(this, _selectedIndex, _selectedIndex, false));
		}
	}

    public ElementNamer getElementNamer() {
        return _elNamer;
    }
	
	public boolean isExplicitList() {
		return _explicit;
	}
}

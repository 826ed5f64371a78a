/*
 * Drives a toolbar drop-down whose entries come from a FontConfigReader, and whose reader type
 * sets its role: type 0 lists styles through an AvailableStylesMap plus a clear-formatting entry,
 * type 1 tracks the font face, and type 2 tracks the font size. Editor TextEvents arrive through
 * raiseEvent, which records code or design view and routes update events to updateSelectedValue.
 * That method marks the sub-item that matches the value at the cursor. When nothing matches, it
 * keeps the value as a temporary entry, which getSubItems puts at the top of the list. For type 0,
 * style-list events build UpdatingStyleActions from the document's style names and hand the
 * filtered set to the styles map.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.formatting.FontConfigReader;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.styles.AvailableStylesMap;
import com.lorvoria.editlive.java2.editor.styles.TagStyleTypes;
import com.lorvoria.editlive.java2.editor.styles.UpdatingStyleAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.text.Element;

public class LorvoriaFontAction extends LorvoriaAction implements EventListener {
    
    private Log log = LogFactory.getLog(LorvoriaFontAction.class);
    private FontConfigReader _reader;
    /**
     * The cursor value that matched no menu entry; while it is non-empty, getSubItems shows it as
     * an extra, selected first entry. It is reset to null once a real entry matches.
     */
    private String _temporaryValue;
    /**
     * The cached action for _temporaryValue; it is rebuilt only when its "value" differs from the
     * current temporary value, so repeated getSubItems calls reuse one object.
     */
    private LorvoriaAction _temporaryAction;
    /**
     * True while the editor is in code view; it hides the clear-formatting entry and is passed to
     * style actions so they bypass formatting.
     */
    private boolean _inCodeView = false;
    /**
     * Style actions from the last POPULATE_STYLES_COMBO event; the list is cleared and refilled on
     * each such event, then handed to _availableStyles.
     */
    private List _documentStyles = new ArrayList();
    /**
     * When false, addStyle lower-cases style names before it creates their actions.
     */
    private boolean _xmlOutput = false;
    
    /** keeps the allowed styles map for formatting and Tags when(if) this is a styles formatting action */
    AvailableStylesMap _availableStyles;


    
    /**
     * Created only for type 0 readers and null otherwise; getSubItems reads it only under type 0.
     */
    private LorvoriaAction _clearFormatting;

    /**
     * Only type 0 gets a border, a styles map and a clear-formatting action; clicking that action
     * fires REMOVE_FORMATTING_ACTION to the given listener.
     */
    public LorvoriaFontAction(EditorCommandHandler edCommand, int type, EventListener listener, Icon removeFormattingIcon) {
        _xmlOutput = edCommand.getConfig().isXMLOutput();
        _reader = new FontConfigReader(edCommand, type, listener);
        if (type == 0) {
           putValue("border", Boolean.TRUE);
           _availableStyles = new AvailableStylesMap(_reader);
           _clearFormatting = new LorvoriaAction(Languages.getString(333), removeFormattingIcon);
            _clearFormatting.putValue("border", Boolean.TRUE); //Draw a border.
            _clearFormatting.putValue("fontface", new Font(null, Font.PLAIN, 13));
            EventFiringActionListener eventFiringActionListener = new EventFiringActionListener(TextEvent.REMOVE_FORMATTING_ACTION, null, -1);
            eventFiringActionListener.addEventListener(listener);
            _clearFormatting.addActionListener(eventFiringActionListener);
        }
    }

    /* (non-Javadoc)
     * @see com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction#getSubItems()
     */
    public List getSubItems() {
        List items = new ArrayList();

        // A null or empty temporary value adds no extra entry.
        if (_temporaryValue != null && !"".equals(_temporaryValue)) {
            if (_temporaryAction == null || !_temporaryValue.equals(_temporaryAction.getValue("value"))) {
                _temporaryAction = _reader.createAction(_temporaryValue,_temporaryValue);
                _temporaryAction.setSelected(true);
            }
            // The view flag is pushed on every call, so a cached action picks up a view switch
            // made after it was built.
            if (_temporaryAction instanceof UpdatingStyleAction) {
                ((UpdatingStyleAction)_temporaryAction).bypassFormatting(_inCodeView);
            }

            items.add(_temporaryAction);
        }

        // For type 0 the item order is: temporary entry, clear formatting (design view only), then
        // the styles map's items. Other types give the temporary entry followed by every reader
        // element in index order.
        if (_reader.getType() == 0) {
            if (!_inCodeView) {
                items.add(getClearFormattingAction());
            }
            _availableStyles.addAllItemsTo(items);
        }
        else {
            for (int i = 0; i < _reader.getSize(); i++) {
                items.add(_reader.getElementAt(i));
            }
        }
        return items;
    }

    /**
     * Return a handle on the LorvoriaAction which removes formatting
     * @return the LorvoriaAction used to remove formatting
     */
    private LorvoriaAction getClearFormattingAction() {
        return _clearFormatting;
    }

    /**
     * Maps a single-digit HTML font size from 1 to 7 onto the CSS keyword scale so both forms
     * compare equal, e.g. "3" becomes "small". Any other string, such as "0", "8" or "12", is
     * returned unchanged.
     */
    private String normalizeSize(String value) {
        if (value.length() == 1 && Character.isDigit(value.charAt(0))) {
            // the value is a digit, and we need to somehow fit these into the
            // order.
            int val;
            try {
                val = Integer.parseInt(value);
                switch (val) {
                    case 1:
                        return "xx-small";
                    case 2:
                        return "x-small";
                    case 3:
                        return "small";
                    case 4:
                        return "medium";
                    case 5:
                        return "large";
                    case 6:
                        return "x-large";
                    case 7:
                        return "xx-large";
                }
            } catch (NumberFormatException e) {
                log.debug("Expected font size to be a number but it wasn't.", e);
            }
        }
        return value;
    }

    public void raiseEvent(TextEvent e) {
        // View switches are applied first for every reader type; the event is then routed by
        // reader type, and events that do not fit the type are ignored.
        if (e.getActionCommand() == TextEvent.TEXT_VIEW_ACTION) {
            setCodeView(true);
        } else if (e.getActionCommand() == TextEvent.DESIGN_VIEW_ACTION) {
            setCodeView(false);
        }
        
        if (_reader.getType() == 2 && e.getActionCommand() == TextEvent.FONT_SIZE_UPDATE) {
            updateSelectedFontSize(e);
        } else if (_reader.getType() == 1 && e.getActionCommand() == TextEvent.FONT_NAME_UPDATE) {
            updateSelectedFontFace(e);
        } else if (_reader.getType() == 0) {

            switch (e.getActionCommand()) {
                case TextEvent.POPULATE_STYLES_COMBO :
                    populateStylesCombo(e);
                    break;
                case TextEvent.FONT_STYLE_UPDATE :
                    updateSelectedStyle(e);
                    break;
                case TextEvent.CURRENT_ELEMENT_UPDATE :
                    // A null extra is passed on to the styles map, while an extra that is not an
                    // Element is ignored.
                    if (e.getExtraObject() == null || e.getExtraObject() instanceof Element) {
                        _availableStyles.updateCurrentElement((Element)e.getExtraObject());
                    }
                    break;
            }
        }
    }

    private void setCodeView(boolean codeView) {
        _inCodeView = codeView;
        if (_reader.getType() == 0) {
            _availableStyles.setInCodeView(codeView);
        }
    }

    private void updateSelectedStyle(TextEvent e) {
        String newValue = e.getExtraString();
        updateSelectedValue(newValue);
    }

    private void updateSelectedFontFace(TextEvent e) {
        String newValue = e.getExtraString();
        if (newValue == null) {
            // A null face at the cursor falls back to "Times New Roman", so a selection is still
            // attempted.
            newValue = "Times New Roman";
        }
        updateSelectedValue(newValue);
    }

    private void updateSelectedFontSize(TextEvent e) {
        String newValue = e.getExtraString();
        if (newValue == null) {
            // A null size falls back to "small", the same keyword normalizeSize gives for "3".
            newValue = "small";
        }
        // The cursor value is normalized here and each menu value is normalized in
        // updateSelectedValue, so a cursor size of "4" selects a "medium" entry.
        newValue = normalizeSize(newValue);
        updateSelectedValue(newValue);
    }

    /**
     * Update the selected item in the list according to the value at the cursor.
     * Fire a property change to force a full update of sub items if required.
     * @param styleAtCursor the new value.
     */
    private void updateSelectedValue(String styleAtCursor) {
        boolean foundEntry = false;
        String oldTemporaryValue = _temporaryValue;
        // Clearing the temporary value before calling getSubItems keeps the temporary entry out of
        // the scanned list, so only real entries can match. The old value is restored after the
        // loop.
        _temporaryValue = null;
        for (Iterator im = getSubItems().iterator(); im.hasNext();) {
            LorvoriaAction action = (LorvoriaAction)im.next();
            String value = (String)action.getValue("value");
            if (_reader.getType() == 2) {
                value = normalizeSize(value);
            }
            // Every entry is visited, which clears earlier selections; more than one entry ends up
            // selected if several match.
            if (isThereAMatchingStyleInTheMenu(styleAtCursor, value)) {
                action.setSelected(true);
                foundEntry = true;
            } else {
                action.setSelected(false);
            }
        }
        _temporaryValue = oldTemporaryValue;
        // An unmatched value becomes the temporary entry, and "subitems" is fired only when that
        // value changed, forcing the list to rebuild. A match drops any temporary entry. An
        // unmatched value equal to the current temporary one changes nothing.
        if (foundEntry == false && (_temporaryValue == null || ! _temporaryValue.equals(styleAtCursor))) {
            _temporaryValue = styleAtCursor;
            firePropertyChange("subitems", null, null);
        } else if (foundEntry) {
            _temporaryValue = null;
        }
        // This is fired on every update, so listeners refresh the shown selection even when the
        // list is unchanged.
        firePropertyChange("selected", Boolean.FALSE, Boolean.TRUE);
    }

    /** Returns true if the value retrieved from the cursor is the one to be selected in the menu.*/
    private boolean isThereAMatchingStyleInTheMenu(String valueAtCursor, String value) {
        if (valueAtCursor != null && value != null) {
            if (valueAtCursor.equalsIgnoreCase(value)) return true;
        }
        if (value != null) {
            String tagName = getTagName(value);
            String className = getClassName(value);
            
            if (valueAtCursor != null && className != null) {
                if (className.equalsIgnoreCase(getClassName(valueAtCursor))) {
                    if (tagName != null) {
                        return tagName.equalsIgnoreCase(getTagName(valueAtCursor));
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the text from the first dot to the end, dot included: "p.note" gives ".note" and
     * "a.b.c" gives ".b.c". Returns null when there is no dot.
     */
    private String getClassName(String value) {
        if (value.indexOf('.') > -1) {
            return value.substring(value.indexOf('.'));
        }
        return null;
    }

    /**
     * Returns the text before the first dot: "p.note" gives "p". Returns null when there is no dot
     * or the value starts with one.
     */
    private String getTagName(String value) {
        if (value.indexOf('.') > -1 && value.indexOf('.') != 0) {
            return value.substring(0, value.indexOf('.'));
        }
        return null;
    }

    /**
     * The event's extra object must be a List of String style names. addStyle turns each into an
     * action, and the resulting list replaces the styles map's document styles.
     */
    private void populateStylesCombo(TextEvent e) {
        _documentStyles.clear();
        List sStyles = (List)e.getExtraObject();
        
        for (Iterator iter = sStyles.iterator(); iter.hasNext();) {
            String sStyle = (String)iter.next();
            addStyle(sStyle);
        }
        _availableStyles.updateDocumentStyles(_documentStyles);
    }

    private void addStyle(String sStyle) {
        String name = sStyle;
        // Only the first createAction argument is lower-cased; the second keeps the original
        // string.
        if (!_xmlOutput)
            name = name.toLowerCase();
        UpdatingStyleAction action = (UpdatingStyleAction)_reader.createAction(name,sStyle);
        
        // Names containing a dot are always kept as candidates; other names are kept only when the
        // action's tag is an ETag.
        if ((sStyle.indexOf('.') != -1) || ((action.getTag()) instanceof ETag)) {//CSS classes  
            addStyle(action);
        }
    }
    
    /**
     * @param action the style action to be added.
     */
    private void addStyle(UpdatingStyleAction action) {
        // The final filter: TagStyleTypes decides whether the tag may appear in the style list.
        if (TagStyleTypes.isAllowedInStyleList(action.getTag())) {
            _documentStyles.add(action);
        }
    }
}

package com.lorvoria.editlive.java2.editor.actionhandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.color.ColorPopupMenu;
import com.lorvoria.editlive.java2.editor.table.TablePopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
   Action sub class that allows custom actions such as 
   selection and sub items. 
*/
public class LorvoriaAction extends AbstractAction implements Comparable
{

    private static final Log log = LogFactory.getLog(LorvoriaAction.class);

    /**
     * Show this action greyed out when disabled.
     */
    public static final String SHOW_WHEN_DISABLED = "showwhendisabled";

    /**
     * Is this button selected or not
     */
    public static final String SELECTED = "selected";


    /**
     * Does this button open up a color pop up.
     */
    public static final String COLOR = "color";

    /**
     * Does this button open up the table wizard.
     */
    public static final String TABLE_WIZARD = "tablewizard";


    /**
     * Does this button open up a font face pop up.
     */
    public static final String FONT = "fontface";

    /**
     * Does this button pop up the foreground color.
     */
    public static final String FOREGROUND_COLOR = "foregroundcolor";

    /**
     * Does this button pop up the background color.
     */
    public static final String BACKGROUND_COLOR = "backgroundcolor";

    /**
     * Does this button pop up the border.
     */
    public static final String BORDER = "border";


    /**
     * A list of static sub items for this LorvoriaAction.
     */
    public static final String SUB_ITEMS = "subitems";

    /**
     * Whether this action shows a checkmark.
     */
    public static final String SHOW_CHECKMARK = "showcheckmark";


    /**
     * Does this button allow you to edit the text on it.
     */
    public static final String ALLOW_TEXT = "allowtext";

    private boolean _selected = false;

    private List _cachedSubItems = null;
    
    private List _enabledFilters = new ArrayList();
   
    private List _actionListeners = new ArrayList();
    
    /**
     * Relays a filter's "enabled" change as the action's own combined state, so listeners see what
     * isEnabled() now returns rather than the filter's value alone.
     */
    private PropertyChangeListener _enabledFilterChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("enabled"))
                firePropertyChange(evt.getPropertyName(), evt.getOldValue(), isEnabled());
        }
    };

    
    public LorvoriaAction() 
    {
        super();
    }
    
    public LorvoriaAction(String name)
    {
        super(name);
    }

    public LorvoriaAction (String name, Icon icon)
    {
        super(name, icon);

    }

    public void addActionListener(ActionListener listener) {
        _actionListeners.add(listener);
    }
    
    public void removeActionListener(ActionListener listener) {
        _actionListeners.remove(listener);
    }
    
    public List getActionListeners() {
        return Collections.unmodifiableList(_actionListeners);
    }

    public void addEnabledFilter(EnabledFilter filter) {
        // The listener is attached before the filter is stored; filters are never removed, so a
        // filter added twice is consulted and listened to twice.
        filter.addPropertyChangeListener(_enabledFilterChangeListener);
        _enabledFilters.add(filter);
    }
    
    public List getEnabledFilters() {
        return Collections.unmodifiableList(_enabledFilters);
    }

    
    /**
     * Only enabled if enabled and all filters say they're enabled.
     */
    public boolean isEnabled() {
        // Any single disabled filter disables the action, regardless of the action's own enabled
        // flag.
        for (Iterator i = _enabledFilters.iterator(); i.hasNext(); )
            if (!((EnabledFilter) i.next()).isEnabled())
                return false;
        return super.isEnabled();
    }
    
    public void actionPerformed(ActionEvent e) {
        // Listeners run in the order they were added; one that throws stops the rest.
        for (Iterator i = _actionListeners.iterator(); i.hasNext(); )
            ((ActionListener) i.next()).actionPerformed(e);
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public void setSelected(boolean selected)
    {
        // The old value is read first so the change event carries both states; Swing drops the
        // event when they are equal.
        boolean oldSelected = isSelected();
        _selected = selected;
        firePropertyChange(SELECTED, oldSelected, isSelected());
        
    }

    /**
     * Return the static sub items, creating and caching them on first use.
     */
    public List getSubItems()
    {
        // A null result from createStaticSubItems is not cached, so it is asked again on every
        // call.
        if (_cachedSubItems == null)
        {
            _cachedSubItems = createStaticSubItems();
        }
        return _cachedSubItems;
    }
    
    /**
     * Creates the static sub items; returns null by default.
     * Subclasses override this to supply sub items.
     */
    protected List createStaticSubItems() {
        return null;
    }

    void setSubItems(List subItems) {
        // The list is copied, so later changes to the caller's list are not seen; a null argument
        // fails here.
        this._cachedSubItems = new ArrayList(subItems);
    }

    /**
     * Return a simple representation of this object.
     *
     */
    public String toString() {
        return (String) this.getValue(Action.NAME);
    }

    /**
     * Implement the Comparable interface.
     */
    public int compareTo(Object o)
    {
        if (o instanceof LorvoriaAction) {
            // Ordering and equality go by the NAME value only, so two distinct actions with the
            // same name are equal; a null name throws.
            return toString().compareTo(o.toString());
        } else {
            throw new ClassCastException("Unable to compare");
        }
    }
    
    public boolean equals(Object obj) {
        if (obj instanceof LorvoriaAction) {
            return compareTo(obj) == 0;
        } else {
            return false;
        }
    }
    
    public int hashCode() {
        // Consistent with equals because both use NAME; an action without a name throws here.
        return getValue(Action.NAME).hashCode();
    }
    
    public boolean hasSubItems()
    {
        return (getSubItems() != null);
    }

    public JPopupMenu getPopupMenu() {
        if (Boolean.TRUE.equals(this.getValue(COLOR)))
            return new ColorPopupMenu(this);
        if (Boolean.TRUE.equals(this.getValue(TABLE_WIZARD)))
            return new TablePopupMenu(this);
        return null;
    }

    public boolean allowsText()
    {
        return Boolean.TRUE.equals(getValue(ALLOW_TEXT));
    }

    public void setMnemonicFromName() 
    {   
        String description = (String) getValue(NAME);
        setMnemonicFromString(description);
    }

    public void setMnemonicFromString(String description)
    {        
        Object mnemonicKey = getValue("MnemonicKey");
            
        // An existing mnemonic is never overwritten, and empty or missing text leaves it unset.
        if (description == null || "".equals(description) || mnemonicKey != null) {
            return;
        }
        
        mnemonicKey = getMnemonicFromString(description);
        
        if (mnemonicKey != null) {
            putValue("MnemonicKey", mnemonicKey);
        }
    }
    
    /**
     * Returns the mnemonic of the first character in the string that has one.
     * @param description the text to take the mnemonic from
     */
    static Object getMnemonicFromString(String description) {
        // Characters with no KeyEvent constant are skipped, so "&Open" yields the mnemonic for
        // 'O'.
        for (int i=0; i < description.length(); i++) {
            char mnemonicChar = description.charAt(i);
            Object value = getMnemonicFromChar(mnemonicChar);
            
            if (value != null) {
                return value;
            }
            
        }
        return null;
    }
    
    /**
     * Turns a single char into a mnemonic
     * @param mnemonic the character to look up as a KeyEvent VK_ constant
     */
    static Object getMnemonicFromChar(char mnemonic) {
        try {
            StringBuffer fieldName = new StringBuffer();
            fieldName.append("VK_");
            // For 's' this looks up the field "VK_S" in KeyEvent and returns its value.
            fieldName.append(Character.toUpperCase(mnemonic));
            
            Object obj = null;
            Field f = null;

            Class cls = Class.forName("java.awt.event.KeyEvent");
            f = cls.getField(fieldName.toString());

            if (f == null) {
                return null;
            }

            obj = f.get(null);
            return obj;
            
        } catch (Exception e){
            log.error("Failed to parse mnemonic: " +  mnemonic);
            return null;
        }
    }    
}

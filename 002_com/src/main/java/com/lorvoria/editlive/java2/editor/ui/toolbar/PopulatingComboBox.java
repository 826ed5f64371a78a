/*
 * Shows a LorvoriaAction's sub items in a combo box through an inner model that reads the action's
 * list live on each call and turns a choice into the chosen sub action's actionPerformed.
 * setAction triggers configurePropertiesFromAction, which installs that model, so it must come
 * before updateItems. Actions whose "border" value is TRUE become style combos: a
 * StyleComboRenderer, a look-and-feel specific UI whose popup trims its height to the items, and a
 * width taken from the longest non-heading name, with outside preferred-size requests ignored.
 * Other actions use FaceComboBoxRenderer.
 */
package com.lorvoria.editlive.java2.editor.ui.toolbar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaCustomDropdownAction;
import com.lorvoria.editlive.java2.editor.styles.StyleComboRenderer;
import com.lorvoria.editlive.util.guiutils.UIUtils;
import com.sun.java.swing.plaf.motif.MotifComboBoxUI;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
* Dropdown button which can be populated with actions from a hierarchical menu
* system.
*/
public class PopulatingComboBox extends JComboBox {
	/**
	 * Set in the constructor before sizing; gates the preferred-size overrides below.
	 */
	private boolean _styleComboBox = false;

   /**
    * set the initially selected action, if there is one.
    * set the list of possiblities. This lets us have static
    * lists as well as lists whose contents get updated as
    * the state of the dynamic document changes.
    * @param ephAction The action with sub items
    */
	public PopulatingComboBox(LorvoriaAction ephAction) {

		// Configure
		setAction(ephAction);
		updateItems();
		UIUtils.setComponentOrientation(this);

		if (Boolean.TRUE.equals(ephAction.getValue("border"))){
			_styleComboBox = true;
			setRenderer(new StyleComboRenderer(this));

			// For Metal, Motif and Windows the UI is replaced by one whose popup calls
			// setSizeOfPopup before each show and lays its list out with GridLayout; look-and-feel
			// names are compared ignoring case.
			if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("metal")) {
				MetalComboBoxUI metalUI = new MetalComboBoxUI() {
					protected ComboPopup createPopup() {
						BasicComboPopup popup = new BasicComboPopup(this.comboBox) {
                            public void show() {
                                setSizeOfPopup(this, (LorvoriaActionComboBoxModel)getModel());
                                super.show();
                            }
                        };
						popup.setLayout(new GridLayout());
						return popup;
					}
				};
				setUI(metalUI);
			}

            if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("cde/motif")) {
				MotifComboBoxUI motifUI = new MotifComboBoxUI() {
					protected ComboPopup createPopup() {
						BasicComboPopup popup = new BasicComboPopup(this.comboBox) {
                            public void show() {
                                setSizeOfPopup(this, (LorvoriaActionComboBoxModel)getModel());
                                super.show();
                            }
                        };
						popup.setLayout(new GridLayout());
						return popup;
					}
				};
				setUI(motifUI);
			}

            if (UIManager.getLookAndFeel().getName().equalsIgnoreCase("windows")) {
				WindowsComboBoxUI windowsUI = new WindowsComboBoxUI() {
					protected ComboPopup createPopup() {
						BasicComboPopup popup = new BasicComboPopup(this.comboBox) {
                            public void show() {
                                setSizeOfPopup(this, (LorvoriaActionComboBoxModel)getModel());
                                super.show();
                            }
                        };
						popup.setLayout(new GridLayout());
						return popup;
					}
				};
				setUI(windowsUI);
			}

			// Aqua keeps its UI; only a JPopupMenu found as the first accessible child gets
			// GridLayout, and no height trimming applies.
			if (UIManager.getLookAndFeel().getName().toLowerCase().indexOf("aqua") >= 0){
				if(getUI().getAccessibleChildrenCount(this) > 0){
					if(getUI().getAccessibleChild(this, 0) instanceof JPopupMenu){
						JPopupMenu popup = (JPopupMenu)getUI().getAccessibleChild(this, 0);
						popup.setLayout(new GridLayout());
					}
				}
			}
		} else {
			setRenderer(new FaceComboBoxRenderer());
		}

		// Custom dropdown actions use a separate UIUtils sizing helper.
		if (ephAction instanceof LorvoriaCustomDropdownAction) {
			UIUtils.setCustomComboPrefSize(this);
		} else {
			UIUtils.setComboPrefSize(this);
		}
	}

    /**
     * Shrinks the popup's preferred height to the height the items
     * actually need, if that is less than the current preferred height.
     *
     * @param popup
     * @param model
     */
    private void setSizeOfPopup(BasicComboPopup popup, LorvoriaActionComboBoxModel model){
        if (model.getSize() == 0){
            return;
        }
        Dimension size = popup.getPreferredSize();
        int requiredHeight = 0;
        final int headerRowHeight = 41;
        int currentActionItem = 0;
        // Accumulates row heights until they reach the current preferred height or the items run
        // out: a heading adds font height plus 8, any other entry, null included, adds 41.
        // Example: preferred 300 with three plain rows gives 123, so the popup shrinks to 123;
        // with ten rows the loop stops at 328 after eight and 300 stays.
        while(requiredHeight < size.height){
            Action action = (Action) model.getElementAt(currentActionItem);

            Object headerValue = (action == null) ? null : action.getValue("IS_STYLE_HEADING");
            // Only the exact Boolean.TRUE instance counts as a heading here, and its "fontface"
            // value must be a Font.
            if (headerValue == Boolean.TRUE){
                Font font = (Font) action.getValue("fontface");
                final FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
                requiredHeight += fontMetrics.getHeight() + 6 + 2;
            }
            else{
                requiredHeight += headerRowHeight;
            }

            currentActionItem++;
            if (currentActionItem == model.getSize()){
                break;
            }
        }
        size.height = Math.min(size.height, requiredHeight);
        popup.setPreferredSize(size);
    }


    /**
	* Because the model is updated based on state from the LorvoriaAction,
	* we need to set it when the Action is first bound.
	*/
	protected void configurePropertiesFromAction(Action action) {
		// Each bound action gets a fresh model replacing the previous one; with no short
		// description, the name becomes the tooltip.
		super.configurePropertiesFromAction(action);
		setModel(new LorvoriaActionComboBoxModel((LorvoriaAction)action));
		if (action.getValue(Action.SHORT_DESCRIPTION) == null)
			setToolTipText((String)action.getValue(Action.NAME));
	}

   /**
    * Simply call update on the model
    */
	public void updateItems() {
		((LorvoriaActionComboBoxModel)getModel()).reloadItems();
	}

    /**
    * Combo box model backed by the sub items of an LorvoriaAction.
    */
	private static class LorvoriaActionComboBoxModel implements ComboBoxModel, PropertyChangeListener
	{
		/**
		 * The model registers itself on the action in its constructor so "selected" and "subitems"
		 * changes reach list listeners.
		 */
		private LorvoriaAction _action;
		private List _listeners = new ArrayList();

        /**
         * Simply construct from the action
         */
		public LorvoriaActionComboBoxModel(LorvoriaAction action){
			_action = action;
			_action.addPropertyChangeListener(this);
		}

        /**
         * Call all listeners to indicate that items will change.
         */
		public void reloadItems() {
			// Reports the whole range 0 to getSize() as changed so the view rereads every item.
			for (Iterator i = _listeners.iterator(); i.hasNext(); ) {
				ListDataListener l = (ListDataListener)i.next();
				l.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
			}
		}

        /**
         * No selection is stored in the model, so what the box shows always follows the sub items'
         * own isSelected state; null entries are skipped.
         */
        public Object getSelectedItem() {
			List items = _action.getSubItems();
			for (Iterator i = items.iterator(); i.hasNext(); ) {
				// Return the first item found that is selected
				LorvoriaAction item = (LorvoriaAction)i.next();
				if (item != null && item.isSelected()) {
					return item;
				}
			}

			// No selected items found
			return null;
		}

		/**
		 * A null choice is ignored; the chosen item is not recorded, so the displayed selection
		 * changes only once the sub actions' selected state does.
		 */
		public void setSelectedItem(Object anItem) {
			// Fire the actionPerformed on the item selected
            if (anItem != null)
                ((LorvoriaAction)anItem).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
		}

        // Gives the outer combo box access to the sub items.
        protected List getSubItems()
        {
            return _action.getSubItems();
        }

        /**
         * Size and elements come from the action's current list on every call, so they track sub
         * item changes without copying.
         */
        public int getSize() {
			return _action.getSubItems().size();
		}

		public Object getElementAt(int i) {
			List subItems = _action.getSubItems();
			return subItems.get(i);
		}

		public void addListDataListener(ListDataListener l) {
			_listeners.add(l);
		}

		public void removeListDataListener(ListDataListener l) {
			_listeners.remove(l);
		}

        public void propertyChange(PropertyChangeEvent evt) {
			// Monitor for "selected" and "subitems" changes
			if (evt.getPropertyName().equals("selected") || evt.getPropertyName().equals("subitems")) {
				// We fake a content change event for the whole list.
				List listeners = new ArrayList(_listeners);
				// Iterating a copy means a listener that adds or removes listeners while being
				// notified does not disturb the loop.
				for (Iterator i = listeners.iterator(); i.hasNext(); ) {
					ListDataListener l = (ListDataListener)i.next();
					l.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize()));
				}
			}
		}
	}

    /**
     * Style combos ignore outside sizing, so their width comes only from the prototype in
     * getPreferredSize.
     */
    public void setPreferredSize(Dimension preferredSize) {
        if(!_styleComboBox){
            super.setPreferredSize(preferredSize);
        }
    }

    public Dimension getPreferredSize() {
        // The prototype is picked once, on the first call for a style combo, and not recomputed if
        // items change later; two pixels are then added to the width.
        if(_styleComboBox && (getPrototypeDisplayValue() == null)){
            setPrototypeDisplayValue(findLongestAction(getNonHeadingActions()));
        }
        Dimension size = super.getPreferredSize();
        if(_styleComboBox){
            size.width += 2;
        }
        return size;
    }

    /**
     * Measures each NAME in the combo's font; the strict comparison keeps the first of equal
     * widths, and null comes back for an empty list.
     */
    private Object findLongestAction(List actions){
        int maxLength = 0;
        Font comboFont = getFont();
        FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(comboFont);
        Object prototypeAction = null;
        for (Iterator iterator = actions.iterator(); iterator.hasNext();) {
            LorvoriaAction candidate = (LorvoriaAction) iterator.next();

            int stringWidth = fontMetrics.stringWidth(((String) candidate.getValue(Action.NAME)));
            if(stringWidth > maxLength){
                maxLength = stringWidth;
                prototypeAction = candidate;
            }
        }
        return prototypeAction;
    }

    private List getNonHeadingActions(){
        List actions = new ArrayList();
        LorvoriaActionComboBoxModel model = (LorvoriaActionComboBoxModel) getModel();
        List items = model.getSubItems();
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            LorvoriaAction action = (LorvoriaAction) iter.next();
            // Drops null entries and any action with an IS_STYLE_HEADING value at all, even FALSE,
            // unlike setSizeOfPopup, which treats only TRUE as a heading.
            if(action != null && action.getValue("IS_STYLE_HEADING") == null){
                actions.add(action);
            }
        }
        return actions;
    }
}

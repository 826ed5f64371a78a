package com.lorvoria.editlive.java2.editor.ui.toolbar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.VersionUtils;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A toggle button bound to an action; on platforms where handleBorderPainting() holds, the border
 * tracks hover and the selected state, and text appears only when the action allows it.
 */
public class ToolbarButton extends JToggleButton {

    static final Dimension WINDOWS_BUTTON_DIMENSION = new Dimension(23, 23);

    PropertyChangeListener _actionChangeListener = new ActionPropertyChangeListener();

    private boolean _useDefaultSize;

    /**
     * Client-property key holding Boolean.TRUE while the mouse is over the button; setSelected
     * reads it so a hover border is not cleared by a state change.
     */
    static final Object MOUSE_OVER = new Object();

    /**
     * Shared by every button, so it keeps no state of its own and works only through the event
     * source.
     */
    static final MouseListener BORDER_LISTENER = new MouseAdapter() {

        public void mouseExited(final MouseEvent e) {
            updateBorder(e, Boolean.FALSE);
        }

        public void mouseEntered(final MouseEvent e) {
            updateBorder(e, Boolean.TRUE);
        }

        private void updateBorder(final MouseEvent e, final Boolean value) {
            final Object source = e.getSource();
            if (source instanceof ToolbarButton) {
                final ToolbarButton src = (ToolbarButton)source;

                //Only unselected buttons follow the mouse; selected ones keep their border.
                if (!src.isSelected()) {
                    src.setBorderPainted(value.booleanValue());
                }
                src.putClientProperty(MOUSE_OVER, value);
            }
        }
    };

    private KeyStroke _acceleratorKey;

    final boolean _allowBorderPainting;

    public ToolbarButton(final Action action) {
        this(action, true);
    }

    public ToolbarButton(final Action action, final boolean allowBorderPainting) {
        _allowBorderPainting = allowBorderPainting;

        setAction(action);

        if (handleBorderPainting()) {
            //By default the border isn't displayed.
            setBorderPainted(false);

            putClientProperty(MOUSE_OVER, Boolean.FALSE);
            addMouseListener(BORDER_LISTENER);
        }
        
        setName((String)action.getValue(Action.NAME));

        // Any model change, including a user click, is overridden by the action's selected state,
        // so the action stays the single source of truth. This assumes the action is an
        // LorvoriaAction; any other action type would fail the cast here.
        getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                boolean value = ((LorvoriaAction)getAction()).isSelected();
                setSelected(value);
            }
        });

    }

    public boolean handleBorderPainting() {
        return _allowBorderPainting &&
               (VersionUtils.IS_WINDOWS || VersionUtils.isJava4() ||
                (VersionUtils.IS_MAC && !VersionUtils.isMacOsX5OrAbove()));
    }

    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        if (_useDefaultSize) {
            return dim;
        }

        if (EToolBar.USE_CAPSULE_STYLE) {
            // If we're using a capsule button need to adjust for the weird placement of the icon.
            dim = new Dimension(dim.width - 6, dim.height);
        }
        else if (VersionUtils.IS_WINDOWS) {
            return WINDOWS_BUTTON_DIMENSION;
        }

        return dim;
    }

    public void setSelected(boolean value) {
        super.setSelected(value);

        // Only Boolean.FALSE counts as "not hovering"; when border handling is off the property is
        // never set and the border is left alone.
        if (handleBorderPainting() && Boolean.FALSE.equals(getClientProperty(MOUSE_OVER))) {

                // While the mouse isn't over the button, the border shows the selected state
                setBorderPainted(value);
        }
    }

    public void setBorderPainted(boolean b) {
        if (handleBorderPainting()) {

            // Never paint the border of a disabled button.

            b = b && isEnabled();
        }

        super.setBorderPainted(b);
    }

    public void setAction(final Action action) {
        // Detach from the previous action first, so its property changes no longer reach this
        // button.
        if (getAction() != null) {
            getAction().removePropertyChangeListener(_actionChangeListener);
        }

        // Text is either always present, never present or dynamic.  The 'dynamic' value is set on
        // the action.

        if (Boolean.TRUE.equals(action.getValue("allowtext"))) {
            _useDefaultSize = true;
        }
        else {
            // Text isn't allowed by the action, so clear any text that's set in the button.
            putClientProperty("hideActionText", Boolean.TRUE);
            setText(null);
        }

        super.setAction(action);
        action.addPropertyChangeListener(_actionChangeListener);
        // -1 clears any mnemonic that super.setAction derived from the action.
        setMnemonic(-1);

        _acceleratorKey = (KeyStroke)action.getValue(Action.ACCELERATOR_KEY);
    }

    /**
     * Sets the properties on this button to match those in the specified
     * <code>Action</code>, then applies the icon, a tooltip fallback and the selected state.
     *
     * @param a  the <code>Action</code> from which to get the properties
     */
    protected void configurePropertiesFromAction(final Action a) {
        super.configurePropertiesFromAction(a);

        // Only set the icon when the action has one
        final Icon i = (Icon)a.getValue(Action.SMALL_ICON);
        if (i != null) {
          setIcon(i);
        }

        // Fall back to the name as tooltip when there is no short description.
        if (a.getValue(Action.SHORT_DESCRIPTION) == null) {
            setToolTipText((String)a.getValue(Action.NAME));
        }

        // Handle selected state.
        final Action action = a;
        if (action instanceof LorvoriaAction) {
            final LorvoriaAction localAction = (LorvoriaAction)action;
            setSelected(localAction.isSelected());
        }
    }

    public void setText(final String text) {
        // Text appears only when both the default-size flag and the action allow it; otherwise any
        // text, including text set by Swing from the action, is cleared.
        if (_useDefaultSize && getLorvoriaAction().allowsText()) {
            super.setText(text);
        }
        else {
            super.setText(null);
        }
    }

    // awt.Component
    protected void processMouseEvent(final MouseEvent e) {
        super.processMouseEvent(e);
    }

    private class ActionPropertyChangeListener implements PropertyChangeListener {
        public void propertyChange(final PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("selected")) {
                setSelected(Boolean.TRUE.equals(evt.getNewValue()));
            }
            else if (evt.getPropertyName().equals("Name")) {
                final String text = (String)evt.getNewValue();
                if (getAction().getValue(Action.SHORT_DESCRIPTION) == null) {
                    updateText(text);
                }
            }
            else if (evt.getPropertyName().equals("allowtext")) {
                updateText((String)getAction().getValue(Action.SHORT_DESCRIPTION));
            }
        }
    }

    public void setUseDefaultSize(final boolean useDefault) {
        _useDefaultSize = useDefault;
    }

    public KeyStroke[] getRegisteredKeyStrokes() {
        if (_acceleratorKey != null) {
            return new KeyStroke[] {_acceleratorKey};
        }

        return new KeyStroke[0];
    }

    public int getConditionForKeyStroke(final KeyStroke aKeyStroke) {
        // The accelerator fires whenever the window has focus, not only when this button does.
        if (aKeyStroke.equals(_acceleratorKey)) {
            return JComponent.WHEN_IN_FOCUSED_WINDOW;
        }
        return super.getConditionForKeyStroke(aKeyStroke);
    }

    private LorvoriaAction getLorvoriaAction() {
        return (LorvoriaAction)getAction();
    }

    public void adjustSize() {
        final LorvoriaAction action = (LorvoriaAction)getAction();

        setUseDefaultSize(true);
        // Clearing the preferred size first lets getPreferredSize report the natural size rather
        // than a fixed size from an earlier call.
        setPreferredSize(null);

        if (!action.allowsText()) {
            // Icon-only buttons are made square.
            final Dimension pref = getPreferredSize();
            // Width is set to the height, e.g. a natural size of 30x24 becomes 24x24.
            setPreferredSize(new Dimension(pref.height, pref.height));
        }
    }

    /**
     * Updates the tooltip and text of the button, used for dynamic text handling.
     * @param text The new tooltip and text.
     */
    private void updateText(final String text) {
        setToolTipText(text);
        setText(text);
    }

}

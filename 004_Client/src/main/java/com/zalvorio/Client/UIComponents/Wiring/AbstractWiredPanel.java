/*
 * A panel base that registers its controls with a shared AbstractWiredDataModel and reacts to
 * their edits. addWiredComponent has the model wrap each control and keeps the returned wrapper.
 * It records the underlying Swing components for setEnabled and attaches this panel as the fitting
 * listener. Every listener callback ends in the subclass's setComponentStates.
 * updateWiredComponents and updateWiredModel touch only the wrappers this panel added, whereas the
 * model's methods of the same names cover every wrapper the model holds.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.UIShared.ClassVersionColumnSelector.ClassVersionColumnPanel;
import com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector.VersionClassYearPanel;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.Client.UIComponents.Tree.TreeNodeSelectorPanel;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public abstract class AbstractWiredPanel extends JPanel implements ActionListener, DocumentListener, ChangeListener, TreeSelectionListener, ListSelectionListener {

    private Application application;
    private AbstractWiredDataModel wiring;
    /**
     * Swing controls enabled and disabled together by setEnabled; a ButtonGroup contributes each
     * of its buttons.
     */
    private Vector<JComponent> components = new Vector<JComponent>();
    /**
     * Only the wrappers created through this panel; the model may hold more from other panels.
     */
    private Vector<WiredComponent> wiredComponents = new Vector<WiredComponent>();
    private JComponent initFocusComponent;

    /**
     * Static and not final, so a change here affects every panel.
     */
    protected static int STD_COMPONENT_HEIGHT = 20;

    public AbstractWiredPanel(Application application, AbstractWiredDataModel wiring) {
        super(new BorderLayout());
        this.application = application;
        this.wiring = wiring;
    }

    protected void addWiredComponent(Object o, int objectId) {
        // The model returns null for types it does not wrap, such as a plain JTree. Such a control
        // is still recorded and listened to, but it is not in this panel's wrapper list.
        WiredComponent wc = wiring.addWiredComponent(o, objectId);
        if (wc != null)
            wiredComponents.addElement(wc);
        // The JComponent test comes first, so a WiredComponent that is also a JComponent is
        // recorded as itself rather than as its base component.
        if (o instanceof JComponent) {
            components.addElement((JComponent) o);
        } else if (o instanceof WiredComponent) {
            JComponent component = ((WiredComponent) o).getBaseComponent();
            components.addElement(component);
        } else if (o instanceof ButtonGroup) {
            ButtonGroup grp = (ButtonGroup) o;
            Enumeration<AbstractButton> e = grp.getElements();
            while (e.hasMoreElements())
                components.addElement(e.nextElement());
        }
        addListener(o);
    }

    private void addListener(Object o) {
        // Text fields and areas are watched through their documents, and spinners through their
        // models. An unknown type only prints a message and gets no listener.
        if (o instanceof JCheckBox) {
            ((JCheckBox) o).addActionListener(this);
        } else if (o instanceof JTextField)
            ((JTextField) o).getDocument().addDocumentListener(this);
        else if (o instanceof JTextArea)
            ((JTextArea) o).getDocument().addDocumentListener(this);
        else if (o instanceof JSpinner)
            ((JSpinner) o).getModel().addChangeListener(this);
        else if (o instanceof JComboBox)
            ((JComboBox) o).addActionListener(this);
        else if (o instanceof ButtonGroup) {
            ButtonGroup grp = (ButtonGroup) o;
            Enumeration<AbstractButton> e = grp.getElements();
            while (e.hasMoreElements())
                e.nextElement().addActionListener(this);
        } else if (o instanceof JFontAndColorChooser)
            ((JFontAndColorChooser) o).addActionListener(this);
        else if (o instanceof TreeNodeSelectorPanel)
            ((TreeNodeSelectorPanel) o).addChangeListener(this);
        else if (o instanceof JTree)
            ((JTree) o).getSelectionModel().addTreeSelectionListener(this);
        else if (o instanceof ClassVersionColumnPanel)
            ((ClassVersionColumnPanel) o).addActionListener(this);
        else if (o instanceof VersionClassYearPanel)
            ((VersionClassYearPanel) o).addActionListener(this);
        else if (o instanceof com.zalvorio.Client.Modules.UIShared.TreeNodeSelector.TreeNodeSelectorPanel)
            ((com.zalvorio.Client.Modules.UIShared.TreeNodeSelector.TreeNodeSelectorPanel) o).addActionListener(this);
        else if (o instanceof JList)
            ((JList) o).addListSelectionListener(this);
        else if (o instanceof WiredComponent) {
            // don't listen to this the wiredcomponent will do the listening itself
        } else
            System.out.println("Undefined type - listener no added " + o.getClass().toString());
    }

    /**
     * Scans this panel's wrappers for the id and prints a message on the first hit before
     * returning true.
     */
    private boolean isDuplicate(int id) {
        for (WiredComponent w : wiredComponents)
            if (w.getBaseComponentId() == id) {
                System.out.println("DUPLICATE WIRED COMPONENT ADDED TO PANEL " + id);
                return true;
            }
        return false;
    }

    /**
     * Unlike the model's updateWiredComponents, this does not switch processChange off while
     * filling the controls.
     */
    public void updateWiredComponents() {
        for (WiredComponent wc : wiredComponents) {
            wc.updateComponentFromModel();
        }
    }

    public void updateWiredModel() {
        for (WiredComponent wc : wiredComponents)
            wc.updateModelFromComponent();
    }

    /**
     * Every listener method funnels into setComponentStates. Document events fire on each
     * insertion or removal, so typing calls it once per change.
     */
    public void actionPerformed(ActionEvent e) {
        this.setComponentStates();
    }

    public void removeUpdate(DocumentEvent e) {
        this.setComponentStates();
    }

    public void insertUpdate(DocumentEvent e) {
        this.setComponentStates();
    }

    public void changedUpdate(DocumentEvent e) {
        this.setComponentStates();
    }

    public void stateChanged(ChangeEvent e) {
        this.setComponentStates();
    }

    public void valueChanged(TreeSelectionEvent e) {
        this.setComponentStates();
    }

    public void valueChanged(ListSelectionEvent e) {
        this.setComponentStates();
    }

    protected abstract void setComponentStates();

    protected abstract void setupPanel();

    protected abstract void setComponentLists();

    public Application getApplication() {
        return this.application;
    }

    public AbstractWiredDataModel getWiring() {
        return wiring;
    }

    public void setWiring(AbstractWiredDataModel wiring) {
        this.wiring = wiring;
    }

    public Vector<JComponent> getPanelComponents() {
        return components;
    }

    public void setPanelComponents(Vector<JComponent> components) {
        this.components = components;
    }

    /**
     * Toggles only the recorded components and does not call the superclass, so the panel's own
     * enabled flag stays as it was.
     */
    public void setEnabled(boolean state) {
        Iterator<JComponent> iter = getPanelComponents().iterator();
        while (iter.hasNext()) {
            JComponent component = iter.next();
            component.setEnabled(state);
        }
    }

    protected void setFocusTraversal() {
        setFocusCycleRoot(true);
        // The returned key set cannot be modified, so it is copied. Enter is added alongside the
        // existing forward keys such as Tab.
        Set forwardKeys = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        Set newForwardKeys = new HashSet(forwardKeys);
        newForwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                newForwardKeys);
    }

    public void setInitFocusComponent(JComponent comp) {
        this.initFocusComponent = comp;
    }

    public void focus() {
        // Does nothing until setInitFocusComponent has been called.
        if (initFocusComponent == null)
            return;
        initFocusComponent.requestFocusInWindow();
    }

}

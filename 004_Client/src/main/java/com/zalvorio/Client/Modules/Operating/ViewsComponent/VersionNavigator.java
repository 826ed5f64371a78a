/*
 * Side panel that shows a version folder tree above a list of open versions and turns user
 * gestures into string commands for registered VersionEventListeners. Double-clicking a version in
 * the tree, or picking a popup entry, adds its node to the open list and sends the chosen command.
 * Selecting a row in the open list syncs the tree and sends "activate", and closing asks every
 * listener through canClose before removing the row and sending "close". The open list stores
 * NavigatorTreeNode objects, and several lookups build a fresh node for a version and find it
 * through equals. As a NavigatorTreeParent, its add, delete and change callbacks answer no.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.List.JMultiLineTooltipList;
import com.zalvorio.Client.UIComponents.List.ListIconNodeRenderer;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDNDTransferHandler;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDiagram;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeListener;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeParent;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNodeContainer;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VersionNavigator extends JPanel implements NavigatorTreeParent,
        NavigatorTreeListener, MouseListener {
    private Application application;
    private NavigatorTreeDiagram foldersDiagram;
    private DefaultListModel listModel;
    private JList openList;
    private JButton closeButton;
    /**
     * Notified in insertion order; processAction and canClose walk this vector.
     */
    private Vector<VersionEventListener> listeners;
    private JPopupMenu popupMenu;
    /**
     * Both actions share one class and differ only in the command string they pass to openVersion.
     */
    private ViewAction viewAction,journalAction ;

    /**
     * listeners and application are assigned before the panels are built because the panel
     * builders call getApplication, and buildActions runs last since it needs application for
     * images and labels.
     */
    public VersionNavigator(Application application) {
        super(new BorderLayout());
        listeners = new Vector<VersionEventListener>();
        this.application = application;

        add(createFoldersPanel(), BorderLayout.CENTER);
        add(createOpenListPanel(), BorderLayout.SOUTH);
        buildActions();
        setBackground(Color.white);
    }

    public JPanel createFoldersPanel() {
        // --------------------------------------
        // Create the Folders panel.
        JPanel foldersPanel = new JPanel(new BorderLayout());

        // Create the Folders navigator tree and diagram.
        NavigatorTree nt = new NavigatorTree(getApplication().getLocalName("Versions"));
        foldersDiagram = new NavigatorTreeDiagram(getApplication(), nt, this);

        // The handler object is not kept; only its construction with the diagram is relied on.
        new NavigatorTreeDNDTransferHandler(foldersDiagram);

        foldersDiagram.setEditable(false);
        foldersDiagram.addNavigatorTreeListener(this);
        foldersDiagram.addMouseListener(this);

        JScrollPane treeScrollPane = new JScrollPane(foldersDiagram);

        treeScrollPane.getViewport().setPreferredSize(new Dimension(170, 250));
        treeScrollPane.getViewport().setMaximumSize(new Dimension(200, 1000));
        treeScrollPane
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        treeScrollPane
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        foldersPanel.add(treeScrollPane, BorderLayout.CENTER);

        return foldersPanel;
    }

    public JPanel createOpenListPanel() {
        // --------------------------------------
        // Create the Open List panel.

        // Build the open list.
        listModel = new DefaultListModel();
        // The model holds NavigatorTreeNode elements, whose renderer shows each node's icon and
        // name.
        openList = new JMultiLineTooltipList(
                listModel);
        openList.setCellRenderer(new ListIconNodeRenderer(getApplication()));

        JScrollPane openListScrollPane = new JScrollPane(openList);
        openListScrollPane.getViewport()
                .setPreferredSize(new Dimension(170, 160));
        openListScrollPane.getViewport().setMinimumSize(
                new Dimension(0, 160));
        openListScrollPane.getViewport().setMaximumSize(
                new Dimension(200, 1000));
        openListScrollPane
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
        toolbar.setFloatable(false);
        toolbar.setFocusable(false);
        toolbar.setBorderPainted(true);
        toolbar.setRollover(true);

        closeButton = new JButton(application.getImage(UIConstants.FOLDER_OUT));
        closeButton.setToolTipText(application.getLocalName("Close"));
        closeButton.setBorderPainted(true);
        closeButton.setRolloverEnabled(true);
        closeButton.setFocusPainted(true);
        closeButton.setOpaque(false);
        closeButton.setRequestFocusEnabled(false);
        closeButton.setFocusable(false);

        Dimension closeButtonSize = new Dimension(22, 22);
        closeButton.setMaximumSize(closeButtonSize);
        closeButton.setPreferredSize(closeButtonSize);
        closeButton.setMinimumSize(closeButtonSize);
        // Starts disabled because the open list starts empty; setButtonState enables it once a row
        // is selected.
        closeButton.setEnabled(false);

        toolbar.add(closeButton);

        javax.swing.JLabel label =
            ComponentFactory.createFixedSizeLabel("   " + getApplication().getLocalName("Open Versions"),
                                                  20, 20, JLabel.LEFT, false);
        // Manage the open list.
        openList.addListSelectionListener(new OpenListSelectionListener());
        closeButton.addActionListener(new CloseActionListener());

        // Create the Open Versions panel.
        JPanel panel = new JPanel(new BorderLayout());

        // Populate the Open Versions panel.
        panel.add(openListScrollPane);
        panel.add(label, BorderLayout.NORTH);
        panel.add(toolbar, BorderLayout.WEST);

        return panel;
    }

    /**
     * Called after every selection change and every close, so the close button is enabled exactly
     * when a row is selected; it also pulls focus back to the open list.
     */
    private void setButtonState() {
        if (openList.getSelectedIndex() >= 0) {
            closeButton.setEnabled(true);
        } else {
            closeButton.setEnabled(false);
        }

        openList.requestFocusInWindow();
    }

    private class OpenListSelectionListener implements ListSelectionListener {

        public OpenListSelectionListener() {
        }

        /**
         * Adjusting events are skipped so a drag across rows sends one "activate" for the final
         * row rather than one per row passed.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }

            // Runs before the empty-selection return so the button is also disabled when the
            // selection is cleared.
            setButtonState();

            // -------------------------------------
            // Get the event source's selected index.

            // Get the selected index.
            int i = openList.getSelectedIndex();

            if (i < 0) {
                // The selection has been cleared, so exit.
                return;
            }

            // ---------------------------------
            // Get the selected index's element.

            // Get the element, which should be a tree node.
            NavigatorTreeNode node = (NavigatorTreeNode) listModel.getElementAt(i);

            // Get the tree node's navigator object.
            if (!(node.getNavigatorObject() instanceof Version)) {
                // The object is not a version, so exit.
                return;
            }
            // Selecting the node in the tree keeps the tree highlight in step with the open list
            // before listeners are told to activate the version.
            Version version = (Version) node.getNavigatorObject();
            // --------------------------------------------
            // Set the selected version in the tree.

            foldersDiagram.setTreeNodeSelected(node);

            // -------------------------
            // Activate the version.

            processAction(version, "activate");
        }
    }

    private class CloseActionListener implements ActionListener {

        public CloseActionListener() {
        }

        /**
         * Acts on the selected open-list row; a close vetoed by any listener leaves the row in
         * place.
         */
        public void actionPerformed(ActionEvent e) {
            // -------------------------------------
            // Get the event source's selected index.

            // Get the selected index.
            int i = openList.getSelectedIndex();

            if (i < 0) {
                // Nothing is selected, so exit.
                return;
            }

            // ---------------------------------
            // Get the selected index's element.

            // Get the element, which should be a tree node.
            NavigatorTreeNode node = (NavigatorTreeNode) listModel.getElementAt(i);

            // Get the tree node's navigator object.
            if (!(node.getNavigatorObject() instanceof Version)) {
                // The object is not a version, so exit.
                return;
            }
            Version version = (Version) node.getNavigatorObject();

            // closeVersion is called with notifyFlag true, so it asks the listeners through
            // canClose a second time before removing the row.
            if (canClose(version)) {
                closeVersion(version, true);
            }
        }
    }

    /**
     * Replaces the shown tree, renames its id to the localized "Versions" label and expands the
     * single-node path; the open list is then emptied because its nodes belong to the previous
     * tree.
     */
    public void setTree(NavigatorTree tree) {
        tree.setTreeId(getApplication().getLocalName("Versions"));
        foldersDiagram.setTree(tree);
        foldersDiagram.reloadTree();
        foldersDiagram.openSingleNodePath();
        foldersDiagram.setEditable(false);

        // Notifies listeners with "close" for each open version but does not consult canClose, so
        // no listener can veto this reset.
        closeAllVersions(true);
    }

    public Application getApplication() {
        return application;
    }

    /**
     * This callback and those through canChangeNavigatorTree answer no or null, so the diagram
     * offers no add, delete or structural change here.
     */
    public boolean deleteNavigatorObject(NavigatorObject vertexObject) {
        return false;
    }

    public boolean canDeleteNavigatorObject(NavigatorObject vertexObject) {
        return false;
    }

    public NavigatorObject addNavigatorObject(String objectType, int nodeId) {
        return null;
    }

    public boolean canAddNavigatorObjects() {
        return false;
    }

    public boolean canAddNavigatorObject(String string) {
        return false;
    }

    public void setNotifyNavigatorTree(boolean notifyMode) {
    }

    public NavigatorObject getPlaceholderNavigatorObject() {
        return null;
    }

    /**
     * Icon index 0 of the "Version" object type, used by the diagram for version nodes.
     */
    public ImageIcon getNavigatorObjectIcon() {
        return getApplication().getImageManager().getImageForObject("Version", 0);
    }

    public String getNameForObject() {
        return getApplication().getLocalName("Version");
    }

    public boolean canChangeNavigatorTree() {
        return false;
    }

    public void navigatorTreeNodeSelected(NavigatorTreeNode selectedNavigatorTreeNode) {
    }

    /**
     * Every tree click comes here with the "view" command; openVersion decides from the click
     * count and button whether anything happens.
     */
    public void navigatorTreeNodeClicked(NavigatorTreeNode selectedNavigatorTreeNode,
            int clickCount, int mouseButton) {
        // Open the version.
        openVersion(selectedNavigatorTreeNode, "view", clickCount, mouseButton);
    }

    /**
     * A node not yet open is added only on a left double-click; clicks of any kind on a node
     * already in the open list re-activate it; anything else is ignored. ViewAction passes 2 and
     * BUTTON1 so a popup choice takes the opening path with its own command.
     */
    public void openVersion(NavigatorTreeNode selectedNavigatorTreeNode, String command, int clickCount,
            int mouseButton) {
        // ---------------------------------------
        // Invoke the event dependent on its type.

        // Get the navigator object.
        if (!(selectedNavigatorTreeNode.getNavigatorObject() instanceof Version)) {
            // The object is not a version, so exit.
            return;
        }
        Version version = (Version) selectedNavigatorTreeNode.getNavigatorObject();

        // indexOf matches with equals, so a node counts as open when it compares equal to a stored
        // node.
        int i = listModel.indexOf(selectedNavigatorTreeNode);

        // Example: a left single-click on an unopened version gives clickCount 1, fails this test
        // and also the i >= 0 test, so nothing is sent.
        if (i < 0 && clickCount >= 2 && mouseButton == MouseEvent.BUTTON1) {
            // The node is not in the list, so add it to the list
            // and open the version.

            // Add the node to the list.
            listModel.addElement(selectedNavigatorTreeNode);

            // Open the version.
            processAction(version, command);
            selectVersion(version, true);
        } else if (i >= 0) {
            // The node is already in the list, so activate it.

            processAction(version, "activate");
            // setSelectedValue inside selectVersion fires OpenListSelectionListener when the
            // selection changes, so listeners can get a second "activate" before the "select".
            selectVersion(version, true);
        }
    }

    public void navigatorTreeChanged(NavigatorTreeNode rootNode) {
    }

    /**
     * Duplicates are allowed; a listener added twice receives each command twice and is asked
     * canClose twice.
     */
    public void addVersionEventListener(VersionEventListener list) {
        listeners.add(list);
    }

    public void removeVersionEventListener(VersionEventListener list) {
        listeners.remove(list);
    }

    /**
     * Commands are plain strings; this class sends "view", "journal", "activate", "select" and
     * "close".
     */
    private void processAction(Version p, String command) {
        for (VersionEventListener l : listeners) {
            l.actionPerformed(p, command);
        }
    }

    /**
     * Stops at the first listener that refuses, so later listeners are not asked; with no
     * listeners every close is allowed.
     */
    private boolean canClose(Version p) {
        for (VersionEventListener l : listeners) {
            if (!l.canClose(p)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Always removes the element at index 0 until the list is empty, so every row is removed once
     * in list order.
     */
    public void closeAllVersions(boolean notifyFlag) {
        // --------------------------------------
        // Close all items in the open list.

        while (listModel.getSize() > 0) {
            // removeElement below removes the first element equal to this one, which is this same
            // first row.
            NavigatorTreeNode elementFolder = (NavigatorTreeNode) listModel.elementAt(0);

            // Remove the first element from the list.
            listModel.removeElement(elementFolder);

            // Notify listeners of a close event.
            if (notifyFlag) {
                // Rows whose node carries no Version are removed silently.
                if (elementFolder.getNavigatorObject() instanceof Version) {

                    processAction((Version) elementFolder.getNavigatorObject(), "close");
                }
            }
        }

        setButtonState();
    }

    /**
     * With notifyFlag false the close is done without asking listeners and without a "close"
     * event, but a neighbouring row is still selected with notification.
     */
    public void closeVersion(Version p, boolean notifyFlag) {
        if (notifyFlag) {
            if (!canClose(p)) {
                return;
            }
        }

        // Builds a fresh node for the version so the row can be found through equals, since the
        // stored node itself is not at hand.
        NavigatorTreeNode elementFolderClose = new NavigatorTreeNode(foldersDiagram.getTree(), p);
        int elementIndex = listModel.indexOf(elementFolderClose);

        if (elementIndex >= 0) {
            listModel.remove(elementIndex);
        }

        if (notifyFlag) {
            processAction(p, "close");
        }

        // Picks the row that slides into the closed row's place, or the new last row. Example:
        // open [A,B,C], closing C at index 2 leaves size 2, 2 > 1 so index becomes 1 and B is
        // selected; closing B at index 1 selects C; closing the only row gives -1 and selects
        // nothing.
        if (elementIndex > listModel.getSize() - 1) {
            elementIndex--;
        }
        if (elementIndex >= 0 && elementIndex <= listModel.getSize() - 1) {
            elementFolderClose = (NavigatorTreeNode) listModel.elementAt(elementIndex);

            if (elementFolderClose.getNavigatorObject() instanceof Version) {
                p = (Version) elementFolderClose.getNavigatorObject();
                // Select the neighbouring version.
                selectVersion(p, true);
            }
        }

        setButtonState();
    }

    /**
     * setSelectedValue finds the row through equals on a freshly built node and scrolls it into
     * view; a version not in the open list leaves the selection as it was, yet "select" is still
     * sent when notifyFlag is true.
     */
    public void selectVersion(Version p, boolean notifyFlag) {
        NavigatorTreeNode selectedDescriptor = new NavigatorTreeNode(foldersDiagram.getTree(), p);

        // Select the version.
        openList.setSelectedValue(selectedDescriptor, true);

        if (notifyFlag) {
            processAction(p, "select");
        }
    }

    public NavigatorTreeDiagram getFoldersDiagram() {
        return foldersDiagram;
    }

    /**
     * Builds the tree popup shown by mousePressed, with one entry per view command.
     */
    private void buildActions() {
         popupMenu = new JPopupMenu();
         viewAction = new ViewAction("Balance View", "view",this.application.getImage(UIConstants.CLASS_VIEWS_SMALL));
         journalAction = new ViewAction("Journal Entry", "journal",this.application.getImage(UIConstants.JOURNAL));
         JMenuItem viewMI = new JMenuItem(viewAction);
         popupMenu.add(viewMI);
         // Adding the Action directly makes the popup create its menu item; both routes give an
         // item bound to the action.
         popupMenu.add(journalAction);

          // Applies the standard font to each popup item, since the items are created with the
          // default menu font.
          MenuElement[] me = popupMenu.getSubElements();

          for (int i = 0; i < me.length; i++) {
              me[i].getComponent().setFont(Application.getStandardFont());
          }

    }

    public boolean askPermissionToModifyNavigator() {
        return true;
    }

    public void setAdditionalActionStates(NavigatorTreeNode selectedNavigatorTreeNode) {

    }

    public void buildAdditionalActions(JPopupMenu popupMenu, JToolBar toolBar) {

    }

    // ///////////////////////////////////////////////////////////////////////////////
    // ViewAction
    // Opens the selected version with the given command.
    // ///////////////////////////////////////////////////////////////////////////////
    private class ViewAction extends AbstractAction {

        /**
         * menuString is localized for the label and, through setToolTipText, for the tooltip;
         * command becomes the action command that actionPerformed reads back.
         */
        public ViewAction(String menuString, String command, Icon icon) {
          putValue(NAME, application.getLocalName(menuString));

          if (icon != null) {
              putValue(SMALL_ICON, icon);
          }

          putValue(ACTION_COMMAND_KEY, command);
          setToolTipText(menuString);
      }

      public void setToolTipText(String toolTipText) {
          putValue(SHORT_DESCRIPTION,
                  application.getLocalName(toolTipText));
      }

      /**
       * Uses the diagram's current tree selection, which mousePressed sets to the row under the
       * pointer before showing the popup.
       */
      public void actionPerformed(java.awt.event.ActionEvent e) {
          NavigatorTreeNodeContainer tnc =
                  getFoldersDiagram().getSelectedTreeNodeContainer();
          if (tnc == null) {
              return;
          }
          NavigatorTreeNode tn = tnc.getTreeNode();

          if (tn == null) {
              return;
          }
          String cmd = e.getActionCommand();
          // The fixed click count 2 and BUTTON1 make openVersion take the open path with "view" or
          // "journal" as the command.
          openVersion(tn, cmd, 2,
                    MouseEvent.BUTTON1);


        }
    }


    public void mouseClicked(MouseEvent e) {
}

/**
 * Right-clicks and other non-left single presses on an unopened version move the tree selection to
 * that row and show the view popup.
 */
public void mousePressed(MouseEvent e) {

    // -1 means the press was not on any row; such presses change nothing and show no popup.
    int selRow = getFoldersDiagram().getRowForLocation(e.getX(), e.getY());

    if (selRow != -1) {
        if (getFoldersDiagram().getSelectionCount() <= 0) {
            getFoldersDiagram().setSelectionRow(selRow);
        } else if (!(getFoldersDiagram().getSelectionRows()[0] == selRow)) {
            getFoldersDiagram().setSelectionRow(selRow);
        }
    } else {
        return;
    }
    NavigatorTreeNodeContainer tnc = getFoldersDiagram().getTreeNodeContainerUnderMouse();

    if (tnc == null) {
        return;
    }
    NavigatorTreeNode tn = tnc.getTreeNode();

    if (tn == null) {
        return;
    }
    // Folder nodes without a navigator object get no popup.
    if (!tn.isNavigatorObject()) {
        return;
    }
    // Versions already open get no popup.
    if (listModel.indexOf(tn)>=0) return;

    // A left press never shows the popup, leaving left clicks to the diagram's click handling in
    // navigatorTreeNodeClicked.
    if (e.getClickCount() == 1 && e.getButton() != MouseEvent.BUTTON1) {
        popupMenu.show(e.getComponent(),
                       e.getX(), e.getY());

    }

}

public void mouseReleased(MouseEvent e) {

}

public void mouseEntered(MouseEvent e) {
}

public void mouseExited(MouseEvent e) {
}

}

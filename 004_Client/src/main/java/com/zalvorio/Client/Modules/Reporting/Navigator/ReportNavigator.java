/*
 * A Swing panel that shows a folder tree of reports above a list of open reports, and turns tree
 * clicks, popup actions and list selections into string events such as "activate", "design",
 * "execute", "select" and "close", delivered to the registered ReportEventListener objects. The
 * tree diagram calls back into this class through NavigatorTreeParent for permission checks,
 * creation, deletion and extra popup actions, and through NavigatorTreeListener for clicks and
 * moves. The open list stores NavigatorTreeNode wrappers, and lookups build a fresh node for a
 * report and rely on the list model matching it against the stored nodes. Creating or duplicating
 * a report saves it through ReportingDataModel and then opens it in design mode.
 */
package com.zalvorio.Client.Modules.Reporting.Navigator;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportingDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.DuplicateDialog;
import com.zalvorio.Client.UIComponents.List.JMultiLineTooltipList;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDNDTransferHandler;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeDiagram;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeListener;
import com.zalvorio.Client.UIComponents.NavigatorTree.NavigatorTreeParent;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.Toolbar.ToolbarButton;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTree;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNode;
import com.zalvorio.ClientServer.Data.NavigatorTree.NavigatorTreeNodeContainer;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDefinition;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportDistributionTarget;
import com.zalvorio.ClientServer.Data.Reporting.Report;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Interfaces.NavigatorObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReportNavigator extends JPanel implements NavigatorTreeParent, NavigatorTreeListener {

    private Application application;
    private NavigatorTreeDiagram foldersDiagram;
    private ReportListModel listModel;
    private JList openList;
    private JButton closeButton;
    /**
     * Listeners are called in registration order by processAction and canClose; canClose stops at
     * the first one that refuses.
     */
    private Vector<ReportEventListener> listeners = new Vector<ReportEventListener>();
    /**
     * The three popup actions stay null until buildActions runs, and setAdditionalActionStates
     * uses them without a null check, so buildAdditionalActions must have been called first.
     */
    private ReportAction reportDesignAction;
    private ReportAction reportExecuteAction;
    private ReportAction reportDuplicateAction;
    private ReportingDataModel dataModel;
    /**
     * Drives the images drawn by the list renderer; startAnimator and stopAnimator do nothing
     * while it is null.
     */
    private ReportListImageAnimator animator;
    /**
     * Kept as fields so removeFoldersPanel can detach and rearrange them after construction.
     */
    private JPanel foldersPanel, openListPanel;

    /**
     * Both panels are built here, and the tree starts as an empty NavigatorTree titled with the
     * localized "Reports" until reload installs the report set's tree.
     */
    public ReportNavigator(Application application, ReportingDataModel dataModel) {
        super(new BorderLayout());

        this.application = application;
        this.dataModel = dataModel;

        add(createFoldersPanel(), BorderLayout.CENTER);
        add(createOpenListPanel(), BorderLayout.SOUTH);
        setBackground(Color.white);



    }

    public JPanel createFoldersPanel() {
        //setup the folders panel
        foldersPanel  = new JPanel(new BorderLayout());

        NavigatorTree nt = new NavigatorTree(getApplication().getLocalName("Reports"));
        foldersDiagram = new NavigatorTreeDiagram(getApplication(), nt, this);
        // The new handler is not stored here; it is only handed the diagram.
        new NavigatorTreeDNDTransferHandler(foldersDiagram);
        // Editability comes from the report set's navigator permission, and reload sets it again
        // from the same source.
        foldersDiagram.setEditable(canChangeNavigatorTree());

        foldersDiagram.addNavigatorTreeListener(this);

        foldersDiagram.setShowPopupAlways(true);

        JScrollPane treeScrollPane = new JScrollPane(foldersDiagram);
        treeScrollPane.getViewport().setPreferredSize(new Dimension(250, 250));
        treeScrollPane.getViewport().setMaximumSize(new Dimension(350, 1000));
        treeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        foldersPanel.add(treeScrollPane, BorderLayout.CENTER);

        foldersPanel.add(foldersDiagram.getToolBar(), BorderLayout.WEST);
        return foldersPanel;

    }

    /**
     * Leaves only the open-reports panel: it is detached from SOUTH and added again in CENTER so
     * it takes the space freed by the tree.
     */
    public void removeFoldersPanel() {
        if (foldersPanel == null) {
            return;
        }
        remove(foldersPanel);
        removeOpenListPanel();
        add(openListPanel, BorderLayout.CENTER);
    }

    /**
     * Each call replaces the list model, animator and list, so any earlier list contents are not
     * carried over.
     */
    public JPanel createOpenListPanel() {
        listModel = new ReportListModel();
        animator = new ReportListImageAnimator(application, listModel);
        openList = new JMultiLineTooltipList(listModel);
        openList.setCellRenderer(new ReportListRenderer(getApplication(), animator));

        JScrollPane openListScrollPane = new JScrollPane(openList);
        openListScrollPane.getViewport().setPreferredSize(new Dimension(170, 160));
        openListScrollPane.getViewport().setMinimumSize(new Dimension(0, 160));
        openListScrollPane.getViewport().setMaximumSize(new Dimension(200, 1000));
        openListScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
        toolbar.setFocusable(false);
        toolbar.setBorderPainted(true);
        toolbar.setRollover(true);
        toolbar.setFloatable(false);

        closeButton = new ToolbarButton(application.getImage(UIConstants.FOLDER_OUT));
        closeButton.setToolTipText(application.getLocalName("Close"));
        closeButton.setFocusPainted(true);
        Dimension closeButtonSize = new Dimension(22, 22);
        closeButton.setMaximumSize(closeButtonSize);
        closeButton.setPreferredSize(closeButtonSize);
        closeButton.setMinimumSize(closeButtonSize);
        // Stays disabled until setButtonState sees a selected row.
        closeButton.setEnabled(false);
        toolbar.add(closeButton);

        toolbar.add(new ThinSeparator(false));

        // The leading spaces indent the caption text inside the fixed-size label.
        JLabel label = ComponentFactory.createFixedSizeLabel("   " + getApplication().getLocalName("Open Reports"), 20, 20, JLabel.LEFT, false);

        openList.addListSelectionListener(new OpenListSelectionListener());
        closeButton.addActionListener(new CloseActionListener());

        openListPanel = new JPanel(new BorderLayout());

        openListPanel.add(openListScrollPane);
        openListPanel.add(label, BorderLayout.NORTH);
        openListPanel.add(toolbar, BorderLayout.WEST);

        return openListPanel;

    }

    public void removeOpenListPanel() {
        if (openListPanel == null) {
            return;
        }
        remove(openListPanel);
    }

    public void startAnimator() {
        if (animator == null) {
            return;
        }
        animator.start();
    }

    public void stopAnimator() {
        if (animator == null) {
            return;
        }
        animator.stop();
    }

    /**
     * Asks the model to re-render every row, passing this navigator to each call; does nothing if
     * the list panel was never built.
     */
    public void refreshList() {
        if (listModel == null) {
            return;
        }
        for (int i = 0; i < listModel.size(); i++) {
            listModel.renderItem(this, i);
        }
    }

    /**
     * Enables Close only when a row is selected, then moves keyboard focus back to the list so it
     * stays there after a close or a new selection.
     */
    private void setButtonState() {
        if (openList.getSelectedIndex() >= 0) {
            closeButton.setEnabled(true);
        } else {
            closeButton.setEnabled(false);
        }
        openList.requestFocusInWindow();
    }

    /**
     * On a settled selection change, updates the Close button, selects the matching node in the
     * folder tree and fires "activate" for the report; events marked as still adjusting are
     * ignored so one user selection fires once.
     */
    private class OpenListSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }
            setButtonState();
            int i = openList.getSelectedIndex();
            if (i < 0) {
                return;
            }
            // Every element of the list model is a NavigatorTreeNode, as added by openReport and
            // addReportToList.
            NavigatorTreeNode node = (NavigatorTreeNode) listModel.getElementAt(i);
            if (!(node.getNavigatorObject() instanceof Report)) {
                return;
            }
            Report report = (Report) node.getNavigatorObject();
            foldersDiagram.setTreeNodeSelected(node);
            processAction(report, "activate");
        }

    }

    /**
     * Asks the listeners whether the selected report may close, then calls closeReport with notify
     * true, which consults the listeners again before removing the row.
     */
    private class CloseActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            int i = openList.getSelectedIndex();
            if (i < 0) {
                return;
            }
            NavigatorTreeNode node = (NavigatorTreeNode) listModel.getElementAt(i);
            if (!(node.getNavigatorObject() instanceof Report)) {
                return;
            }
            Report report = (Report) node.getNavigatorObject();

            if (!canClose(report)) {
                return;
            }
            closeReport(report, true);
        }

    }

    /**
     * Installs the report set's tree under the localized "Reports" id, redraws it, refreshes
     * editability, and finally closes every open report with "close" notifications.
     */
    public void reload() {

        NavigatorTree tree = getDataModel().getReportSet().getNavigatorTree();
        tree.setTreeId(getApplication().getLocalName("Reports"));
        foldersDiagram.setTree(tree);
        foldersDiagram.reloadTree();
        foldersDiagram.setEditable(getDataModel().getReportSet().canChangeReportsNavigator());
        closeAllReports(true);

    }

    public Application getApplication() {
        return application;
    }

    private boolean canDesignReport(Report report) {
        return dataModel.canDesignReport(report);
    }

    /**
     * Refuses deletion when the report is open in the list, has unsaved changes, has context
     * security level 1 below 7, is locked by another session, belongs to a user whose major role
     * is 3 or higher, or when the report set does not allow creating reports; every check must
     * pass.
     */
    private boolean canDeleteReport(Report report) {
        // A fresh node wrapper is built only to test list membership, so this depends on the list
        // model matching it against the stored node.
        NavigatorTreeNode node = new NavigatorTreeNode(getFoldersDiagram().getTree(), report);
        if (listModel.contains(node)) {
            return false;
        }
        if (report.isChanged()) {
            return false;
        }
        if (report.getSecurityAccess().getContextSecLevel(1) < 7) {
            return false;
        }

        if (CommonUtilitiesClient.isObjectLockedByAnotherSession(getApplication(), report)) {
            return false;
        }
        if (application.getSessionManager().getUser().getMajorRole() > 2) {
            return false;
        }
        if (!getDataModel().getReportSet().canCreateReports()) {
            return false;
        }
        return true;
    }

    private boolean canExecuteReport(Report report) {
        return getDataModel().canExecuteReport(report);
    }

    @Override
    public boolean canChangeNavigatorTree() {
        return getDataModel().getReportSet().canChangeReportsNavigator();
    }

    @Override
    public boolean canAddNavigatorObjects() {
        return getDataModel().getReportSet().canCreateReports();
    }

    /**
     * A throwaway report is built so edit() can be run on it, then the name is checked against
     * both viewable and non-viewable reports and against an 80-character limit. Because the
     * duplicate check comes first, a name that is both taken and 81 characters long only shows
     * "Duplicate Report".
     */
    @Override
    public boolean canAddNavigatorObject(String objectId) {
        if( !canAddNavigatorObjects() ) {
            return false;
        }

        Report r = createReport(objectId);
        if (!r.edit()) {
            return false;
        }
        if (getDataModel().getReportSet().getReports().indexOf(r) >= 0 ||
                getDataModel().getReportSet().getNonViewableReports().indexOf(r) >= 0) {
				getApplication().Msg("Duplicate Report");
			return false;
		}
		if (objectId.length() > 80) {
			getApplication().Msg("Report name too long");
			return false;
		}
		return true;
	}


	@Override
	public NavigatorObject addNavigatorObject(String objectId, int nodeId) {

		// Runs the same checks again here, so edit() is also called on a separate throwaway report
		// before the one that is kept.
		if( !canAddNavigatorObject(objectId)) {
			return null;
		}

		// instantiate the new object
		Report r = createReport(objectId);
		r.setFolderId(nodeId);
		r.setReportId(objectId);
		// The report is added to the set and marked dirty before the save, and the wait cursor and
		// status message surround only the save call.
		getDataModel().getReportSet().getReports().addElement(r);
		getDataModel().setDirty(r);
		getApplication().setCursorWait();
		getApplication().setMessageBarMessage(getApplication().getLocalName("Creating report..."));
		getDataModel().save(r);
		getApplication().setMessageBarMessage(" ");
		getApplication().setCursorDefault();

        NavigatorTreeNode node = new NavigatorTreeNode(foldersDiagram.getTree(), r);
        // noClicks of 2 is needed because openReport only adds a report that is not yet open when
        // noClicks is at least 2.
        openReport(node, "design", 2);

		return r;
	}

    /**
     * The dialog is given every report, viewable and non-viewable, and the same 80-character
     * limit, so it can refuse names that canAddNavigatorObject would refuse. Any status other than
     * ST_OK cancels and returns null; the copy goes into the original's folder.
     */
    public Report duplicateReport(Report originalReport) {

        if( !canAddNavigatorObjects() ) {
            return null;
        }

        // Get name of new object and instantiate it
        Vector<Report> allReports = new Vector<Report>(dataModel.getReportSet().getReports());
        allReports.addAll(dataModel.getReportSet().getNonViewableReports());
        DuplicateDialog dlg = new DuplicateDialog(getApplication().getAppFrame(), getApplication(), getApplication().getAppFrame(),
                getApplication().getImageManager().getImage(UIConstants.REPORT_SMALL), "Report", originalReport, 80, allReports);
        dlg.setVisible(true);
        if (dlg.getStatus().getCode() != DuplicateDialog.ST_OK) {
            return null;
        }
        return duplicateReport(originalReport, dlg.getDuplicateObjectId(), originalReport.getFolderId());

	}

    /**
     * Builds the copy from a definition retrieved under the original id, not from the in-memory
     * original, after saving the original when it has changes and the model has dirty reports. The
     * copy is then saved, added to the tree next to the selected node, and opened in design mode.
     */
    private Report duplicateReport(Report originalReport, String newReport, int nodeId) {
        // save the original first if it has unsaved changes
        if (originalReport.isChanged() && getDataModel().isReportsDirty()) {
            getApplication().setCursorWait();
            getApplication().setMessageBarMessage(getApplication().getLocalName("Saving report..."));
            getDataModel().save(originalReport);
            getApplication().setMessageBarMessage(" ");
            getApplication().setCursorDefault();
        }
        // create the new report
        Report r = createReport(newReport);
        r.setFolderId(nodeId);
        r.setReportId(newReport);
        getDataModel().getReportSet().getReports().addElement(r);
        getDataModel().setDirty(r);
        // retrieve the original report
        Report retrievedReport = new Report(originalReport.getReportId());
        getDataModel().retrieveReportDefinition(retrievedReport, false);
        // copy the definition, preserve the security
        ReportDefinition rdef = retrievedReport.getReportDefinition();
        rdef.setReport(r);
        r.setReportDefinition(rdef);
        //at this point in time , there is a report definition that shows a different name to the one saved.
        //This is okay and will be rectified at the next save operation.

        // re-create the security assignments against the new report
        Vector<ObjectSecurity> roleSecurity = new Vector<ObjectSecurity>(r.getRoleSecurity());
        Vector<ObjectSecurity> userSecurity = new Vector<ObjectSecurity>(r.getUserSecurity());
        r.getRoleSecurity().clear();
        r.getUserSecurity().clear();
        try {
            for (ObjectSecurity ros: roleSecurity) {
                r.getRoleSecurity().add(ros.clone(r));
            }
            for (ObjectSecurity uos: userSecurity) {
                r.getUserSecurity().add(uos.clone(r));
            }
        } catch (CloneNotSupportedException ex) {
            // If a clone throws, the stack trace is printed and the loops stop, so entries after
            // the failing one are not put back.
            ex.printStackTrace();
        }
        // adjust file locations in the distribution targets
        for (ReportDistributionTarget target : rdef.getReportDistribution().getTargets()) {
            // Only locations containing the original id change, and String.replace swaps every
            // occurrence: with original "SALES_Q1" and new "SALES_Q2", "out/SALES_Q1.pdf" becomes
            // "out/SALES_Q2.pdf".
            if (!target.getFileLocation().contains(originalReport.getReportId())) {
                continue;
            }
            target.setFileLocation(target.getFileLocation().replace(originalReport.getReportId(), newReport));
        }
        // now save it....
        getApplication().setCursorWait();
        getApplication().setMessageBarMessage(getApplication().getLocalName("Creating report..."));
        getDataModel().save(r);
        getApplication().setMessageBarMessage(" ");
        getApplication().setCursorDefault();

        NavigatorTreeNode node = new NavigatorTreeNode(foldersDiagram.getTree(), r);
        // The node is registered with the tree and wrapped in a leaf container, so the copy cannot
        // hold children.
        foldersDiagram.getTree().getNodes().add(node);
        NavigatorTreeNodeContainer mtn = new NavigatorTreeNodeContainer(node);
        mtn.setAllowsChildren(false);
        // The copy is placed under the parent of whichever container is currently selected, then
        // the siblings are sorted and the model is told the subtree changed before the copy is
        // selected.
        NavigatorTreeNodeContainer parentContainer = foldersDiagram.getSelectedTreeNodeContainer().getParentContainer();
        parentContainer.add(mtn);
        parentContainer.sortChildren();
        foldersDiagram.getTreeModel().nodeStructureChanged(parentContainer);
        foldersDiagram.setSelectedNode(mtn);

        openReport(node, "design", 2);

        return r;

    }

    /**
     * Builds an unsaved, new report owned by the current user: one user security entry, an
     * initialized definition stamped with who and when, and the changed flag set.
     */
    private Report createReport(String objectId) {
		Report r = new Report(objectId);
		r.setNewReport(true);
		User u = getApplication().getSessionManager().getUser();

		int sc[] = new int[10];
		// The loop covers indexes 0 to 8 only, so the array ends as 6,7,6,7,7,7,7,7,7 with index 9
		// left at Java's default 0.
		for (int i=0; i<9; i++) {
			sc[i] = 7;
			if (i == 0 || i==2) sc[i] = 6;
		}

		ObjectSecurity os = new ObjectSecurity(u, r, sc);
		r.setSecurityAccess(os);
		r.getUserSecurity().addElement(os);
		
		r.getReportDefinition().initialize(getDataModel().getReportSet().getReportDesignElements());
		r.getReportDefinition().getReportControl().setWhoLastUpdated(u);
		r.getReportDefinition().getReportControl().setWhenLastUpdated(new Date());
		r.setChanged(true);
		return r;
	}



	@Override
	public boolean canDeleteNavigatorObject(NavigatorObject no) {
		// Anything that is not a Report, including null, cannot be deleted.
		Report report = extractReport(no);
		if( report == null) {
			return false;
		}

        return canDeleteReport(report);
	}


	/**
	 * After the permission check, the report is closed with notification, removed from the report
	 * set's list, and then deleted through the data model under a wait cursor.
	 */
	@Override
	public boolean deleteNavigatorObject(NavigatorObject no) {
		Report report= extractReport(no);
		if( report == null ) {
			return false;
		}

		if( !canDeleteNavigatorObject(no)) {
			return false;
		}

		// canDeleteReport already required the report not to be open, so this mainly sends the
		// "close" event and clears the report's data.
		closeReport(report, true);
		getApplication().setCursorWait();
		getApplication().setMessageBarMessage(getApplication().getLocalName("Deleting report..."));
		getDataModel().getReportSet().getReports().remove(report);
		getDataModel().deleteReport(report);
		getApplication().setMessageBarMessage(" ");
		getApplication().setCursorDefault();
		return true;
	}

	/**
	 * Returns null for null or for any object that is not a Report, so callers need only one null
	 * test.
	 */
	private Report extractReport(NavigatorObject no) {
		if( no == null) {
			return null;
		}

		if( !(no instanceof Report) ) {
			return null;
		}
		return (Report)no;
	}

	/**
	 * The requested notify state is not used by this navigator.
	 */
	@Override
	public void setNotifyNavigatorTree(boolean state) {
	}

    /**
     * Built through createReport, so the placeholder carries the same default security and
     * initialized definition as a real new report.
     */
    @Override
    public NavigatorObject getPlaceholderNavigatorObject() {
        return createReport("");
    }


    @Override
	public ImageIcon getNavigatorObjectIcon() {
		// Always uses image variant 0 of the "Report" object icon.
		return getApplication().getImageManager().getImageForObject("Report", 0);
	}

	@Override
	public String getNameForObject() {
		return getApplication().getLocalName("Report");
	}

    // NavigatorTreeListener
    @Override
    public void navigatorTreeNodeSelected(NavigatorTreeNode node) {
	}

    // NavigatorTreeListener
    @Override
    public void navigatorTreeNodeClicked(NavigatorTreeNode node, int noClicks, int button) {

		Report report = extractReport(node.getNavigatorObject());
		if( report == null ) {
			return;
		}

        if (!canDesignReport(report) && !canExecuteReport(report)) {
            return;
        }

        if (noClicks >= 2 && button == 1) {
            if( canExecuteReport(report)) {
               openReport(node, "execute", noClicks);
            } else if (canDesignReport(report)) {
                openReport(node, "design", noClicks);
            }
        } else if( noClicks == 1) {
            openReport(node, "activate", noClicks);
		}
	}

    // NavigatorTreeListener
	@Override
	public void navigatorTreeChanged(NavigatorTreeNode node) {
        // For a folder node the model is marked dirty with null and nothing else happens; for a
        // report node its new folder is stored under a wait cursor shown on the diagram.
        if (!node.isNavigatorObject()) {
            getDataModel().setDirty(null);
            return;
		}
		Report report= extractReport(node.getNavigatorObject());
		
		if( report == null ) {
			return;
		}
		getApplication().setCursorWait(getFoldersDiagram());
		getApplication().setMessageBarMessage(getApplication().getLocalName("Moving report..."));
		getDataModel().updateReportFolder(report);
		getApplication().setMessageBarMessage(" ");
		getApplication().setCursorDefault(getFoldersDiagram());
	}


    /**
     * "duplicate" only notifies listeners and never touches the list. Otherwise a report not yet
     * open is appended and gets the requested event, while one already open gets "activate"
     * instead; both then go through selectReport, which also fires "select". A single click on a
     * report not yet open does nothing apart from the action-state refresh at the end.
     */
    private void openReport(NavigatorTreeNode node, String type, int noClicks) {

		if (!(node.getNavigatorObject() instanceof Report)) {
			return;
		}
		Report report = (Report)node.getNavigatorObject();

        if (type.equals("duplicate")) {
            processAction(report, type);
        } else {
            // Activate the report if it is already open
            // otherwise open it			
		int i = listModel.indexOf(node);
		if (i < 0 && noClicks >= 2) {
			listModel.addElement(node);
			    processAction(report, type);
			
			// setSelectedValue also triggers OpenListSelectionListener, so a double-click on a new
			// report fires "execute", then "activate" if the selection moved, then "select".
			selectReport(report, true);
		} else if (i >= 0) {
			processAction(report, "activate");
			selectReport(report, true);
		}
	}
        getFoldersDiagram().setActionStates(getFoldersDiagram().getSelectedTreeNodeContainer());
    }

	/**
	 * Moves the report to the end of the list if it is already there, then selects it without a
	 * "select" event; the list's own selection listener may still fire "activate".
	 */
	public void addReportToList(Report report) {
		NavigatorTreeNode node = new NavigatorTreeNode(getFoldersDiagram().getTree(), report);
		int i = listModel.indexOf(node);
		if (i >= 0) {
			listModel.removeElementAt(i);
		}
		listModel.addElement(node);
		selectReport(report, false);
        getFoldersDiagram().setActionStates(getFoldersDiagram().getSelectedTreeNodeContainer());
	}

	/**
	 * With no listeners registered the answer is true.
	 */
	private boolean canClose(Report report) {
		for (ReportEventListener list : listeners) {
			if (!list.canClose(report)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes rows from the front until the list is empty. With notify true each report gets
	 * "close" without asking canClose first, so listeners cannot refuse, and report data is not
	 * cleared as it is in closeReport.
	 */
	public void closeAllReports(boolean notify) {
		while (listModel.getSize() > 0) {
			NavigatorTreeNode node = (NavigatorTreeNode)listModel.elementAt(0);
			listModel.removeElement(node);
			if (notify) {
				if (!(node.getNavigatorObject() instanceof Report)) {
					continue;
				}
				processAction((Report)node.getNavigatorObject(), "close");
			}
		}
		setButtonState();
		getFoldersDiagram().setActionStates(getFoldersDiagram().getSelectedTreeNodeContainer());
	}

	/**
	 * With notify true, listeners may refuse before anything changes. After removal the row that
	 * slid into the freed index is selected, or the previous one if the last row was removed:
	 * closing C in A,B,C selects B at index 1, and closing A selects B at index 0. A report not in
	 * the list still has its data cleared, and nothing is selected.
	 */
	public void closeReport(Report report, boolean notify) {

		// Test whether listeners will allow this to be
		// closed before doing anything.
		if (notify) {
			if (!canClose(report)) {
				return;
			}
		}

		// Remove report from list
		NavigatorTreeNode node = new NavigatorTreeNode(foldersDiagram.getTree(), report);
		int i = listModel.indexOf(node);
		if (i >= 0) {
			listModel.remove(i);
		}
		if (notify) {
			processAction(report, "close");
		}

		report.setReportData(null);
		// Steps back one row when the removed row was the last, so the index stays inside the
		// shortened list.
		if (i > listModel.getSize() - 1) {
			i--;
		}
		if (i >= 0 && i <= listModel.getSize() - 1) {
			node = (NavigatorTreeNode)listModel.elementAt(i);
			if (node.getNavigatorObject() instanceof Report) {
				Report sreport = (Report)node.getNavigatorObject();
				selectReport(sreport, true);
			}
		}


		setButtonState();
		getFoldersDiagram().setActionStates(getFoldersDiagram().getSelectedTreeNodeContainer());
	}

	/**
	 * Scrolls the matching row into view; the "select" event is sent even if the report is not in
	 * the list.
	 */
	public void selectReport(Report report, boolean notify) {
		NavigatorTreeNode node = new NavigatorTreeNode(foldersDiagram.getTree(), report);
		openList.setSelectedValue(node, true);
		if (notify) {
			processAction(report, "select");
		}
	}

	public NavigatorTreeDiagram getFoldersDiagram() {
		return foldersDiagram;
	}

	public void addReportEventListener(ReportEventListener list) {
		listeners.add(list);
	}

	public void removeReportEventListener(ReportEventListener list) {
		listeners.remove(list);
	}

	/**
	 * Action types are plain strings, so listeners must compare them with the same literals used
	 * here.
	 */
	private void processAction(Report report, String actionType) {

		for (ReportEventListener list : listeners) {
			list.actionPerformed(report, actionType);
		}
	}

	/**
	 * All three actions are disabled first, so folder nodes leave them off. For a report, design
	 * and execute are enabled only while it is not in the open list, and duplicate follows the
	 * create permission.
	 */
	@Override
	public void setAdditionalActionStates(NavigatorTreeNode ntn) {

    	reportDesignAction.setEnabled(false);
        reportExecuteAction.setEnabled(false);
        reportDuplicateAction.setEnabled(false);

    	Report report = extractReport(ntn.getNavigatorObject());
    	if( report == null) {
    		return;
    	}
        if (listModel.indexOf(ntn) < 0) {
            reportDesignAction.setEnabled(canDesignReport(report));
            reportExecuteAction.setEnabled(canExecuteReport(report));
        }
        reportDuplicateAction.setEnabled(canAddNavigatorObjects());

    }


    @Override
    public void buildAdditionalActions(JPopupMenu popup, JToolBar toolBar) {
		buildActions(popup);
	}

	/**
	 * Each call makes three new action objects and replaces the fields, so the enabled states only
	 * affect the latest menu built.
	 */
	private void buildActions(JPopupMenu popupMenu) {

		reportDesignAction = new ReportAction("Design", "design", application.getImage(UIConstants.DESIGN));
		reportExecuteAction = new ReportAction("Execute", "execute", application.getImage(UIConstants.REPORT_SMALL));
        reportDuplicateAction = new ReportAction("Duplicate", "duplicate", application.getImage(UIConstants.DUPLICATE_SMALL));

        popupMenu.add(reportDuplicateAction);
        popupMenu.addSeparator();
        popupMenu.add(reportDesignAction);
        popupMenu.add(reportExecuteAction);

	}

	/**
	 * Receives the action command keys "design", "execute" or "duplicate" and passes noClicks 2 so
	 * an unopened report is added to the list.
	 */
	public void performAction(String cmd) {

    	NavigatorTreeNodeContainer tnc = getFoldersDiagram().getSelectedTreeNodeContainer();
    	if( tnc == null ) {
    		return;
    	}

		NavigatorTreeNode tn = tnc.getTreeNode();
		if( tn == null ) {
			return;
		}
        openReport(tn, cmd, 2);
    }

	/**
	 * The localized menu text is used as the label, and the command key tells performAction which
	 * action type to request.
	 */
	private class ReportAction extends AbstractAction {

		public ReportAction(String menuString, String commandKey, Icon icon) {
			putValue(NAME, getApplication().getLocalName(menuString));
			if( icon != null ) {
				putValue(SMALL_ICON, icon);
			}
			putValue(ACTION_COMMAND_KEY, commandKey);
			setToolTipText(menuString);
		}

		public void setToolTipText(String tt) {
			// The tooltip is localized from the same text passed to the constructor.
			putValue(SHORT_DESCRIPTION, application.getLocalName(tt));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			performAction(e.getActionCommand());
		}
	}

	public ReportingDataModel getDataModel() {
		return dataModel;
	}

    /**
     * Returns true at once when this session already holds the navigator lock; otherwise it tries
     * to take it under a wait cursor and, on failure, shows which user holds the lock and returns
     * false.
     */
    @Override
    public boolean askPermissionToModifyNavigator() {
        if (dataModel.isNavigatorLockedByThisSession()) {
            return true;
        }
        getApplication().setCursorWait();
        if (!dataModel.attemptNavigatorLock()) {
            getApplication().setCursorDefault();
            String message = getApplication().getLocalName("Report Navigator is locked by") + "\n" +
                        dataModel.getNavigatorLock().getLockedBySession().getUser();
            getApplication().Msg(message);
            return false;
        }
        getApplication().setCursorDefault();
        return true;
    }

    /**
     * Returns null until buildActions has run.
     */
    public AbstractAction getReportDuplicateAction() {
        return reportDuplicateAction;
    }

}

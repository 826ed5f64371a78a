/*
 * Drives the add, delete, replicate and re-number buttons of a capital projects table, and runs
 * each action when its button fires. Adding asks an add-in for setup parameters, either on the
 * server through the data model or locally. It then shows the add-in's panel in a modal dialog,
 * turns the generated parameters into an element item, and appends that item to the capital
 * projects element and the table. Replicating and re-numbering build their own panels into the
 * same kind of undecorated dialog, then pass the chosen options to the data model. setupParams
 * carries over between adds until enter() clears it, and the copy choices live in one CopyTarget
 * that every replicate reuses.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Projects;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalVersionFilter;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredCheckBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComboBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.SecurityAdmin.ObjectSecurity;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

/**
 * Factors out the action methods into a stand alone manager
 *
 * The entry point for server action performing is the dataModel.
 * You should add code to the dataModel methods for all
 * interactions with the server.
 */
public class ProjectsActionManager implements ActionListener {

    /**
     * The table model is refreshed, reselected and marked dirty after edits. The data model
     * supplies the dataset and makes the server calls for setup, creation, copy and re-number.
     */
    protected Application application;
    protected ProjectsTableModel tableModel;
    protected CapitalPlanDataModel dataModel;
    /**
     * Assigned from the dataset's mapping at the start of each addProject, then used within that
     * call to look up the UI and server add-ins.
     */
    protected Mapping mapping;

    /**
     * Created in the constructor as 24 by 24 icon buttons with this manager as their listener;
     * actionPerformed tells them apart by event source.
     */
    protected JButton addProject;
    protected JButton deleteProject;
    protected JButton copyProject;
    protected JButton renumberProject;
    /**
     * Setup parameters from the last add. They are passed back to the add-in as the previous
     * values on the next add, until enter() resets this to null.
     */
    private CapitalProjectUISetupParams setupParams = null;
    /**
     * One holder for the replicate dialog's choices, created once and reused. The all-versions and
     * all-years flags therefore keep their last values between replicate runs; copyProject
     * overwrites only the target before each run.
     */
    private CopyTarget wiring = new CopyTarget();

    /**
     * Each tooltip is a verb plus the projects title, passed through getLocalName, so tooltips
     * follow whatever title the data model reports.
     */
    public ProjectsActionManager( Application application,
                                  ProjectsTableModel tableModel, CapitalPlanDataModel dataModel ) {
        this.application = application;
        this.tableModel = tableModel;
        this.dataModel = dataModel;
        addProject = ComponentFactory.createFixedSizeButton( "", getApplication().getImage( UIConstants.ADD_SMALL ), 24, 24 );
        addProject.setToolTipText( getApplication().getLocalName( "Add " + dataModel.getProjectsTitle( true ) ) );
        addProject.addActionListener( this );

        deleteProject = ComponentFactory.createFixedSizeButton( "", getApplication().getImage( UIConstants.CANCEL_SMALL ), 24, 24 );
        deleteProject.setToolTipText( getApplication().getLocalName( "Delete " + dataModel.getProjectsTitle( true ) ) );
        deleteProject.addActionListener( this );

        copyProject = ComponentFactory.createFixedSizeButton( "", getApplication().getImage( UIConstants.DUPLICATE_SMALL ), 24, 24 );
        copyProject.setToolTipText( getApplication().getLocalName( "Replicate " + dataModel.getProjectsTitle( true ) ) );
        copyProject.addActionListener( this );
        renumberProject = ComponentFactory.createFixedSizeButton( "", getApplication().getImage( UIConstants.COMPONENT_EDIT ), 24, 24 );
        renumberProject.setToolTipText( getApplication().getLocalName( "Re-number " + dataModel.getProjectsTitle( true ) ) );
        renumberProject.addActionListener( this );
    }

    /**
     * Only setupParams is reset here; the copy wiring and the mapping field keep their values.
     */
    public void enter() {
        // Clear UI params so that they get reacquired
        setupParams = null;
    }

    /**
     * Steps run in this order: require a UI add-in, create it, fetch setup parameters, run the
     * modal dialog, fetch the generated item, then send it either to a related element or into the
     * capital projects list. Each failure or cancel returns early with nothing added. sender only
     * shows the wait cursor during server calls.
     */
    public void addProject( JButton sender ) {
        // Get the add in specified for the UI (if any)
        mapping = dataModel.getModelDataSet().getMapping();
        // Without a UI add-in there is nothing to build the dialog from, so projects can only be
        // created by typing into the grid.
        if ( ! dataModel.isUIAddInForProject() ) {
            getApplication().Msg( "No Add-in specified - use grid to create items" );
            return;
        }
        // The mapping chooses which of the dataset's UI add-ins to use.
        AddIn uiAddIn = mapping.getAddInUI( dataModel.getModelDataSet().getAddInsUI() );

        // Instantiate the add in
        AddInCapitalProjectUI ui = getApplication().getAddInManager().createCapitalProjectUI( uiAddIn );
        // If the add-in manager returns null, the add ends with a message before any setup
        // parameters are fetched.
        if ( null == ui ) {
            getApplication().Msg( "Add-in for UI could not be created\nCheck with your System Administrator\n" +
                    "that an add-in with necessary characteristics has been installed" );
            return;
        }

        // Get the setup parameters...
        if ( dataModel.isServerAddInForProject() ) {
            // if add-in is installed on the server...send the request to the dataModel
            AddIn serverAddIn = mapping.getAddInServer( dataModel.getModelDataSet().getAddInsServer() );
            // The wait cursor covers only the server round trip; the local branch calls the add-in
            // without it.
            application.setCursorWait( sender );
            // The previous setupParams is passed in and the returned object replaces it; on the
            // first add after enter(), null is passed.
            setupParams = dataModel.getProjectUIParams( serverAddIn, setupParams );
            application.setCursorDefault( sender );
        } else {
            // call the add in directly
            setupParams = ui.getProjectSetupParameters( getApplication(), setupParams );
        }

        // Setup a modal dialog...
        StdDialog dlg = new StdDialog( getApplication().getFrame(), getApplication(), true );
        // Any exception while building or showing the dialog is printed and reported, and the add
        // stops. The dialog is modal, so setVisible blocks until the user closes it.
        try {
            dlg.setupWindow();

            // little subtle things...install custom features
            dlg.setUndecorated( true );
            dlg.setDraggable( true );

            // Remove the tabbed pane (this is a one panel dialog)
            dlg.getTopPanel().remove( dlg.getTabbedPane() );
            // Put a border on the main panel
            dlg.getTopPanel().setBorder( BorderFactory.createLineBorder( Color.blue ) );
            // Scale the buttons a bit
            Dimension bsize = dlg.getOkButton().getMinimumSize();
            // OK and Cancel are resized to three quarters of the default height and one and a half
            // times its width. For example, a 80 by 30 minimum becomes 120 by 22, because the int
            // cast truncates 22.5.
            bsize.height = (int) ( bsize.height * 0.75f );
            bsize.width = (int) ( bsize.width * 1.5 );
            // Minimum, maximum and preferred sizes are all set, so the layout cannot stretch or
            // shrink the buttons away from the scaled size.
            dlg.getOkButton().setMinimumSize( bsize );
            dlg.getOkButton().setMaximumSize( bsize );
            dlg.getOkButton().setPreferredSize( bsize );
            dlg.getCancelButton().setMinimumSize( bsize );
            dlg.getCancelButton().setMaximumSize( bsize );
            dlg.getCancelButton().setPreferredSize( bsize );
            dlg.getOkButton().setText( getApplication().getLocalName( "Add project" ) );

            // Put the UI into the main panel
            JPanel uiPanel = ui.getProjectSetupPanel( application, setupParams,
                    dataModel.getModelDataSet().getCapitalProjects().getElement(),
                    dataModel.getModelDataSet().getMapping(), dlg );
            // The add-in's panel gets a 3-pixel margin and a raised bevel. If it already has a
            // border, the new one wraps outside it rather than replacing it.
            Border border = BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder( 3, 3, 3, 3 ),
                    BorderFactory.createBevelBorder( BevelBorder.RAISED ) );
            if ( uiPanel.getBorder() == null )
                uiPanel.setBorder( border );
            else
                uiPanel.setBorder( BorderFactory.createCompoundBorder( border, uiPanel.getBorder() ) );
            dlg.getTopPanel().add( uiPanel, BorderLayout.CENTER );

            // pack sizes the dialog to the add-in panel before it is placed relative to the add
            // button and shown.
            dlg.pack();
            dlg.setLocationRelativeTo( getAddProject(), 0 );
            dlg.setVisible( true );
        } catch ( Exception ex ) {
            ex.printStackTrace();
            getApplication().Msg( "Error creating dialog" );
            return;
        }

        // return if cancel
        if ( dlg.getStatus().getCode() != StdDialog.ST_OK )
            return;


        // Get the new project item...
        CapitalProjectGenParams genParams = ui.getProjectGenerateParams();
        // The generation parameters come from the same add-in instance that built the dialog
        // panel.
        ElementItem ei = null;
        if ( dataModel.isServerAddInForProject() ) {
            // if add-in is installed on the server...send the request to the dataModel
            AddIn serverAddIn = mapping.getAddInServer( dataModel.getModelDataSet().getAddInsServer() );
            application.setCursorWait( sender );
            // Per the message below, a null result here covers both bad parameters and a project
            // that would duplicate an existing one. The cursor is reset after the message either
            // way.
            ei = dataModel.getProjectElementItem( serverAddIn, genParams );
            if ( null == ei )
                application.Msg( "Project could not be created on server\nIncorrect parameters or parameters would create duplicate project" );
            application.setCursorDefault( sender );
        } else {
            // call the add in directly...
            ei = ui.getProjectElementItem( getApplication(), genParams );
        }
        // A null item ends the add; only the server branch shows a message first.
        if ( null == ei )
            return;

        // The returned item belongs to a related element rather than the
        // project element: add it there instead.
        if ( ! ei.getElement().equals( dataModel.getProjectElement() ) ) {
            // Only an element listed in the project element's relationships is accepted; an item
            // for any other element is dropped without a message. Even when added, the method then
            // returns, so related items never reach the project table.
            for ( Element relatedElement : dataModel.getProjectElement().getElementRelationships() ) {
                if ( relatedElement.equals( ei.getElement() ) ) {
                    // contains keeps the same related item from being added twice. A repeat is
                    // ignored silently, while a new one is reported with its element id.
                    if ( ! relatedElement.getAllElementItems().contains( ei ) ) {
                        relatedElement.getElementItems().add( ei );
                        getApplication().Msg( getApplication().getLocalName( "Related element created" )+
                                "\n" + ei.getElement().getElementId() + " " + ei.toString() );
                    }
                    break;
                }
            }
            return;
        }
        // From here on the item is a project. It is wrapped as a CapitalProject unless the add-in
        // already returned one.
        ei.setElement( dataModel.getProjectElement() );

        CapitalProject cp;
        if ( ei instanceof CapitalProject ) {
            cp = (CapitalProject) ei;
        } else {
            cp = new CapitalProject( ei );
        }
        // Duplicates are found with contains over all the element's items, so element item
        // equality decides. A duplicate is reported and not added.
        if ( dataModel.getModelDataSet().getCapitalProjects().getElement().getAllElementItems().contains( cp ) ) {
            getApplication().Msg( "Duplicate element item" );
            return;
        }

        // security default (if needed)
        if ( ( null == cp.getSecurityAccess() ) || ( cp.getSecurityAccess().getUserOrRoleId().getId().trim().length() == 0 ) ) {
            // A project with no access record, or one whose user or role id is blank, gets
            // unlimited access for the current user. The record is removed from the user security
            // list before being added again, so an equal entry is not held twice. The project is
            // then flagged as security-changed and marked dirty.
            cp.setSecurityUnlimited( getApplication().getSessionManager().getSession().getUser() );
            cp.getUserSecurity().remove( cp.getSecurityAccess() );
            cp.getUserSecurity().add( cp.getSecurityAccess() );
            cp.setSecurityChanged( true );
            tableModel.setDirty( cp );
        }

        // Set update info and element, then add to the project list
        cp.setWhenLastUpdated( new Date() );
        // Update info uses the session user, the same user given default security above.
        cp.setWhoLastUpdated( getApplication().getSessionManager().getSession().getUser() );
        // The element is set to the capital projects element before insertion, so the item belongs
        // to the list it joins.
        cp.setElement( dataModel.getModelDataSet().getCapitalProjects().getElement() );
        dataModel.getModelDataSet().getCapitalProjects().getElement().getElementItems().add( cp );
        // The display order is the new item's index. For example, with four projects already
        // listed the size becomes 5 after the add, so the order is 4.
        cp.setDisplayOrder( dataModel.getModelDataSet().getCapitalProjects().getElement().getElementItems().size() - 1);
        tableModel.fireTableDataChanged();
        // A project whose isChanged reports true is also marked dirty; the security default above
        // marks it dirty on its own.
        if ( cp.isChanged() ) {
            tableModel.setDirty( cp );
        }
        // Set the list to update
        dataModel.setReloadViewSelectionList( true );

        // Mark the project as created with the add-in
        cp.getCapitalProjectInfo().setCreatedWithAddIn( true );

        // select the newly added element...
        int row = dataModel.getModelDataSet().getCapitalProjects().getElement().getElementItems().size() - 1;
        // The new project was appended at the end, so its row is the last index, the same value
        // used for its display order. That row is selected, scrolled into view and given focus.
        tableModel.getBaseTable().setRowSelectionInterval( row, row );
        tableModel.getBaseTable().setRowVisible( row );
        tableModel.getBaseTable().requestFocusInWindow();
    }

    /**
     * Deletes the table's selected row, then rebuilds the data model's selection lists for the
     * project element so they reflect the deletion.
     */
    public void deleteProject( JButton sender ) {
        tableModel.deleteRow( tableModel.getBaseTable().getSelectedRow(), true );
        dataModel.resetSelectionLists( dataModel.getProjectElement() );
    }

    /**
     * Replicates data from the selected project into another project the user picks; nothing
     * happens without a selection.
     */
    public void copyProject( JButton sender ) {
        // Sanity checks
        CapitalProject source = tableModel.getSelectedProject();
        if ( null == source ) return;

        // Create a list of available target projects
        List<CapitalProject> targets = new ArrayList<CapitalProject>();
        // Candidate targets are the other CapitalProject items of the capital projects element.
        // Plain element items, the source itself and projects without a security record are
        // skipped.
        for ( ElementItem item : dataModel.getModelDataSet().getCapitalProjects().getElement().getElementItems() ) {
            if ( ! ( item instanceof CapitalProject ) ) continue;
            CapitalProject ptarget = (CapitalProject) item;
            if ( ptarget.equals( source ) ) continue;
            ObjectSecurity os = ptarget.getSecurityAccess();
            if ( null == os ) continue;
            // Targets whose security level for context 4 is below 7 are skipped. If none remain,
            // getNoTargetMessage supplies the text shown to the user.
            if ( os.getContextSecLevel( 4 ) < 7 ) continue;
            targets.add( ptarget );
        }
        if ( targets.isEmpty() ) {
            getApplication().Msg( getNoTargetMessage() );
            return;
        }

        // Setup a dialog and run it...
        wiring.setTargetProject( targets.get( 0 ) );
        // The panel's controls write straight into wiring, so after OK its fields hold the user's
        // choices.
        JPanel panel = createCopyPanel( source, targets, wiring );
        StdDialog dlg = new StdDialog( getApplication().getFrame(), getApplication(), true );
        try {
            dlg.setupWindow();

            // little subtle things...install custom features
            dlg.setUndecorated( true );
            dlg.setDraggable( true );

            // Remove the tabbed pane (this is a one panel dialog)
            dlg.getTopPanel().remove( dlg.getTabbedPane() );
            // Put a border on the main panel
            dlg.getTopPanel().setBorder( BorderFactory.createLineBorder( Color.blue ) );
            // Scale the buttons a bit
            Dimension bsize = dlg.getOkButton().getMinimumSize();
            bsize.height = (int) ( bsize.height * 0.75f );
            bsize.width = (int) ( bsize.width * 1.5 );
            dlg.getOkButton().setMinimumSize( bsize );
            dlg.getOkButton().setMaximumSize( bsize );
            dlg.getOkButton().setPreferredSize( bsize );
            dlg.getCancelButton().setMinimumSize( bsize );
            dlg.getCancelButton().setMaximumSize( bsize );
            dlg.getCancelButton().setPreferredSize( bsize );
            dlg.getOkButton().setText( getApplication().getLocalName( "Replicate" ) );

            // Put the panel into the main panel
            dlg.getTopPanel().add( panel, BorderLayout.CENTER );

            dlg.pack();
            // The replicate dialog is placed relative to the copy button.
            dlg.setLocationRelativeTo( getCopyProject(), 0 );
            dlg.setVisible( true );
        } catch ( Exception ex ) {
            ex.printStackTrace();
            getApplication().Msg( "Error creating dialog" );
            return;
        }

        // Cancel or closing the dialog leaves the data untouched; only OK reaches the copy call.
        if ( dlg.getStatus().getCode() != StdDialog.ST_OK )
            return;

        // Do the copy operation...
        getApplication().setCursorWait( sender );
        getApplication().setMessageBarMessage( "Replicating " + dataModel.getProjectsTitle( true ).toLowerCase() + "..." );

        // Version and year are read from the data model's current values, which the dialog's
        // combos set directly. They are passed along with the all-versions and all-years flags,
        // while the message bar shows progress text that is blanked afterwards.
        dataModel.copyProject( source, wiring.getTargetProject(),
                wiring.isAllVersions(), wiring.isAllYear(),
                wiring.getVersion(), wiring.getYear() );

        getApplication().setCursorDefault( sender );
        getApplication().setMessageBarMessage( " " );
    }

    /**
     * Because it is protected, a subclass can override the text shown when copyProject finds no
     * eligible target.
     */
    protected String getNoTargetMessage(){
        return "No target projects available\n" +
                "You must have UNLIMITED data access on potential target projects";
    }

    /**
     * Changes the selected project's item to a value typed in the dialog. The data model does the
     * work and returns an empty message on success.
     */
    private void renumberProject( JButton sender ) {
        // Sanity checks
        CapitalProject source = tableModel.getSelectedProject();
        if ( null == source ) return;

        // Setup a dialog and run it...
        StdDialog dlg = new StdDialog( getApplication().getFrame(), getApplication(), true );
        // The panel receives the dialog so it can enable and disable the dialog's OK button while
        // the user types.
        RenumberPanel panel = new RenumberPanel( source, dlg );

        try {
            dlg.setupWindow();

            // little subtle things...install custom features
            dlg.setUndecorated( true );
            dlg.setDraggable( true );

            // Remove the tabbed pane (this is a one panel dialog)
            dlg.getTopPanel().remove( dlg.getTabbedPane() );
            // Put a border on the main panel
            dlg.getTopPanel().setBorder( BorderFactory.createLineBorder( Color.blue ) );
            // Scale the buttons a bit
            Dimension bsize = dlg.getOkButton().getMinimumSize();
            bsize.height = (int) ( bsize.height * 0.75f );
            bsize.width = (int) ( bsize.width * 1.5 );
            dlg.getOkButton().setMinimumSize( bsize );
            dlg.getOkButton().setMaximumSize( bsize );
            dlg.getOkButton().setPreferredSize( bsize );
            dlg.getCancelButton().setMinimumSize( bsize );
            dlg.getCancelButton().setMaximumSize( bsize );
            dlg.getCancelButton().setPreferredSize( bsize );
            dlg.getOkButton().setText( getApplication().getLocalName( "Re-number" ) );

            // Put the panel into the main panel
            dlg.getTopPanel().add( panel, BorderLayout.CENTER );

            dlg.pack();
            // Like the replicate dialog, this one is placed relative to the copy button.
            dlg.setLocationRelativeTo( getCopyProject(), 0 );
            dlg.setVisible( true );
        } catch ( Exception ex ) {
            ex.printStackTrace();
            getApplication().Msg( "Error creating dialog" );
            return;
        }

        if ( dlg.getStatus().getCode() != StdDialog.ST_OK )
            return;

        // Do the renumber operation...
        getApplication().setCursorWait( sender );
        getApplication().setMessageBarMessage( "Re-numbering " + dataModel.getProjectsTitle( true ).toLowerCase() + "..." );
        // getTargetString returns the trimmed, unmasked value computed by the last validation.
        String message = dataModel.renumberProject( source, panel.getTargetString() );
        // Any non-blank message counts as failure. A failure note and a pointer to the process
        // monitor are appended, and the local project is left unchanged.
        if ( message.trim().length() > 0 ){
            message += "\n" + application.getLocalName( "Re-number failed for" ) + " " +
                    dataModel.getProjectsTitle( true, true ).toLowerCase();
            message += "\n" + application.getLocalName( "See process monitor for details" );
            getApplication().Msg( message );
        } else {
            // On success the local copy is updated to match: the item string changes, the row is
            // redrawn and reselected, selection lists are rebuilt, and the project's info is
            // flagged as not loaded.
            source.setElementItem( panel.getTargetString() );
            int row = tableModel.getSelectedRow();
            tableModel.fireTableRowsUpdated( row, row );
            tableModel.rowSelectionChanged( source, row );
            dataModel.resetSelectionLists( dataModel.getProjectElement() );
            source.getCapitalProjectInfo().setInfoLoaded( false );
            getApplication().Msg( "Re-number successful for " + dataModel.getProjectsTitle( true, false ).toLowerCase() );
        }
        getApplication().setCursorDefault( sender );
        getApplication().setMessageBarMessage( " " );


    }

    /**
     * Backs the replicate dialog's wired controls, which address it by id: 100 for the target
     * project, 101 for the all-versions flag, 102 for the version, 103 for the all-years flag and
     * 104 for the year. The target and flags are kept here; version and year go straight to the
     * data model's current values.
     */
    private class CopyTarget implements WiredDataModel {
        /**
         * Placeholder target; copyProject replaces it with the first eligible target before each
         * dialog.
         */
        private CapitalProject targetProject = new CapitalProject( CapitalProject.getPlaceHolder() );
        private boolean allVersions = false;
        private boolean allYear = false;

        /**
         * A value of the wrong type for its id, including null, is ignored and the previous value
         * stays; unknown ids do nothing.
         */
        public void updateObject( int objectId, Object newObject ) {
            switch ( objectId ) {
                case 100:
                    if ( newObject instanceof CapitalProject )
                        setTargetProject( (CapitalProject) newObject );
                    break;
                case 101:
                    if ( newObject instanceof Boolean )
                        setAllVersions( ( (Boolean) newObject ).booleanValue() );
                    break;
                case 102:
                    if ( newObject instanceof Version ) {
                        // Choosing a version changes the data model's current version at once,
                        // even if the dialog is later cancelled.
                        dataModel.setCurrentVersion( (Version) newObject );
                    }
                    break;
                case 103:
                    if ( newObject instanceof Boolean )
                        setAllYear( ( (Boolean) newObject ).booleanValue() );
                    break;
                case 104:
                    // The year combo likewise sets the data model's current year directly.
                    if ( newObject instanceof Year )
                        dataModel.setCurrentYear( (Year) newObject );
                    break;
            }
        }

        /**
         * Supplies the value each wired control shows when filled from the model. The flags are
         * autoboxed to Boolean, and an unknown id yields null.
         */
        public Object getObject( int objectId ) {
            switch ( objectId ) {
                case 100:
                    return getTargetProject();
                case 101:
                    return isAllVersions();
                case 102:
                    return getVersion();
                case 103:
                    return isAllYear();
                case 104:
                    return getYear();
            }
            return null;
        }

        /**
         * Change notifications are ignored; the choices are read from this object after the dialog
         * closes.
         */
        public void registerChange( boolean state ) {
        }

        public CapitalProject getTargetProject() {
            return targetProject;
        }

        public void setTargetProject( CapitalProject targetProject ) {
            this.targetProject = targetProject;
        }

        public boolean isAllVersions() {
            return allVersions;
        }

        public void setAllVersions( boolean allVersions ) {
            this.allVersions = allVersions;
        }

        public boolean isAllYear() {
            return allYear;
        }

        public void setAllYear( boolean allYear ) {
            this.allYear = allYear;
        }


        /**
         * The version is not stored here, so it is whatever the data model currently holds.
         */
        public Version getVersion() {
            return dataModel.getCurrentVersion();
        }

        public Year getYear() {
            return dataModel.getCurrentYear();
        }
    }

    /**
     * Builds the replicate panel: a 2 by 2 grid with the source label and target combo, above a
     * titled 2 by 2 grid of version and year controls. Each control is wrapped as a wired
     * component bound to wiring under an id CopyTarget handles. The controls are then filled from
     * wiring before their enabled states are set.
     */
    private JPanel createCopyPanel( CapitalProject source, List<CapitalProject> targets, CopyTarget wiring ) {
        List<WiredComponent> wired = new ArrayList<WiredComponent>();
        JPanel projectPanel = new JPanel( new SpringLayout() );
        projectPanel.setBorder( BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder( 3, 3, 3, 3 ),
                BorderFactory.createBevelBorder( BevelBorder.RAISED ) ) );
        String sourceString = getApplication().getLocalName( "Source " + dataModel.getProjectsTitle( true ) );
        String targetString = getApplication().getLocalName( "Target " + dataModel.getProjectsTitle( true ) );
        JComboBox targetsCombo = ComponentFactory.createFixedSizeComboBox( 300, 24, new Vector<CapitalProject>( targets ) );
        // Column widths come from the capital projects element, so the renderer can draw each
        // target in segments.
        int[] widths = ElementItemComboDisplay.getCellWidthsElementItems( getApplication(), dataModel.getModelDataSet().getCapitalProjects().getElement() );
        MultiSegmentComboBoxRenderer renderer = new MultiSegmentComboBoxRenderer( getApplication(), widths, targetsCombo );
        renderer.setImage( dataModel.getProjectsImage() );
        targetsCombo.setRenderer( renderer );
        wired.add( new WiredComboBox( targetsCombo, 100, wiring ) );
        projectPanel.add( ComponentFactory.createFixedSizeLabel( sourceString, 100, 24, SwingConstants.RIGHT, false ) );
        projectPanel.add( ComponentFactory.createFixedSizeLabel(
                source.getMaskedElementItem() + " " + source.getElementItemDescription(),
                300, 24, SwingConstants.LEFT, false ) );
        projectPanel.add( ComponentFactory.createFixedSizeLabel( targetString, 100, 24, SwingConstants.RIGHT, false ) );
        projectPanel.add( targetsCombo );
        SpringUtilities.makeCompactGrid( projectPanel, 2, 2,   //rows, cols
                0, 0,        //initX, initY
                2, 2 );      //xPad, yPad

        JPanel vyPanel = new JPanel( new SpringLayout() );
        vyPanel.setBorder( ComponentFactory.createStandardTitledBorder( getApplication().getLocalName( "Version / Year" ) ) );

        // All Versions
        JCheckBox allVersions = new JCheckBox( getApplication().getLocalName( "All Versions" ) );
        vyPanel.add( ComponentFactory.createFixedSizeComponent( 120, 20, allVersions ) );
        Vector<Version> versionsList = new Vector<Version>( dataModel.getModelDataSet().getVersions() );
        // When the mapping does not cover all versions, the dataset's versions are replaced by the
        // filter's list for that mapping.
        if ( !dataModel.getModelDataSet().getMapping().isAllVersions() ) {
            versionsList = new Vector<Version>( new CapitalVersionFilter( dataModel.getModelDataSet().getMapping() ).getVersionList() );
        }
        // The loop walks a copy, so versions that are not data-viewable can be removed from
        // versionsList without disturbing the iteration.
        List<Version> vlist = new ArrayList<Version>( versionsList );
        for ( Version v : vlist ) {
            if ( !v.isDataViewable() ) {
                versionsList.remove( v );
            }
        }
        JComboBox versions = ComponentFactory.createFixedSizeComboBox( 180, 20, versionsList );
        vyPanel.add( versions );

        // All years
        JCheckBox allYears = new JCheckBox( getApplication().getLocalName( "All Years" ) );
        vyPanel.add( ComponentFactory.createFixedSizeComponent( 50, 20, allYears ) );
        Box yearsPanel = new Box( BoxLayout.X_AXIS );
        // Years are offered unfiltered from the dataset.
        JComboBox years = ComponentFactory.createFixedSizeComboBox( 75, 20, dataModel.getModelDataSet().getYears() );
        yearsPanel.add( years );
        vyPanel.add( yearsPanel );

        // These ids must match the switch cases in CopyTarget, or the control's value is not
        // stored.
        wired.add( new WiredCheckBox( allVersions, 101, wiring ) );
        wired.add( new WiredComboBox( versions, 102, wiring ) );
        wired.add( new WiredCheckBox( allYears, 103, wiring ) );
        wired.add( new WiredComboBox( years, 104, wiring ) );

        SpringUtilities.makeCompactGrid( vyPanel, 2, 2,   //rows, cols
                0, 0,        //initX, initY
                1, 1 );      //xPad, yPad

        // Each combo is usable only while its All box is unchecked and the combo has items; for
        // example, checking All Versions disables the version combo.
        allVersions.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                versions.setEnabled( ! allVersions.isSelected() && ( versions.getItemCount() > 0 ) );
            }
        } );
        allYears.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                years.setEnabled( ! allYears.isSelected() && ( years.getItemCount() > 0 ) );
            }
        } );

        JPanel container = new JPanel( new BorderLayout() );
        container.add( projectPanel, BorderLayout.NORTH );
        container.add( vyPanel, BorderLayout.CENTER );

        // Pushing CopyTarget state into the controls first makes the checkboxes show the flags
        // kept from the last replicate, before enabled states are computed from them.
        for ( WiredComponent w : wired )
            w.updateComponentFromModel();

        // Enabled states are set here once, because the action listeners only run when the user
        // clicks.
        versions.setEnabled( ! allVersions.isSelected() && ( versions.getItemCount() > 0 ) );
        years.setEnabled( ! allYears.isSelected() && ( years.getItemCount() > 0 ) );
        // With no versions to pick, All Versions is forced on and locked; years get the same
        // treatment below.
        if ( versions.getItemCount() == 0 ) {
            allVersions.setSelected( true );
            allVersions.setEnabled( false );
            versions.setEnabled( false );
        }
        if ( years.getItemCount() == 0 ) {
            allYears.setSelected( true );
            allYears.setEnabled( false );
            years.setEnabled( false );
        }

        return container;
    }

    /**
     * Entry panel for the new project value. It listens to its own text field and re-validates on
     * every edit, so OK is enabled only for an acceptable value.
     */
    private class RenumberPanel extends JPanel implements DocumentListener {
        private JButton okButton;
        /**
         * Starts as a length-limited field and is replaced by a formatted field when the project
         * element has a mask.
         */
        private JTextField targetTextField;
        /**
         * Last value computed by setComponentStates: trimmed and, for masked elements, stripped of
         * mask literals.
         */
        private String targetItem;
        /**
         * Every item of the project element, sorted once with NaturalSort so setComponentStates
         * can binary search them with the same comparator.
         */
        private List<ElementItem> allItems;

        RenumberPanel( CapitalProject source, StdDialog dlg ) {

            this.okButton = dlg.getOkButton();

            setLayout( new SpringLayout() );
            setBorder( BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder( 3, 3, 3, 3 ),
                    BorderFactory.createBevelBorder( BevelBorder.RAISED ) ) );
            String sourceString = getApplication().getLocalName( "Source " +
                    dataModel.getProjectsTitle( true ) );
            String targetString = getApplication().getLocalName( "Target " +
                    dataModel.getProjectsTitle( true ) );

            // The character limit is set from the project element's maximum length.
            targetTextField = new LimitedTextField( 20 );

            ( (LimitedTextField) targetTextField ).setMaxChars( dataModel.getProjectElement().getMaxLength() );
            // For a masked element the field becomes a JFormattedTextField using the trimmed mask,
            // replacing the limited field. PERSIST keeps whatever was typed when focus is lost
            // instead of reverting it. If the mask cannot be parsed, the trace is printed and the
            // limited field stays.
            if ( dataModel.getProjectElement().isMasked() ) {
                try {
                    MaskFormatter mf = new MaskFormatter( dataModel.getProjectElement().getMask().trim() );
                    targetTextField = new JFormattedTextField( mf );
                    ( (JFormattedTextField) targetTextField ).setFocusLostBehavior( JFormattedTextField.PERSIST );
                } catch ( ParseException ex ) {
                    ex.printStackTrace();
                }
            }
            // The listener is attached only after the final field is chosen, so it watches the
            // field actually placed in the panel.
            targetTextField.getDocument().addDocumentListener( this );

            add( ComponentFactory.createFixedSizeLabel( sourceString, 100, 24, SwingConstants.RIGHT, false ) );
            add( ComponentFactory.createFixedSizeLabel(
                    source.getMaskedElementItem(),
                    300, 24, SwingConstants.LEFT, false ) );
            add( ComponentFactory.createFixedSizeLabel( targetString, 100, 24, SwingConstants.RIGHT, false ) );
            add( ComponentFactory.createFixedSizeTextField( 300, 24, targetTextField ) );

            allItems = dataModel.getProjectElement().getAllElementItems();
            // binarySearch below needs the list ordered by the same comparator it searches with.
            Collections.sort( allItems, new ElementItem.NaturalSort() );

            SpringUtilities.makeCompactGrid( this, 2, 2,   //rows, cols
                    0, 0,        //initX, initY
                    2, 2 );

            // Runs once before the dialog appears, so OK starts disabled while the field is empty.
            setComponentStates();

        }

        // Enables OK only for a valid, non-empty item that does not exist yet
        private void setComponentStates(){
            // OK is switched off first, so every early return below leaves it disabled.
            okButton.setEnabled( false );

            targetItem = targetTextField.getText();
            if ( targetItem == null ) return;
            targetItem = targetItem.trim();
            if ( targetItem.length() == 0 ) return;

            Element projectElement = dataModel.getProjectElement();
            // With literals excluded, the typed text is parsed against the mask and the literals
            // are stripped. For example, with a mask of ##-### the entry 12-345 becomes 12345.
            // Text that does not fit the mask throws and leaves OK off.
            if ( projectElement.isMasked() ){
                try{
                    MaskFormatter mf = new MaskFormatter( projectElement.getMask().trim() );
                    mf.setValueContainsLiteralCharacters( false );
                    targetItem = mf.stringToValue( targetItem ).toString().trim();
                }catch ( Exception ex){
                    return;
                }
            }
            // The element's own validity rule must accept the value.
            if ( ! projectElement.isItemValid( targetItem ) )
                return;
            // A non-negative index means an item with this value already exists. An absent value
            // yields a negative insertion code, for example -1 when it would sort first.
            int i =  Collections.binarySearch( allItems, new ElementItem( projectElement, targetItem ), new ElementItem.NaturalSort() );
            if ( i >= 0) return;

            okButton.setEnabled( true );
        }

        /**
         * renumberProject reads this only after the dialog returns OK.
         */
        public String getTargetString() {
            return targetItem;
        }

        /**
         * All three document callbacks re-validate, so inserts, removals and attribute changes
         * each update OK.
         */
        public void insertUpdate( DocumentEvent e ) {
            setComponentStates();
        }

        public void removeUpdate( DocumentEvent e ) {
            setComponentStates();
        }

        public void changedUpdate( DocumentEvent e ) {
            setComponentStates();
        }
    }

    /* *************************************************
    * ****************** ACCESSORS **********************
    * ************************************************* */
    public Application getApplication() {
        return application;
    }

    /**
     * The add button also anchors where the add dialog is placed.
     */
    public JButton getAddProject() {
        return addProject;
    }

    public JButton getDeleteProject() {
        return deleteProject;
    }

    /**
     * The copy button anchors both the replicate and re-number dialogs.
     */
    public JButton getCopyProject() {
        return copyProject;
    }

    public JButton getRenumberProject() {
        return renumberProject;
    }

    /* *************************************************
    * ****************** LISTENERS **********************
    * ************************************************* */

    public void actionPerformed( ActionEvent e ) {
        // Events are matched to the four buttons by source. After each action, focus returns to
        // the table, even when the action was cancelled or stopped early.
        if ( e.getSource().equals( addProject ) ) {
            addProject( getAddProject() );
            tableModel.getBaseTable().requestFocusInWindow();
        } else
        if ( e.getSource().equals( deleteProject ) ) {
            deleteProject( getDeleteProject() );
            tableModel.getBaseTable().requestFocusInWindow();
        } else
        if ( e.getSource().equals( copyProject ) ) {
            copyProject( getCopyProject() );
            tableModel.getBaseTable().requestFocusInWindow();
        } else
        if ( e.getSource().equals( renumberProject ) ) {
            renumberProject(getRenumberProject() );
            tableModel.getBaseTable().requestFocusInWindow();
        }
    }


}

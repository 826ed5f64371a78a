/*
 * Builds and reads the run-time parameter dialog for an add-in routine that moves the capital plan
 * figures of chosen projects across a chosen range of year columns by a number of years. The host
 * calls getRunTimeDialogPanel first, which builds the inner panel only for a routine whose class
 * outline equals "Capital Plan". setRunTimeDialog then hands over the dialog so the panel can
 * switch its OK button. The panel loads projects and year columns, restores earlier choices from
 * stored params or from keys picked in a view, and re-checks validity on every list or spinner
 * change. getRunTimeParameters asks the user to confirm, then packs the selections into a
 * CapitalShiftRunTimeParams.
 */
package com.zalvorio.AddIns.Oakville.CapitalShift;

import com.zalvorio.AddIns.Common.CapitalShift.CapitalShiftRunTimeParams;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.Modules.Capital.Administration.Archiving.ArchivesList;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CapitalShiftUI implements AddInRoutineUI {
    /**
     * Built by getRunTimeDialogPanel and stays null when the class check fails; setRunTimeDialog
     * and getRunTimeParameters both read it, so the panel must be requested before either.
     */
    private RunTimeParamsPanel runTimeParamsPanel;  //the gui for setting the run time params
    /**
     * While this is null setOKButton does nothing, so the check run inside the panel constructor
     * has no effect; setRunTimeDialog repeats it once the dialog is known.
     */
    private StdDialog dlg; //set only at run time

    public CapitalShiftUI() {
    }

    /**
     * Stores the dialog first so the following call can enable or disable OK from the selections
     * already restored.
     */
    public void setRunTimeDialog(Application application, AddInRoutine routine, StdDialog dlg) {
        this.dlg = dlg;
        runTimeParamsPanel.setOKButton();
    }

    public void setStaticDialog(Application application, AddInRoutine routine, StdDialog dlg) {
        //nothing
    }

    public boolean isRunTimeParameters(AddInRoutine routine) {
        return true;
    }

    public boolean isStaticParameters(AddInRoutine routine) {
        return false;
    }

    public JPanel getRunTimeDialogPanel(Application application, AddInRoutine routine) {
        // Any other class outline gets a message and no panel, so the host never gets a panel for
        // such a routine.
        if (! routine.getVersionClassYear().getClassOutline().equals(new ClassOutline("Capital Plan"))) {
            application.Msg("Wrong class set for addin");
            return null;
        }

        // A new panel on each call, replacing the earlier one together with its selections.
        runTimeParamsPanel = new RunTimeParamsPanel(application, routine);
        return runTimeParamsPanel;
    }

    public JPanel getStaticDialogPanel(Application application, AddInRoutine routine) {
        return null;  //no static parameters
    }

    public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine routine) {
        // The flag is set on the routine even when the panel is missing or the user declines the
        // warning and null is returned.
        routine.setResetProjectInfo(true);
        return runTimeParamsPanel == null ? null : runTimeParamsPanel.getRunTimeParameters();
    }

    public AddInRoutineStaticParams getStaticParameters(Application application, AddInRoutine routine) {
        return null;
    }

    public void processPostAddInRoutine(Application application, AddInRoutine routine) {

    }

    /**
     * Acts as listener for both lists and the spinner, so every user change funnels into
     * setOKButton.
     */
    private class RunTimeParamsPanel extends JPanel implements ListSelectionListener, ChangeListener {
        private Application application;
        /**
         * Holds a placeholder until getData replaces it with the loaded project items that fill
         * projectsList.
         */
        private Element projects = Element.placeHolderElement;
        /**
         * Year columns offered for shifting; an entry's position here is its row index in
         * columnsList, which setInitalStates relies on when restoring the range.
         */
        private List<LocalId> columns;
        private AddInRoutine addInRoutine;

        //GUI
        private ArchivesList projectsList;
        private JList columnsList;
        private JSpinner offset;

        public RunTimeParamsPanel(Application application, AddInRoutine addInRoutine) {
            this.columns = new ArrayList<LocalId>();
            this.application = application;
            this.addInRoutine = addInRoutine;

            // getData must run before setupPanel because the list models are built from projects
            // and columns, and setInitalStates runs last because it selects rows in those lists.
            getData();
            setupPanel();

            // Missing params or params of another type are replaced with fresh defaults so the
            // cast below cannot fail.
            if (! (addInRoutine.getRunTimeParams() instanceof CapitalShiftRunTimeParams)) {
                addInRoutine.setRunTimeParams(new CapitalShiftRunTimeParams());
            }
            CapitalShiftRunTimeParams params = (CapitalShiftRunTimeParams) addInRoutine.getRunTimeParams();
            setInitalStates(params, addInRoutine);
        }

        private void getData() {
            application.setCursorWait();

            ModelAdminTransactions modelAdminTransactions = new ModelAdminTransactions(application);

            // Loads the items of the "Project" element over the main pipe; they become the rows of
            // projectsList.
            this.projects = modelAdminTransactions.getElementItems(application.getMainPipe(), new Element("Project"), false, 4);

            //columns
            ClassOutline classOutline = this.addInRoutine.getVersionClassYear().getClassOutline();
            String yearString = application.getLocalName("<year>");

            for (ClassColumn classColumn : classOutline.getClassColumns()) {
                // Only physical columns 3 through 12 inclusive are offered, so at most ten
                // entries; each label is the column id with the year token replaced using the
                // routine's year.
                if (classColumn.getPhysicalColNo() >= 3 && classColumn.getPhysicalColNo() <= 12) {
                    LocalId id = new LocalId(application, classColumn.getPhysicalColNo(), CommonUtilities.replaceYearToken(addInRoutine.getVersionClassYear().getYear().getYear(), yearString, classColumn.getColumnId()));
                    // The label is already built from localized text, so it is shown as is.
                    id.setTranslate(false);
                    this.columns.add(id);
                }
            }

            application.setCursorDefault();
        }

        private void setupPanel() {
            setLayout(new SpringLayout());

            add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Select projects to shift budget"), 400 , 20, JLabel.LEFT, false));
            add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Select years to shift"), 150 , 20, JLabel.LEFT, false));

            this.projectsList = new ArchivesList(application, false);
            this.projectsList.setListData(projects, application.getImage(UIConstants.PROJECT_SMALL));
            this.projectsList.setDragEnabled(false);
            this.projectsList.setVisibleRowCount(20);
            add(ComponentFactory.createFixedSizeComponent(400, 500, new JScrollPane(this.projectsList)));

            this.columnsList = new JList(new Vector(columns));
            // A single interval keeps the chosen years contiguous, which lets getRunTimeParameters
            // take just the first and last selected entries as the range.
            this.columnsList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            this.columnsList.setVisibleRowCount(20);
            add(ComponentFactory.createFixedSizeComponent(150, 500, new JScrollPane(this.columnsList)));

            this.offset = ComponentFactory.createFixedSizeSpinner(75, 20);
            // Starts at 0 and allows -50 to 50 in steps of 1; 0 is treated as invalid by
            // isDataValid, so the user must move it before OK is enabled.
            SpinnerNumberModel model = new SpinnerNumberModel(0, - 50, 50, 1);
            this.offset.setModel(model);
            this.offset.setValue(0);

            new ComponentFactory();
            Box offsetBox = ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeLabel(application.getLocalName("Shift by No. Years"), 100 , 20, JLabel.RIGHT, false));
            offsetBox.add(ComponentFactory.createRA(5,5));
            offsetBox.add(this.offset);

            add(offsetBox);
            add(ComponentFactory.createRA(1,1));

            // Three rows of two cells in add order: the two labels, the two lists, then the offset
            // box beside an empty filler.
            SpringUtilities.makeCompactGrid(this, 3, 2, 2, 2, 2, 2);

            this.projectsList.addListSelectionListener(this);
            this.columnsList.addListSelectionListener(this);
            this.offset.addChangeListener(this);
        }

        public void setInitalStates(CapitalShiftRunTimeParams params, AddInRoutine addInRoutine) {
            // Keys chosen in a view take priority: when any exist, the stored project list is
            // rebuilt from them.
            if (addInRoutine.getKeysFromView() != null && addInRoutine.getKeysFromView().getKeyCount() > 0) {
                //projects selected in the view replace the stored ones
                params.getProjects().clear();
                Element element = new Element("Project");
                for (CellKey key : addInRoutine.getKeysFromView().getCellKeysList()) {
                    // Only keys with a hyphen count, and the text before the first hyphen is the
                    // project item key, e.g. "P7-3" gives "P7"; keys naming the same project are
                    // added once.
                    if (! key.getKeyId().contains("-")) {
                        continue;
                    }
                    //make a unique set of project elements from the selected keys
                    String itemKey = key.getKeyId().split("-")[0];
                    ElementItem element1 = new ElementItem(element, itemKey);
                    if (params.getProjects().contains(element1)) {
                        continue;
                    }
                    params.getProjects().add(element1);
                }
            }

            //projects list gui
            int[] selectedItems = new int[params.getProjects().size()];
            int controlCtr = 0;
            for (ElementItem item : params.getProjects()) {
                int index = projects.getElementItems().indexOf(item);
                if (index < 0) {
                    continue;
                }
                selectedItems[controlCtr++] = index;
            }
            this.projectsList.setSelectedIndices(Arrays.copyOf(selectedItems, controlCtr));

            //columns
            LocalId fromLocalId = new LocalId(application, params.getFromCol() - 1, "");
            LocalId toLocalId = new LocalId(application, params.getToCol() - 1, "");

            int fromIndex = columns.indexOf(fromLocalId);
            int toIndex = columns.indexOf(toLocalId);

            // The range is restored only when both ends are found; otherwise no column is selected
            // and OK stays disabled.
            if (fromIndex >= 0 && toIndex >= 0) {
                columnsList.getSelectionModel().setSelectionInterval(fromIndex, toIndex);
            }

            //shift by
            this.offset.setValue(params.getShiftBy());

            // Selecting rows above already fired the listeners; this final call covers the case
            // where nothing was selected.
            setOKButton();
        }

        /**
         * Valid only with at least one project, at least one column, and a spinner value that is a
         * nonzero Integer.
         */
        private boolean isDataValid() {
            if (projectsList.getSelectedIndex() < 0) {
                return false;
            }
            if (columnsList.getSelectedIndex() < 0) {
                return false;
            }
            Object obj = this.offset.getValue();
            if (obj instanceof Integer) {
                if (((Integer)obj).intValue() == 0) {
                    return false; //no change
                }
            } else {
                return false;
            }
            return true;
        }

        /**
         * updates the OK button on the dialog container
         */
        private void setOKButton() {
            if (dlg == null) {
                return;
            }
            dlg.getOkButton().setEnabled(isDataValid());
        }

        public AddInRoutineRunTimeParams getRunTimeParameters() {
            //warning
            String infoString = application.getLocalName("This operation could remove data if shifted before the current budget year or after the last year. This will be permanent and cannot be undone - Continue?");
            JTextArea info = new JTextArea(infoString);
            info.setOpaque(false);
            info.setWrapStyleWord(true);
            info.setLineWrap(true);
            info.setFont(Application.getLargeFontBold());
            info.setForeground(Color.red);

            // Any answer other than Yes, including closing the dialog, returns null and builds no
            // params.
            int result = JOptionPane.showConfirmDialog(this.application.getFrame(), ComponentFactory.createFixedSizeComponent(300, 100, new JScrollPane(info)), this.application.getLocalName("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (result != JOptionPane.YES_OPTION) {
                return null;
            }

            CapitalShiftRunTimeParams params  = new CapitalShiftRunTimeParams();

            //projects to shift
            for (Object obj : projectsList.getSelectedValues()) {
                if (obj instanceof ElementItem) {
                    ElementItem elementItem = (ElementItem) obj;
                    params.getProjects().add(elementItem);
                }
            }

            //cols
            Object[] objArr = columnsList.getSelectedValues();
            // With no column selected, the column and year fields keep the defaults of the new
            // params.
            if (objArr.length > 0) {
                LocalId firstColumn = (LocalId) objArr[0];
                LocalId lastColumn = (LocalId) objArr[objArr.length - 1];

                // Ids are stored plus one, e.g. physical column 3 becomes fromCol 4;
                // setInitalStates subtracts the 1 again.
                params.setFromCol(firstColumn.getId() + 1);
                params.setToCol(lastColumn.getId() + 1);

                // The first and last column labels are stored as the year range alongside the
                // column numbers.
                params.setFromYear(firstColumn.getStandardString());
                params.setToYear(lastColumn.getStandardString());
            }

            //shift by
            Object obj = this.offset.getValue();
            if (obj instanceof Integer) {
                params.setShiftBy(((Integer)obj).intValue());
            }

            return params;
        }

        /**
         * list or spinner changed, so turn on / off the ok button
         */
        public void valueChanged(ListSelectionEvent e) {
            // Called for selection changes in both lists.
            setOKButton();
        }

        //spinner
        public void stateChanged(ChangeEvent e) {
            setOKButton();
        }
    }
}

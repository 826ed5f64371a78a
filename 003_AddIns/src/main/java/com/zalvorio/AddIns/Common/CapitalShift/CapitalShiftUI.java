/*
 * Swing run-time dialog for a capital shift add-in, where the user picks projects, a contiguous
 * run of year columns and a non-zero shift. getRunTimeDialogPanel checks that the routine's class
 * outline matches getCapitalClass before building the panel. setRunTimeDialog then stores the
 * dialog so the panel can enable the OK button only while the selections are valid. It calls into
 * the panel, so it must follow getRunTimeDialogPanel. getRunTimeParameters asks for confirmation
 * and packs the selections into CapitalShiftRunTimeParams. Static parameters are not offered.
 */
package com.zalvorio.AddIns.Common.CapitalShift;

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
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class CapitalShiftUI implements AddInRoutineUI {

	public abstract int getMinCol();

	public abstract int getMaxCol();

	public abstract String getCapitalClass();

	public abstract String getCapitalProjectElement();

	/**
	 * Set each time getRunTimeDialogPanel passes the class check; read by setRunTimeDialog and
	 * getRunTimeParameters.
	 */
	private RunTimeParamsPanel runTimeParamsPanel;
	/**
	 * Stays null until setRunTimeDialog; while null, the panel leaves the OK button alone.
	 */
	private StdDialog dlg;

	public void setRunTimeDialog(Application application,
			AddInRoutine addInRoutine, StdDialog dlg) {
		this.dlg = dlg;
		// The panel's own check during construction ran before the dialog was known, so the OK
		// button state is set again now.
		runTimeParamsPanel.setOKButton();
	}

	public void setStaticDialog(Application application,
			AddInRoutine addInRoutine, StdDialog dlg) {
	}

	public boolean isRunTimeParameters(AddInRoutine addInRoutine) {
		return true;
	}

	public boolean isStaticParameters(AddInRoutine addInRoutine) {
		return false;
	}

	public JPanel getRunTimeDialogPanel(Application application,
			AddInRoutine addInRoutine) {
		// The routine's outline must equal an outline built from the subclass's class name;
		// otherwise the user is warned and no panel is shown.
		if (!((addInRoutine.getVersionClassYear().getClassOutline()
				.equals(new ClassOutline(getCapitalClass()))))) {
			application.Msg("Wrong class set for addin");
			return null;
		}
		runTimeParamsPanel = new RunTimeParamsPanel(application, addInRoutine);
		return runTimeParamsPanel;
	}

	public JPanel getStaticDialogPanel(Application application,
			AddInRoutine addInRoutine) {
		return null;
	}

	public AddInRoutineRunTimeParams getRunTimeParameters(
			Application application, AddInRoutine addInRoutine) {
		// The reset flag is set even when no parameters are returned.
		addInRoutine.setResetProjectInfo(true);
		// Null if the panel was never built or the user declines the warning.
		return runTimeParamsPanel == null ? null : runTimeParamsPanel
				.getRunTimeParameters();
	}

	public AddInRoutineStaticParams getStaticParameters(
			Application application, AddInRoutine addInRoutine) {
		return null;
	}

	public void processPostAddInRoutine(Application application,
			AddInRoutine addInRoutine) {
	}

	private class RunTimeParamsPanel extends JPanel implements
			ListSelectionListener, ChangeListener {
		private Application application;
		/**
		 * A placeholder until getData loads the real project items.
		 */
		private Element projects = Element.placeHolderElement;

		private List<LocalId> columns = new ArrayList<LocalId>();

		private AddInRoutine addInRoutine;

		private ArchivesList projectsList;
		private JList columnsList;
		private JSpinner offset;

		public RunTimeParamsPanel(Application application,
				AddInRoutine addInRoutine) {
			this.application = application;
			this.addInRoutine = addInRoutine;
			// Data is loaded before the components are built because setupPanel fills the lists
			// from it; initial states come last because they select entries in those lists.
			getData();
			setupPanel();
			// Missing or foreign run-time params are replaced with new ones, so the cast below
			// always holds.
			if (!(addInRoutine.getRunTimeParams() instanceof CapitalShiftRunTimeParams)) {
				addInRoutine.setRunTimeParams(new CapitalShiftRunTimeParams());

			}
			CapitalShiftRunTimeParams runTimeParams = (CapitalShiftRunTimeParams) addInRoutine
					.getRunTimeParams();

			setInitalStates(runTimeParams, addInRoutine);
		}

		private void getData() {
			application.setCursorWait();
			ModelAdminTransactions mat = new ModelAdminTransactions(application);
			projects = mat.getElementItems(application.getMainPipe(),
					new Element(getCapitalProjectElement()), false, 4);
			ClassOutline co = addInRoutine.getVersionClassYear()
					.getClassOutline();
			// The localized year token in each column id is replaced with the routine's year to
			// form the label.
			String yearToken = application.getLocalName("<year>");
			for (ClassColumn cc : co.getClassColumns()) {
				// Only columns whose physical number falls within getMinCol to getMaxCol,
				// inclusive, are offered, and each entry is identified by that physical number.
				if (cc.getPhysicalColNo() >= getMinCol()
						&& cc.getPhysicalColNo() <= getMaxCol()) {
					LocalId id = new LocalId(application, cc
							.getPhysicalColNo(), CommonUtilities
							.replaceYearToken(addInRoutine.getVersionClassYear()
									.getYear().getYear(), yearToken, cc
									.getColumnId()));
					// The labels are already localized, so they are shown without further
					// translation.
					id.setTranslate(false);
					columns.add(id);
				}
			}
			application.setCursorDefault();
		}

		private void setupPanel() {
			setLayout(new SpringLayout());
			add(ComponentFactory.createFixedSizeLabel(application
					.getLocalName("Select projects to shift budget"), 400, 20,
					SwingConstants.LEFT, false));
			add(ComponentFactory.createFixedSizeLabel(application
					.getLocalName("Select years to shift"), 150, 20,
					SwingConstants.LEFT, false));

			projectsList = new ArchivesList(application, false);
			projectsList.setListData(projects, application.getImage(UIConstants.PROJECT_SMALL));
			projectsList.setDragEnabled(false);
			projectsList.setVisibleRowCount(20);
			add(ComponentFactory.createFixedSizeComponent(400, 500,
					new JScrollPane(projectsList)));

			// Single-interval selection keeps the chosen columns contiguous, so the first and last
			// selected values define the whole range.
			columnsList = new JList(new Vector<LocalId>(columns));
			columnsList
					.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			columnsList.setVisibleRowCount(20);
			add(ComponentFactory.createFixedSizeComponent(150, 500,
					new JScrollPane(columnsList)));
			offset = ComponentFactory.createFixedSizeSpinner(75, 20);
			// The shift ranges from -50 to 50 in steps of 1 and starts at 0, which counts as
			// invalid until changed.
			offset.setModel(new SpinnerNumberModel(0, -50, 50, 1));
			offset.setValue(0);
			ComponentFactory cf = new ComponentFactory();
			Box box = cf.createLeftBox(ComponentFactory.createFixedSizeLabel(
					application.getLocalName("Shift by No. Years"), 100, 20,
					SwingConstants.RIGHT, false));
			box.add(ComponentFactory.createRA(5, 5));
			box.add(offset);
			add(box);
			// A filler cell completes the six cells needed by the 3-by-2 grid: labels, lists, then
			// the spinner box and the filler.
			add(ComponentFactory.createRA(1, 1));

			SpringUtilities.makeCompactGrid(this, 3, 2, 2, 2, 2, 2);

			// Each list selection or spinner change re-checks validity and updates the OK button.
			projectsList.addListSelectionListener(this);
			columnsList.addListSelectionListener(this);
			offset.addChangeListener(this);
		}

		public void setInitalStates(CapitalShiftRunTimeParams runTimeParams,
				AddInRoutine addInRoutine) {

			// When the routine carries keys from a view, those projects replace the saved
			// selection.
			if (addInRoutine.getKeysFromView() != null
					&& addInRoutine.getKeysFromView().getKeyCount() > 0) {

				runTimeParams.getProjects().clear();
				Element element = new Element(getCapitalProjectElement());
				for (CellKey key : addInRoutine.getKeysFromView()
						.getCellKeysList()) {
					// Keys without a hyphen are skipped, and the project id is the text before the
					// first hyphen, so "P100-2024" gives "P100".
					if (!(key.getKeyId().contains("-"))) {
						continue;
					}
					String eis = key.getKeyId().split("-")[0];
					ElementItem ei = new ElementItem(element, eis);
					// Several keys can name the same project; each project is added only once.
					if (runTimeParams.getProjects().contains(ei)) {
						continue;
					}
					runTimeParams.getProjects().add(ei);

				}
			}

			// The array is sized for every saved project, and the unused trailing slots left by
			// unmatched ones are dropped before selecting.
			int[] ii = new int[runTimeParams.getProjects().size()];
			int i = 0;
			for (ElementItem ei : runTimeParams.getProjects()) {
				int v = projects.getElementItems().indexOf(ei);
				if (v < 0) {
					continue;
				}
				ii[i] = v;
				i++;
			}
			projectsList.setSelectedIndices(Arrays.copyOf(ii, i));

			// The column ends are looked up with indexOf, so matching depends on LocalId equality.
			// The full min-to-max range is selected only when both ends are found; otherwise no
			// column starts selected.
			LocalId f = new LocalId(application, getMinCol(), "");
			LocalId l = new LocalId(application, getMaxCol(), "");

			int fi = columns.indexOf(f);
			int li = columns.indexOf(l);

			if (fi >= 0 && li >= 0) {
				columnsList.getSelectionModel().setSelectionInterval(fi, li);
			}
			offset.setValue(runTimeParams.getShiftBy());
			setOKButton();
		}

		/**
		 * Valid means at least one project, at least one column, and an integer shift other than
		 * zero.
		 */
		private boolean isDataValid() {
			if (projectsList.getSelectedIndex() < 0) {
				return false;
			}
			if (columnsList.getSelectedIndex() < 0) {
				return false;
			}
			Object o = offset.getValue();
			if (o instanceof Integer) {
				if (((Integer) o).intValue() == 0) {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}

		/**
		 * Does nothing during construction, before setRunTimeDialog has supplied the dialog.
		 */
		private void setOKButton() {
			if (dlg == null) {
				return;
			}
			dlg.getOkButton().setEnabled(isDataValid());
		}

		/**
		 * Declining the warning returns null, and no parameters are built.
		 */
		public AddInRoutineRunTimeParams getRunTimeParameters() {
			String message = application
					.getLocalName("This operation could remove data if shifted before the current budget year or after the last year. This will be permanent and cannot be undone - Continue?");

			JTextArea messageTF = new JTextArea(message);
			messageTF.setOpaque(false);
			messageTF.setWrapStyleWord(true);
			messageTF.setLineWrap(true);
			messageTF.setFont(Application.getLargeFontBold());
			messageTF.setForeground(Color.red);
			int r = JOptionPane.showConfirmDialog(application.getFrame(),
					ComponentFactory.createFixedSizeComponent(300, 100,
							new JScrollPane(messageTF)), application
							.getLocalName("Warning"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (r != JOptionPane.YES_OPTION)
				return null;

			CapitalShiftRunTimeParams runTimeParams = new CapitalShiftRunTimeParams();
			for (Object o : projectsList.getSelectedValues()) {
				// Only ElementItem values are taken from the project selection.
				if (o instanceof ElementItem) {
					ElementItem ei = (ElementItem) o;
					runTimeParams.getProjects().add(ei);
				}
			}
			Object[] oys = columnsList.getSelectedValues();
			if (oys.length > 0) {
				LocalId first = (LocalId) oys[0];
				LocalId last = (LocalId) oys[oys.length - 1];
				// Column numbers are sent one above the physical number, so physical column 3 is
				// passed as 4.
				runTimeParams.setFromCol(first.getId() + 1);
				runTimeParams.setToCol(last.getId() + 1);
				runTimeParams.setFromYear(first.getStandardString());
				runTimeParams.setToYear(last.getStandardString());
			}
			Object o = offset.getValue();
			// A non-integer spinner value leaves the shift at the parameter object's default.
			if (o instanceof Integer) {
				runTimeParams.setShiftBy((Integer) o);
			}
			return runTimeParams;
		}

		/**
		 * Any list selection change re-checks whether OK may be pressed.
		 */
		@Override
		public void valueChanged(ListSelectionEvent e) {
			setOKButton();
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			setOKButton();
		}

	}

}

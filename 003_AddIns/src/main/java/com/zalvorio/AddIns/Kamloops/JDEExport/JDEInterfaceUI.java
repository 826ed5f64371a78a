/*
 * Runs the client half of the JDE export add-in. getRunTimeDialogPanel sets a default file name
 * and builds the panel, which offers that file in the user's document folder or one the user
 * chooses. getRunTimeParameters checks the path and returns it in a params object. After the
 * server fills in the records, processPostAddInRoutine writes them to a spreadsheet, one row per
 * record, and opens the file. fileName must be set before the panel is built, since the panel
 * reads it, and setRunTimeDialog needs the panel to exist already.
 */
package com.zalvorio.AddIns.Kamloops.JDEExport;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.File.SelectiveFileFilter;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class JDEInterfaceUI implements AddInRoutineUI {
	private RunTimeParamsPanel runTimeParamsPanel;
	private StdDialog dlg;
	/**
	 * Placeholder until getRunTimeDialogPanel replaces it with a name derived from the class.
	 */
	private String fileName = "xx.xls";	
	
	@Override
	public void setRunTimeDialog(Application application,
			AddInRoutine routine, StdDialog dlg) {
		this.dlg = dlg;
		// The panel's setOKButton does nothing while dlg is null, so the call made during
		// construction has no effect; this call sets the OK state once the dialog is known.
		runTimeParamsPanel.setOKButton();
	}

	@Override
	public void setStaticDialog(Application application,
			AddInRoutine routine, StdDialog dlg) {
	}

	public boolean isRunTimeParameters(AddInRoutine routine) {
		return true;
	}

	public boolean isStaticParameters(AddInRoutine routine) {
		return false;
	}

	public JPanel getRunTimeDialogPanel(Application application,
			AddInRoutine routine) {
		// For example, class id "General Ledger" gives "general ledger.xls".
		fileName = routine.getVersionClassYear().getClassOutline().getClassId().toLowerCase() + ".xls";
		runTimeParamsPanel = new RunTimeParamsPanel(application, routine);
		return runTimeParamsPanel;
	}

	public JPanel getStaticDialogPanel(Application application,
			AddInRoutine routine) {
		return null;
	}

	public AddInRoutineRunTimeParams getRunTimeParameters(
			Application application, AddInRoutine routine) {
		routine.setResetProjectInfo(true);
		// Null means either that no panel was built or that the path failed validation in the
		// panel.
		return runTimeParamsPanel == null ? null : runTimeParamsPanel.getRunTimeParameters();
	}

	public AddInRoutineStaticParams getStaticParameters(
			Application application, AddInRoutine routine) {
		return null;
	}
	
	/** 
	* Saves the file
	**/
	public void processPostAddInRoutine(Application application, AddInRoutine routine) {
		
		// Returns quietly when the server run failed or gave back no records object.
		if (routine.getReturnValue() == null ||  !(routine.getReturnValue() instanceof JDEInterfaceParams)) {
			return;
		}
		
		JDEInterfaceParams params = (JDEInterfaceParams)routine.getReturnValue();
		String path = params.getPath();
		
		try {
			
			File file = new File(path);
			Workbook wb;

	        // The extension picks the format: ".xlsx" builds an XSSF workbook, and anything else
	        // builds the binary HSSF (.xls) one.
	        if (file.getPath().toLowerCase().endsWith(".xlsx"))
	            wb = new XSSFWorkbook();
	        else
	            wb = new HSSFWorkbook();

	        CreationHelper createHelper = wb.getCreationHelper();
	        Sheet sheet = wb.createSheet(application.getLocalName("JDE"));

			Cell cell;
			Row row;
			
			int rec = 0;
			for (String record : params.getRecords() ) {
				// split drops trailing empty strings, so "4000:::125.5:::" gives only two parts
				// and the description falls back to " ". A non-numeric amount throws and is
				// reported by the catch below.
				String [] sa = record.split(":::");
				String account = sa[0];
				double amount = Double.parseDouble(sa[1]);
				String description = sa.length >= 3 && sa[2] != null ? sa[2] : " "; 
				
				// Rows start at index 0, so there is no header row, and records keep the order the
				// server returned them in.
				row = sheet.createRow(rec);
				cell = row.createCell(0); cell.setCellValue(createHelper.createRichTextString(account));
				cell = row.createCell(1); cell.setCellValue(amount);
				cell = row.createCell(2); cell.setCellValue(createHelper.createRichTextString(description));
				
				rec++;								
			}
			
			// The columns are widened from their current width by factors of 2, 3 and 6 for
			// account, amount and description.
			sheet.setColumnWidth(0, sheet.getColumnWidth(0) * 2);
			sheet.setColumnWidth(1, sheet.getColumnWidth(1) * 3);
			sheet.setColumnWidth(2, sheet.getColumnWidth(2) * 6);
			
			// Any existing file at the path is removed before the new workbook is written, and the
			// file is then launched.
			file.delete();
			FileOutputStream out = new FileOutputStream(file);
			wb.write(out);
			out.close();
			new FileManager(application).launchFile(path, true);
		} catch (Exception ex) {
			// Failures are printed and shown to the user with the path; nothing is rethrown.
			ex.printStackTrace();
			application.Msg("Writing of file " + path + " failed");
		}

        return;
	}


	
////CLASSES  **************************************************************
	
	/** 
	 * Select file to use.
	**/

	private class RunTimeParamsPanel extends JPanel  implements ActionListener {
		private Application application;
		private AddInRoutine routine;
		/**
		 * The label's text is both the shown path and the value that validation and
		 * getRunTimeParameters read.
		 */
		private JLabel path;				

		public RunTimeParamsPanel(Application application, AddInRoutine routine) {
			this.application = application;
			this.routine = routine;
			
			getData();
			setupPanel();
			
			// Makes sure the routine carries a JDEInterfaceParams object, creating an empty one
			// when it is missing or of another type.
			if (! (routine.getRunTimeParams() instanceof JDEInterfaceParams) ) {
				routine.setRunTimeParams(new JDEInterfaceParams());
			}
			JDEInterfaceParams runTimeParams = (JDEInterfaceParams)routine.getRunTimeParams();

			setInitalStates(runTimeParams, routine);
		}

		private void getData() {
		}

		private void setupPanel() {
			setLayout(new SpringLayout());
			setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Create JDE Interface File")));
			add(ComponentFactory.createFixedSizeLabel(application.getLocalName("File"), 50, 20, SwingConstants.LEFT, false));
			path = ComponentFactory.createFixedSizeLabel("", 300, 20, SwingConstants.LEFT, false);
			String pathName = application.getPreferencesManager().getCurrentDocumentFolder();
			// A separator is added only if the folder lacks one, for example "/home/u/docs"
			// becomes "/home/u/docs/general ledger.xls".
			if (!pathName.endsWith("\\") && !pathName.endsWith("/")) {
				pathName += System.getProperty("file.separator");
			}
			pathName += fileName;
			path.setText(pathName);
			add(path);

			JButton fileChooserButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Choose file..."),
					   null, 100, 20);
			add(fileChooserButton);
			
			// Lays out one row of three cells (label, path, button) with 2-pixel offsets and
			// padding.
			SpringUtilities.makeCompactGrid(this, 1, 3, 2,2,2,2);
	            			
			fileChooserButton.addActionListener(this);
		}
		
		public void setInitalStates(JDEInterfaceParams runTimeParams, AddInRoutine routine) {
			setOKButton();
		}
		
		private boolean isDataValid() {
			// Only a blank path keeps OK disabled; the file format is checked later in
			// getRunTimeParameters.
			if (path.getText().trim().length() <= 0){
				return false;
			}
			return true;
		}		
		
		private void setOKButton() {
			if (dlg == null) {
				return;
			}
			dlg.getOkButton().setEnabled(isDataValid());
		}
		
		public AddInRoutineRunTimeParams getRunTimeParameters() {
			File file = new File(path.getText());
			// Rejects an existing directory or a path with no ".xls" anywhere in it. Because the
			// test is "contains", "report.xlsx" also passes and leads to an XSSF workbook.
			if ( (file.exists() && file.isDirectory() ) || ! path.getText().toLowerCase().contains(".xls") ) {
				application.Msg("File is not valid - must end in .xls");
				return null;
			} else {
				JDEInterfaceParams runTimeParams = new JDEInterfaceParams();
				runTimeParams.setPath(path.getText());
				return runTimeParams;	
			}
		}

		
		// choose a file to save
		public void actionPerformed(ActionEvent e) {
			
			String [] types = new String[1];
			// The chooser filter offers only the "xls" extension.
			types[0] = "xls";
			SelectiveFileFilter pic = new SelectiveFileFilter(
					types, application.getLocalName("JDE Interface Files"));
			FileManager fm = new FileManager(application);
			try {
				File file = fm.chooseFile(pic);
				if (file == null || file.getPath().trim().length() == 0) {
					return;
				}
				
				String pathName = file.getAbsolutePath();
				// The check ignores case, so "budget" becomes "budget.xls" while "budget.XLS" is
				// kept as it is.
				if (! pathName.toLowerCase().endsWith(".xls")) {
					pathName = pathName + ".xls";
				}
				path.setText(pathName);
			} catch (Exception ex) {
				// Chooser errors are only printed, and the path label keeps its previous text.
				ex.printStackTrace();
			}
			
			// Runs after every outcome, including cancel and error, so the OK state always matches
			// the current label text.
			setOKButton();		
		}
	}
}

/*
 * Runs on the client for the export routine. Its panel lets the user pick a target file, and OK is
 * enabled only while a path is set; getRunTimeParameters wraps that path in SAPInterfaceParams for
 * the server. After the server run, processPostAddInRoutine takes the returned tab-separated
 * records, writes them to a workbook sheet at the path, and opens the file. getRunTimeDialogPanel
 * must come first, since setRunTimeDialog and getRunTimeParameters use the panel it creates.
 */
package com.zalvorio.AddIns.CTB;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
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

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class SAPInterfaceUI implements AddInRoutineUI {
 
	private RunTimeParamsPanel runTimeParamsPanel;
	/**
	 * Kept so the panel can enable or disable the dialog's OK button.
	 */
	private StdDialog dlg;
	
	@Override
	public void setRunTimeDialog(Application application,AddInRoutine addInRoutine, StdDialog dlg) {
		// The dialog is stored before refreshing OK, because setOKButton does nothing while dlg is
		// null.
		this.dlg=dlg;
		runTimeParamsPanel.setOKButton();
	}
	
	@Override
	public void setStaticDialog(Application application,AddInRoutine addInRoutine, StdDialog dlg) {
	}

	@Override
	public boolean isRunTimeParameters(AddInRoutine addInRoutine) {
		return true;
	}

	@Override
	public boolean isStaticParameters(AddInRoutine addInRoutine) {
		return false;
	}

	@Override
	public JPanel getRunTimeDialogPanel(Application application,AddInRoutine addInRoutine) {
		// The routine is allowed only for the Budget class; for any other class it shows a message
		// and no panel.
		if (!addInRoutine.getVersionClassYear().getClassOutline().equals(new ClassOutline("Budget"))) {
			application.Msg("Wrong class set for addin - should be Budget");
			return null;
		}
		runTimeParamsPanel = new RunTimeParamsPanel(application,addInRoutine);
		return runTimeParamsPanel;
	}
	
	@Override
	public JPanel getStaticDialogPanel(Application application,AddInRoutine addInRoutine) {
		return null;
	}
	
	@Override
	public AddInRoutineRunTimeParams getRunTimeParameters(Application application,AddInRoutine addInRoutine) {
		addInRoutine.setResetProjectInfo(true);
		// Null when no panel exists or the chosen path is rejected.
		return runTimeParamsPanel==null?null:runTimeParamsPanel.getRunTimeParameters();
	}

	@Override
	public AddInRoutineStaticParams getStaticParameters(Application application,AddInRoutine addInRoutine) {
		return null;
	}

	@Override
	public void processPostAddInRoutine(Application application,AddInRoutine addInRoutine) {
		
		// Nothing is written unless the server returned SAPInterfaceParams.
		if (addInRoutine.getReturnValue()==null || (!(addInRoutine.getReturnValue() instanceof SAPInterfaceParams))) {
			return;
		}
		SAPInterfaceParams params=(SAPInterfaceParams)addInRoutine.getReturnValue();
		
		String path=params.getPath();
		try {
			
			//Delete any existing file
			File file=new File(path);
			// Any existing file is removed first; the result of delete is not checked.
			file.delete();
			FileOutputStream os=new FileOutputStream(file);
			
			//Write an Excel Spreadsheet file
			HSSFWorkbook wb=new HSSFWorkbook();
			HSSFSheet sheet=wb.createSheet("Export Data");
			int r=0;
			for (String record:params.getRecords()) {
				// Each record needs three tab-separated fields: "CC1\tE100\t250.5" becomes two
				// text cells and the number 250.5. Fewer fields or a non-numeric amount throws and
				// reaches the failure message.
				String[] fields=record.split("\t");
				HSSFRow row=sheet.createRow(r);
				for (int i=0;i<=2;i++) {
					HSSFCell cell=row.createCell(i);
					if (i<=1) {
						cell.setCellType(HSSFCell.CELL_TYPE_STRING);
						cell.setCellValue(new HSSFRichTextString(fields[i]));
					}
					else {
						cell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
						cell.setCellValue(Double.parseDouble(fields[i]));
					}
				}
				r++;
			}
			// Doubles the amount column's current width.
			int w=sheet.getColumnWidth(2)*2;
			sheet.setColumnWidth(2,w);
			
			//Write the workbook to the output stream: then the file
			wb.write(os);
			os.close();
			
			//Now open it
			new FileManager(application).launchFile(path,true);
		}
		catch (Exception ex) {ex.printStackTrace();application.Msg("Writing of file " + path + " failed\nMake sure file is not open in Excel");}
	}
	

	/**
	 * The panel shows the chosen path and a button that opens the file chooser.
	 */
	private class RunTimeParamsPanel extends JPanel implements ActionListener {
		
		private Application application;
		@SuppressWarnings("unused")
		private AddInRoutine addInRoutine; 
		private JLabel path;
		
		public RunTimeParamsPanel(Application application,AddInRoutine addInRoutine) {
			this.application=application;
			this.addInRoutine=addInRoutine;
			getData();
			setupPanel();
			// Makes sure the routine carries an SAPInterfaceParams object before the initial
			// states are set.
			if (!(addInRoutine.getRunTimeParams() instanceof SAPInterfaceParams)) addInRoutine.setRunTimeParams(new SAPInterfaceParams());
			SAPInterfaceParams runTimeParams=(SAPInterfaceParams)addInRoutine.getRunTimeParams();
			setInitalStates(runTimeParams,addInRoutine);
		}
		
		private void getData() {
		}

		private void setupPanel() {
			
			// Set up the layout manager
			this.setLayout(new SpringLayout());
			this.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Create SAP Interface File")));
			JLabel label;
			
			//FILE
			label=ComponentFactory.createFixedSizeLabel(application.getLocalName("File"),50,20,SwingConstants.LEFT,false); 
			this.add(label);
			path=ComponentFactory.createFixedSizeLabel("",300,20,SwingConstants.LEFT,false); 
			this.add(path);
			JButton fileChooserButton=ComponentFactory.createFixedSizeButton(application.getLocalName("Choose file..."),null,100,20); 
			this.add(fileChooserButton);

			//Layout
			SpringUtilities.makeCompactGrid(this,1,3,2,2,2,2);
			
			//Listeners
			fileChooserButton.addActionListener(this);
			// Opens the file chooser at once when the panel is built, so a path can be chosen
			// before the dialog appears.
			actionPerformed(null);
		}
		
		public void setInitalStates(SAPInterfaceParams runTimeParams, AddInRoutine addInRoutine) {
			setOKButton();
		}
		
		/**
		 * A path counts as valid when it is not blank.
		 */
		private boolean isDataValid() {			
			//Name present
			if (path.getText().trim().length()<=0) return false;
			return true;
		}
		
		private void setOKButton() {
			if (dlg==null) return;
			dlg.getOkButton().setEnabled(isDataValid());
		}
		
		public AddInRoutineRunTimeParams getRunTimeParameters() {
			
			//Check if exists
			File file=new File(path.getText());
			// Rejects an existing directory, or any path whose lowercase text does not contain
			// ".xls".
			if (file.exists() && file.isDirectory() || (!path.getText().toLowerCase().contains(".xls"))) {
				application.Msg("File is not valid - must end in .xls");
				return null;
			}
			
			//Return
			SAPInterfaceParams runTimeParams=new SAPInterfaceParams();
			runTimeParams.setPath(path.getText());
			return runTimeParams;
		}

		//LISTENERS BELOW
		
		@Override
		public void actionPerformed(ActionEvent e) {
			FileManager fm=new FileManager(application); 
			try {
				File file=fm.chooseFile(0);
				// Cancelling or choosing an empty path returns early and keeps the previous path.
				if (file==null || file.getPath().trim().length()==0) return;
				path.setText(file.getAbsolutePath());
			} catch (Exception ex) {ex.printStackTrace();}
			// Reached after a chosen path or an exception, so the OK state follows the new path.
			setOKButton();
		}
		
	}
}

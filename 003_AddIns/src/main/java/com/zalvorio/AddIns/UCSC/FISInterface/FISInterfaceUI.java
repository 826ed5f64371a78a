package com.zalvorio.AddIns.UCSC.FISInterface;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.File.SelectiveFileFilter;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Client side of the FIS interface routine: asks for a .txt target file and, after the server run,
 * writes the returned records to it and opens it.
 */
public class FISInterfaceUI implements AddInRoutineUI {
    private class RunTimeParamsPanel extends JPanel implements ActionListener{
    	private Application application;
    	private AddInRoutine addInRoutine;
		public RunTimeParamsPanel(Application application, AddInRoutine addInRoutine){
    		this.application =application;
    		this.addInRoutine =addInRoutine;
            //Use local swing components to get values
            getData();
            // Components are built before the initial state is set, because setOKButton reads the
            // path label.
            setupPanel();

            if(!(addInRoutine.getRunTimeParams() instanceof FISInterfaceParams)){
            	// Guarantees FISInterfaceParams are present even if none or another type were set
            	// before.
            	addInRoutine.setRunTimeParams(new FISInterfaceParams());
            }
            FISInterfaceParams runTimeParams =(FISInterfaceParams)addInRoutine.getRunTimeParams();
            setInitalStates(runTimeParams,addInRoutine);
        }
        private void getData(){
        }
        private void setupPanel() {
            setLayout(new SpringLayout());
            //Set border
            setBorder(com.zalvorio.Client.UIComponents.ComponentFactory.createStandardTitledBorder(application.getLocalName("Create FIS Interface File")));
            add(com.zalvorio.Client.UIComponents.ComponentFactory.createFixedSizeLabel(application.getLocalName("File"),50,20,JLabel.LEFT,false));
            path = com.zalvorio.Client.UIComponents.ComponentFactory.createFixedSizeLabel("",300,20,JLabel.LEFT,false);
            add(path);
            JButton fileChooserButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Choose file..."),null,100,20);
            add(fileChooserButton);
            //Lay out controls
            SpringUtilities.makeCompactGrid(this, 1, 3, 2,2,2,2);
            fileChooserButton.addActionListener(this);
        }
        //Local swing components
        private JLabel path;
        //Only enable the dialog if valid
        public void setInitalStates(FISInterfaceParams runTimeParams, AddInRoutine addInRoutine){
        	setOKButton();
        }
        private boolean isDataValid(){
        	// A blank path keeps the OK button disabled.
        	if(path.getText().trim().length()<=0){
        		return false;
        	}
        	return true;
        }
        private void setOKButton(){
        	// The dialog may not be supplied yet; setRunTimeDialog calls this again once it is.
        	if(dlg==null){
        		return;
        	}
	        JButton okButton = dlg.getOkButton();
	        okButton.setEnabled(isDataValid());
        }
        /**
        * @return fisRunTimeParams 
        */
        public AddInRoutineRunTimeParams getRunTimeParameters(){
        	//If the path is a directory or not a .txt file then return null
        	File file = new File(path.getText());
        	// Rejects an existing directory or any path without ".txt"; the check looks for ".txt"
        	// anywhere in the lowercased text, so "a.txt.bak" is accepted.
        	if(file.exists() && file.isDirectory() ||
        			!path.getText().toLowerCase().contains(".txt")){
        		application.Msg("File is not valid - must end in .txt");
        		// Null means no usable params; the user has already been told why.
        		return null;
        	}
        	FISInterfaceParams runTimeParams = new FISInterfaceParams();
        	runTimeParams.setPath(path.getText());
        	return runTimeParams; 
        }
		@Override
		public void actionPerformed(ActionEvent e) {
			//Pick up a file and set to path
            String[] types = new String[1];
            types[0] = "txt";
			SelectiveFileFilter pic = new SelectiveFileFilter(types,application.getLocalName("BSL FIS Interface Files"));
	        FileManager fm =new FileManager(application);
	        try {
	        	File file = fm.chooseFile(pic);
	        	// A cancelled choice or empty path leaves the current path as it was.
	        	if(file==null || file.getPath().trim().length()==0){
	        		return;
	        	}
	        	path.setText(file.getAbsolutePath());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
            // Runs even after an exception so the OK button matches the current path.
            setOKButton();
		}
    }

	private StdDialog dlg;
	private RunTimeParamsPanel runTimeParamsPanel;
	
	/**
	* Must implement
	* Supplies the StdDialog so the panel can enable its OK button
	* @param application Application
	* @param addInRoutine AddInRoutine
	* @param dlg StdDialog
	*/
	public void setRunTimeDialog(Application application,AddInRoutine addInRoutine, StdDialog dlg){
		//Set the OK button by supply a reference to the StdDialog
		//Panel will set after changes in data
		this.dlg =dlg;
		// Assumes getRunTimeDialogPanel has already created the panel; otherwise
		// runTimeParamsPanel is null here.
		runTimeParamsPanel.setOKButton();	
	}
	public void setStaticDialog(Application application,AddInRoutine addInRoutine, StdDialog dlg){
	}	
	/**
	* Prompts for parameters (return = true) or not (return =false)
	* @param addInRoutine AddInRoutine
	*/
	public boolean isRunTimeParameters(AddInRoutine addInRoutine){
		// Run-time parameters are always prompted; there are no static parameters.
		return true;
	}
	public boolean isStaticParameters(AddInRoutine addInRoutine){
		return false;
	}
	/**
	* Report run-time parameters selection panel
	* Can use local swing components as is for setRunTimeParametersPanel
	* @param application Application
	* @param addInRoutine AddInRoutine
	* @return Panel to put in dialog
	*/
	public JPanel getRunTimeDialogPanel(Application application,AddInRoutine addInRoutine){
		//Only apply if main class = BSL
		if(!addInRoutine.getVersionClassYear().getClassOutline().equals(new ClassOutline("BSL"))){
			// The routine is refused unless its class outline equals BSL, and no panel is
			// returned.
			application.Msg("Wrong class set for addin - should be BSL");
			return null;
		}
		runTimeParamsPanel = new RunTimeParamsPanel(application,addInRoutine);
		return runTimeParamsPanel;
	}
	/**
	* Setting of static parameters (rather than run-time)
	* Can use local swing components as is for setRunTimeParametersPanel
	* @param application Application
	* @param addInRoutine AddInRoutine
	* @return Panel to put in dialog
	*/
	public JPanel getStaticDialogPanel(Application application,AddInRoutine addInRoutine){
		return null;
	}
	/**
	* Get run-time params for processing
	* Can return null if no parameeters
	* @param application Application
	* @param addInRoutine AddInRoutine
	* @return AddInRunTimeParameters that you created
	*/
   	public AddInRoutineRunTimeParams getRunTimeParameters(Application application,AddInRoutine addInRoutine){
   		//The user may have changed version, year or class, so reset project info
   		addInRoutine.setResetProjectInfo(true);
   		// Null when no panel was built, for example after the wrong-class refusal.
   		return  runTimeParamsPanel ==null?null: runTimeParamsPanel.getRunTimeParameters();
   	}
   	public AddInRoutineStaticParams getStaticParameters(Application application,AddInRoutine addInRoutine){
   		return null;
   	}
   	
   	/**
   	* PostProcessing of the routine -by client not batch
   	*/
   	public void processPostAddInRoutine(Application application, AddInRoutine addInRoutine){
   		//If the add-in returned records then write them to a text file and open it
   		//The add-in return values contains list of records
   		//add in runTimeParams -The path of the file to write back to the client
		if(addInRoutine.getReturnValue()==null || !(addInRoutine.getReturnValue() instanceof FISInterfaceParams)){
			// Nothing is written when the server returned no FISInterfaceParams, such as after a
			// failure or a scheduler run.
			return;
		}
		FISInterfaceParams params = (FISInterfaceParams)addInRoutine.getReturnValue();
   		String path = params.getPath();
   		try {
   			File file =new File(path);
   			// The old file is deleted first so the output holds only this run's records.
   			file.delete();
			PrintWriter pw = new PrintWriter(file);
   			for(String record : params.getRecords()){
   				pw.println(record);
   			}
			pw.flush();
			pw.close();
			FileManager fm = new FileManager(application);
			// The file is opened only after it has been closed, so its contents are complete.
			fm.launchFile(path,true);
		} catch (Exception ex) {
			ex.printStackTrace();
			application.Msg("Writing of file " + path + " failed");
		}
		return;
   	}
}

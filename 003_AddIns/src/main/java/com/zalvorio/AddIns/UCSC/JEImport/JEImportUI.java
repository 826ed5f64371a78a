/*
 * Client side of the import. getRunTimeDialogPanel builds the panel, but only for a BSL class
 * outline. setRunTimeDialog must come after it, because it hands the dialog to that panel so the
 * OK button can be enabled or disabled as fields change. The panel collects id, format,
 * transaction type and a file, and getRunTimeParameters reads the whole file into a JEImportParams
 * for the server. The first format locks the id to "In File" and disables the type list; the
 * second format opens both for entry. No static parameters are edited here.
 */
package com.zalvorio.AddIns.UCSC.JEImport;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInRoutineUI;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.Client.UIComponents.File.SelectiveFileFilter;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineStaticParams;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JEImportUI implements AddInRoutineUI
{
	/**
	 * Null until setRunTimeDialog runs; setOKButton does nothing while it is null.
	 */
	private StdDialog dlg;
	private RunTimeParamsPanel runTimeParamsPanel;
	
	public JEImportUI()
	{
	}
	
	public void setRunTimeDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg)
	{
		this.dlg = dlg;
		// Relies on getRunTimeDialogPanel having already stored a panel.
		runTimeParamsPanel.setOKButton();
	}

	public void setStaticDialog(Application application, AddInRoutine addInRoutine, StdDialog dlg)
	{
	}

	public boolean isRunTimeParameters(AddInRoutine addInRoutine)
	{
		return true;
	}

	public boolean isStaticParameters(AddInRoutine addInRoutine)
	{
		return false;
	}

	public JPanel getRunTimeDialogPanel(Application application, AddInRoutine addInRoutine)
	{
		if (!addInRoutine.getVersionClassYear().getClassOutline().equals(new ClassOutline("BSL")))
		{
			application.Msg("Wrong class set for addin - should be BSL");
			return null;
		}
		this.runTimeParamsPanel = new RunTimeParamsPanel(application, addInRoutine);
		return runTimeParamsPanel;
	}

	public JPanel getStaticDialogPanel(Application application, AddInRoutine addInRoutine)
	{
		return null;
	}

	public AddInRoutineRunTimeParams getRunTimeParameters(Application application, AddInRoutine addInRoutine)
	{
    	// Set even when the panel returns null.
    	addInRoutine.setResetProjectInfo(true);
		// Null when no panel was built or the panel rejects the file.
		return (this.runTimeParamsPanel == null) ? null : this.runTimeParamsPanel.getRunTimeParameters();
	}

	public AddInRoutineStaticParams getStaticParameters(Application application, AddInRoutine addInRoutine)
	{
		return null;
	}

	public void processPostAddInRoutine(Application application, AddInRoutine addInRoutine)
	{
	}
	
	/**
	 * An inner, non-static class, so it reads the outer dlg field directly.
	 */
	private class RunTimeParamsPanel extends JPanel implements ActionListener, DocumentListener, ItemListener
	{
		private Application application;
		private AddInRoutine addInRoutine;
		private LimitedTextField jeId;
		private JComboBox format;
		private JLabel path;
		private JComboBox txnTypes;
		
		public RunTimeParamsPanel(Application application, AddInRoutine addInRoutine)
		{
			this.application = application;
			this.addInRoutine = addInRoutine;

			getData();
			
			// Params
			if (addInRoutine.getRunTimeParams() instanceof JEImportParams==false)
			{
				// Default params are set before setupPanel, which reads the txn types from the
				// static params.
				addInRoutine.setRunTimeParams(new JEImportParams());
			}
			// setupPanel casts the static params and reads their type list, so a default instance
			// with an empty list is needed here.
			if (addInRoutine.getStaticParams() instanceof JEImportParams==false)
			{
				addInRoutine.setStaticParams(new JEImportParams());
			}
			
			// Setup the panel
			setupPanel();
			
			JEImportParams runTimeParams = (JEImportParams)addInRoutine.getRunTimeParams();
			
			// Set state of buttons etc
			setInitalStates(runTimeParams, addInRoutine);
		}
		
		private void getData()
		{
		}	
		
		private void setupPanel()
		{
			// Each of the four rows adds three cells, as the 4×3 compact grid below expects.
			setLayout(new SpringLayout());
			this.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Create J/E from File")));

			// J/E id
			add(ComponentFactory.createFixedSizeLabel(application.getLocalName("J/E Id"), 150, 20, JLabel.LEFT, false));
			this.jeId = new LimitedTextField(5);
			this.jeId.setUpperOnly(false);
			this.jeId.setMaxChars(15);
			this.jeId.setText("In File");
			this.jeId.setEnabled(false);
			add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeTextField(200, 20, this.jeId)));
			add(ComponentFactory.createRA(0,0));
			
			// Format
			add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Format"), 150, 20, JLabel.LEFT, false));
			this.format = ComponentFactory.createFixedSizeComboBox(200, 20);
			this.format.addItem("Interlocation TOF");
			this.format.addItem("PPS Costing");
			this.format.setSelectedIndex(0);
			add(ComponentFactory.createLeftBox(this.format));
			add(ComponentFactory.createRA(0,0));

			// Txn. Type
			add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Txn. Type"), 150, 20, JLabel.LEFT, false));
			Vector<ElementItem> txns = new Vector<>();
			ElementItem def = null;
			for (ElementItem item : ((JEImportParams)addInRoutine.getStaticParams()).getTxnTypes())
			{
				// Keeps only types whose description starts with A or I; for example, "A-1", "A-7
				// x", "B-2", "I-3" keeps "A-1", "A-7 x" and "I-3".
				if (item.getDescription().startsWith("A")
					|| item.getDescription().startsWith("I"))
				{
					txns.add(item);
					// The default is overwritten on each match, so the last A-7 item wins.
					if (item.getDescription().startsWith("A-7"))
					{
						// Default
						def = item;
					}
				}
			}
			this.txnTypes = ComponentFactory.createFixedSizeComboBox(200, 20, txns);
			// If there is no A-7 item, the first kept item is chosen; an empty list leaves nothing
			// selected, and a space is then sent.
			if (def != null)
			{
				this.txnTypes.setSelectedItem(def);
			}
			else if (txns.size() > 0)
			{
				this.txnTypes.setSelectedIndex(0);
			}
			this.txnTypes.setRenderer(new MultiSegmentComboBoxRenderer(application, new int[] {0, 200}, this.txnTypes));
			add(ComponentFactory.createLeftBox(this.txnTypes));
			add(ComponentFactory.createRA(0,0));

			// File
			add(ComponentFactory.createFixedSizeLabel(application.getLocalName("File"), 150, 20, JLabel.LEFT, false));
			// This label holds the path that getRunTimeParameters later reads; only the chooser
			// button sets it.
			this.path = ComponentFactory.createFixedSizeLabel("", 300, 20, JLabel.LEFT, false);
			add(this.path);
			// The button takes the third cell of the file row, where the other rows have a filler.
			JButton fileChooserButton = ComponentFactory.createFixedSizeButton(application.getLocalName("Choose file..."), null, 100, 20);
			add(fileChooserButton);

			// Lay it out
			SpringUtilities.makeCompactGrid(this, 4, 3, 2, 2, 2, 2);

			// Listeners are added after the initial values are set, so building the panel fires
			// none of them; the type list has no listener because it does not affect validity.
			this.jeId.getDocument().addDocumentListener(this);
			this.format.addItemListener(this);
			fileChooserButton.addActionListener(this);
		}
		
		public void setInitalStates(JEImportParams runTimeParams, AddInRoutine addInRoutine)
		{
			setOKButton();
			setJeIdState();
		}
		
		private boolean isDataValid()
		{
			// With the first format, the id is always "In File", so only a file is needed; the
			// second format also needs a typed id.
			if (this.jeId.getText().trim().length() <= 0)
			{
				return false;
			}
			if (this.path.getText().trim().length() <= 0)
			{
				return false;
			}
			return true;
		}
		
		private void setOKButton()
		{
			if (dlg==null)
			{
				return;
			}
			dlg.getOkButton().setEnabled(isDataValid());
		}
		
		private void setJeIdState()
		{
			// Index 0 is "Interlocation TOF" because of the addItem order in setupPanel;
			// reordering those items swaps this behaviour.
			if (this.format.getSelectedIndex()==0)
			{
				this.jeId.setUpperOnly(false);
				this.jeId.setMaxChars(15);
				this.jeId.setEnabled(false);
				this.jeId.setText("In File");
				this.txnTypes.setEnabled(false);
			}
			else
			{
				// The second format takes at most 5 upper-case characters, and the text is cleared
				// so an id must be typed before OK is enabled.
				this.jeId.setUpperOnly(true);
				this.jeId.setMaxChars(5);
				this.jeId.setEnabled(true);
				// This change to the watched document re-runs setOKButton after the new text is in
				// place.
				this.jeId.setText("");
				this.txnTypes.setEnabled(true);
			}
		}
		
		public AddInRoutineRunTimeParams getRunTimeParameters()
		{
			// The file
			File file = new File(this.path.getText());
			// Checked again here because the file may have gone since it was chosen; an empty path
			// also fails, because File("") is not a file.
			if ((file.isFile() && file.exists())==false)
			{
				this.application.Msg("File is not valid");
				return null;
			}
			
			JEImportParams runTimeParams = new JEImportParams();
			runTimeParams.setJeId(this.jeId.getText());
			runTimeParams.setFormat((String)this.format.getSelectedItem());
			runTimeParams.setPath(this.path.getText());
			if (this.txnTypes.getSelectedItem()!=null)
			{
				// Stores the selected item's toString() text as the id.
				runTimeParams.setTxnId(this.txnTypes.getSelectedItem().toString());
			}
			else
			{
				runTimeParams.setTxnId(" ");
			}
			
			// Read contents
			byte[] bytes = new byte[(int)file.length()];
			try (FileInputStream fis = new FileInputStream(file))
			{
				fis.read(bytes);
				runTimeParams.setFileContents(new String(bytes));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				this.application.Msg("File contents could not be read");
				return null;
			}
			// Whitespace-only files are rejected, matching the trim the server applies.
			if (runTimeParams.getFileContents().trim().length()==0)
			{
				this.application.Msg("File is empty");
				return null;
			}
			
			// Return the data
			return runTimeParams;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// The chooser button is the only source of action events for this panel.
			String[] types = {"txt"};
			SelectiveFileFilter pic = new SelectiveFileFilter(types, application.getLocalName("BSL J/E Import Files"));
			FileManager fm = new FileManager(this.application);
			try
			{
				File file = fm.chooseFile(pic);
				if (file==null)
				{
					// A cancelled choice leaves the previous path in place.
					return;
				}
				if (file.getPath().trim().length()==0)
				{
					return;
				}
				this.path.setText(file.getAbsolutePath());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// Runs even after a cancel or an exception, so the button always reflects the current
			// path.
			setOKButton();
		}

		public void insertUpdate(DocumentEvent e)
		{
			// Edits to the id field re-check validity.
			setOKButton();
		}

		public void removeUpdate(DocumentEvent e)
		{
			setOKButton();
		}

		public void changedUpdate(DocumentEvent e)
		{
			setOKButton();
		}

		public void itemStateChanged(ItemEvent e)
		{
			// Runs on both the deselect and the select event of a format change.
			setOKButton();
			setJeIdState();
		}
	}
}

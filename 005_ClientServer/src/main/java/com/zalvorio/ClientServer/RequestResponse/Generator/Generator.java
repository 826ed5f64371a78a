/*
 * Runs a small Swing form that collects names, packages, session, role and area settings plus
 * three directories, then generates the Java sources for a request, a response and a responder
 * from text templates. createPanel builds an 11-row grid of labels and inputs, then retrieve fills
 * it from user Preferences. Clicking Generate runs save, then Generate, which reads three template
 * files. Generate passes each template's text through convertFile to swap @…@ placeholders for the
 * form values and writes the results. The textFields, comboBoxes and labels arrays are shared by
 * index, so rows 5–7 are combo boxes and every other row is a text field.
 */
package com.zalvorio.ClientServer.RequestResponse.Generator;

import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.UIManager;

public class Generator implements ActionListener
{
	  /**
	   * Always false here, so the constructor calls validate rather than pack and keeps whatever
	   * size the frame already has.
	   */
	  boolean packFrame = false;

	  /**
	   * Sized for all 11 rows, but entries 5, 6 and 7 stay null because those rows hold combo
	   * boxes; index by row number and skip those three.
	   */
	  private JTextField[] textFields;
	  /**
	   * Index is row minus 5: row 5 is [0] (session), row 6 is [1] (major role), row 7 is [2]
	   * (application area).
	   */
	  private JComboBox[] comboBoxes;
	  private JLabel[] labels;
	  
	  private GeneratorFrame frame = new GeneratorFrame();
	  
	  public Generator()
	  	{
	    frame.getContentPane().add(createPanel(), "Center");

	    if (packFrame)
	      {
	      frame.pack();
		    }
	    else
	      {
	      frame.validate();
	      }
	    // Clamps the frame to the screen, then centres it. For example, a 1920x1080 screen and an
	    // 800x600 frame give a location of (560, 240).
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension frameSize = frame.getSize();
	    if (frameSize.height > screenSize.height)
	    	{
	      frameSize.height = screenSize.height;
	    	}
		    
	    if (frameSize.width > screenSize.width)
	    	{
	      frameSize.width = screenSize.width;
	    	}
	    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	    
	    frame.setVisible(true);
	   	}

	  public JPanel createPanel()
	    {
		  JPanel mainPanel = new JPanel(new BorderLayout());
		  JPanel paramsPanel = new JPanel(new SpringLayout());
		    
		  // The rows times columns must equal the number of components added to paramsPanel (11 x
		  // 3 = 33), or makeCompactGrid cannot lay them out.
		  final int NUMBER_OF_ROWS = 11;
		  final int NUMBER_OF_COLUMNS = 3;
		    
		  // The label texts, trailing space included, are also the Preferences keys used by
		  // retrieve and save, so changing a label's text loses its stored value.
		  labels = new JLabel[11];
		  
		  // Object Name
		  labels[0] = ComponentFactory.createFixedSizeLabel("Request-Response Name ", 175, 20, 11, true);
		  
		  // Request-Response Base Package
		  labels[1] = ComponentFactory.createFixedSizeLabel("Request-Respose Base Package ", 175, 20, 11, true);
		  
		  // Request-Response Package
		  labels[2] = ComponentFactory.createFixedSizeLabel("Request-Reponse Package ", 175, 20, 11, true);
		  
		  // Responder Base Package
		  labels[3] = ComponentFactory.createFixedSizeLabel("Responder Base ", 175, 20, 11, true);
		  
		  // Responder Package
		  labels[4] = ComponentFactory.createFixedSizeLabel("Responder Package ", 175, 20, 11, true);
		  
		  // Require Valid Session
		  labels[5] = ComponentFactory.createFixedSizeLabel("Require Valid Session ", 175, 20, 11, true);
	
		  // Major Roles
		  labels[6] = ComponentFactory.createFixedSizeLabel("Major Role ", 175, 20, 11, true);
		  
		  // Application Areas
		  labels[7] = ComponentFactory.createFixedSizeLabel("Application Area ", 175, 20, 11, true);

		  // Templates Location
		  labels[8] = ComponentFactory.createFixedSizeLabel("Templates Location ", 175, 20, 11, true);
		  
		  // Request-Response Location
		  labels[9] = ComponentFactory.createFixedSizeLabel("Request-Response Location ", 175, 20, 11, true);
		  
		  // Responder Location
		  labels[10] = ComponentFactory.createFixedSizeLabel("Responder Location ", 175, 20, 11, true);
		  
		  textFields = new JTextField[NUMBER_OF_ROWS];
		  comboBoxes = new JComboBox[3];

		  JButton[] buttons = new JButton[3];
		  
		  // Each pass adds exactly three components: the label, then an input (a combo box for
		  // rows 5–7, a text field otherwise), then a third-column component.
		  for (int i=0; i<=10; ++i)
		  	{
			  paramsPanel.add(labels[i]);
			  if ((i == 5))
			  	{
				  comboBoxes[0] = ComponentFactory.createFixedSizeComboBox(200, 20);
				  
				  comboBoxes[0].addItem("true");
				  comboBoxes[0].addItem("false");
				  
				  paramsPanel.add(comboBoxes[0]);
			  	}
				  else
					  if ((i == 6))
					  	{
						  comboBoxes[1] = ComponentFactory.createFixedSizeComboBox(200, 20);
						  
						  comboBoxes[1].addItem("MAJOR_ROLE_SYSTEM_ADMIN");
						  comboBoxes[1].addItem("MAJOR_ROLE_SECURITY_ADMIN");
						  comboBoxes[1].addItem("MAJOR_ROLE_MODEL_ADMIN");
						  comboBoxes[1].addItem("MAJOR_ROLE_PLANNER");
						  comboBoxes[1].addItem("MAJOR_ROLE_NOT_REQUIRED");
						  
						  paramsPanel.add(comboBoxes[1]);
					  	}
					  else
						  if ((i == 7))
						  	{
							  comboBoxes[2] = ComponentFactory.createFixedSizeComboBox(200, 20);

							  comboBoxes[2].addItem("APPLICATION_NOT_REQUIRED");
							  comboBoxes[2].addItem("APPLICATION_SYSTEM_ADMIN");
							  comboBoxes[2].addItem("APPLICATION_SECURITY_ADMIN");
							  comboBoxes[2].addItem("APPLICATION_MODEL_ADMIN");
							  comboBoxes[2].addItem("APPLICATION_DATA_ADMIN");
							  comboBoxes[2].addItem("APPLICATION_REPORTING");
							  comboBoxes[2].addItem("APPLICATION_SALARY_PLAN");
							  comboBoxes[2].addItem("APPLICATION_CAPITAL_PLAN");
							  comboBoxes[2].addItem("APPLICATION_SCHEDULER");
							  comboBoxes[2].addItem("APPLICATION_PROCESS_MONITOR");
							  comboBoxes[2].addItem("APPLICATION_PLAN_REQUEST");

							  paramsPanel.add(comboBoxes[2]);
						  	}
						  else
						  	{
							  textFields[i] = ComponentFactory.createFixedSizeTextField(300, 20);
							  
							  labels[i].setLabelFor(textFields[i]);
							  paramsPanel.add(textFields[i]);
						  	}

			  // Rows 8–10 are directory rows and get a "..." chooser button; every other row gets
			  // a 50x20 filler from createRA so the grid stays three columns wide.
			  if ((i != 8) && (i != 9) && (i != 10))
			  	{
				  paramsPanel.add(ComponentFactory.createRA(50, 20));
			  	}
			  else
			  	{
				  // i-8 maps rows 8, 9 and 10 to buttons 0, 1 and 2; each button is bound to its
				  // own row's text field.
				  buttons[i-8] = ComponentFactory.createFixedSizeButton("...", null, 50, 20);
				  buttons[i-8].addActionListener(new FileChooserButtonAction(textFields[i]));

				  paramsPanel.add(buttons[i-8]);
			  	}
		  	}
		  // Arguments are rows, columns, initial x and y offsets, then x and y padding between
		  // cells.
		  SpringUtilities.makeCompactGrid(paramsPanel, NUMBER_OF_ROWS, NUMBER_OF_COLUMNS, 15, 15, 10, 10);
		    
		  mainPanel.add(paramsPanel, BorderLayout.WEST);
		  
	    JPanel buttonPanel = new JPanel();
	    buttonPanel.setOpaque(false);
	    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
	    buttonPanel.setLayout(new FlowLayout());
	  
	    JButton applyButton = ComponentFactory.createFixedSizeButton("Generate", null, 100, 25);
	    buttonPanel.add(applyButton);
	    applyButton.addActionListener(this);

	    // Must run after the loop, because it writes into every text field and combo box created
	    // above.
	    retrieve();
	    
		  return mainPanel;
	    }

	  /**
	   * Opens a directory-only chooser and copies the chosen directory's absolute path into the
	   * text field it was built with.
	   */
	  private class FileChooserButtonAction implements ActionListener 
	  	{
	  	private JTextField textField;
	  	
	  	public FileChooserButtonAction(JTextField textField)
	  		{
	  		this.textField = textField;
	  		}
	  	
	    
			public void actionPerformed(ActionEvent e) 
				{
			  JFileChooser fc = new JFileChooser();
			  		  
			  fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			  // The chooser starts at the field's current value only when that names an existing
			  // directory; otherwise it opens at its default location.
			  File sf = new File(textField.getText());
			  if (sf.isDirectory())
			  	{
				  fc.setSelectedFile(sf);  	
			  	}

			  // Cancelling the chooser or getting no selection returns early and leaves the field
			  // unchanged.
			  int ret = fc.showOpenDialog(textField);
				if (ret != JFileChooser.APPROVE_OPTION)
					{
					return;
					}
				File dir = fc.getSelectedFile();
				if (dir == null)
					{
					return;
					}
				textField.setText(dir.getAbsolutePath());
				}
		}

	  public static void main(String[] args)
	    {
	    System.out.println("Running request-response generator..");
	    
		try
			{
	    	// If the system look and feel cannot be set, the trace is printed and the form still
	    	// opens with the default one.
	    	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());				
			}
	    catch (Exception e)
			{	
	    	e.printStackTrace();
	    	}
			
	  	new Generator();
		}

	/**
	 * Any exception from Generate, such as a missing template or an unwritable directory, is
	 * printed and reported as "Generate Failed".
	 */
	public void actionPerformed(ActionEvent e)
		{
		try
			{	
			Generate();
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Generate Failed");
			}
		}

	/**
	 * Reads each row's stored value by its label text; a key that was never saved yields "" and so
	 * leaves text fields empty.
	 */
	private void retrieve()
		{
		Preferences prefs = Preferences.userRoot().node("com/zalvorio/ReqRespGen");      
		
		for (int i=0; i<=10; ++i)
			{             
			String key = labels[i].getText();

            String val = prefs.get(key, "");
            
            if ((i != 5) && (i != 6) && (i != 7))
            	{
            	textFields[i].setText(val);
            	}
            else
            	{
            	comboBoxes[i-5].setSelectedItem(val);
            	}
			}		
		}
	 
	/**
	 * Mirrors retrieve: text-field rows store their text and rows 5–7 store the selected item's
	 * string, all under the label text as key.
	 */
	private void save()
		{
		Preferences prefs = Preferences.userRoot().node("com/zalvorio/ReqRespGen");              
		 
		for (int i=0; i<=10; ++i)
			{             
			if ((i != 5) && (i != 6) && (i != 7))
				{
				prefs.put(labels[i].getText(), textFields[i].getText());
				}
			else
				{
				prefs.put(labels[i].getText(), comboBoxes[i-5].getSelectedItem().toString());
				}
			}
		}
	
	/**
	 * Files written before a failure stay on disk; "Complete!" appears only after all three
	 * outputs are written.
	 */
	private void Generate() throws Exception
		{
		// Saving first keeps the form values even if the user then declines to overwrite or
		// generation fails.
		save();
		
		File[] inputFiles = new File[3];
		
		String templatesLocation = textFields[8].getText();
		
		// Template files are fixed names in the templates directory; output names come from the
		// Name field, e.g. Name "Foo" with location /out gives /out/FooRequest.java.
		inputFiles[0] = new File(templatesLocation + File.separator + "TemplateRequest.java");
		inputFiles[1] = new File(templatesLocation + File.separator + "TemplateResponse.java");
		inputFiles[2] = new File(templatesLocation + File.separator + "TemplateResponder.java");
		
		File[] outputFiles = new File[3];
		
		String ReqRespLocation = textFields[9].getText();
		String ResponderLocation = textFields[10].getText();
		
		String ObjectBaseName = textFields[0].getText();
		
		outputFiles[0] = new File(ReqRespLocation + File.separator + ObjectBaseName + "Request.java");
		outputFiles[1] = new File(ReqRespLocation + File.separator + ObjectBaseName + "Response.java");
		outputFiles[2] = new File(ResponderLocation + File.separator + ObjectBaseName + "Responder.java");
		
		// One confirmation covers all three outputs; answering anything but Yes aborts before any
		// file is read or written.
		if ((outputFiles[0].exists()) || (outputFiles[1].exists()) || (outputFiles[2].exists()))
			{
			int ret = JOptionPane.showConfirmDialog(null, "Output Files already Exist - Overwrite?", "Warning", JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION)
				{
				return;
				}
			}
		
		for (int i=0; i<=2; ++i)
			{
			FileReader fr = new FileReader(inputFiles[i]);
			
			BufferedReader br = new BufferedReader(fr);
			
			StringBuffer text = new StringBuffer();        
			
			String str;
			
			String out = new String();
						
			// Rebuilds the text with a "\n" after every line, so the output always ends with a
			// newline and uses "\n" endings. An empty template leaves out as "" and writes an
			// empty file.
			while (true)
				{
				str = br.readLine();
		        
				if (str == null)
					{
					break;
					}
				
				text.append(str);
		        
				text.append("\n");
		        
				out = convertFile(text.toString());
				}
			
			br.close();
			fr.close();
			
			// FileWriter replaces any existing content and uses the platform default character
			// encoding.
			FileWriter fw = new FileWriter(outputFiles[i]);
			fw.write(out);
			
			fw.close();
			}
		JOptionPane.showMessageDialog(frame, "Complete!");
		}

	private String convertFile(String in)
		{
		String conv = new String(in);

		String newStr;

		// The placeholder is used as a regular expression, but these tokens contain no special
		// characters, so they match literally.
		newStr = conv.replaceAll("@Name@", textFields[0].getText());
		if (newStr != null)
			{
			conv = newStr;
			}

		newStr = conv.replaceAll("@RequestResponseBase@", textFields[1].getText());
		if (newStr != null)
			{
			conv = newStr;
			}

		newStr = conv.replaceAll("@RequestResponsePackage@", textFields[2].getText());
		if (newStr != null)
			{
			conv = newStr;
			}

		newStr = conv.replaceAll("@ResponderBase@", textFields[3].getText());
		if (newStr != null)
			{
			conv = newStr;
			}
		
		newStr = conv.replaceAll("@ResponderPackage@", textFields[4].getText());
		if (newStr != null)
			{
			conv = newStr;
			}

		newStr = conv.replaceAll("@RequireValidSession@", comboBoxes[0].getSelectedItem().toString());
		if (newStr != null)
			{
			conv = newStr;
			}
				
		newStr = conv.replaceAll("@MajorRole@", comboBoxes[1].getSelectedItem().toString());
		if (newStr != null)
			{
			conv = newStr;
			}
				
		newStr = conv.replaceAll("@ApplicationArea@", comboBoxes[2].getSelectedItem().toString());
		if (newStr != null)
			{
			conv = newStr;
			}
				
		return conv;
		}
}

package com.zalvorio.Client.UIComponents.FolderChooser;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A path typed in, or chosen from the files and folders through the button beside it.
 */
public class FileFolderTextField extends JPanel implements ActionListener
{
	private Application application;
	private JTextField textField=new JTextField();
	private JButton button=new JButton("...");

	public FileFolderTextField(Application application, int width, int height)
	{
		super(new BorderLayout());
		this.application=application;
		textField.setFont(Application.getStandardFont());
		ComponentFactory.createFixedSizeComponent(height,height,button);
		button.setFocusable(false);
		button.addActionListener(this);
		add(textField,BorderLayout.CENTER);
		add(button,BorderLayout.EAST);
		ComponentFactory.createFixedSizeComponent(width,height,this);
	}

	public JTextField getTextField()
	{
		return textField;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	public void actionPerformed(ActionEvent e)
	{
		JFileChooser chooser=new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		String path=textField.getText().trim();
		if (path.length()>0) chooser.setSelectedFile(new File(path));
		if (chooser.showDialog(this,application.getLocalName("Select"))!=JFileChooser.APPROVE_OPTION) return;
		textField.setText(chooser.getSelectedFile().getAbsolutePath());
	}
}

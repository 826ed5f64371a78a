package com.zalvorio.Client.UIComponents.Find;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Asks what to find, modally, next to the component to be searched. OK puts the text and the
 * options in the find status and forgets the last find, so the search starts from the top.
 */
public class FindDialog extends StdDialog
{
	private FindStatus findStatus;
	private JTextField searchField;
	private JCheckBox caseSensitive;
	private JCheckBox startsWith;

	public FindDialog(Frame frame, Application application, JComponent searched, FindStatus findStatus)
	{
		super(frame,application,application.getLocalName("Find"),true);
		this.findStatus=findStatus;
		try
		{
			setupWindow();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		getTopPanel().remove(getTabbedPane());
		searchField=ComponentFactory.createFixedSizeTextField(200,20);
		searchField.setText(findStatus.getSearchString());
		searchField.selectAll();
		caseSensitive=ComponentFactory.createFixedSizeCheckBox(200,20,application.getLocalName("Case sensitive"));
		caseSensitive.setSelected(findStatus.isCaseSensitive());
		startsWith=ComponentFactory.createFixedSizeCheckBox(200,20,application.getLocalName("Starts with"));
		startsWith.setSelected(findStatus.isStartsWith());
		JPanel panel=new JPanel(new GridLayout(3,1,2,2));
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		panel.add(ComponentFactory.createLeftBox(searchField));
		panel.add(caseSensitive);
		panel.add(startsWith);
		getTopPanel().add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeLabel(
				application.getLocalName("Find what"),200,20)),BorderLayout.NORTH);
		getTopPanel().add(panel,BorderLayout.CENTER);
		setFocusComponentOnOpen(searchField);
		setFocusComponentOnClose(searched);
		pack();
		setLocationRelativeTo(searched,SwingConstants.CENTER);
	}

	@Override
	public void jOK_actionPerformed(ActionEvent e)
	{
		findStatus.setSearchString(searchField.getText());
		findStatus.setCaseSensitive(caseSensitive.isSelected());
		findStatus.setStartsWith(startsWith.isSelected());
		findStatus.reset();
		super.jOK_actionPerformed(e);
	}
}

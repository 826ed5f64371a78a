package com.zalvorio.Client.UIComponents.Find;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Searches a list as the user types: each change of the text finds the first item that matches,
 * Find Next the one after it. OK chooses the item found in the list.
 */
public class SearchDialog extends StdDialog implements DocumentListener, ActionListener
{
	private ListSearcher searcher;
	private FindStatus findStatus;
	private SearchableList list;
	private JTextField searchField;
	private JCheckBox caseSensitive;
	private JCheckBox startsWith;
	private JButton findNext;
	private JLabel message;
	private int indexLastFound=-1;

	public SearchDialog(Frame frame, Application application, ListSearcher searcher, FindStatus findStatus, SearchableList list)
	{
		super(frame,application,application.getLocalName("Search"),searcher.isModalDialog());
		this.searcher=searcher;
		this.findStatus=findStatus;
		this.list=list;
	}

	public ListSearcher getSearcher()
	{
		return searcher;
	}

	public SearchableList getSearchableList()
	{
		return list;
	}

	/**
	 * Lays out the search field and its options, ready to be shown.
	 */
	@Override
	public void init()
	{
		super.init();
		try
		{
			setupWindow();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		setDraggable(searcher.isDraggable());
		getTopPanel().remove(getTabbedPane());
		Application application=getApplication();
		searchField=ComponentFactory.createFixedSizeTextField(200,20);
		searchField.setText(findStatus.getSearchString());
		searchField.getDocument().addDocumentListener(this);
		caseSensitive=ComponentFactory.createFixedSizeCheckBox(200,20,application.getLocalName("Case sensitive"));
		caseSensitive.setSelected(findStatus.isCaseSensitive());
		caseSensitive.addActionListener(this);
		startsWith=ComponentFactory.createFixedSizeCheckBox(200,20,application.getLocalName("Starts with"));
		startsWith.setSelected(findStatus.isStartsWith());
		startsWith.addActionListener(this);
		findNext=ComponentFactory.createFixedSizeButton(application.getLocalName("Find Next"),null,100,22);
		findNext.addActionListener(this);
		message=ComponentFactory.createFixedSizeLabel("",200,20);
		JPanel panel=new JPanel(new GridLayout(5,1,2,2));
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		panel.add(searchField);
		panel.add(caseSensitive);
		panel.add(startsWith);
		panel.add(ComponentFactory.createLeftBox(findNext));
		panel.add(message);
		getTopPanel().add(panel,BorderLayout.CENTER);
		getOkButton().setEnabled(indexLastFound>=0);
		setFocusComponentOnOpen(searchField);
		list.startSearch();
	}

	public void setIndexLastFound(int index)
	{
		indexLastFound=index;
		findStatus.setLastRowFound(index);
	}

	/**
	 * Searches from the item at start, showing the item found or that there is none.
	 */
	private void search(int start)
	{
		String text=searchField.getText();
		findStatus.setSearchString(text);
		findStatus.setCaseSensitive(caseSensitive.isSelected());
		findStatus.setStartsWith(startsWith.isSelected());
		int found=text.length()==0 ? -1 : list.search(start,text,caseSensitive.isSelected(),startsWith.isSelected());
		setIndexLastFound(found);
		message.setText(found<0 && text.length()>0 ? getApplication().getLocalName("Not found") : "");
		getOkButton().setEnabled(found>=0);
		if (found>=0 && searcher.isCloseOnSelect()) closeOK();
	}

	public void actionPerformed(ActionEvent e)
	{
		search(e.getSource()==findNext ? indexLastFound+1 : 0);
	}

	public void insertUpdate(DocumentEvent e)
	{
		search(0);
	}

	public void removeUpdate(DocumentEvent e)
	{
		search(0);
	}

	public void changedUpdate(DocumentEvent e)
	{
	}

	/**
	 * Chooses the item found.
	 */
	@Override
	public void closeOK()
	{
		if (indexLastFound>=0) list.select(indexLastFound);
		list.endSearch();
		super.closeOK();
	}

	@Override
	public void jCancel_actionPerformed(ActionEvent e)
	{
		list.endSearch();
		super.jCancel_actionPerformed(e);
	}
}

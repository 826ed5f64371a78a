package com.zalvorio.Client.UIComponents.Dialogs;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Asks for the id of the copy of an object: OK is enabled only for an id that is not blank and
 * that none of the existing objects has.
 */
public class DuplicateDialog extends StdDialog implements DocumentListener
{
	protected int maxIDLength;
	private ImageIcon icon;
	private String objectName;
	private Object sourceObject;
	private Vector existingObjects;
	private boolean ignoreCase;
	private JTextField duplicateObjectIdTF;

	public DuplicateDialog(Frame frame, Application application, Component centerOnComponent, ImageIcon icon,
			String objectName, Object sourceObject, int maxIDLength, Vector existingObjects)
	{
		this(frame,application,centerOnComponent,icon,objectName,sourceObject,maxIDLength,existingObjects,false);
	}

	/**
	 * @param ignoreCase whether ids differing only in case count as the same
	 */
	public DuplicateDialog(Frame frame, Application application, Component centerOnComponent, ImageIcon icon,
			String objectName, Object sourceObject, int maxIDLength, Vector existingObjects, boolean ignoreCase)
	{
		super(frame,application,true);
		this.icon=icon;
		this.objectName=objectName;
		this.sourceObject=sourceObject;
		this.maxIDLength=maxIDLength;
		this.existingObjects=existingObjects==null ? new Vector() : existingObjects;
		this.ignoreCase=ignoreCase;
		setTitle(application.getLocalName(getDialogTitle()));
		try
		{
			setupWindow();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		getTopPanel().remove(getTabbedPane());
		getTopPanel().add(createPanel(),BorderLayout.CENTER);
		getOkButton().setText(application.getLocalName(getActionLabel()));
		setButtonState();
		setFocusComponentOnOpen(duplicateObjectIdTF);
		pack();
		setLocationRelativeTo(centerOnComponent,SwingConstants.CENTER);
	}

	public String getActionLabel()
	{
		return "Duplicate";
	}

	public String getDialogTitle()
	{
		return "Duplicate "+objectName;
	}

	public String getBorderTitle()
	{
		return "Duplicate "+objectName;
	}

	public String getSourceLabel()
	{
		return "From";
	}

	public String getNewLabel()
	{
		return "To";
	}

	/**
	 * The panel with the source object and the field for the new id.
	 */
	protected JPanel createPanel()
	{
		Application application=getApplication();
		JTextField tf=ComponentFactory.createFixedSizeTextField(200,20,maxIDLength);
		setDuplicateObjectIdTF(tf);
		tf.getDocument().addDocumentListener(this);
		JPanel panel=new JPanel(new GridLayout(2,2,4,4));
		panel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName(getBorderTitle())));
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName(getSourceLabel()),100,20,SwingConstants.RIGHT,false));
		JLabel source=ComponentFactory.createFixedSizeLabel(sourceObject==null ? "" : sourceObject.toString(),200,20);
		source.setIcon(icon);
		panel.add(source);
		panel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName(getNewLabel()),100,20,SwingConstants.RIGHT,false));
		panel.add(tf);
		return panel;
	}

	public JTextField getDuplicateObjectIdTF()
	{
		return duplicateObjectIdTF;
	}

	public void setDuplicateObjectIdTF(JTextField duplicateObjectIdTF)
	{
		this.duplicateObjectIdTF=duplicateObjectIdTF;
	}

	public String getDuplicateObjectId()
	{
		return duplicateObjectIdTF==null ? "" : duplicateObjectIdTF.getText().trim();
	}

	/**
	 * Whether one of the existing objects has the id already.
	 */
	public boolean isDuplicate(String id)
	{
		for(Object o : existingObjects)
		{
			if (o==null) continue;
			String existing=o.toString().trim();
			if (ignoreCase ? existing.equalsIgnoreCase(id) : existing.equals(id)) return true;
		}
		return false;
	}

	protected void setButtonState()
	{
		String id=getDuplicateObjectId();
		getOkButton().setEnabled(id.length()>0 && !isDuplicate(id));
	}

	public void insertUpdate(DocumentEvent e)
	{
		setButtonState();
	}

	public void removeUpdate(DocumentEvent e)
	{
		setButtonState();
	}

	public void changedUpdate(DocumentEvent e)
	{
		setButtonState();
	}
}

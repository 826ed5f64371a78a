package com.zalvorio.Client.UIComponents.FreeFormReports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.File.FileManager;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Runs the free form reports of a module: the list of reports, the parameters panel that the
 * chosen report's manager builds, and the report run shown in a viewer, which may be printed or
 * taken to a spreadsheet.
 */
public class FreeFormReportComponent extends JPanel implements ListSelectionListener, ActionListener
{
	private Application application;
	private FreeFormReportDataModel dataModel;
	private Module module;
	private JList reportsList=new JList();
	private JPanel parametersPanel=new JPanel(new BorderLayout());
	private FreeFormReportViewer viewer;
	private JButton runButton;
	private JButton excelButton;
	private JButton printButton;
	private FreeFormReportUIManager uiManager;

	public FreeFormReportComponent(Application application, FreeFormReportDataModel dataModel, Module module)
	{
		super(new BorderLayout());
		this.application=application;
		this.dataModel=dataModel;
		this.module=module;
		viewer=new FreeFormReportViewer(application,null);
		reportsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		reportsList.setFont(Application.getStandardFont());
		reportsList.addListSelectionListener(this);
		runButton=ComponentFactory.createFixedSizeButton(application.getLocalName("Run"),null,80,22);
		excelButton=ComponentFactory.createFixedSizeButton(application.getLocalName("To Excel"),null,80,22);
		printButton=ComponentFactory.createFixedSizeButton(application.getLocalName("Print"),null,80,22);
		JPanel buttons=new JPanel(new FlowLayout(FlowLayout.LEFT,2,2));
		for(JButton b : new JButton[]{runButton,excelButton,printButton})
		{
			b.addActionListener(this);
			b.setEnabled(false);
			buttons.add(b);
		}
		JPanel left=new JPanel(new BorderLayout());
		left.add(new JScrollPane(reportsList),BorderLayout.NORTH);
		left.add(parametersPanel,BorderLayout.CENTER);
		left.add(buttons,BorderLayout.SOUTH);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,left,viewer),BorderLayout.CENTER);
	}

	public Module getModule()
	{
		return module;
	}

	/**
	 * Lists the reports of the data model anew.
	 */
	public void enter()
	{
		reportsList.setListData(new Vector<FreeFormReport>(dataModel.getReports()));
	}

	public void exit()
	{
		if (uiManager!=null) uiManager.removeActionListener(this);
	}

	/**
	 * A report chosen gets the parameters panel of its manager.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting()) return;
		if (uiManager!=null) uiManager.removeActionListener(this);
		uiManager=null;
		parametersPanel.removeAll();
		FreeFormReport report=(FreeFormReport)reportsList.getSelectedValue();
		runButton.setEnabled(false);
		if (report!=null)
		{
			try
			{
				uiManager=(FreeFormReportUIManager)Class.forName(report.getUIManager()).getDeclaredConstructor().newInstance();
				uiManager.setParameters(report.getParams());
				uiManager.addActionListener(this);
				runButton.setEnabled(true);
				parametersPanel.add(uiManager.createUI(application,dataModel),BorderLayout.CENTER);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				application.Msg("The report parameters cannot be shown");
			}
		}
		parametersPanel.revalidate();
		parametersPanel.repaint();
	}

	public void actionPerformed(ActionEvent e)
	{
		if ("enable run button".equals(e.getActionCommand())) runButton.setEnabled(true);
		else if ("disable run button".equals(e.getActionCommand())) runButton.setEnabled(false);
		else if (e.getSource()==runButton) run();
		else if (e.getSource()==printButton) print();
		else if (e.getSource()==excelButton) toExcel();
	}

	private void run()
	{
		FreeFormReport report=(FreeFormReport)reportsList.getSelectedValue();
		if (report==null || uiManager==null) return;
		report.setParams(uiManager.getParameters());
		viewer.loadReport(dataModel.executeReport(report));
		boolean printed=viewer.getPrint()!=null;
		excelButton.setEnabled(printed);
		printButton.setEnabled(printed);
	}

	private void print()
	{
		try
		{
			viewer.printReport();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			application.Msg("Printing failed");
		}
	}

	/**
	 * Has the server turn the report into a workbook, and opens it.
	 */
	private void toExcel()
	{
		if (viewer.getPrint()==null) return;
		byte[] bytes=dataModel.getReportAsExcel(viewer.getPrint());
		if (bytes==null) return;
		try
		{
			File file=File.createTempFile("report",".xls");
			try (FileOutputStream out=new FileOutputStream(file))
			{
				out.write(bytes);
			}
			new FileManager(application).launchFile(file,true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			application.Msg("The report cannot be opened");
		}
	}
}

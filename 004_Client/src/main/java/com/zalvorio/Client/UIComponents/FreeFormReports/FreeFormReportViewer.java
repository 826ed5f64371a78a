package com.zalvorio.Client.UIComponents.FreeFormReports;

import com.zalvorio.Client.Application;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JRViewer;

/**
 * Shows a filled report in the report viewer of JasperReports, and prints it.
 */
public class FreeFormReportViewer extends JPanel
{
	private Application application;
	private JasperPrint print;

	public FreeFormReportViewer(Application application, JasperPrint print)
	{
		super(new BorderLayout());
		this.application=application;
		loadReport(print);
	}

	public JasperPrint getPrint()
	{
		return print;
	}

	/**
	 * Shows the report, or that there is none.
	 */
	public void loadReport(JasperPrint print)
	{
		this.print=print;
		removeAll();
		if (print==null) add(new JLabel(application.getLocalName("No report"),SwingConstants.CENTER),BorderLayout.CENTER);
		else add(new JRViewer(print),BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * Prints the report shown, after the print dialog.
	 */
	public void printReport() throws Exception
	{
		if (print!=null) JasperPrintManager.printReport(print,true);
	}
}

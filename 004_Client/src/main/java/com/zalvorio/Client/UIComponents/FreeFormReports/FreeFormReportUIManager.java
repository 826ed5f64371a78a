package com.zalvorio.Client.UIComponents.FreeFormReports;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReportParams;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Builds the panel where the parameters of a free form report are chosen; a report names its
 * manager's class. Its action listeners are told "enable run button" or "disable run button" as
 * the parameters allow the report to run or not.
 */
public interface FreeFormReportUIManager
{
	public JPanel createUI(Application application, FreeFormReportDataModel dataModel) throws Exception;

	public FreeFormReportParams getParameters();

	public void setParameters(FreeFormReportParams params);

	public void mergeParameters(FreeFormReportParams params);

	public void addActionListener(ActionListener listener);

	public void removeActionListener(ActionListener listener);
}

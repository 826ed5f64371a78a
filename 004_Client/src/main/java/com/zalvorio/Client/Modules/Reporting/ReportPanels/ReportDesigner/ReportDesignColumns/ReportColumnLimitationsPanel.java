/*
 * Column version of the shared row and column limitations editor. It supplies the column-specific
 * wired ids 3570, 3571 and 3572 for the limit range, limit operations and ranges table model. It
 * hands the edited column to the superclass as a ReportColumnRow.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignColumns;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignCommon.ReportColumnRowLimitationsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumn;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnRow;

public class ReportColumnLimitationsPanel extends ReportColumnRowLimitationsPanel
{
	
	public ReportColumnLimitationsPanel(Application application, ReportDesignWiredDataModel dataModel)
	{
		super(application, dataModel);
	}

	@Override
	public int getLimitRangeIndex()
	{
		return 3570;
	}

	@Override
	public int getLimitOpsIndex()
	{
		return 3571;
	}
	
	@Override
	public int getRangesTableModelIndex()
	{
		return 3572;
	}

	public void setReportColumn(ReportColumn reportColumn)
	{
		// Routing through setReportColumnRow lets the superclass's editing logic serve columns as
		// well.
		super.setReportColumnRow((ReportColumnRow) reportColumn);
	}
	
}

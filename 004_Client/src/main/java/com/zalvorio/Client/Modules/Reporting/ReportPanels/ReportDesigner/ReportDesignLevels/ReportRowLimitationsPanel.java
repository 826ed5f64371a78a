/*
 * Row version of the shared limitations panel: it supplies the three numbers the superclass asks
 * for through getLimitRangeIndex, getLimitOpsIndex and getRangesTableModelIndex. setReportRow
 * hands a ReportRow to the superclass as its ReportColumnRow.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignCommon.ReportColumnRowLimitationsPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportColumnRow;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportRow;

public class ReportRowLimitationsPanel extends ReportColumnRowLimitationsPanel {

	public ReportRowLimitationsPanel(Application application,
			ReportDesignWiredDataModel dataModel) {
		super(application, dataModel);
	}
	@Override
	public int getLimitRangeIndex() {
		return 3319;
	}
	@Override
	public int getLimitOpsIndex() {
		return 3320;
	}
	@Override
	public int getRangesTableModelIndex() {
		return 3321;
	}
	
	public void setReportRow(ReportRow reportRow) {
		super.setReportColumnRow((ReportColumnRow)reportRow);
	}
}

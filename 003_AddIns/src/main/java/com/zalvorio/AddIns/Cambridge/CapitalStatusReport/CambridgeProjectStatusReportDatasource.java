/*
 * Extends the Cambridge project details datasource with three subreports: funds, history and
 * changes. Each is backed by a TreeMap, passed to the constructor, from project to BudgetRow list.
 * For the project the parent datasource currently points at, each isPrint method tells whether
 * that project has rows. Each datasource getter wraps those rows, or an empty list, in the
 * matching subreport datasource, and each subreport getter fetches a template from the report by a
 * fixed key.
 */
package com.zalvorio.AddIns.Cambridge.CapitalStatusReport;

import com.zalvorio.AddIns.Cambridge.CapitalDetailReport.CambridgeProjectDetailsReportDatasource;
import com.zalvorio.ClientServer.Data.FreeFormReports.FreeFormReport;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.Server.Application;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.BudgetRow;
import com.zalvorio.Server.Datasource.CapitalPlanDatasourceComponents.Reporting.ProjectDetailsDescriptionDatasource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import net.sf.jasperreports.engine.JRRewindableDataSource;
import net.sf.jasperreports.engine.JasperReport;

public class CambridgeProjectStatusReportDatasource extends CambridgeProjectDetailsReportDatasource {
	/**
	 * The maps are held by reference. Lookups go through TreeMap ordering, not equals, so the
	 * current project has to compare correctly with the ElementItem keys.
	 */
	private TreeMap<ElementItem, List<BudgetRow>> funds;
	private TreeMap<ElementItem, List<BudgetRow>> status;
	private TreeMap<ElementItem, List<BudgetRow>> changes;

	public CambridgeProjectStatusReportDatasource(Application application, Locale locale,
			FreeFormReport report, TreeMap<ElementItem, List<BudgetRow>> funds,
			TreeMap<ElementItem, List<BudgetRow>> status, TreeMap<ElementItem, List<BudgetRow>> changes) {
		super( application, locale, report);
		this.funds = funds;
		this.status = status;
		this.changes = changes;
	}

	/**
	 * Limits the description datasource to row numbers 0, 1 and 2.
	 */
	public JRRewindableDataSource getDescriptionSubReportDataSource() {
		ProjectDetailsDescriptionDatasource ds = new ProjectDetailsDescriptionDatasource(getApplication(), getLocale(), getParams(), getCurrentProject());
		ds.setRowNumbers( Arrays.asList( 0, 1,2));
		return ds;
	}

	public Boolean isPrintFunds() {
		// Returns false when there is no current project, no entry, or an empty list. Checking for
		// null first keeps null out of TreeMap.get, which throws on a null key under natural
		// ordering.
		return getCurrentProject() != null && funds.get( getCurrentProject()) != null && !funds.get( getCurrentProject()).isEmpty();
	}

	public JRRewindableDataSource getFundsSubReportDataSource() {
		// A project without an entry gets an empty list, so the subreport sees zero rows instead
		// of a null list.
		List<BudgetRow> rows = funds.get( getCurrentProject());
		if ( rows == null) {
			rows = new ArrayList<BudgetRow>();
		}
		return new CambridgeProjectStatusFundsDatasource( getApplication(), getLocale(), getParams(), getCurrentProject(), rows);
	}

	public JasperReport getFundsSubReport() {
		// report comes from the superclass. The template is looked up under the key
		// "FUNDS_TEMPLATE".
		return report.getTemplate( "FUNDS_TEMPLATE");
	}

	public Boolean isPrintHistory() {
		// Uses the same test as isPrintFunds, applied to the status map.
		return getCurrentProject() != null && status.get( getCurrentProject()) != null && !status.get( getCurrentProject()).isEmpty();
	}

	public JRRewindableDataSource getHistorySubReportDataSource() {
		// The status map feeds the history subreport, and an empty list stands in for a missing
		// entry.
		List<BudgetRow> rows = status.get( getCurrentProject());
		if ( rows == null) {
			rows = new ArrayList<BudgetRow>();
		}
		return new CambridgeProjectStatusHistoryDatasource( getApplication(), getLocale(), getParams(), getCurrentProject(), rows);
	}

	public JasperReport getHistorySubReport() {
		return report.getTemplate( "HISTORY_TEMPLATE");
	}

	public Boolean isPrintChanges() {
		// Uses the same test as isPrintFunds, applied to the changes map.
		return getCurrentProject() != null && changes.get( getCurrentProject()) != null && !changes.get( getCurrentProject()).isEmpty();
	}

	public JRRewindableDataSource getChangesSubReportDataSource() {
		// The changes map feeds the changes subreport, and an empty list stands in for a missing
		// entry.
		List<BudgetRow> rows = changes.get( getCurrentProject());
		if ( rows == null) {
			rows = new ArrayList<BudgetRow>();
		}
		return new CambridgeProjectStatusChangesDatasource( getApplication(), getLocale(), getParams(), getCurrentProject(), rows);
	}

	public JasperReport getChangesSubReport() {
		return report.getTemplate( "CHANGES_TEMPLATE");
	}

}

/*
 * Ranks capital projects within one selected fund, building on the shared ranking table model.
 * Per-fund ranks are read and written through each project's ranking data. A project's amount is
 * the negated, rounded sum of those cell amounts whose key contains the fund and whose physical
 * column is one of the chart's columns. A cut-off toolbar button toggles a per-fund mark on the
 * selected project; setting it first clears the mark on every other project, and each changed
 * project is pushed through the wiring. The next-to-last column shows the global rank instead,
 * cut-off rows get a bottom border, and choosing a fund refreshes the whole table.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.TableRowChangeResponder;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.Operating.Views.Cell;
import com.zalvorio.ClientServer.Data.Operating.Views.CellData;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

public class FundRankingTableModel extends RankingTableModel {
	
	/**
	 * Fund whose ranks, amounts and cut-off are shown; it stays null until setFund, and while null
	 * the cut-off action does nothing, amounts are 0 and setRank is ignored.
	 */
	private ElementItem fund;
	/**
	 * Told about every row selection change in rowSelectionChanged.
	 */
	private TableRowChangeResponder tableRowChangeResponder;
	private JButton cutOffButton;
	public FundRankingTableModel(Application application, AdministrationWiredDataModel wiring, int componentId, List<CapitalProject> projects, TableRowChangeResponder tableRowChangeResponder) {
		super(application, wiring, componentId, projects);
		this.tableRowChangeResponder = tableRowChangeResponder;
		
	}

	@Override
	public void createUpDownButtons() {
		// Created before the base move up/down buttons; setUpDownButtons later swaps its icon and
		// tooltip to match the selected project.
		cutOffButton = getBaseTable().getAssembly().createToolBarButton(UIConstants.FILTER_ON, "Set Cut-off");
		cutOffButton.addActionListener(this);
		super.createUpDownButtons();
	}

	@Override
	public void setUpDownButtons() {
		super.setUpDownButtons();
		// This can run before createUpDownButtons has made the button, so it stops here in that
		// case.
		if (getCutOffButton() == null)
			return;
		
		// The last selected row decides the button; with no project on that row the button is
		// disabled and its icon is left as it was.
		int row = getBaseTable().getSelectionModel().getMaxSelectionIndex();
		
		CapitalProject project = getProject(row);

		getCutOffButton().setEnabled(getBaseTable() != null && getBaseTable().isEnabled() && project != null && this.isAllowRanking());
		
		if (project != null && fund != null) {
			setCutOffButtonState(project.getCapitalProjectInfo().getProjectRankings().isFundCutOff(fund));
		}
		
	}

	public JButton getCutOffButton() {
		return cutOffButton;
	}
	
	private void setCutOffButtonState(boolean  bState) {
		if (bState) {
			getCutOffButton().setIcon(getApplication().getImage(UIConstants.FILTER_ON));
			getCutOffButton().setToolTipText(getApplication().getLocalName("Remove Cut-off"));
		
		} else {
			getCutOffButton().setIcon(getApplication().getImage(UIConstants.FILTER_OFF));
			getCutOffButton().setToolTipText(getApplication().getLocalName("Set Cut-off"));
			
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Cut-off clicks are handled here, and every other source goes to the base class's move
		// up/down handling.
		if (e.getSource().equals(this.getCutOffButton())) {
			int selectedRow = getSelectedRow();
			
			CapitalProject project = getProject(selectedRow);
			if(project == null || fund == null)
				return;
			// Toggling off only clears this project's mark, so no other project needs an update.
			if (project.getCapitalProjectInfo().getProjectRankings().isFundCutOff(fund)) {
				project.getCapitalProjectInfo().getProjectRankings().setFundCutOff(fund, false);
			} else {
				// Clears the mark on every other project for this fund, pushing each through the
				// wiring, so only the newly chosen project keeps it.
				for(CapitalProject cp : getProjects()) {
					if (cp.getCapitalProjectInfo().getProjectRankings().isFundCutOff(fund)) {
						cp.getCapitalProjectInfo().getProjectRankings().setFundCutOff(fund, false);
						getWiring().updateObject(getId(), cp);
					}
				}
				project.getCapitalProjectInfo().getProjectRankings().setFundCutOff(fund, true);
			}
			setCutOffButtonState(project.getCapitalProjectInfo().getProjectRankings().isFundCutOff(fund));
			getWiring().updateObject(getId(), project);
			
		    // Refreshing the whole table drops the JTable selection, so the same row is selected
		    // again afterwards.
		    fireTableDataChanged();
		    this.getBaseTable().setSelectedRow(selectedRow, 0);
		}else {
			super.actionPerformed(e);
		}
		
	}
	
	public String getColumnName(int column) {
	    // The next-to-last column holds the global rank; with 8 columns that is column 6.
	    if( column == this.getColumnCount() - 2 ) {
	    	return getApplication().getLocalName("Global\nRanking");
	    }
	    else
	    	return super.getColumnName(column);
	}
	
	public Object getValueAt(int row, int col) {
		// Relies on the base model returning a ReportCellFormatter for every cell.
		ReportCellFormatter formatter =(ReportCellFormatter) super.getValueAt(row, col);
	    CapitalProject project = getProject(row);
		    
	    if( project == null )
	    	return formatter;

	    if( col == this.getColumnCount() - 2 ) {
		    int rank = project.getCapitalProjectInfo().getProjectRankings().getGlobalRanking();
			
			formatter.setText(Integer.toString(rank));
	    	
	    }
	    
	    // The bottom border draws a line under the project that carries the fund's cut-off.
	    if (fund != null &&  project.getCapitalProjectInfo().getProjectRankings().isFundCutOff(fund)) {
	    	JLabel label = new JLabel("");
	    	formatter.setBottomBorder(true);
	    }
	    return formatter;
	}

	@Override
	protected long getAmount(CapitalProject project) {
		return getAmount(project, fund);
	}
	
	/**
	 * Example: cells of 100 and 250 under keys containing the fund, in chart columns, plus 40 in a
	 * column not in the chart, give a value of 350 and a result of -350.
	 */
	public long getAmount(CapitalProject project, ElementItem fund) {
		if( fund == null )
			return 0;
		
		CellData cellData = project.getCapitalProjectInfo().getProjectCellData();
		if( cellData == null )
			return 0;
		
		// Sum all the values associated with the fund element item
		double value = 0;
		for(CellKey cellKey : cellData.getCellKeysList()) {
			boolean validCellItem = false;
			for(ElementItem elementItem : cellKey.getKeySegmentItemsList()) {
				if( elementItem.equals(fund)) {
					validCellItem = true;
					break;
				}
			}
			if( validCellItem ) {
				for( Cell cell : cellKey.getCellItemBalance().getCells()) {	
					if( this.isColumnValid(cell.getPhysicalColNo())) {
						value += cell.getAmount();
					}
				}	
			}
			
		}
		
	
		// Only amounts for the current fund are cached in amountMap, so calls for other funds
		// leave the cache alone.
		if( fund != null && fund.equals(this.fund))
			this.amountMap.put(project, -Math.round(value));
		
		return -Math.round(value);
	}
	
	/**
	 * Scans every chart column for each cell, so the cost grows with cells times columns.
	 */
	private boolean isColumnValid(int physColNo) {
		for(ClassColumn cc : getWiring().getDataModel().getModelDataSet().getChart().getChartColumns()) {
			if( cc.getPhysicalColNo() == physColNo )
				return true;
		}
		
		return false;
	}
	
	protected  int getRank(CapitalProject project)
	{
		return project.getCapitalProjectInfo().getProjectRankings().getFundRanking(fund);
	}
	protected  void setRank(CapitalProject project, int rank)
	{
		if( fund == null )
			return;
		
		project.getCapitalProjectInfo().getProjectRankings().setFundRanking(fund, rank);
	}


	public ElementItem getFund() {
		return fund;
	}

	/**
	 * A full refresh makes ranks, amounts and cut-off borders be read again for the new fund.
	 */
	public void setFund(ElementItem fund) {
		this.fund = fund;
		fireTableDataChanged();
	}
	
    /**
     * Called whenever the row selection on the BaseTable changes. Passes the selected row object
     * on to the row change responder.
     * @param object -
     * 					The RowObject for the row that has been selected.         
     * @param row -		The model row of the row that has been selected.      
     */
	public void rowSelectionChanged(Object object, int row)
	{
		super.rowSelectionChanged(object, row);
		
		// Runs after the base handling, so the responder sees the change once the table has
		// processed it.
		this.tableRowChangeResponder.rowObjectChanged(object);
	}
	
}

/*
 * Ranking table model for ranks within a department. getRank and setRank read and write each
 * project's department ranking, and the second-from-last column shows the project's global ranking
 * instead of the base column. generateRankingAttributes adds every attribute flagged for ranking
 * lists except department attributes.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Ranking;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProject;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;

import java.util.List;

import javax.swing.SwingConstants;

public class DepartmentRankingTableModel extends RankingTableModel
{
    
    public DepartmentRankingTableModel(Application application, 
            AdministrationWiredDataModel wiring, 
            int id,
            List<CapitalProject> projects)
    {
        super(application, wiring, id, projects);
    }
    
    protected void generateRankingAttributes()
    {
        for (Attribute attribute : getWiring().getDataModel().getModelDataSet().getAttributes().getAttributes())
        {
            // Department attributes get no column; any other attribute must also be flagged for
            // ranking lists.
            if (attribute.isDepartment())
                continue;
            
            if (!attribute.isDisplayInRankingsLists())
            	continue;
            
            getRankingAttributes().add(attribute);
        }
    }
    
    public String getColumnName(int columnIndex)
    {
        // The global ranking column is always second from last, however many attribute columns
        // come before it. Its header breaks over two lines.
        if (columnIndex == getColumnCount() - 2)
            return getApplication().getLocalName("Global\nRanking");
        
        return super.getColumnName(columnIndex);
    }
    
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // When getProject gives null for a row, every column gets an empty formatter.
        ReportCellFormatter formatter = new ReportCellFormatter();
        
        CapitalProject project = getProject(rowIndex);
        if (project == null)
            return formatter;
    
        if (columnIndex == getColumnCount() - 2)
        {
            formatter.setHorizontalAlignment(SwingConstants.RIGHT);
            int ranking = project.getCapitalProjectInfo().getProjectRankings().getGlobalRanking();
            // 999999 marks a project without a global ranking
            if (ranking == 999999)
                formatter.setText(" ");
            else                
                formatter.setText(Integer.toString(ranking));
            return formatter;        
        }
        
        return super.getValueAt(rowIndex, columnIndex);
    }
    
    protected int getRank(CapitalProject project)
    {
        // These two hooks point the shared rank logic at the department ranking field; the global
        // ranking is only displayed.
        return project.getCapitalProjectInfo().getProjectRankings().getDepartmentRanking();
    }
    
    protected void setRank(CapitalProject project, int rank)
    {
        project.getCapitalProjectInfo().getProjectRankings().setDepartmentRanking(rank);
    }
}

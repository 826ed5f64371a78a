/*
 * Builds the salary planning screen from five sub-components, which initialize adds in a fixed
 * order: employee position, plan, report, operation and detail report. Each shares the
 * application, module and data model passed in. The display name goes through localization, while
 * the id is a fixed string. Menu selections and end-of-editing calls do nothing here.
 */
package com.zalvorio.Client.Modules.Salary.SalaryPlan;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.EmployeePositionComponent.EmployeePositionSubComponent;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.OperationComponent.OperationSubComponent;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.PlanComponent.PlanSubComponent;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.ReportComponent.DetailReportSubComponent;
import com.zalvorio.Client.Modules.Salary.SalaryPlan.ReportComponent.ReportSubComponent;
import com.zalvorio.Client.Modules.Salary.SalaryPlanComponentBase;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class SalaryPlanComponent extends SalaryPlanComponentBase
{
   public SalaryPlanComponent ( Application application, SalaryPlanModule salaryPlanModule,
      SalaryPlanDataModel dm, LayoutManager lm )
   {
      super( application, salaryPlanModule, dm, lm );
   }

   public void initialize ( )
   {
      super.initialize();
      addSubComponent( new EmployeePositionSubComponent( getApplication(),
         getSalaryPlanModule(), getSalaryPlanDataModel() ) );
      addSubComponent( new PlanSubComponent( getApplication(),
         getSalaryPlanModule(), getSalaryPlanDataModel() ) );
      addSubComponent( new ReportSubComponent( getApplication(),
         getSalaryPlanModule(), getSalaryPlanDataModel() ) );
      addSubComponent( new OperationSubComponent( getApplication(),
         getSalaryPlanModule(), getSalaryPlanDataModel() ) );
      // setDetailReportHeader fetches sub-component 4 and casts it to DetailReportSubComponent, so
      // reordering or inserting additions here can break that cast.
      addSubComponent( new DetailReportSubComponent( getApplication(),
         getSalaryPlanModule(), getSalaryPlanDataModel() ) );
   }

   public String getDisplayName ( ) {
      return getApplication().getLocalName( "Salary Planning" );
   }

   /**
    * Unlike getDisplayName, the id is not passed through getLocalName, so it stays the same in
    * every locale.
    */
   public String getId ( ) {
      return "Salary Planning";
   }

   public ImageIcon getImageIcon ( )
   {
      return getApplication().getImage( UIConstants.PLAN );
   }

   public void menuSelected ( ActionEvent e, int action )
   {
   }

   public void endEditing ( )
   {
   }
   
   /**
    * This works only after initialize has added the sub-components. It sets both the back-button
    * text and the indicator label of the detail report.
    */
   public void setDetailReportHeader (String backButtonString, String indicatorString)
   {
      ((DetailReportSubComponent)getSubComponent( 4 )).setBackButtonString( backButtonString );
      ((DetailReportSubComponent)getSubComponent( 4 )).getIndicatorLabel().setText( indicatorString );
   }
}

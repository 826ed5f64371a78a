/*
 * Lets the session user set a personal current year and a current period for each class, in place
 * of the system values. On construction it loads the user's year and period list through
 * ModelAdminTransactions and builds a year table of enabled system years, plus a period table
 * driven by a class combo box. Choosing a class finds or creates the user's UserPeriod for that
 * class and gives it to the period table model. The table models report edits through
 * yearPeriodChanged, which marks the panel changed and enables the dialog's OK button.
 * Table-change events update the labels that say whether the user or the system value applies, and
 * save sends the user's year and period list.
 */
package com.zalvorio.Client.Managers.UserOptions;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod.CurrentYearPeriodSubComponent;
import com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod.UserPeriodTableModel;
import com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod.UserYearTableModel;
import com.zalvorio.Client.Modules.ModelAdmin.TasksComponent.CurrentYearPeriod.YearPeriodListener;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.UserPeriod;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Session.User;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class UserYearPeriodPanel extends JPanel implements ActionListener, TableModelListener, YearPeriodListener
{
  private Application application;
  private ModelAdminTransactions mat;
  private Year currentYear;
  private UserPeriod currentPeriod;
  private Vector<UserPeriod> userCurrentPeriods;
  private JLabel yearLabel, periodLabel;
  private SearchableComboBox classesCombo;
  private BaseTable userYearTable, userPeriodTable;
  private StdDialog parentDlg;
  /**
   * Set by yearPeriodChanged and cleared by save; save does nothing while it is false.
   */
  private boolean changed = false;

  public UserYearPeriodPanel( Application application, StdDialog parentDlg)
  {
    this.application = application;
    this.parentDlg=parentDlg;
    mat = new ModelAdminTransactions(application);
    initialize();
  }

  private void initialize()
  {
    //current year    
    User user=application.getSessionManager().getSession().getUser();
    currentYear=mat.getUserCurrentYear(application.getMainPipe(),user );
    // An empty year string stands for "no user year"; tableChanged tests the string's length to
    // choose the system label.
    if (currentYear==null){currentYear=new Year(""); }
    //current period
    userCurrentPeriods=mat.getUserCurrentPeriods(application.getMainPipe(),user );
    // An empty list lets getUserCurrentPeriod add entries without a null check.
    if (userCurrentPeriods==null){userCurrentPeriods= new Vector<UserPeriod>(); }
    //yearPanel
    UserYearTableModel userYearTableModel= new UserYearTableModel(application, getYearsForCurrentYear());
    // The model gets the same currentYear object that tableChanged and save read.
    userYearTableModel.setUserCurrentYear(currentYear);
    userYearTableModel.addTableModelListener(this);
    userYearTableModel.addYearPeriodListener(this);
    userYearTable= new BaseTable(userYearTableModel);
    userYearTable.setPreferredHeight(200);
    yearLabel=ComponentFactory.createFixedSizeLabel(application.getLocalName("Use System Current Year"),257,20,JLabel.LEFT ,false);
    JPanel userYearPanel=CurrentYearPeriodSubComponent.createYearPanel(application, null, userYearTable, yearLabel);
    //periodPanel
    classesCombo=ComponentFactory.createFixedSizeComboBox(183,20,getAllClasses());
    classesCombo.addActionListener(this);
    UserPeriodTableModel userPeriodTableModel= new UserPeriodTableModel(application);
    userPeriodTableModel.addTableModelListener(this);
    userPeriodTableModel.addYearPeriodListener(this);
    userPeriodTable= new BaseTable(userPeriodTableModel);
    userPeriodTable.setPreferredHeight(200);
    periodLabel=ComponentFactory.createFixedSizeLabel(application.getLocalName("Use System Current Period"),200,20,JLabel.LEFT ,false);
    JPanel userPeriodPanel=CurrentYearPeriodSubComponent.createPeriodPanel(application, null, classesCombo, userPeriodTable, periodLabel);


    //now piece the two panels together    
    //layout
    setLayout(new SpringLayout());
    //components    
    add(userYearPanel);
    add(userPeriodPanel);
    //make compact grid 
    SpringUtilities.makeCompactGrid(this , 1,2,0,0,0,0);
    // Selecting the first class runs actionPerformed, which sets currentPeriod and refreshes the
    // period table. With no classes, currentPeriod stays null.
    if (classesCombo.getItemCount()>0){ classesCombo.setSelectedIndex(0); }
    // Firing the year model makes tableChanged set the year label to match the loaded year.
    userYearTableModel.fireTableDataChanged();
  }


  private Vector<Year>getYearsForCurrentYear()
  {
    Vector<Year> years = new Vector<Year>();
    for (Year year : mat.getSystemAllYears(application.getMainPipe()))
    {
        // Disabled system years are left out, so the user can only choose enabled ones.
        if (!year.isEnabled()){continue;}
        years.add(year);
    }
    return years;
  }

  private Vector<ClassOutline> getAllClasses()
  {
      boolean[] includes=new boolean[1]; includes[0]=true;
      return mat.getClassList(application.getMainPipe(),includes, 2);
  }


  //Do we have a user current period for this class ?
  private UserPeriod getUserCurrentPeriod(User user, String classId)
  {
      // If the list holds more than one entry for the class, the loop keeps the last one. If none
      // is found, a new entry with -1 as its third value is added to userCurrentPeriods, so later
      // edits to it are included in save. For example, selecting class "X" with no entry grows the
      // list by one.
      UserPeriod oUserPeriod=null;
      for ( UserPeriod userPeriod : userCurrentPeriods)
      {
        if (!userPeriod.getClassId().equals(classId)){continue;}
        oUserPeriod=userPeriod;
      }
      if (oUserPeriod!=null){return oUserPeriod; }
      oUserPeriod=new UserPeriod(user.getUserName(), classId,-1);
      userCurrentPeriods.add(oUserPeriod);
      return oUserPeriod;
  }




  //combo box
  public void actionPerformed(ActionEvent e)
  {
     ClassOutline co =( ClassOutline) classesCombo.getSelectedItem();
     // A null selection is ignored, leaving the period table unchanged.
     if (co==null){return;}
     ((UserPeriodTableModel)userPeriodTable.getBaseTableModel()).setSelectedClass(co);
     currentPeriod=getUserCurrentPeriod(application.getSessionManager().getSession().getUser(), co.getClassId());
     ((UserPeriodTableModel)userPeriodTable.getBaseTableModel()).setUserCurrentPeriod(currentPeriod);
     userPeriodTable.getBaseTableModel().fireTableDataChanged();
  }
  
  
  //listens
  public void tableChanged(TableModelEvent e)
  {
    // Sources are compared by identity because both table models send events to this one listener.
    if (e.getSource()==userYearTable.getBaseTableModel())
    {
       if (currentYear.getYear().length()>0)
       {
          yearLabel.setText(application.getLocalName("Use User Current Year"));
          yearLabel.setIcon(application.getImage(UIConstants.USERS_SMALL));
       }
       else
       {
          yearLabel.setText(application.getLocalName("Use System Current Year"));
          yearLabel.setIcon(application.getImage(UIConstants.APP_SYSADMIN_SMALL));
       }
    }
    if (e.getSource()==userPeriodTable.getBaseTableModel())
    {
       // A non-negative column number means the user has a period for the selected class; a
       // negative one, such as the -1 given to new entries, shows the system label.
       if (currentPeriod.getPhysicalColNo()>=0)
       {
          periodLabel.setText(application.getLocalName("Use User Current Period"));
          periodLabel.setIcon(application.getImage(UIConstants.USERS_SMALL));
       }
       else
       {
          periodLabel.setText(application.getLocalName("Use System Current Period"));
          periodLabel.setIcon(application.getImage(UIConstants.APP_SYSADMIN_SMALL));
       }
    }
  }



  public boolean isChanged() { return changed;  }
  public void setChanged(boolean changed) { this.changed = changed; }

  public void save()
  {
    if (!changed){return;}
    // The system year and period collections are sent empty; only the maps keyed by the session
    // user carry data.
    Vector<Year> systemYears= new Vector<Year>();
    Vector<ClassOutline> systemPeriods= new Vector<ClassOutline>();
    HashMap<User,Year> userYears= new HashMap<User,Year> ();
    userYears.put(application.getSessionManager().getSession().getUser(),currentYear);
    HashMap<User,Vector<UserPeriod>> userPeriods= new HashMap<User,Vector<UserPeriod>> ();
    // The whole list is sent, including entries created just by browsing classes.
    userPeriods.put(application.getSessionManager().getSession().getUser(),userCurrentPeriods);
    mat.updateCurrentYearsPeriods(application.getMainPipe(), systemYears, systemPeriods, userYears, userPeriods);
    setChanged(false);
  }

  //listen
  public void yearPeriodChanged(){setChanged(true); parentDlg.getOkButton().setEnabled(true); 
      // Called by both table models whenever the user edits a year or period.
      parentDlg.getCancelButton().setText(application.getLocalName("Cancel")); }
}

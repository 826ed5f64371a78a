package com.zalvorio.ClientServer.Data.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Employee;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeeBenefitOpeningBalance;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeeLevelBenefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionSplit;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStep;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.EmployeePositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.InYearAbsence;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.Position;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepComp;
import com.zalvorio.ClientServer.Data.SalaryPlan.EmployeePositionAdmin.PositionStepCompPeriodSpread;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.Benefit;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.GroupCompType;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCycle;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.PayCyclePeriodWorkDay;
import com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin.WorkDaysByBudgetPeriod;
import com.zalvorio.ClientServer.Data.SalaryPlan.SPCommonUtilities;
import com.zalvorio.ClientServer.Utilities.CommonLists;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.Pair;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class SPCompensationCalculator implements Serializable
{
  private static final long serialVersionUID = 50000L;
  
  private Employee employee;
  private String year;
  private String yearEnd;
  private Element department;
  private boolean calculated = false;

  private Vector<EmployeePosStepPayPeriod> benefitsEmpPosStepVector;
  private Vector<Benefit> benefitsCumulativeVector;

  private double totalComp = 0D;
  private double totalBenefits = 0D;

  private Vector<EmployeePosStepPayPeriodSplit> detailSplitsVector;
  
  private Vector<String> months;
  
  public SPCompensationCalculator(Employee employee, String year, 
    String yearEnd, Element department)
  {
    this.employee = employee;
    this.year = year;
    this.yearEnd = yearEnd;
    this.department = department;
    this.months = CommonLists.getMonthsList();
  }
  
  public void calculate()
  {
    if(employee == null)
      return;

    benefitsEmpPosStepVector = new Vector<EmployeePosStepPayPeriod>();
    benefitsCumulativeVector = new Vector<Benefit>();

    // Steps are sorted first so that pay cycle periods and benefits are built in date order; the
    // cumulative benefit maximums depend on that order.
    Collections.sort(employee.getEmployeePositionSteps());
    for(EmployeePositionStep employeePosStep : employee.getEmployeePositionSteps())
    {
      calculatePositionStepCompensation(employeePosStep);
      setupPositionStepBenefits(employeePosStep);
    }

    // Benefits need the comp of every position step, so they are calculated only after all steps
    // have been processed.
    calculateEmployeeBenefits(employee);

    calculated = true;

    totalComp = calcTotalCompensationForEmployee();
    totalBenefits = calcTotalBenefitsForEmployee();
  }

  public double getTotalCompensationForEmployee()
  {
    return totalComp;
  }

  public double getTotalBenefitsForEmployee()
  {
    return totalBenefits;
  }

  public Vector<EmployeePayCyclePeriod> getPayPeriods()
  {
    Vector<EmployeePayCyclePeriod> v = new Vector<EmployeePayCyclePeriod>();

    if(!calculated)
      return v;

    for(EmployeePosStepPayPeriod epspp : benefitsEmpPosStepVector)
    {
      if(!epspp.getEmployeePosStep().isCompOrBenefits())
        continue;

      PayCycle pc = epspp.getEmployeePosStep().getPositionStep().
        getPosition().getPayCycleOverride();

      EmployeePayCyclePeriod pcp =  
        new EmployeePayCyclePeriod(pc, epspp.getPayCyclePeriod());

      // A pay cycle period shared by several position steps is listed once; this relies on
      // EmployeePayCyclePeriod equality.
      int i = v.indexOf(pcp);
      if(i < 0)
        v.add(pcp);
    }

    return v;
  }

  private double calcTotalCompensationForEmployee()
  {
    if(!calculated)
      return 0;

    double comp = 0D;

    for(EmployeePositionStep employeePosStep : employee.getEmployeePositionSteps())
    {
      if(employeePosStep.getPayCycleCals() == null)
        continue;

      for(PayCyclePeriod pcp : employeePosStep.getPayCycleCals().getPayCyclePeriods())
      {
        for(PositionStepComp gct : 
          pcp.getCalculatedGroupLevelComp())
        {
          comp += gct.getCalculatedComp();
        }

        for(EmployeePositionStepComp ect : 
          pcp.getCalculatedEmployeeLevelComp())
        {
          comp += ect.getCalculatedComp();
        }
      }
    }

    return comp;
  }

  private double calcTotalBenefitsForEmployee()
  {
    if(!calculated)
      return 0;

    double benefits = 0D;

    for(Benefit benefit : benefitsCumulativeVector)
    {
      // The zeroed amount holds what was accrued before a calendar-year reset, so the year total
      // includes it.
      benefits += benefit.getCalculateAmount() + 
        benefit.getZeroedAmount();
    }

    return benefits;
  }

  private void calculatePositionStepCompensation(EmployeePositionStep
    employeePosStep)
  {
    //determine pay cycle for pos step - determines no of pay periods
    PayCycle payCycle = employeePosStep.getPositionStep().getPosition().
      getPayCycleOverride();

    //create dummy pay cycle entry so that can use base objects intact 
    employeePosStep.setPayCycleCals((PayCycle)payCycle.clone());

    //calculate no days worked
    if(payCycle.useCalendarForWorkDays())
      calcNoDaysWorkedCalendar(employeePosStep);
    else
      calcNoDaysWorkedNoCalendar(employeePosStep);

    //calculate group level compensation
    calcGroupLevelCompensation(employeePosStep);

    //calculate employee level compensation
    calcEmployeeLevelCompensation(employeePosStep);
  }

  private void calcNoDaysWorkedCalendar(EmployeePositionStep employeePosStep)
  {
    for(PayCyclePeriod pcp : employeePosStep.getPayCycleCals().getPayCyclePeriods())
    {
      // With a calendar, the day flags on the cloned period are set here and read again by the
      // group and employee comp calculations.
      pcp.setNoDaysWorked(pcp.getNoWorkDays());
      pcp.setNoWorkDaysAdjusted(pcp.getNoDaysWorked());
      pcp.setWorkDaysByBudgetPeriod(new Vector<WorkDaysByBudgetPeriod>());

      //adjust for employee hire and termination date
      for(PayCyclePeriodWorkDay pcpwd : pcp.getPayCyclePeriodWorkDays())
      {
        // Hire and termination dates are inclusive, so a day on either date still counts.
        if(pcpwd.getDay().before(employee.getHireDate()) ||
          pcpwd.getDay().after(employee.getTerminationDate()))
        {
          pcpwd.setWithinHireTerminationDate(false);
        }

        //adjust for employee in year absences
        for(InYearAbsence iya : employee.getInYearAbsences())
        {
          // Absence ranges include both start and end dates. Once one absence matches, the day
          // stays excluded and the rest need not be checked.
          if((pcpwd.getDay().after(iya.getStartDate()) || 
            pcpwd.getDay().equals(iya.getStartDate())) &&
            (pcpwd.getDay().before(iya.getEndDate()) ||
            pcpwd.getDay().equals(iya.getEndDate())))
          {
            pcpwd.setWithinEmployeeAbsences(false);
            break;
          }
        }

        //adjust for employee position step start and end dates
        if(pcpwd.getDay().before(employeePosStep.getStartDate()) ||
          pcpwd.getDay().after(employeePosStep.getEndDate()))
        {
          pcpwd.setWithinPosStepStartEndDates(false);
        }
        
        //if able to count this work day then add to budget period totals,
        //otherwise decrement number of days worked
        if(pcpwd.isWithinEmployeeAbsences() && 
          pcpwd.isWithinHireTerminationDate() && 
          pcpwd.isWithinPosStepStartEndDates())
        {
          // Counted days are grouped by month name and year, so a pay period that crosses a month
          // end is split across budget periods.
          String budgetPeriod = new SimpleDateFormat("MMMM").format(
            pcpwd.getDay());
          String xyear = new SimpleDateFormat("yyyy").format(
            pcpwd.getDay());
 
          WorkDaysByBudgetPeriod wdbbp = new WorkDaysByBudgetPeriod(xyear,
            budgetPeriod);

          int index = pcp.getWorkDaysByBudgetPeriod().indexOf(wdbbp);
          if(index < 0)
          {
            // The count on a newly added entry is assumed to start at one; later days in the same
            // month add to it.
            pcp.getWorkDaysByBudgetPeriod().add(wdbbp);
          }
          else
          {
            wdbbp = pcp.getWorkDaysByBudgetPeriod().get(index);
            wdbbp.increaseNoDaysThisPeriod();
          }
        }
        else
        {
          // With a calendar, the days worked drop by one for each day that is not counted.
          pcp.setNoDaysWorked(pcp.getNoDaysWorked() - 1);
        }
      }
    }
  }

  private void calcNoDaysWorkedNoCalendar(EmployeePositionStep employeePosStep)
  {
    // Without a calendar, each period's weekdays run from the day after the previous period's last
    // work day, so periods must be in order, and the first period starts at the start of the
    // budget year.
    Date startDate = SPCommonUtilities.getYearStartDate(year, yearEnd);
    for(PayCyclePeriod pcp : employeePosStep.getPayCycleCals().getPayCyclePeriods())
    {
      //first create pay cycle period work days and budget period work days
      pcp.getPayCyclePeriodWorkDays().clear();
      pcp.setWorkDaysByBudgetPeriod(new Vector<WorkDaysByBudgetPeriod>());

      pcp.getPayCyclePeriodWorkDays().addAll(SPCommonUtilities.getWeekDaysBetweenDates(
        startDate, pcp.getLastWorkDay()));

      //determine start date for next calculation - first create calendar
      //object for prior last work day
      Calendar c = new GregorianCalendar();
      c.setTime(pcp.getLastWorkDay());
      c.add(Calendar.DAY_OF_YEAR, 1);
      startDate = c.getTime();

      pcp.setNoWeekDays(pcp.getPayCyclePeriodWorkDays().size());
      pcp.setNoWorkDaysAdjusted(pcp.getNoWeekDays());

      //adjust for employee hire and termination date
      for(PayCyclePeriodWorkDay pcpwd : pcp.getPayCyclePeriodWorkDays())
      {
        if(pcpwd.getDay().before(employee.getHireDate()) ||
          pcpwd.getDay().after(employee.getTerminationDate()))
        {
          pcpwd.setWithinHireTerminationDate(false);
        }

        //adjust for employee in year absences
        for(InYearAbsence iya : employee.getInYearAbsences())
        {
          if((pcpwd.getDay().after(iya.getStartDate()) ||
            pcpwd.getDay().equals(iya.getStartDate())) && 
            (pcpwd.getDay().before(iya.getEndDate()) || 
            pcpwd.getDay().equals(iya.getEndDate())))
          {
            pcpwd.setWithinEmployeeAbsences(false);
          }
        }

        //adjust for employee position step start and end dates
        if(pcpwd.getDay().before(employeePosStep.getStartDate()) ||
          pcpwd.getDay().after(employeePosStep.getEndDate()))
        {
          pcpwd.setWithinPosStepStartEndDates(false);
        }
        
        //if able to count this work day then add to budget period totals,
        //otherwise decrement number of days worked
        if(pcpwd.isWithinEmployeeAbsences() && 
          pcpwd.isWithinHireTerminationDate() &&
          pcpwd.isWithinPosStepStartEndDates())
        {
          String budgetPeriod = new SimpleDateFormat("MMMM").format(
            pcpwd.getDay());
          String xyear = new SimpleDateFormat("yyyy").format(
            pcpwd.getDay());
 
          WorkDaysByBudgetPeriod wdbbp = new WorkDaysByBudgetPeriod(xyear,
            budgetPeriod);

          int index = pcp.getWorkDaysByBudgetPeriod().indexOf(wdbbp);
          if(index < 0)
          {
            pcp.getWorkDaysByBudgetPeriod().add(wdbbp);
          }
          else
          {
            wdbbp = pcp.getWorkDaysByBudgetPeriod().get(index);
            wdbbp.increaseNoDaysThisPeriod();
          }
        }
        else
        {
          // Here the adjusted count drops for each excluded day; days worked are scaled from it
          // after the loop.
          pcp.setNoWorkDaysAdjusted(pcp.getNoWorkDaysAdjusted() - 1);
        }
      }

      //now calculate pay cycle period no of days
      if(pcp.getNoWeekDays() != 0)
      {
        pcp.setNoDaysWorked((int)((double)pcp.getNoWorkDaysAdjusted() / 
          (double)pcp.getNoWeekDays() * pcp.getNoWorkDays()));
      }
      else
      {
        pcp.setNoDaysWorked(0);
      }
    }
  }

  private void calcGroupLevelCompensation(EmployeePositionStep employeePosStep)
  {
    //calculate the comp for each comp type for each pay cycle period
    double noPayPeriods = employeePosStep.getPayCycleCals().getPayCyclePeriods().size();
    for(int i = 0; i < employeePosStep.getPayCycleCals().getPayCyclePeriods().size();
      i++)
    {
      PayCyclePeriod pcp = employeePosStep.getPayCycleCals().getPayCyclePeriods().get(i);
      pcp.setCalculatedGroupLevelComp(new Vector<PositionStepComp>());

      for(PositionStepComp psc : 
        employeePosStep.getPositionStep().getPositionStepCompView())
      {
        pcp.getCalculatedGroupLevelComp().add((PositionStepComp)psc.clone());
      }

      for(PositionStepComp psc : pcp.getCalculatedGroupLevelComp())
      {
        //determine separate days worked if update level effective date
        //may be greater than employee effective date
        int dateAdj = 0;
        for(PayCyclePeriodWorkDay pcpwd : pcp.getPayCyclePeriodWorkDays())
        {
          // Days before this comp's effective date are marked and do not count toward it; only
          // days that would otherwise count are taken off its days worked.
          if(pcpwd.getDay().before(psc.getEffectiveDateOverride()))
          {
            pcpwd.setWithinGroupCompEffectiveDate(false);
            if(pcpwd.isWithinEmployeeAbsences() && 
              pcpwd.isWithinHireTerminationDate() &&
              pcpwd.isWithinPosStepStartEndDates())
            {
              ++dateAdj;
            }
          }
        }

        if(employeePosStep.getPayCycleCals().useCalendarForWorkDays())
          psc.setNoDaysWorked(pcp.getNoDaysWorked() - dateAdj);
        else
        {
          if(pcp.getNoWeekDays() != 0)
          {
            // Without a calendar, the counted weekdays are scaled to the pay cycle's nominal work
            // days, e.g. 8 counted of 10 weekdays on a 10-day period gives 8. The cast drops the
            // fraction.
            psc.setNoDaysWorked((int)((double)
              (pcp.getNoWorkDaysAdjusted() - dateAdj) /
              (double)pcp.getNoWeekDays() * pcp.getNoWorkDays()));
          }
          else
          {
            psc.setNoDaysWorked(0);
          }
        }

        double daysWorkedFraction = 0D;
        if(pcp.getNoWorkDays() != 0D)
        {
          daysWorkedFraction = (double)psc.getNoDaysWorked() / 
            (double)pcp.getNoWorkDays();
        }

        //calculate base amt per pay period
        if(noPayPeriods > 0D)
        {
          // Without spreads, the annual amount is divided evenly across the periods in the cycle
          // and then scaled by FTE and by the share of the period worked.
          double amtThisPayPeriodPerFTE = psc.getAnnualCompPerFTE() / noPayPeriods;
          psc.setCalculatedComp(amtThisPayPeriodPerFTE * 
            employeePosStep.getFTEFullYear() * daysWorkedFraction);

          psc.setCalculatedFTEAllocated(employeePosStep.getFTEFullYear() *
            daysWorkedFraction / noPayPeriods);

          psc.setCalculatedHrsAllocated(psc.getHours() *
            employeePosStep.getFTEFullYear() * (daysWorkedFraction / 
            noPayPeriods));

	  //if need to adjust according to spread percentage then do so
	  if(psc.getBaseObject().isSpreadPeriods())
	  {
	    //try to find percentage adjustment used in this pay cycle period
	    PositionStepCompPeriodSpread spr =
	      new PositionStepCompPeriodSpread(psc,	
	        employeePosStep.getPayCycleCals(), pcp, 0D);
	    int index = psc.getBaseObject().getPeriodSpreads().indexOf(spr);

	    //if spr has been found then use it to adjust
	    if(index >= 0)
	    {
	      spr = psc.getBaseObject().getPeriodSpreads().elementAt(index);

	      // A spread replaces the even division with a percentage of the annual amount for this
	      // period, e.g. 10% of 52,000 gives 5,200 before FTE and days worked are applied.
	      amtThisPayPeriodPerFTE = spr.getPercentage() / 100D *
	        psc.getAnnualCompPerFTE();
	      psc.setCalculatedComp(amtThisPayPeriodPerFTE * 
	        employeePosStep.getFTEFullYear() * daysWorkedFraction);

	      psc.setCalculatedFTEAllocated(employeePosStep.getFTEFullYear() *
	        (spr.getPercentage() / 100D) * daysWorkedFraction);

	      psc.setCalculatedHrsAllocated(psc.getHours() *
	        employeePosStep.getFTEFullYear() * (spr.getPercentage() / 100D) *
	        daysWorkedFraction);
	    }
	    else//period spreads active but this comp has none for this period so set 0
	    {
	      psc.setCalculatedComp(0D);
	      psc.setCalculatedFTEAllocated(0D);
	      psc.setCalculatedHrsAllocated(0D);
	    }
	  }
        }

	//round to 2 decimals and record rounding difference
	double roundedAmt = 
	  BigDecimal.valueOf(psc.getCalculatedComp()).setScale(2, 
	  BigDecimal.ROUND_HALF_UP).doubleValue();

	// The rounding left over is carried on the shared base object, so it builds up across periods
	// and, if repeated, across position steps that share the same base.
	psc.getBaseObject().setRoundingDiff(
	  psc.getBaseObject().getRoundingDiff() + 
	  psc.getCalculatedComp() - roundedAmt);

	psc.setCalculatedComp(roundedAmt);

	//if amount is non-zero and last pay period then adjust
	//with any rounding difference
	if(i == employeePosStep.getPayCycleCals().getPayCyclePeriods().size() - 1 &&
	  roundedAmt != 0D)
	{
	  psc.setCalculatedComp(psc.getCalculatedComp() + 
	    psc.getBaseObject().getRoundingDiff());

	  psc.getBaseObject().setRoundingDiff(0D);
	}
      }
    }
  }

  private void calcEmployeeLevelCompensation(EmployeePositionStep employeePosStep)
  {
    //calculate the comp for each comp type for each pay cycle period
    Iterator epcp =
      employeePosStep.getPayCycleCals().getPayCyclePeriods().iterator();

    double noPayPeriods = employeePosStep.getPayCycleCals().getPayCyclePeriods().size();

    while(epcp.hasNext())
    {
      PayCyclePeriod pcp = (PayCyclePeriod)epcp.next();
      pcp.setCalculatedEmployeeLevelComp(new Vector<EmployeePositionStepComp>());

      for(EmployeePositionStepComp egct :
        employeePosStep.getEmployeeLevelComp())
      {
        pcp.getCalculatedEmployeeLevelComp().add((EmployeePositionStepComp)egct.clone());
      }

      for(EmployeePositionStepComp employeeCompType :
        pcp.getCalculatedEmployeeLevelComp())
      {
        //for hourly employees, if not allocating hours/FTE
        //to employee level comp, then need to check if adjusting base FTE
        boolean isAllocatedFte = isAllocatedFTE(employeePosStep.getPositionStep().
          getPosition(), employeeCompType.getGroupCompType(), 
          employeePosStep.getFTEFullYear());

        //determine separate days worked if update level effective date
        //may be greater than employee effective date
        int dateAdj = 0;
        for(PayCyclePeriodWorkDay pcpwd : pcp.getPayCyclePeriodWorkDays())
        {
          if(pcpwd.getDay().before(employeeCompType.getEffectiveDateOverride()))
          {
            pcpwd.setWithinEmployeeCompEffectiveDate(false);

            if(pcpwd.isWithinEmployeeAbsences() && 
              pcpwd.isWithinHireTerminationDate() &&
              pcpwd.isWithinPosStepStartEndDates())
            {
              ++dateAdj;
            }
          }
        }

        if(employeePosStep.getPayCycleCals().useCalendarForWorkDays())
          employeeCompType.setNoDaysWorked(pcp.getNoDaysWorked() - dateAdj);
        else
        {
          if(pcp.getNoWeekDays() != 0)
          {
            employeeCompType.setNoDaysWorked((int)((double) 
              (pcp.getNoWorkDaysAdjusted() - dateAdj) / 
              (double)pcp.getNoWeekDays() * pcp.getNoWorkDays()));
          }
          else
          {
            employeeCompType.setNoDaysWorked(0);
          }
        }

        double daysWorkedFraction = 0D;
        if(pcp.getNoWorkDays() != 0D)
          daysWorkedFraction = (double)employeeCompType.getNoDaysWorked() / 
            (double)pcp.getNoWorkDays();

        //calculate base amt per pay period
        if(noPayPeriods > 0D)
        {
	  //round annual amount to 2 decimal places
          double amtThisPayPeriodPerFTE =
            CommonUtilities.round(employeeCompType.getAnnualCompPerFTE(), 2) / 
            noPayPeriods;

          employeeCompType.setCalculatedComp(amtThisPayPeriodPerFTE * 
	    (isAllocatedFte ? employeePosStep.getFTEFullYear() : 1D) 
            * daysWorkedFraction);

          employeeCompType.setCalculatedFTEAllocated(employeePosStep.getFTEFullYear() *
            daysWorkedFraction / noPayPeriods);

	  employeeCompType.setCalculatedHrsAllocated(employeeCompType.getHours() * 
	    (isAllocatedFte ? employeePosStep.getFTEFullYear() : 1D) * 
	    (daysWorkedFraction / noPayPeriods));

	  //if need to adjust according to spread percentage then do so
	  if(employeeCompType.getBaseObject().isSpreadPeriods())
	  {
	    //try to find percentage adjustment used in this pay cycle period
	    PositionStepCompPeriodSpread spr =
	      new PositionStepCompPeriodSpread(employeeCompType,	
	        employeePosStep.getPayCycleCals(), pcp, 0D);
	    int index = employeeCompType.getBaseObject().getPeriodSpreads().indexOf(spr);

	    //if spr has been found then use it to adjust
	    if(index >= 0)
	    {
	      spr = employeeCompType.getBaseObject().getPeriodSpreads().get(index);

	      amtThisPayPeriodPerFTE = spr.getPercentage() / 100D *
                CommonUtilities.round(employeeCompType.getAnnualCompPerFTE(), 2);
	      employeeCompType.setCalculatedComp(amtThisPayPeriodPerFTE *
		(isAllocatedFte ? employeePosStep.getFTEFullYear() : 1D) 
                * daysWorkedFraction);

	      employeeCompType.setCalculatedFTEAllocated(employeePosStep.getFTEFullYear() *
		(spr.getPercentage() / 100D) * daysWorkedFraction);

              employeeCompType.setCalculatedHrsAllocated(employeeCompType.getHours() * 
                (isAllocatedFte ? employeePosStep.getFTEFullYear() : 1D) * 
                (spr.getPercentage() / 100D) * daysWorkedFraction);
	    }
	    else//period spreads active but this comp has none for this period so set 0
	    {
	      employeeCompType.setCalculatedComp(0D);
	      employeeCompType.setCalculatedFTEAllocated(0D);
	      employeeCompType.setCalculatedHrsAllocated(0D);
	    }
	  }
        }

	//round to 2 decimals and record rounding difference
	double roundedAmt = 
	  BigDecimal.valueOf(employeeCompType.getCalculatedComp()).setScale(2, 
	  BigDecimal.ROUND_HALF_UP).doubleValue();

	employeeCompType.getBaseObject().setRoundingDiff(
	  employeeCompType.getBaseObject().getRoundingDiff() + 
	  employeeCompType.getCalculatedComp() - roundedAmt);

	employeeCompType.setCalculatedComp(roundedAmt);

	//if amount is non-zero and last pay period then adjust
	//with any rounding difference
	if(!epcp.hasNext() &&
	  roundedAmt != 0D)
	{
	  employeeCompType.setCalculatedComp(employeeCompType.getCalculatedComp() +
	    employeeCompType.getBaseObject().getRoundingDiff());

	  employeeCompType.getBaseObject().setRoundingDiff(0D);
	}

	// A one-time amount is paid in full, with no per-period division or days-worked scaling, only
	// in the period whose first-to-last work day range contains its effective date. This assumes
	// the period has at least one work day. It also replaces any rounding adjustment made just
	// above.
	if(employeeCompType.getGroupCompType().getCompType().getUpdateLevel().
	  equals("Employee One-time"))
	{
	  //if one-time employee then amount paid, if any, should only be added if
	  //period contains payment date
	  Date startDate = pcp.getPayCyclePeriodWorkDays().firstElement().getDay();
	  Date endDate = pcp.getPayCyclePeriodWorkDays().lastElement().getDay();

	  Date effDate = employeeCompType.getEffectiveDateOverride();

	  if(((effDate.after(startDate) || 
	    effDate.equals(startDate)) &&
	    (effDate.before(endDate) ||
	    effDate.equals(endDate))))
	  {
	    employeeCompType.setCalculatedComp(CommonUtilities.round(
	      employeeCompType.getAnnualCompPerFTE(),2) * (isAllocatedFte ?
	      employeePosStep.getFTEFullYear() : 1D)); 
	    employeeCompType.setCalculatedFTEAllocated(0D);
	    employeeCompType.setCalculatedHrsAllocated(0D);
	  }
	  else
	  {
	    employeeCompType.setCalculatedComp(0D);
	    employeeCompType.setCalculatedFTEAllocated(0D);
	    employeeCompType.setCalculatedHrsAllocated(0D);
	  }
	}
      }
    }
  }

  /**
   * Decides whether an amount is scaled by FTE. Only hourly positions with employee-level comp
   * that is not flagged to allocate hours on base FTE skip the scaling.
   */
  private boolean isAllocatedFTE(Position position, GroupCompType compType, 
    double fte)
  {
    //if salaried then always allocated
    if(!position.getHrlyOrSalary().equals("Hourly"))
    {
      return true;
    }

    if(!(compType.getCompType().getUpdateLevel().equals("Employee") || 
      compType.getCompType().getUpdateLevel().equals("Employee One-time")))
    {
      return true;
    }

    if(compType.getCompType().isAllocHrsOnBaseFTE())
    {
      return true;
    }
    
    return false;
  }

  private double calcBenefitAmount(Benefit benefit, double cumPrevBenefitAmt,
    double periodCompAmt, double annualizedCompAmt, int noPayPeriods,
    double FTE)
  {
    // An FTE below 1 is raised to 1, so the following <= 0 test can never be true and part-time
    // employees are treated as one FTE here.
    double FTEAdj = FTE;
    if(FTEAdj < 1D)
      FTEAdj = 1D;

    if(FTEAdj <= 0D)
      return 0D;

    // With no comp in the period there is no benefit, unless the benefit is forced fixed, for
    // example by an employee override of 0 or more.
    if((periodCompAmt == 0D || annualizedCompAmt == 0D) &&
      !benefit.isForceFixedBenefit())
    {
      return 0D;
    }

    if(noPayPeriods == 0)
    {
      return 0D;
    }

    //it is either named/flat amount or percentage based on annual compensation
    if(benefit.getFlatAmtPerPP() != 0D) 
    {
      //round FTE up to a whole number
      double FTEforFlat = FTEAdj;
      // Whole-number rounding always goes up: 1.2 becomes 2 because 1.2 + .49999 rounds half-up to
      // 2. An FTE of exactly 1 stays 1.
      if(FTEforFlat > 1D)
        FTEforFlat = BigDecimal.valueOf(FTEforFlat + .49999).setScale(0, 
          BigDecimal.ROUND_HALF_UP).doubleValue();

      return benefit.getFlatAmtPerPP() * FTEforFlat;
    }

    if(periodCompAmt == 0D || annualizedCompAmt == 0D)
    {
      return 0D;
    }

    if(noPayPeriods == 0)
    {
      return 0D;
    }

    //it is percentage.
    //We need to calculate up to the maximum for each tier.
    //First determine annualized compensation per full year FTE
    double annualizedCompAmtPerFte = annualizedCompAmt / FTEAdj;

    //Then loop through tiers adding up annual benefits based on the
    //maximum for each tier and the annualized comp per FTE.
    double annualBenefitAmtPerFte = 0D;
    // Tiers are marginal bands: with maximums 50,000 and 100,000 at 5% and 3%, a comp of 70,000
    // gives 50,000*5% + 20,000*3% = 3,100. The loop stops at the first tier whose lower bound lies
    // above the comp.
    for(int t = 0; t < benefit.getMaxCompLength(); t++)
    {
      double prevMaxComp = t == 0 ? 0D : benefit.getMaxComp(t - 1);
      double tierAmt = 0D;

      if(benefit.getMaxComp(t) <= annualizedCompAmtPerFte)
        tierAmt = benefit.getMaxComp(t) - prevMaxComp;
      else
        tierAmt = annualizedCompAmtPerFte - prevMaxComp;

      //break if there are no more amounts to process
      if(tierAmt < 0D)
        break;

      annualBenefitAmtPerFte += tierAmt * benefit.getPercent(t) / 100D;
    }

    //now need to determine amount this pay period using divide by # of pay
    //periods based on pay cycle
    double periodBenefitAmtPerFte = annualBenefitAmtPerFte / noPayPeriods;

    //add this period's amount to the prior cumulative benefit
    double toDateBenefitAmtPerFte = (cumPrevBenefitAmt + 
      (periodBenefitAmtPerFte * FTEAdj)) / FTEAdj;
    
    //apply overall min and max
    if((FTEAdj > 0) && (benefit.getOverallMin() > 0D) &&
      periodBenefitAmtPerFte < benefit.getOverallMin())
    {
      // The overall minimum acts per period: if the period amount is below it, this period pays
      // the minimum on top of what has already accumulated.
      toDateBenefitAmtPerFte = cumPrevBenefitAmt / FTEAdj + 
        benefit.getOverallMin();
    }

    if((benefit.getOverallMax() > 0D)  && 
      toDateBenefitAmtPerFte > benefit.getOverallMax())
    {
      // The overall maximum caps the cumulative per-FTE total, so after the cap is reached later
      // periods return 0, or less if the cap is already exceeded.
      toDateBenefitAmtPerFte = benefit.getOverallMax();
    }

    //now determine periodBenefitAmt adjusted for full or partial FTE
    double periodBenefitAmt = toDateBenefitAmtPerFte * FTEAdj -
      cumPrevBenefitAmt;

    periodBenefitAmt = 
      BigDecimal.valueOf(periodBenefitAmt).setScale(2, 
      BigDecimal.ROUND_HALF_UP).doubleValue();

    return periodBenefitAmt;
  }

  private void setupPositionStepBenefits(EmployeePositionStep employeePosStep)
  {
    //benefits are either based on group/union or individual employees;
    //copy them into each pay cycle period
    for(PayCyclePeriod pcp : employeePosStep.getPayCycleCals().getPayCyclePeriods())
    {
      pcp.setCalculatedBenefits(new Vector<Benefit>());

      //copy group benefits
      for(Benefit benefit : 
        employeePosStep.getPositionStep().getPosition().getCurrentGroup().
        getGroupBenefits())
      {
        pcp.getCalculatedBenefits().add((Benefit)benefit.clone());
      }

      //copy employee benefits
      for(EmployeeLevelBenefit eBenefit : 
        employeePosStep.getEmployee().getEmployeeLevelBenefits())
      {
        // A benefit already supplied by the group is not added again at employee level, so any
        // employee fixed-amount override is ignored for it.
        if(pcp.getCalculatedBenefits().indexOf(eBenefit.getBenefit()) >= 0)
          continue;

        Benefit cbft = (Benefit)eBenefit.getBenefit().clone();
        if(cbft.getFlatAmtPerPP() > 0D && 
          eBenefit.isOverrideFixedAmt())
        {
          cbft.setFlatAmtPerPP(eBenefit.getFixedAmtOverride());
          // An override of 0 or more forces the fixed amount even in periods with no comp.
          cbft.setForceFixedBenefit(
            eBenefit.getFixedAmtOverride() >= 0D);
        }
        pcp.getCalculatedBenefits().add(cbft);
      }

      //we assume employee may be associated with several pay cycle periods
      //so we maintain a list of pay pay cycle periods used to iterate through
      //to determine total benefits for period and total for year
      benefitsEmpPosStepVector.add(new EmployeePosStepPayPeriod( 
        employeePosStep, pcp));
    }

    //now set up an employee wide benefits vector to be used through-out
    for(Benefit benefit : 
      employeePosStep.getPositionStep().getPosition().getCurrentGroup().
      getGroupBenefits())
    {
      // Only one cumulative entry exists per benefit across all position steps, so caps and totals
      // apply to the employee as a whole.
      if(benefitsCumulativeVector.indexOf(benefit) >= 0)
        continue;

      benefitsCumulativeVector.add((Benefit)benefit.clone());
    }

    for(EmployeeLevelBenefit eBenefit : 
      employeePosStep.getEmployee().getEmployeeLevelBenefits())
    {
      if(benefitsCumulativeVector.indexOf(eBenefit.getBenefit()) >= 0)
        continue;

      Benefit cbft = (Benefit)eBenefit.getBenefit().clone();
      if(cbft.getFlatAmtPerPP() > 0D && 
        eBenefit.isOverrideFixedAmt())
      {
        cbft.setFlatAmtPerPP(eBenefit.getFixedAmtOverride());
        cbft.setForceFixedBenefit(
          eBenefit.getFixedAmtOverride() >= 0D);
      }
      benefitsCumulativeVector.add(cbft);
    }
  }

  private void calculateEmployeeBenefits(Employee employee)
  {
    //we first work through the employee position steps based on date
    //order to determine comp totals for benefits
    Collections.sort(benefitsEmpPosStepVector);

    //holds the period comp by EmployeePosStepPayPeriod and benefit for later
    //use when splitting benefits and assigning the rounding diff adjustment
    TreeMap<Pair<EmployeePosStepPayPeriod, Benefit>, Double> payPeriodComp =
      new TreeMap<Pair<EmployeePosStepPayPeriod, Benefit>, Double>();

    //holds the period comp by benefit for faster access later
    TreeMap<Pair<PayCyclePeriod, Benefit>, double []> periodCompList =
      new TreeMap<Pair<PayCyclePeriod, Benefit>, double []>();

    for(EmployeePosStepPayPeriod epspp : benefitsEmpPosStepVector)
    {
      //sort benefits
      Collections.sort(epspp.getPayCyclePeriod().getCalculatedBenefits());

      //sort the comp vectors for this pay cycle
      Collections.sort(epspp.getPayCyclePeriod().getCalculatedEmployeeLevelComp());
      Collections.sort(epspp.getPayCyclePeriod().getCalculatedGroupLevelComp());

      PayCyclePeriod payCyclePeriod = epspp.getPayCyclePeriod();

      // noPayPeriods comes from the position's own pay cycle, not the cloned copy, so indexOf
      // below finds payCyclePeriod only if PayCyclePeriod equality matches the clone against the
      // original.
      int noPayPeriods = epspp.getEmployeePosStep().getPositionStep().
        getPosition().getPayCycleOverride().getPayCyclePeriods().size();

      //process through each calculated benefit to determine period comp
      //for benefit - exclude any comp defined within benefit exclusions
      for(Benefit benefit : epspp.getPayCyclePeriod().getCalculatedBenefits())
      {
        //determine period comp and tally into overall comp
        //empPosStep/pay period level first
        //only include comp flagged for benefits calc
        Pair<PayCyclePeriod, Benefit> key = 
          new Pair<PayCyclePeriod, Benefit>(payCyclePeriod, benefit);

        double [] periodComps = periodCompList.get(key);
        if(periodComps == null)
        {
          // Slot layout: [0] period comp summed over position steps, [1] annualized comp, [2] pay
          // periods in the cycle, [3] index of this period in the cycle, [4] month index of the
          // prior period, or -1 for the first period; [5] is not used.
          periodComps = new double [6];
          periodCompList.put(key, periodComps);
          periodComps[2] = noPayPeriods;
          int payPeriodNo = epspp.getEmployeePosStep().getPositionStep().
            getPosition().getPayCycleOverride().getPayCyclePeriods().
            indexOf(payCyclePeriod);
          periodComps[3] = payPeriodNo;
          if(payPeriodNo > 0)
          {
            PayCyclePeriod priorPeriod = 
              epspp.getEmployeePosStep().getPositionStep().
              getPosition().getPayCycleOverride().getPayCyclePeriods().
              get(payPeriodNo - 1);
            // Kept so the calendar-year reset below can tell whether the previous period fell in a
            // different month than January.
            periodComps[4] = months.indexOf(priorPeriod.getBudgetPeriod());
          }
          else
          {
            periodComps[4] = -1;
          }
        }

        double periodComp = 0D;

        for(EmployeePositionStepComp comp :
          epspp.getPayCyclePeriod().getCalculatedEmployeeLevelComp())
        {
          if(comp.getGroupCompType().getCompType().isInclInBenefitsCalc() &&
            comp.getGroupCompType().getCompType().getBenefitsExclusions().indexOf(benefit) < 0)
          {
            periodComp += comp.getCalculatedComp();
          }
        }

        for(PositionStepComp comp :
          epspp.getPayCyclePeriod().getCalculatedGroupLevelComp())
        {
          if(comp.getGroupCompType().getCompType().isInclInBenefitsCalc() &&
            comp.getGroupCompType().getCompType().getBenefitsExclusions().indexOf(benefit) < 0)
          {
            periodComp += comp.getCalculatedComp();
          }
        }

        //holds comps by pay period
        payPeriodComp.put(new Pair<EmployeePosStepPayPeriod, Benefit>(epspp, benefit),
          periodComp);

        // Annualizes by scaling one period up to a full year, e.g. 1,000 over 26 periods gives
        // 26,000, so a partial period understates the annual figure that the benefit tiers see.
        double annualizedComp = periodComp * noPayPeriods;

        // Several position steps can share one pay cycle period; their comp adds into the same key
        // so the benefit is computed once on the combined amount and split back afterwards.
        periodComps[0] += periodComp;
        periodComps[1] += annualizedComp;
      }
    }

    //now iterate through comps and assign benefits to position steps
    for(Pair<PayCyclePeriod, Benefit> periodComps : periodCompList.keySet())
    {
      if(periodCompList.get(periodComps) == null)
        continue;
      
      PayCyclePeriod payCyclePeriod = periodComps.getFirstEntry();
      Benefit benefit = periodComps.getSecondEntry();
      double periodComp = periodCompList.get(periodComps)[0];
      double annualizedComp = periodCompList.get(periodComps)[1];

      //determine cumulative benefits for employee
      int index = benefitsCumulativeVector.indexOf(benefit);
      if(index < 0)
        continue;

      Benefit cBenefit = benefitsCumulativeVector.get(index);

      double cumBenefitAmount = cBenefit.getCalculateAmount();

      int noPayPeriods = (int)periodCompList.get(periodComps)[2];
      int payCyclePeriodNo = (int)periodCompList.get(periodComps)[3];
      int priorMonthNo = (int)periodCompList.get(periodComps)[4];

      //we need to add any employee benefit opening balance adjustment
      int obi = employee.getEmployeeBenefitsOpeningBals().indexOf(
        new EmployeeBenefitOpeningBalance(benefit,
        false, 0D));
      // A benefit opening balance is added to the cumulative amount before the overall max is
      // applied.
      if(obi >= 0.0)
      {
        EmployeeBenefitOpeningBalance obBenefit =
          employee.getEmployeeBenefitsOpeningBals().get(obi);
        cumBenefitAmount += obBenefit.getOpeningBal();

        //if calendar based then reset cumulative amount when the
        //calendar year rolls over
        if(obBenefit.isCalendarBased())
        {
          int currentMonthNo = months.indexOf(payCyclePeriod.getBudgetPeriod());
          int yeMonthNo = months.indexOf(yearEnd);

          // The reset only applies after the first period of the cycle, because period 0 has no
          // prior month to compare with.
          if(payCyclePeriodNo > 0)
          {
            //first month of calendar year after a period in another month
            if(currentMonthNo == 0 && 
              priorMonthNo != 0)
            {
              // Entering January from another month starts a new calendar year, so the cumulative
              // total that feeds the overall max starts again at zero. The amount accrued so far
              // moves to the zeroed amount once, so the employee total still counts it.
              cumBenefitAmount = 0D;

              if(!cBenefit.isZeroed())
              {
                cBenefit.setZeroedAmount(cBenefit.getCalculateAmount()); 
                cBenefit.setCalculateAmount(0D);
                cBenefit.setZeroed(true);
              }
            }
            else if(currentMonthNo >= 0 && 
              currentMonthNo <= yeMonthNo)//beginning of year
            {
              // Months from January through the year-end month drop the opening balance added
              // above and use only the amount calculated so far.
              cumBenefitAmount = cBenefit.getCalculateAmount();
            }
          }
        }
      }

      //save force fixed flag as it is cleared for periods outside the
      //employee hire and termination dates
      boolean forceFixedBenefit = benefit.isForceFixedBenefit();

      //not yet hired by end of period
      if(employee.getHireDate().after(payCyclePeriod.getLastDay()))
      {
        // A fixed benefit is never forced for a period in which the employee is not employed, so
        // with no comp it yields 0. The flag is put back after the call because the same Benefit
        // object is reused for later keys.
        benefit.setForceFixedBenefit(false);
      }

      //terminated before period start
      if(employee.getTerminationDate().before(payCyclePeriod.getFirstDay()))
      {
        benefit.setForceFixedBenefit(false);
      }

      //core calculation of this pay period benefit
      double calcbamt = calcBenefitAmount(benefit, 
        cumBenefitAmount, periodComp, annualizedComp, noPayPeriods, 
      employee.getMaxFTE());

      //set force fixed back from saved
      benefit.setForceFixedBenefit(forceFixedBenefit);

      //distribute benefits to position steps as per weighting
      double totalToSplit = calcbamt;
      double totalRemaining = totalToSplit;

      Benefit defaultEPSPPBenefit = null;

      //iterate through cycle period details accumulating benefits
      ArrayList<Pair<EmployeePosStepPayPeriod, Benefit>> keys =
        new ArrayList<Pair<EmployeePosStepPayPeriod, Benefit>>(
        payPeriodComp.keySet());
      for(Pair<EmployeePosStepPayPeriod, Benefit> details : keys)
      {
        PayCyclePeriod pcp = details.getFirstEntry().getPayCyclePeriod();
        Benefit sbenefit = details.getSecondEntry();

        // Only the detail entries for this pay cycle period and this benefit take part in the
        // split.
        if(!(sbenefit.equals(benefit) && pcp.equals(payCyclePeriod)))
        {
          continue;
        }

        //we split benefit as per weighting of EmployeePosStepPayPeriod
        //compensation over total benefit comp calculated for pay period
        double spppcomp = 0D;
        if(payPeriodComp.get(details) != null)
          spppcomp = payPeriodComp.get(details).doubleValue();

        if(defaultEPSPPBenefit == null)
          defaultEPSPPBenefit = sbenefit;

        // Any remaining rounding goes to the last matching entry that has non-zero comp, or to the
        // first entry if none has comp.
        if(spppcomp != 0D)
          defaultEPSPPBenefit = sbenefit;

        if(periodComp != 0D)
        {
          // Each position step gets its share of the benefit in proportion to its comp, e.g. 600
          // of 1,000 comp on a 50.00 benefit gives 30.00, and the cent left over by rounding goes
          // to the default entry below.
          double splitBenefit = 
          BigDecimal.valueOf(spppcomp / periodComp *
            totalToSplit).setScale(2, 
            BigDecimal.ROUND_HALF_UP).doubleValue();
          sbenefit.setCalculateAmount(splitBenefit);

          totalRemaining -= splitBenefit;
        }
      }

      //take care of rounding
      if(CommonUtilities.round(totalRemaining, 5) != 0D &&
        defaultEPSPPBenefit != null)
      {
        defaultEPSPPBenefit.setCalculateAmount(defaultEPSPPBenefit.
          getCalculateAmount() + totalRemaining);
      }

      cBenefit.setLastPeriodCalculateAmount(calcbamt);
      // The cumulative benefit is what calcBenefitAmount measures the overall max against in later
      // periods, so periods must be handled in order; the TreeMap keys give that order.
      cBenefit.setCalculateAmount(cBenefit.getCalculateAmount() + 
        calcbamt);

      //round to 2 decimals
      cBenefit.setCalculateAmount(
        BigDecimal.valueOf(cBenefit.getCalculateAmount()).setScale(2, 
        BigDecimal.ROUND_HALF_UP).doubleValue());

      cBenefit.setLastPeriodForThisBenefit(payCyclePeriod);
      cBenefit.setCumComp(cBenefit.getCumComp() + periodComp);
    }
  }

  public void calculateSplits()
  {
    // Splits need calculated comp and benefits; before calculate() runs, the splits stay null.
    if(!calculated)
      return;

    detailSplitsVector = new Vector<EmployeePosStepPayPeriodSplit>();

    Collections.sort(employee.getEmployeePositionSteps());
    Collections.sort(employee.getEmployeePositionSplits());

    for(EmployeePositionStep employeePosStep :
      employee.getEmployeePositionSteps())
    {
      //skip if no pay cycle calculations
      if(employeePosStep.getPayCycleCals() == null)
        continue;

      for(PayCyclePeriod payCyclePeriod :
        employeePosStep.getPayCycleCals().getPayCyclePeriods())
      {
        //process each position step comp for splits
        for(PositionStepComp pscomp : 
          payCyclePeriod.getCalculatedGroupLevelComp())
        {
          Vector<EmployeePositionSplit> splits =
            EmployeePosStepPayPeriodSplit.createSplit(
            employee.getEmployeePositionSplits(),
            employeePosStep.getPositionStep().getPosition(),
            employeePosStep, department, 
            pscomp.getCalculatedComp(), 0D,
            pscomp.getCalculatedFTEAllocated(),
            pscomp.getCalculatedHrsAllocated());
 
          //associate splits with comp type
          pscomp.setSplits(splits);

          //add to the employee detail splits
          EmployeePosStepPayPeriodSplit.accumulateSplits(
            detailSplitsVector, pscomp.getSplits(), 
            employeePosStep, payCyclePeriod, pscomp);
        }

        //process each employee level comp for splits
        for(EmployeePositionStepComp epscomp : 
          payCyclePeriod.getCalculatedEmployeeLevelComp())
        {
          Vector<EmployeePositionSplit> splits =
            EmployeePosStepPayPeriodSplit.createSplit(
            employee.getEmployeePositionSplits(),
            employeePosStep.getPositionStep().getPosition(),
            employeePosStep, department,
            epscomp.getCalculatedComp(), 0D,
            epscomp.getCalculatedFTEAllocated(),
            epscomp.getCalculatedHrsAllocated());

          epscomp.setSplits(splits);

          EmployeePosStepPayPeriodSplit.accumulateSplits(
            detailSplitsVector, epscomp.getSplits(),
            employeePosStep, payCyclePeriod, epscomp);
        }

        for(Benefit benefit :
          payCyclePeriod.getCalculatedBenefits())
        {
          Vector<EmployeePositionSplit> splits =
            EmployeePosStepPayPeriodSplit.createSplit(
            employee.getEmployeePositionSplits(),
            employeePosStep.getPositionStep().getPosition(),
            employeePosStep, department, 0D, 
            benefit.getCalculateAmount(), 0D, 0D);

          benefit.setSplits(splits);

          EmployeePosStepPayPeriodSplit.accumulateSplits(
            detailSplitsVector, benefit.getSplits(),
            employeePosStep, payCyclePeriod, benefit);
        }
      }
    }
  }

  public boolean isCalculated()
  {
    return calculated;
  }

  public Vector<EmployeePosStepPayPeriodSplit> getDetailSplitsVector()
  {
    return detailSplitsVector;
  }

  public void clearSplits()
  {
    detailSplitsVector = null;
  }
}

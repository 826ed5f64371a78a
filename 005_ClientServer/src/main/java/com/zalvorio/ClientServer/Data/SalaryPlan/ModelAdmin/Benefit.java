/*
 * Holds one benefit definition for a salary plan year and version, with up to five percent and cap
 * tiers, an overall max and min, a flat amount per pay period and a posting account, plus running
 * totals that calculation code fills in while it works through pay periods. The definition fields
 * come in through the constructors and setters. The totals start at zero, false or null, and
 * change only through their own setters and increaseCalculateAmount. As a PayCategory it sorts
 * alongside compensation categories, by type first and then by identifier. Copies made by clone
 * and cloneStrippedForReport carry the definition fields only.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin;

import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanElementItem;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanVersion;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.SalaryPlanYear;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class Benefit implements Serializable, XMLConvert, PayCategory, Comparable {

    private static final long serialVersionUID = 50000L;

	private SalaryPlanYear year;
	private SalaryPlanVersion version;

    private String benefit;
    private String benefitDescription = "";
    /**
     * percent[i] and maxComp[i] form one tier. The first and third constructors keep these
     * five-slot arrays, which stay all zeros in the third. The second constructor replaces them
     * with the caller's arrays, whose length may differ.
     */
    private double percent[] = new double[5];
    private double maxComp[] = new double[5];
    private double overallMax;
    private double overallMin;
    private double flatAmtPerPP;
    private SalaryPlanElementItem postingAccount;

    //Totalizers
    private boolean forceFixedBenefit = false;
    /**
     * No constructor sets any of these totals, so every new object, including each copy made
     * below, starts with zero amounts, zeroed false, no last period and null splits.
     */
    private double openingBalanceAmount = 0;
    private double calculateAmount = 0;
    private double zeroedAmount = 0;
    private boolean zeroed = false;
    private double lastPeriodCalculateAmount = 0;
    private PayCyclePeriod lastPeriodForThisBenefit;
    private double cumComp = 0;
    private double periodCompAdj = 0;
    private Vector splits;


    public Benefit( SalaryPlanYear year, SalaryPlanVersion version, String benefit, String benefitDescription,    
                    double percent1, double maxComp1,
                    double percent2, double maxComp2,
                    double percent3, double maxComp3,
                    double percent4, double maxComp4,
                    double percent5, double maxComp5,
                    double overallMax, double overallMin, double flatAmtPerPP, SalaryPlanElementItem postingAccount) {   
            this.year = year;
            this.version = version;
            this.benefit = benefit;
            this.benefitDescription = benefitDescription;
            this.percent[0]=percent1;
            this.maxComp[0]=maxComp1;
            this.percent[1]=percent2;
            this.maxComp[1]=maxComp2;
            this.percent[2]=percent3;
            this.maxComp[2]=maxComp3;
            this.percent[3]=percent4;
            this.maxComp[3]=maxComp4;
            this.percent[4]=percent5;
            this.maxComp[4]=maxComp5;
            this.overallMax=overallMax;
            this.overallMin=overallMin;
            this.flatAmtPerPP=flatAmtPerPP;
            this.postingAccount = postingAccount;
    }

    public Benefit( SalaryPlanYear year, SalaryPlanVersion version, String benefit, String benefitDescription, 
                    double[] percent, double[] maxComp,
                    double overallMax, 
                    double overallMin, 
                    double flatAmtPerPP, 
                    SalaryPlanElementItem postingAccount) {    

            this.year = year;
            this.version = version;
            this.benefit = benefit;
            this.benefitDescription = benefitDescription;
            // The caller's arrays are stored as they are, not copied. Later setPercent or
            // setMaxComp calls therefore write into the caller's arrays, and changes the caller
            // makes show up here.
            this.percent=percent;
            this.maxComp=maxComp;
            this.overallMax=overallMax;
            this.overallMin=overallMin;
            this.flatAmtPerPP=flatAmtPerPP;
            this.postingAccount = postingAccount;
    }

    // Create Benefit just based on the ID only
	public Benefit( SalaryPlanYear year, SalaryPlanVersion version, String benefit)
	{                 
		// benefitDescription keeps its initial empty value, so toString falls back to the ID until
		// setBenefitDescription is called. All five tiers stay at zero.
		this.year = year;
		this.version = version;
		this.benefit=benefit;
		this.overallMax = 0;
		this.overallMin = 0;
		this.flatAmtPerPP = 0;
	}

        public Benefit cloneStrippedForReport(SalaryPlanYear year, SalaryPlanVersion version){    

            // This passes this.percent and this.maxComp themselves, so the copy and the original
            // share the tier arrays, and a setPercent on either one is seen by both. The year and
            // version come from the arguments rather than from this object.
            Benefit clone = new Benefit( year, version,
                this.benefit, this.benefitDescription,
                this.percent, this.maxComp,
                this.overallMax,
                this.overallMin,
                this.flatAmtPerPP,
                this.postingAccount);
            
            return clone;
        }

        public Benefit cloneStrippedForReport(){    

            Benefit clone = new Benefit( this.year, this.version,
                this.benefit, this.benefitDescription,
                this.percent, this.maxComp,
                this.overallMax,
                this.overallMin,
                this.flatAmtPerPP,
                this.postingAccount);

            return clone;
        }


        @Override
        public SalaryPlanElementItem getAccount(){
            return postingAccount;
        }
        
        @Override
        public int getType(){
            return PayCategory.BENEFIT_TYPE;
        }
        
        @Override
	public Object clone(){

		// Unlike cloneStrippedForReport, this clones both tier arrays, so tier edits on the copy
		// stay separate. Year, version and postingAccount are still the same object references.
		Benefit clone = new Benefit( this.year, this.version, this.benefit, this.benefitDescription,   
            this.percent.clone(), this.maxComp.clone(),
            this.overallMax,
            this.overallMin,
            this.flatAmtPerPP,
            this.postingAccount);

		return clone;
	}

	@Override
	public boolean equals(Object o)
	{
		// A null argument fails the instanceof test and returns false. IDs are compared after
		// trimming and the 40-character cut, ignoring case, so "med" equals " MED ".
		if (!(o instanceof Benefit)) return(false);

                Benefit in = (Benefit) o;

		return in.getBenefitId().equalsIgnoreCase(this.getBenefitId() );
	}

	// Comparable Interface
        @Override
	public int compareTo(Object o) {
            // For two benefits the ordering is case-sensitive, even though equals ignores case, so
            // "a" and "A" are equal yet compare as non-zero.
            if (o instanceof Benefit ) {
                Benefit in = (Benefit) o;
                return (getBenefitId().compareTo(in.getBenefitId()));
            }else if(o instanceof PayCategory){
                PayCategory in = (PayCategory)o;
                
                // PayCategory defines COMP_TYPE as 0 and BENEFIT_TYPE as 1. Against a compensation
                // category, a benefit gives 1 - 0 = 1 and so sorts after it.
                if(this.getType() != in.getType()){ // sort by type
                    return (this.getType() - in.getType());
                }else{ //sort by id
                    return (getIdentifier().compareToIgnoreCase( in.getIdentifier() ));
                }
            }else {
                 // Any object that is neither a Benefit nor a PayCategory makes this one sort
                 // first.
                 return -1;
            }
        }

	// case-insensitive, matching equals()
	public int hashCode() {
		int result = 23;
		result = result * 37 + getBenefitId().toLowerCase().hashCode();
		return result;
	}

        @Override
        public String getIdentifier() {
            return getBenefitId();
        }
        
        @Override
	public String toString()
	{
		// getBenefitDescription returns a single space for a null or empty description, and that
		// space trims to length 0, so the ID is shown instead.
		if( getBenefitDescription()!=null && getBenefitDescription().trim().length()>0 )
			return(getBenefitDescription());
		else
			return(getBenefitId());
	}

	public SalaryPlanYear getYear() {
		return year;
	}

	public SalaryPlanVersion getVersion() {
		return version;
	}

    public String getBenefitId() {
         // A null or empty ID reads back as a single space. A longer ID is cut to its first 40
         // characters and then trimmed. For example, 38 letters followed by five spaces becomes
         // the 38 letters.
         if(benefit!=null && benefit.length()>0){
            if(benefit.length()>40)
                    return(benefit.substring(0,40).toString().trim());
            else
                    return(benefit.trim());
        }
        else
		return(" ");
    }

    public String getBenefitDescription() {
        // The same rule as the ID getter, but with a 256-character limit.
        if(benefitDescription!=null && benefitDescription.length()>0){
            if(benefitDescription.length()>256)
                    return(benefitDescription.substring(0,256).toString().trim());
            else
                    return(benefitDescription.trim());
        }
        else
		return(" ");
    }

    public double getPercent(int index){
        // Only the upper bound is checked. An index of 5 or more returns 0 with the default
        // arrays, while a negative index reaches the array access and throws
        // ArrayIndexOutOfBoundsException.
        if(index >=percent.length)
            return 0;
        else
            return percent[index];
    }

    public void setPercent(int index, double value) {
        // An index past the end is ignored without any error, so the value is dropped.
        if(index >= percent.length){

        }
        else
            percent[index] = value;
    }

    public double getMaxComp(int index){
        if(index >= maxComp.length){
            return 0;
        }else{
            return maxComp[index];
        }
    }

    public void setMaxComp(int index, double value){
        if(index >= maxComp.length){

        }else{
            maxComp[index] = value;
        }
    }

    /**
     * This lets callers loop over the tiers without knowing which constructor sized the arrays. It
     * is 5 unless the second constructor supplied arrays of a different length.
     */
    public int getMaxCompLength(){
        return maxComp.length;
    }

    public double getOverallMax() {
        return overallMax;
    }

    public double getOverallMin() {
        return overallMin;
    }

    public double getFlatAmtPerPP() {
        return flatAmtPerPP;
    }

    public SalaryPlanElementItem getPostingAccount() {
        return postingAccount;
    }

    @Override
    public Date getStartDate(){
        // Benefits have no start date under the PayCategory contract, so callers must handle null.
        return null;
    }

    @Override
    public String toXML() {
        return "";
    }

    @Override
    public boolean fromXML(String XMLText) {
       return false;
    }

    /**
     * The raw value is stored, and getBenefitId trims and cuts it on read. Because equals and
     * hashCode depend on it, change it only while the object is not a key in a hash-based
     * collection.
     */
    public void setBenefitId(String benefit) {
        this.benefit = benefit;
    }

    public void setBenefitDescription(String benefitDescription) {
        this.benefitDescription = benefitDescription;
    }

    public void setOverallMax(double overallMax) {
        this.overallMax = overallMax;
    }

    public void setOverallMin(double overallMin) {
        this.overallMin = overallMin;
    }

    public void setFlatAmtPerPP(double flatAmtPerPP) {
        this.flatAmtPerPP = flatAmtPerPP;
    }

    public void setPostingAccount(SalaryPlanElementItem postingAccount) {
        this.postingAccount = postingAccount;
    }

    public double getOpeningBalanceAmount() {
        return openingBalanceAmount;
    }

    public void setOpeningBalanceAmount(double openingBalanceAmount) {
        this.openingBalanceAmount = openingBalanceAmount;
    }

    public double getCalculateAmount() {
        return calculateAmount;
    }

    public void setCalculateAmount(double calculateAmount) {
        this.calculateAmount = calculateAmount;
    }
    
    /**
     * Adds to the running total instead of replacing it. For example, 100 followed by
     * increaseCalculateAmount(25) leaves 125.
     */
    public void increaseCalculateAmount(double increaseAmount){
        this.calculateAmount += increaseAmount;
    }

    public boolean isZeroed() {
        return zeroed;
    }

    public void setZeroed(boolean zeroed) {
        this.zeroed = zeroed;
    }

    public double getLastPeriodCalculateAmount() {
        return lastPeriodCalculateAmount;
    }

    public void setLastPeriodCalculateAmount(double lastPeriodCalculateAmount) {
        this.lastPeriodCalculateAmount = lastPeriodCalculateAmount;
    }

    public PayCyclePeriod getLastPeriodForThisBenefit() {
        return lastPeriodForThisBenefit;
    }

    public void setLastPeriodForThisBenefit(PayCyclePeriod lastPeriodForThisBenefit) {
        this.lastPeriodForThisBenefit = lastPeriodForThisBenefit;
    }

    public double getCumComp() {
        return cumComp;
    }

    public void setCumComp(double cumComp) {
        this.cumComp = cumComp;
    }

    public double getPeriodCompAdj() {
        return periodCompAdj;
    }

    public void setPeriodCompAdj(double periodCompAdj) {
        this.periodCompAdj = periodCompAdj;
    }

    public Vector getSplits() {
        return splits;
    }

    public void setSplits(Vector splits) {
        this.splits = splits;
    }

    public double getZeroedAmount() {
        return zeroedAmount;
    }

    public void setZeroedAmount(double zeroedAmount) {
        this.zeroedAmount = zeroedAmount;
    }

    public boolean isForceFixedBenefit() {
        return forceFixedBenefit;
    }

    public void setForceFixedBenefit(boolean forceFixedBenefit) {
        this.forceFixedBenefit = forceFixedBenefit;
    }
}

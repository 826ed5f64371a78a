package com.zalvorio.ClientServer.Data.SalaryPlan.ModelAdmin;

/**
 * The Rollover Compensation Type is a Compensation Type used to
 * support copy as is and drop operations.
 */

public class RolloverCompType extends CompensationType
{
	static final private long serialVersionUID = 50000;

	public RolloverCompType(String compType)
	{
		// There is no parent data; only the type name is given to CompensationType.
		super(null, null, compType);
	}
	
	static public RolloverCompType getDefaultCompType()
	{
		// Each call returns a new instance, so compare these by name rather than by reference.
		return new RolloverCompType("<Copy As Is>");
	}
	
	static public RolloverCompType getDropCompType()
	{
		return new RolloverCompType("<Drop>");
	}
	
}

/*
 * A fixed department item coded "<General>" under the given parent element, built as not updatable
 * and with unlimited security set for a new User.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Session.User;

public class GeneralDepartment extends SalaryPlanElementItem{
	private static final long serialVersionUID = 50000;
	
	
	public GeneralDepartment( Element parentElement ){
		super( new ElementItem( parentElement, "<General>"), false );
		getElementItem().setSecurityUnlimited(new User() );
	}
	
	public DepartmentUserAccess getUserAccessForUser( SalaryPlanUser user, 
			                    boolean isCurrentUser, SalaryPlanYear year, SalaryPlanVersion version ){
	  // Overrides the lookup in SalaryPlanElementItem: the stored list, isCurrentUser, year and
	  // version are all ignored, and both levels come back as 7 with null year and version.
	  return new DepartmentUserAccess( null, null, user, 7, 7 );
	}
}

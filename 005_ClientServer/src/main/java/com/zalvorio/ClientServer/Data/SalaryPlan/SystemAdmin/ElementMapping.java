/*
 * Pairs a department element with an account element, each with the RangeInfo that limits which of
 * its items apply. Every field is set once in the constructor through its setter and may be
 * replaced later. No argument is checked, so any of the four may be null.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class ElementMapping implements Serializable, XMLConvert {
	private static final long serialVersionUID = 50000;
	
	private Element department;
	private RangeInfo deptRangeInfo;
	
	private Element account;
	private RangeInfo acctRangeInfo;
		
	public ElementMapping( Element department, RangeInfo deptRangeInfo, Element account,
                         RangeInfo acctRangeInfo ){
		
		// The order of these setters does not matter, since each writes only its own field.
		setAccount( account );
		setDepartment( department );
		this.setDeptRangeInfo( deptRangeInfo );
		this.setAcctRangeInfo( acctRangeInfo );
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

  public Element getAccount()
  {
    return account;
  }

  public Element getDepartment()
  {
    return department;
  }

  public void setAccount( Element account )
  {
    this.account = account;
  }

  public void setDepartment( Element department )
  {
    this.department = department;
  }

  public RangeInfo getDeptRangeInfo() {
    return deptRangeInfo;
  }

  public void setDeptRangeInfo( RangeInfo deptRangeInfo ) {
    this.deptRangeInfo = deptRangeInfo;
  }

  public RangeInfo getAcctRangeInfo() {
    return acctRangeInfo;
  }

  public void setAcctRangeInfo( RangeInfo acctRangeInfo ) {
    this.acctRangeInfo = acctRangeInfo;
  }
}

/*
 * Records, for one element in a given salary plan year and version, whether its items are limited
 * and which Range objects apply. The short constructor delegates with a new empty Vector, so
 * ranges is not null on that path. getRanges hands out the stored Vector itself, so callers add or
 * remove ranges by changing it directly.
 */
package com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin;

import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

public class RangeInfo implements Serializable, XMLConvert {
	private static final long serialVersionUID = 50000;
	
	private SalaryPlanYear year;
	private SalaryPlanVersion version;
	
	private Element element;
	private boolean limited;
	private Vector<Range> ranges;
	
	public RangeInfo( SalaryPlanYear year, SalaryPlanVersion version, Element element, boolean limited ){
		this( year, version, element, limited, new Vector<Range>() );
	}
	
	public RangeInfo( SalaryPlanYear year, SalaryPlanVersion version, Element element, boolean limited, 
			               Vector<Range> ranges ){
		this.year = year;
		this.version = version;
		this.element = element;
		this.limited = limited;
		// No copy is made, so the caller and this object share the Vector.
		this.ranges = ranges;
	}

	public boolean isLimited() {
		return limited;
	}
	
	public void setLimited(boolean limited) {
		this.limited = limited;
	}

	public Vector<Range> getRanges() {
		return ranges;
	}

	public String toXML() {
		return "";
	}

	public boolean fromXML(String xml) {
		return false;
	}

  public SalaryPlanYear getYear() {
    return year;
  }

  public SalaryPlanVersion getVersion() {
    return version;
  }

  public Element getElement() {
    return element;
  }

  public void setElement( Element element ) {
    this.element = element;
  }
}

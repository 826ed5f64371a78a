/*
 * Holds one workflow context, keyed by a version, a class outline and a year. It also carries an
 * element and enabled and changed flags, but these take no part in identity. Equality and ordering
 * look only at the three key parts, in the order version, class outline, year, so contexts with
 * different elements or flags are still equal. isValid requires a non-blank id in each part and in
 * the element.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Workflow;

import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;

public class WorkflowContext implements Serializable, XMLConvert, Comparable {

	/**
	 * One shared static instance. Every setter is public, so a change made through any reference
	 * is seen by all code that uses it.
	 */
	public static final WorkflowContext placeholderWorkflowContext = new WorkflowContext(new Version(""), new ClassOutline(""), new Year(""));
	
	private Version version;
	private ClassOutline classOutline;
	private Year year;
	private Element element = new Element("");
	private boolean enabled = true;
	private boolean changed = false;
	
	/*
	 * Workflow contexts are unique on Version/ClassId/Year 
	 */
	public WorkflowContext(Version version, ClassOutline classOutline, Year year) {
		setVersion(version);
		setClassOutline(classOutline);
		setYear(year);
	}
	
	public WorkflowContext cloneStripped() {
		// Version, class outline and element are copied through their own cloneStripped. The Year
		// object is passed as is, so the copy and this context share it.
		WorkflowContext ctx = new WorkflowContext(getVersion().cloneStripped(), getClassOutline().cloneStripped(), getYear());
		ctx.setElement(getElement().cloneStripped());
		ctx.setEnabled(isEnabled());
		ctx.setChanged(isChanged());
		return ctx;
	}
	
	/**
	 * Method for validating the context.
	 */
	public boolean isValid() {
	    // CHECK VERSION ID
		if (version.getVersionId().trim().length() == 0)
			return false;
    
		// CHECK CLASS ID
		if (classOutline.getClassId().trim().length() == 0)
			return false;
    
		// CHECK YEAR
		if (year.getYear().trim().length() != 4)
			return false;
		
		// CHECK ELEMENT
		if (element.getElementId().trim().length() == 0)
			return false;

		// Reached only when every id is non-blank and the trimmed year is exactly four characters.
		// A three-character year, for instance, is rejected above.
		return true;
	}
	
	public Version getVersion() { return version; }
	
	public ClassOutline getClassOutline() { return classOutline; }

	public Year getYear() { return year; }

	public Element getElement() { return element; }
	public void setElement(Element element) { this.element = element; }

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	public boolean isChanged() { return changed; }
	public void setChanged(boolean changed) { this.changed = changed; }

	public boolean equals(Object o) {
		if (!(o instanceof WorkflowContext))
			return false;
		WorkflowContext in = (WorkflowContext)o;
		return getVersion().equals(in.getVersion())
		 && getClassOutline().equals(in.getClassOutline())
		 && getYear().equals(in.getYear());
	}
	
	public int compareTo(Object o) {
		if (!(o instanceof WorkflowContext))
			return -1;
		WorkflowContext in = (WorkflowContext)o;
		// A non-WorkflowContext argument yields -1. Otherwise the first non-zero result of
		// version, then class outline, then year decides.
		int i = getVersion().compareTo(in.getVersion());
		if (i != 0)
			return i;
		i = getClassOutline().compareTo(in.getClassOutline());
		if (i != 0)
			return i;
		return getYear().compareTo(in.getYear());
	}

	public String toString() {
		return getVersion() + " " + getClassOutline() + " " + getYear();
	}
	
	public boolean fromXML(String xml) { return false; }
	public String toXML() { return ""; }
	
	public void setVersion(Version version) { this.version = version; }
	
	public void setClassOutline(ClassOutline classOutline) { this.classOutline = classOutline; }

	public void setYear(Year year) { this.year = year; }

	/**
	 * The <code>serialVersionUID</code> of the class.
	 */
	private static final long serialVersionUID = 50000L;

}

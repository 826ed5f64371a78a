package com.zalvorio.AddIns.Whitehorse;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

/**
 * The add-in setup parameters.
 */
public class WhitehorseCapitalProjectUISetupParams implements CapitalProjectUISetupParams
{
    /**
     * Fixed value, so serialized objects stay compatible as long as the fields do not change.
     */
    private static final long serialVersionUID = 50000L;
    /**
     * All three default to the shared placeholder rather than null, so the UI can call
     * getElementItems() on them even when a setter has never been called.
     */
    private Element department = Element.placeHolderElement;
    private Element year = Element.placeHolderElement;
    private Element tca = Element.placeHolderElement;

    /**
     * 
     * @return Element returns the department.
     */
    public Element getDepartment()
    {
        return department;
    }

    /**
     * 
     * @param department The department to set
     */
    public void setDepartment(Element department)
    {
        // No null check; a null here would make getProjectSetupPanel throw when it reads the
        // items.
        this.department = department;
    }

    /**
     * 
     * @return Element returns the year.
     */
    public Element getYear()
    {
        return year;
    }

    /**
     * 
     * @param year The year to set.
     */
    public void setYear(Element year)
    {
        this.year = year;
    }

    /**
     * 
     * @return Element returns the tca.
     */
    public Element getTca()
    {
        return tca;
    }

    /**
     * 
     * @param tca The tca to set.
     */
    public void setTca(Element tca)
    {
        this.tca = tca;
    }
}

/*
 * Carries the element under which a new capital project item is created; TestCapitalProjectServer
 * casts its params to this type and reads the element back.
 */
package com.zalvorio.AddIns.Test.ClientServer;

import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

public class TestCapitalProjectGenParams implements CapitalProjectGenParams {
    
    /**
     * Set once by the constructor; there is no setter.
     */
    private Element projectElement;
    
    public TestCapitalProjectGenParams(Element projectElement) {
        this.projectElement=projectElement;
    }

    public Element getProjectElement(){
        return projectElement;
    }
    
}

/*
 * Carries the element under which a new request item is created; TestPlanRequestServer casts its
 * params to this type and reads the element back through getProjectElement.
 */
package com.zalvorio.AddIns.Test.ClientServer;

import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;

public class TestRequestGenParams implements RequestGenParams {
    
    private Element requestElement;
    
    public TestRequestGenParams(Element requestElement) {
        this.requestElement=requestElement;
    }

    /**
     * Returns the request element despite the method's name.
     */
    public Element getProjectElement(){
        return requestElement;
    }
    
}

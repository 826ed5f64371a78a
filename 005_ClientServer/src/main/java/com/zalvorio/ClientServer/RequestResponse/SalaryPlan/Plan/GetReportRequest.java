/*
 * Carries one GetReportParameter object to the GetReportResponder class in a serializable request.
 * The batch is set only by setRequestBatch and is null until then. It requires a valid user and a
 * valid session, major role level 3 and application area 6.
 */
package com.zalvorio.ClientServer.RequestResponse.SalaryPlan.Plan;

import com.zalvorio.ClientServer.Data.SalaryPlan.Plan.Report.GetReportParameter;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

public class GetReportRequest implements Request,Serializable{

    // Fields
    private static final long serialVersionUID=50000L;
    private RequestBatch batch;
    /**
     * Stored without a copy; it must be serializable for the request to be written out.
     */
    private GetReportParameter parameter;
    
    /**
     * @param parameter
     */
    public GetReportRequest(GetReportParameter parameter){
        this.parameter=parameter;
    }


    @Override
    public String getResponderClass(){
        return "com.zalvorio.Server.Responders."+"SalaryPlan.Plan.GetReportResponder";
    }


    @Override
    public RequestBatch getRequestBatch(){
        return this.batch;
    }


    @Override
    public void setRequestBatch(RequestBatch batch){
        this.batch=batch;
    }


    @Override
    public boolean requireValidUser(){
        return true;
    }


    @Override
    public boolean requireValidSession(){
        return true;
    }


    @Override
    public int getMajorRoleRequirement(){
        return 3;
    }


    @Override
    public int[] getApplicationAreas(){
        return new int[]{6};
    }


    @Override
    public String toXML(){
        return "";
    }


    @Override
    public boolean fromXML(String xml){
        return false;
    }


    /**
     * @return the parameter
     */
    public GetReportParameter getParameter(){
        return parameter;
    }

}

/*
 * Response that wraps the step parameters the server returns, always reports no error, and
 * identifies itself by a fixed string. It has no text or XML form.
 */
package com.zalvorio.ClientServer.RequestResponse.JobScheduler;

import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleStepParams;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GetStepAdditionalParametersResponse implements Response, Serializable
	{
	private static final long serialVersionUID = 50000L;

	private JobScheduleStepParams params;
	
	public GetStepAdditionalParametersResponse(JobScheduleStepParams params)
		{
		this.params = params;
		}

  public String toString()
  	{
  	return "";
  	}

  public boolean isError()
    {
    return false;
    }

    /**
     * Callers matching on the identifier must use this literal exactly as spelled here.
     */
    public String getIdentifier()
    	{
    	return "GetStepAdditionalParamtersResponse";
    	}

  	public String toXML()
  		{
  		return "";
  		}

  	public boolean fromXML(String xmlResponse)
  		{
  		return false;
  		}

	
	public JobScheduleStepParams getParams()
		{
		return params;
		}
	}

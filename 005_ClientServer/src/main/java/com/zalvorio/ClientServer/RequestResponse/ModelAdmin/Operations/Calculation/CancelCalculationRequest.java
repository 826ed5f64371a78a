package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;

/**
 * Request that a calculation is cancelled
 */

public class CancelCalculationRequest implements Request, Serializable
{
    /**
     * The serialized form is checked against this value, so a client and server holding different
     * values will fail to exchange this request.
     */
    private static final long serialVersionUID = 50000L;

    /**
     * Request batch request is a part of
     */
    private RequestBatch batch;

    /**
     * Calculation to be cancelled
     */
    private Calculation calculation;

    /**
     * Constructor
     *
     * @param calculation calculation to cancel
     */
    public CancelCalculationRequest(Calculation calculation)
    {
        // The calculation is held as given; no null check is made here.
        this.calculation = calculation;
    }

    /**
     * Get the class that services the request
     *
     * @return responder classname
     */
    public String getResponderClass()
    {
        // The server loads the responder by this name, so renaming or moving that class means
        // changing this string too.
        return    "com.zalvorio.Server.Responders." +
                  "ModelAdmin.Operations.Calculation.CancelCalculationResponder";
    }

    /**
     * Get the request batch
     *
     * @return batch
     */
    public RequestBatch getRequestBatch()
    {
        return this.batch;
    }

    /**
     * Set the request batch
     *
     * @param batch request batch
     */
    public void setRequestBatch(RequestBatch batch)
    {
        this.batch = batch;
    }

    /**
     * Does the request require a valid session
     *
     * @return true
     */
    public boolean requireValidSession()
    {
        return true;
    }

    /**
     * What is the minimum major role requirement for this request
     * @return major role level
     */
    public int getMajorRoleRequirement()
    {
        // Cancelling needs major role 3, a higher level than the update requests, which ask for 2.
        return 3;
    }

    /**
     * Return the 1 of more application areas that this request can be sent to
     *
     * @return application area(s)
     */
    public int[] getApplicationAreas()
    {
        // A new array is built on each call, so a caller that changes it affects no other request.
        return new int[] {3, 4};
    }

    /**
     * Return the request in XML form
     *
     * @return request in XML String
     */
    @SuppressWarnings("unused")
    public String toXML()
    {
        return "";
    }

    /**
     * Construct the request from XML
     *
     * @param xml the XML string representing the request
     * @return true if successfully constructed
     */
    @SuppressWarnings("unused")
    public boolean fromXML(String xml)
    {
        return false;
    }

    /**
     * Get the calculation to cancel
     *
     * @return calculation
     */
    public Calculation getCalculation()
    {
        return this.calculation;
    }

    /**
     * A valid user is required on top of the valid session.
     */
    public boolean requireValidUser()
    {
        return true;
    }
}

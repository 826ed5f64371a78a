package com.zalvorio.ClientServer.RequestResponse.ModelAdmin.Operations.Calculation;

import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Calculation;
import com.zalvorio.ClientServer.RequestResponse.Request;
import com.zalvorio.ClientServer.RequestResponse.RequestBatch;

import java.io.Serializable;
import java.util.List;

/**
 * Request to update some subset of its calculations.
 */

public class UpdateCalculationsRequest implements Request, Serializable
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
     * List of calculations for deletion
     */
    private List<Calculation> calculationDeletes;

    /**
     * List of calculations for update
     */
    private List<Calculation> calculationUpdates;

    /**
     * List of calculations for seq no update
     */
    private List<Calculation> seqNoUpdates;

    /**
     * Constructor
     *
     * @param calculationDeletes calculations to delete
     * @param calculationUpdates calculations to update
     * @param seqNoUpdates calculations to update Id and Seq numbers
     */
    public UpdateCalculationsRequest(List<Calculation> calculationDeletes, List<Calculation> calculationUpdates, List<Calculation> seqNoUpdates)
    {
        // All three lists are kept as passed, with no copy and no null check, so changes the
        // caller makes before sending still show up.
        this.calculationDeletes = calculationDeletes;
        this.calculationUpdates = calculationUpdates;
        this.seqNoUpdates = seqNoUpdates;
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
                  "ModelAdmin.Operations.Calculation.UpdateCalculationsResponder";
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
        // Major role 2, a lower level than cancel, execute and get, which ask for 3.
        return 2;
    }

    /**
     * Return the 1 of more application areas that this request can be sent to
     *
     * @return application area(s)
     */
    public int[] getApplicationAreas()
    {
        // Only area 3 is accepted, which is narrower than the other calculation requests.
        return new int[] {3};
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
     * Get the calculation deletes
     *
     * @return calculation deletes
     */
    public List<Calculation> getCalculationDeletes() {
        // This is the stored list itself, so a change made to it alters the request.
        return calculationDeletes;
    }

    /**
     * Get the calculation updates
     *
     * @return calculation updates
     */
    public List<Calculation> getCalculationUpdates() {
        return calculationUpdates;
    }

    /**
     * Get the seq no. updates
     *
     * @return seq no. updates
     */
    public List<Calculation> getSeqNoUpdates() {
        return seqNoUpdates;
    }

    /**
     * A valid user is required on top of the valid session.
     */
    public boolean requireValidUser()
    {
        return true;
    }
}

/*
 * Describes a failure by a number, a message key, extra text, a source and an optional exception,
 * with isError always true. toString and getErrorKey both return the message key. The fields are
 * public, so other code can change them after construction, and the getters return whatever the
 * fields hold at that moment.
 */
package com.zalvorio.ClientServer.RequestResponse.General;

import com.zalvorio.ClientServer.Interfaces.ErrorResponse;
import com.zalvorio.ClientServer.RequestResponse.Response;

import java.io.Serializable;

public class GeneralErrorResponse implements ErrorResponse, Response,
Serializable
{

    private static final long serialVersionUID = 50000L;

    public String errorNumber;

    public String errorKeyToMessage;

    public String errorAdditionalInfo;

    public Exception exception;

    public String errorSource;

    public GeneralErrorResponse(String errorNumber, String errorKeyToMessage,
            String errorAdditionalInfo, Exception exception, String errorSource)
    {
        this.errorNumber = errorNumber;
        this.errorKeyToMessage = errorKeyToMessage;
        this.errorAdditionalInfo = errorAdditionalInfo;
        // A null exception leaves the field null. Otherwise a new plain Exception is built that
        // carries only the message and stack trace, so the original's class, cause and suppressed
        // exceptions are dropped, and getErrorException never returns the caller's own instance.
        if (exception != null)
        {
            this.exception = new Exception(exception.getMessage());
            this.exception.setStackTrace(exception.getStackTrace());
        }
        this.errorSource = errorSource;
    }

    @Override
    public String toString()
    {
        return this.errorKeyToMessage;
    }

    @Override
    public boolean isError()
    {
        return true;
    }

    @Override
    public String getIdentifier()
    {
        return "GeneralErrorResponse";
    }

    @Override
    public String toXML()
    {
        return "";
    }

    @Override
    public boolean fromXML(String xml)
    {
        return false;
    }

    @Override
    public String getErrorNumber()
    {
        return this.errorNumber;
    }

    @Override
    public String getErrorKey()
    {
        return this.errorKeyToMessage;
    }

    @Override
    public String getErrorAdditionalInfo()
    {
        return this.errorAdditionalInfo;
    }

    @Override
    public Exception getErrorException()
    {
        return this.exception;
    }

    @Override
    public String getErrorSource()
    {
        return this.errorSource;
    }

}

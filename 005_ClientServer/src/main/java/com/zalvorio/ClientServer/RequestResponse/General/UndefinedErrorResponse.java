/*
 * Fixes every error field to a set of undefined-error values with no exception attached; isError
 * stays true.
 */
package com.zalvorio.ClientServer.RequestResponse.General;

public class UndefinedErrorResponse extends GeneralErrorResponse
{

    private static final long serialVersionUID = 50000L;

    public UndefinedErrorResponse()
    {
        super("0-0000", "ERR-0-0000", "Undefined Error", null, "Undefined");
    }
}

package com.lorvoria.editlive.custom;

/**
 * This interface should be implemented by classes that want to provide a convenience GUI
 * to enter in custom request headers. The class is returned a custom response to process
 * in its PageForwarder class getCustomDuplicate method.
 *
 */
public interface HTTPRequestCallback {
    /**
     * This method is called by the PageForwarder duplicate httpRequest method to get an HTTPHeaders object.
     *
     * @returns HTTPHeaders object with the headers to be applied to the request being completed.
     * 
     */
    HTTPHeaders getRequestHeaders(String url);

    /**
     * This method is called by the PageForwarder getCustomDuplicate method to set the HTTPHeaders
     * object with the response sent by the server. 
     *
     * @param headers HTTPHeaders object containing data retrieved from the server from the custom request. 
     */
    void setResponse(HTTPHeaders headers, String html);
}

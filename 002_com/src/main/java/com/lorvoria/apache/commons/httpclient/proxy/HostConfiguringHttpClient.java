package com.lorvoria.apache.commons.httpclient.proxy;

import java.io.IOException;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.URIException;

/**
 * An HttpClient that lets a HostConfigurationManager set the proxy for each request's host
 * before the request is made.
 */
public class HostConfiguringHttpClient extends HttpClient {

    private HostConfigurationManager _manager;

    public HostConfiguringHttpClient(HttpConnectionManager connectionManager) {
        super(connectionManager);
    }

    public void setHostConfigurationManager(HostConfigurationManager manager) {
        _manager = manager;
    }

    public int executeMethod(HostConfiguration hostConfiguration, HttpMethod method, HttpState state)
            throws IOException, HttpException {
        if (_manager == null) {
            return super.executeMethod(hostConfiguration, method, state);
        }
        HostConfiguration config = hostConfiguration != null ? hostConfiguration
                : (HostConfiguration) getHostConfiguration().clone();
        try {
            if (method.getURI().isAbsoluteURI()) {
                config.setHost(method.getURI());
            }
        } catch (URIException e) {
            // A method without a valid absolute URI keeps the configured host.
        }
        if (config.getHost() != null) {
            _manager.adjustConfiguration(config);
        }
        if (method instanceof HttpMethodBase) {
            // The method keeps the host and proxy it is sent through; callers read the proxy used.
            ((HttpMethodBase) method).setHostConfiguration(config);
        }
        return super.executeMethod(config, method, state);
    }
}

package com.lorvoria.apache.commons.httpclient.proxy;

import org.apache.commons.httpclient.HostConfiguration;

/** Sets the proxy of a host configuration before a request to that host is made. */
public interface HostConfigurationManager {

    void adjustConfiguration(HostConfiguration config);
}

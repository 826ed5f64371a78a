package com.lorvoria.apache.commons.httpclient.proxy;

import org.apache.commons.httpclient.HostConfiguration;
public interface HostConfigurationManager {
}

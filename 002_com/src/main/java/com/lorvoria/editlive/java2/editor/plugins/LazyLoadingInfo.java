/*
 * Holds one plugin's configuration element and base URL so that its advanced APIs are loaded
 * through PluginLoader on the first loadPlugin call only; later calls do nothing.
 */
package com.lorvoria.editlive.java2.editor.plugins;

import java.net.URL;

import org.w3c.dom.Element;

class LazyLoadingInfo {
    private final PluginLoader _loader;
    private Element _pluginConfig;
    private boolean _loaded = false;
    private URL _pluginBaseUrl;

    public LazyLoadingInfo(PluginLoader loader, Element pluginConfig, URL baseURL) {
        _loader = loader;
        _pluginConfig = pluginConfig;
        _pluginBaseUrl = baseURL;
    }

    public void loadPlugin() {
        if (_loaded == false) {
            _loader.loadAdvancedApis(_pluginConfig, _pluginBaseUrl, 0);
            _loaded = true;
        }
    }
}

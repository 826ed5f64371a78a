/*
 * Pairs a menu item's configuration element with the LazyLoadingInfo of the plugin that supplies
 * it, so that several menu items can share one deferred plugin load.
 */
package com.lorvoria.editlive.java2.editor.plugins;

import org.w3c.dom.Element;

class LazyLoadingMenuItem {

    private LazyLoadingInfo loadingInfo;
    private Element _menuItemConfig;

    public LazyLoadingMenuItem(LazyLoadingInfo loadingInfo, Element menuItemConfig) {
        this.loadingInfo = loadingInfo;
        _menuItemConfig = menuItemConfig;
    }

    public Element getMenuItemConfig() {
        return _menuItemConfig;
    }

    public LazyLoadingInfo getLoadingInfo() {
        return loadingInfo;
    }
}

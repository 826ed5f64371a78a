/*
 * Imports style sheets into one StyleSheet, either directly by URL or through named alternates. An
 * alternate is imported once its name matches the default style name, which may be set before or
 * after the alternate is added.
 */
package com.lorvoria.editlive.java2.editor.htmlreader;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.StyleSheet;

public class StylesManager {
    private StyleSheet _styleSheet;
    private String _defaultStyleName;
    private Map _alternateStyles;

    public StylesManager(StyleSheet styleSheet) {
        this._styleSheet = styleSheet;
        this._alternateStyles = new HashMap();
    }

    public void importStyleSheet(URL url) {
        if (url != null){
            _styleSheet.importStyleSheet(url);
        }
    }

    public void setDefaultStyle(String defaultStyleName) {
        this._defaultStyleName = defaultStyleName;
        // Only an alternate already registered under this name is imported here; a later one is
        // handled in addAlternateStyleSheet.
        if (_alternateStyles.containsKey(this._defaultStyleName)) {
            importStyleSheet((URL) _alternateStyles.get(this._defaultStyleName));
        }
    }

    public void addAlternateStyleSheet(String styleName, URL url) {
        _alternateStyles.put(styleName, url);
        if (styleName.equals(this._defaultStyleName)) {
            importStyleSheet(url);
        }
    }
}

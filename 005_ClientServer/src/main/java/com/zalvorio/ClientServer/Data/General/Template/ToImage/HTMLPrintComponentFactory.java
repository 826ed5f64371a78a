/*
 * Builds HTMLPrintComponent instances from a key. Only one key is recognized, and choosing it
 * first installs a new registry on EditorCommandHandler before the component is made.
 */
package com.zalvorio.ClientServer.Data.General.Template.ToImage;

import com.lorvoria.editlive.common.EditorCommandHandler;

public class HTMLPrintComponentFactory {
    public static HTMLPrintComponent createDefaultInstance() {
        // The default backend is keyed "Lorvoria".
        return createInstance("Lorvoria");
    }

    public static HTMLPrintComponent createInstance(String key) {
        if (key.equalsIgnoreCase("Lorvoria")) {
            EditorCommandHandler.setRegistry(new LorvoriaCustomRegistry());

            return new LorvoriaHTMLPrintComponent();
        }

        // Any unrecognized key yields null instead of an exception, so callers must check the
        // result.
        return null;
    }
}

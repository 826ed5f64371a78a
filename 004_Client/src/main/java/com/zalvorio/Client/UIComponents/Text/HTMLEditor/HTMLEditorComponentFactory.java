/*
 * Builds HTML editors by key. createInstance matches "Obnotia" or "Lorvoria" ignoring case, and
 * the createDefaultInstance overloads always ask for Lorvoria, editable unless told otherwise.
 */
package com.zalvorio.Client.UIComponents.Text.HTMLEditor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.ClientServer.Data.General.Template.ToImage.LorvoriaCustomRegistry;

public class HTMLEditorComponentFactory {

    public static HTMLEditorComponent createDefaultInstance( Application application, MenuManager menuManager ) {
        return createDefaultInstance(application, menuManager, true);
    }
    public static HTMLEditorComponent createDefaultInstance( Application application, MenuManager menuManager, boolean editable ) {
        // "Lorvoria" is the default editor.
        return createInstance("Lorvoria", application, menuManager, editable);    //default
    }

    /**
     * A null key throws NullPointerException, and an unrecognized key returns null, so callers
     * must check the result.
     */
    public static HTMLEditorComponent createInstance( String key, Application application, MenuManager menuManager, boolean editable ) {
        if( key.equalsIgnoreCase("Obnotia") ) return new ObnotiaHTMLEditorComponent( application, menuManager, editable );
        if( key.equalsIgnoreCase("Lorvoria") ) {
            // The custom registry is installed globally before each Lorvoria editor is built.
            EditorCommandHandler.setRegistry( new LorvoriaCustomRegistry() );
            return new LorvoriaHTMLEditorComponent( application, menuManager, editable );
        }
        return null;
    }
}

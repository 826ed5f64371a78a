/*
 * Top-level menu whose label follows its action's NAME. Known menu keys are swapped for localized
 * strings, and an ampersand in the text marks the mnemonic. The label is set when the action is
 * attached, and again whenever the action reports a NAME change to a listener kept on the current
 * action.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class LorvoriaMenu extends JMenu {

    /**
     * A single listener instance, so the same object can be detached from an old action and
     * attached to a new one.
     */
    private PropertyChangeListener _actionChangeListener = new MenuActionChangeListener();

	public LorvoriaMenu(Action action) {
        UIUtils.setComponentOrientation(this);
        setAction(action);
	}
    
    public JMenuItem add(JMenuItem menuItem){
        return super.add(menuItem);    
    }
    
	protected void configurePropertiesFromAction(Action action) {
		// The superclass sets the text from NAME first; setNameFromAction then overwrites it with
		// the processed label.
		super.configurePropertiesFromAction(action);
        if(action.getValue(Action.NAME) != null){
            String menuName = (String)action.getValue(Action.NAME);
            setNameFromAction(menuName);
        } 
	}

	/**
	 * Key matching ignores case; a name that matches no key is used as given.
	 */
	private void setNameFromAction(String menuName) {
        if (menuName.equalsIgnoreCase("lorvoria_filemenu")){
            menuName = Languages.getString(1233);
        } else if (menuName.equalsIgnoreCase("lorvoria_editmenu")){
            menuName = Languages.getString(1234);
        } else if (menuName.equalsIgnoreCase("lorvoria_viewmenu")){
            menuName = Languages.getString(1235);
        } else if (menuName.equalsIgnoreCase("lorvoria_insertmenu")){
            menuName = Languages.getString(1236);
        } else if (menuName.equalsIgnoreCase("lorvoria_formatmenu")){
            menuName = Languages.getString(1237);
        } else if (menuName.equalsIgnoreCase("lorvoria_toolsmenu")){
            menuName = Languages.getString(1238);
        } else if (menuName.equalsIgnoreCase("lorvoria_tablemenu")){
            menuName = Languages.getString(1239);
        } else if (menuName.equalsIgnoreCase("lorvoria_formmenu")){
            menuName = Languages.getString(1289);
        } else if (menuName.equalsIgnoreCase("lorvoria_trackchangesmenu")) {
            menuName = Languages.getString(1524);
        } else if (menuName.equalsIgnoreCase("lorvoria_plugins")){
            menuName = Languages.getString(1529);
        } else if (menuName.equalsIgnoreCase("lorvoria_help")){
            menuName = Languages.getString(1436);
        }
        // Only the first ampersand counts. Example: "&Edit" gives mnemonic 'E' and text "Edit". In
        // "Save&" nothing follows the ampersand, so no mnemonic is set and the text keeps it.
        int i = menuName.indexOf("&");
        if( i >= 0 && i + 1 < menuName.length() ){
            this.setMnemonic( menuName.charAt( i + 1 ) );

            menuName = menuName.substring( 0, i ) + menuName.substring( i + 1 );
        }

        this.setText( menuName );
	}

	public void setAction(Action action) {
        // Detaches from the previous action before super.setAction replaces it, so the menu stops
        // following an action it no longer shows.
        if(getAction()!=null){
            getAction().removePropertyChangeListener(_actionChangeListener);
        }
        super.setAction(action);
        // Requires a non-null action, since the listener is added to it directly.
        action.addPropertyChangeListener(_actionChangeListener);
	}

	private class MenuActionChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getPropertyName().equals(Action.NAME)){
                setNameFromAction((String)evt.getNewValue());
		    }
		} 
	}

}

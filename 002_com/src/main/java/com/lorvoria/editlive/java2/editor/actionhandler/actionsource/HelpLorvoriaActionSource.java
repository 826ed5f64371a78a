/*
 * Builds the Help menu actions. One is an about action that fires TextEvent.ABOUT_ACTION to the
 * main-only listener; the other is an EnableDebugAction built from the command handler. Other
 * names return null.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.EnableDebugAction;
import com.lorvoria.editlive.languages.Languages;

/**
 * Class containing code to create the actions of the Help menu.
 */
public class HelpLorvoriaActionSource extends BaseLorvoriaActionSource {

	public HelpLorvoriaActionSource(ActionHandler handler) {
		super(handler);
	}

	public LorvoriaAction create(String name) {
		LorvoriaAction action = null;
		if (name.equals("eljaboutelj")) {

			_handler.getCommandHandler();
			
			// The label inserts the product name from EditorCommandHandler into the localized
			// string and appends "...". The icon comes from a classpath resource URL, which
			// getResource returns as null if the image is absent.
			action = new LorvoriaAction(
					Languages.getString(274, EditorCommandHandler.getProductName()) + "...",
					_handler.getIcon(getClass().getResource("/com/lorvoria/editlive/java2/images/Small_Logo.png")));

			EventFiringActionListener firer = new EventFiringActionListener(TextEvent.ABOUT_ACTION,null,-1);
			action.addActionListener(firer);
			firer.addEventListener(_mainOnlyEventListener);
		   
		} else if (name.equals("enabledebug")) {
			
			action = new EnableDebugAction(_handler.getCommandHandler());
			
		}
		
		return action;
		
	}

}

/*
 * Defines the lifecycle a client module follows: initialize/deInitialize, then enter, canExit and
 * exit when the user switches modules. A module also exposes a panel, a menu manager and launcher
 * toolbar, a dirty flag and a save result. Identity rests on getId, as the equals in ModuleBase
 * shows.
 */
package com.zalvorio.Client.Modules;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.UIComponents.Toolbar.LauncherToolBar;
import com.zalvorio.Client.UIComponents.Toolbar.ModuleButton;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public interface Module {
	
	public boolean isInitialized();
	
	public boolean initialize();
	
	public void deInitialize();
	
	public Application getApplication();
	
	public JPanel getPanel();
			
	public void enter();
	
	public void display();
	
	/**
	 * ModuleBase returns false here when the user cancels the save prompt, which keeps the user in
	 * the module.
	 */
	public boolean canExit();
	
	public void exit();
	
	public void replace();
	
	public MenuManager getMenuManager();
	
	/**
	* Save the module.
	* @return true=successful. false=save failed.
	*/
	public boolean save();
	
	public String getDisplayName();
	
	public String getId();

	public int getAppId();
	
	public ImageIcon getImageIconLarge();

	public ImageIcon getImageIconSmall();
	
	public boolean equals(Object o);
	
	public void setIsDirty(boolean isDirty);
	
	public boolean isDirty();
	
	public void setInitialFocusComponent(JComponent c);
		
	public JComponent getInitialFocusComponent(); 
	
	public ModuleButton getButton(boolean displayText, Dimension fixSize);
	
	public MenuResponder getMenuResponder();
	
	public LauncherToolBar getLauncherToolbar();
		
	public void endEditing();
}

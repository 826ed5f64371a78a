package com.zalvorio.Client.Modules;

import javax.swing.ImageIcon;

/**
 * A part of a module with its own enter/exit, dirty state and save.
 */
public interface ModuleComponent {

	public void initialize();
		
	public void enter();
	
	public boolean canExit();
	
	public void exit();
		
	public String getDisplayName();
	
	public String getId();
	
	public ImageIcon getImageIcon();
	
	public boolean isDirty();
    
	/**
	* Save the changes to this component. 
	*
	* @return true=success. false=failure.
	*/
	public boolean save();
	
	public void endEditing();

}

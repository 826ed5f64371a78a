/*
 * Abstract JPanel base for a part of a module. It keeps the application and the owning module, a
 * selected flag that enter() sets and exit() clears, a dirty flag and an initial focus component.
 * Marking a component dirty also marks its module dirty, which is what enables the module's save
 * menu item. Equality compares ids with any ModuleComponent. Subclasses supply initialization,
 * saving, menu handling and naming.
 */
package com.zalvorio.Client.Modules;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class ModuleComponentBase extends JPanel implements MenuResponder, ModuleComponent {
	private Application application;
	private Module module;
	private boolean isDirty = false;
	private boolean isSelected = false;
	private JComponent initFocusComponent;
	
	
	public ModuleComponentBase(Application application, Module module, LayoutManager lm) {
		super(lm);
		this.application = application;
		this.module = module;
	}

	@Override
	public abstract void initialize();
	
	@Override
	public abstract boolean save();
	
	@Override
	public abstract String getDisplayName();
	
	@Override
	public abstract String getId();
		
	@Override
	public abstract ImageIcon getImageIcon();
	
	@Override
	public abstract void menuSelected(ActionEvent e, int actionId);

	public JComponent getInitialFocusComponent() {
		return initFocusComponent;
	}
	
	public void setInitialFocusComponent(JComponent c) {
		initFocusComponent = c;
	}

	@Override
	public void enter() {
		isSelected = true;
	}

	@Override
	public boolean canExit() {
		// Always allows leaving by default; a subclass overrides this to keep the user in the
		// component.
		return true;
	}
	
	@Override
	public void exit() {
		isSelected = false;
	}
	
	@Override
	public abstract void endEditing();	
	
	public void setIsDirty(boolean isDirty) {
		this.isDirty = isDirty;
		// Only true is passed to the module, so clearing a component's flag leaves the module
		// dirty until module-level code clears it, for example the No choice in
		// ModuleBase.canExit.
		if (isDirty) {
			module.setIsDirty(true);
		}
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public boolean isDirty() {
		return isDirty;
	}

	public Application getApplication() {
		return application;
	}

	public Module getModule() {
		return module;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	@Override
	public boolean equals(Object o) {
		// Components with equal ids are equal, whatever their concrete class.
		if (!(o instanceof ModuleComponent)) {
			return false;
		}
		ModuleComponent in = (ModuleComponent)o;
		return in.getId().equals(getId());
	}
	
}

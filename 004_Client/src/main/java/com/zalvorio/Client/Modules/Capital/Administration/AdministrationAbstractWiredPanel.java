/*
 * Base class for the administration panels. It stores the module the panel belongs to and narrows
 * the wiring to an AdministrationWiredDataModel, through which subclasses reach the shared
 * CapitalPlanDataModel. It also builds fixed-height tables with no tool bar, and leaves enter and
 * exit for each subclass to define.
 */
package com.zalvorio.Client.Modules.Capital.Administration;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;

import java.awt.Color;

import javax.swing.BorderFactory;

public abstract class AdministrationAbstractWiredPanel extends AbstractWiredPanel {
	private Module module;

	public AdministrationAbstractWiredPanel(Application application, AdministrationWiredDataModel wiring, Module module) {
		super(application, wiring);
		// The module is stored before setupPanel runs, so setup code can already call getModule.
		this.module = module;
		setBorder(BorderFactory.createLineBorder(Color.gray));
		setupPanel();
	}

	public Module getModule() {
		return module;
	}

	public AdministrationWiredDataModel getWiring() {
		// The cast holds because the constructor only accepts an AdministrationWiredDataModel as
		// the wiring.
		return (AdministrationWiredDataModel) super.getWiring();
	}

	public CapitalPlanDataModel getDataModel() {
		return getWiring().getDataModel();
	}

	/** A table of the model, of the height given, with no tool bar */
	protected BaseTableAssembly createTableAssembly(BaseTableModelStatic model, int height) {
		BaseTable table = new BaseTable(model);
		table.setRowHeight(20);
		table.setHeaderHeight(20);
		table.setPreferredHeight(height);
		BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
		assembly.removeToolBar();
		return assembly;
	}

	public abstract void enter();

	public abstract void exit();
}

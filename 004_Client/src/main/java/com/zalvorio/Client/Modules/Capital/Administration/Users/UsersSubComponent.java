/*
 * Registers the Users screen as a capital plan sub component. On construction it builds a
 * UsersPanel over a fresh wiring model, it locks under its own id, and it forwards enter and exit
 * to the panel in mirrored order.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Users;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanModule;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Locking.CapitalPlanComponentLock;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class UsersSubComponent extends CapitalPlanSubComponentBase {
    protected UsersPanel usersPanel;

    public UsersSubComponent(Application application, CapitalPlanModule module, CapitalPlanDataModel dataModel) {
		super(application, module, dataModel);
		initialize();
	}

    /**
     * The lock is keyed by getId, so every instance locks the same "Users" component.
     */
    public Lockable getLockable() {
        return new CapitalPlanComponentLock(getId());
    }

    /**
     * The base enter runs first, and then the panel reloads and sets its editable state; exit
     * reverses this order.
     */
    public void enter() {
        super.enter();

        usersPanel.enter();
    }


    public void exit() {
        usersPanel.exit();

        super.exit();
    }

    /**
     * Reports success without doing any work of its own, because each cell edit already passes its
     * change to the wiring.
     */
    public boolean save() {
        return true;
    }

    /**
     * Called once from the constructor, so usersPanel is set before enter or exit can run.
     */
    public void initialize() {
        usersPanel = new UsersPanel(getApplication(), new AdministrationWiredDataModel(getApplication(), getDataModel()), this);
		add(usersPanel,BorderLayout.CENTER);
	}

    public ImageIcon getImageIcon() {
        return getApplication().getImage(UIConstants.USERS_SMALL);
    }

    public String getId() {
        return "Users";
    }

    public String getDisplayName() {
        return getApplication().getLocalName("Users");
    }

    public void endEditing() {
    }

    public void menuSelected(ActionEvent e, int baseCommand) {
    }

}

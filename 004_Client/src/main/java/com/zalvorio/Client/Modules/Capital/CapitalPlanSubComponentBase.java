/*
 * Base for the capital plan sub components. It adds a header with the component's name and icon,
 * and handles locking. A subclass that returns a Lockable from getLockable gets a lock on enter,
 * released on exit. While someone else holds that lock, the header shows an indicator with their
 * user name. With the default null Lockable, enter and exit do no locking.
 */
package com.zalvorio.Client.Modules.Capital;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.UIComponents.Image.LockedIndicator;
import com.zalvorio.ClientServer.Interfaces.Lockable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class CapitalPlanSubComponentBase extends ModuleComponentBase {
	private JPanel indicatorPanel;
	private JLabel indicatorLabel;
	private LockedIndicator lockedLabel = null;
	private CapitalPlanDataModel dataModel;

	public CapitalPlanSubComponentBase(Application application, Module module, CapitalPlanDataModel dataModel) {
		super(application, module, new BorderLayout());
		this.dataModel = dataModel;
		setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));

		indicatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		// Subclass overrides of getDisplayName and getImageIcon are called here, before the
		// subclass's own fields are initialized, so they must not depend on those fields.
		indicatorLabel = new JLabel(getDisplayName());
		indicatorLabel.setIcon(getImageIcon());
		getIndicatorPanel().add(indicatorLabel);
		indicatorLabel.setBorder(null);
		indicatorLabel.setHorizontalAlignment(JLabel.LEFT);
		Font f = new Font("SansSerif", Font.BOLD | Font.ITALIC, 14);
		indicatorLabel.setFont(f);
		add(getIndicatorPanel(), BorderLayout.NORTH);
	}

	protected Lockable getLockable() {
		return null;
	}

	public void addLockLabel() {
		// Any earlier indicator is removed first, so the header never shows more than one.
		removeLockLabel();
		Lockable lockable = getLockable();
		if (lockable == null) {
			return;
		}
		// No indicator is shown when the current user holds the lock.
		if (getDataModel().isComponentLockedByMe(getLockable())) {
			return;
		}
		lockedLabel = new LockedIndicator(getDataModel().whoHasComponentLocked(lockable).getUserName(),
				getApplication());
		getIndicatorPanel().add(lockedLabel);
		// Revalidate so the layout picks up the newly added label.
		getIndicatorPanel().revalidate();
	}

	public void removeLockLabel() {
		if (lockedLabel != null) {
			getIndicatorPanel().remove(lockedLabel);
		}
		// Cleared even when no label was present, so a later addLockLabel always starts from an
		// empty state.
		lockedLabel = null;
	}

	public boolean isComponentLockedByMe() {
		return getDataModel().isComponentLockedByMe(getLockable());
	}

	public CapitalPlanDataModel getDataModel() {
		return dataModel;
	}

	public CapitalPlanModule getModule() {
		return ((CapitalPlanModule) super.getModule());
	}

	public boolean canExit() {
		return super.canExit();
	}

	public JPanel getIndicatorPanel() {
		return indicatorPanel;
	}

	public JLabel getIndicatorLabel() {
		return indicatorLabel;
	}

	public void enter() {
		super.enter();
		Lockable lockable = getLockable();
		if (lockable != null) {
			// A wait cursor and message are shown while createLock runs. addLockLabel then shows
			// the holder if the lock belongs to another user, and the cursor and message are
			// reset.
			getApplication().setCursorWait();
			getApplication().setMessageBarMessage("Locking...");
			getDataModel().createLock(lockable);
			addLockLabel();
			getApplication().setCursorDefault();
			getApplication().setMessageBarMessage(" ");
		}
	}

	public void exit() {
		if (getLockable() != null) {
			// The lock is released and its label removed before the base exit runs.
			getDataModel().releaseLock(getLockable(), true);
			removeLockLabel();
		}
		super.exit();
	}
}

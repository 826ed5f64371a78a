/*
 * Base for each panel shown inside SecurityComponentBase. It builds a header label from the
 * display name and icon. It also builds the security table assembly with a toolbar toggle for
 * multi-cell selection. When the module has unsaved changes, it asks the user about saving before
 * the panel may be left. The toggle's state is held in a static flag shared by every instance, and
 * enter reapplies it, so the mode carries over when switching panels.
 */
package com.zalvorio.Client.Modules.SecurityAdmin;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModuleComponentBase;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Toolbar.PinnedButton;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public abstract class SecuritySubComponentBase extends ModuleComponentBase implements ActionListener
{
	private JPanel indicatorPanel;
	private JLabel indicatorLabel;
	private SecurityTableModel securityTableModel;
	private PinnedButton modeButton;
	/**
	 * Static, so one panel's toggle choice applies to whichever panel is entered next.
	 */
	private static boolean buttonOn;

    public SecuritySubComponentBase(Application application, SecurityAdminModule module)
	{
		super(application, module, new BorderLayout());
		setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));

		indicatorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		// getDisplayName and getImageIcon run during construction, before any subclass field
		// initializers, so overrides must not rely on subclass fields.
		indicatorLabel = ComponentFactory.createFixedSizeLabel(getDisplayName(), 250, 22);
		indicatorLabel.setIcon(getImageIcon());
		getIndicatorPanel().add(indicatorLabel);
		
		indicatorLabel.setBorder(null);
		indicatorLabel.setHorizontalAlignment(SwingConstants.LEFT);
		
		Font font = new Font("SansSerif", Font.BOLD | Font.ITALIC, 14);
		indicatorLabel.setFont(font);

		add(getIndicatorPanel(), BorderLayout.NORTH);
	}

	/**
	 * Clean module returns true at once; Cancel or closing the dialog keeps the user here; No
	 * discards by clearing the dirty flag; Yes returns the result of the module's save.
	 */
	public boolean canExit()
	{
		if (getModule().isDirty() == false) return true;
		int ret = JOptionPane.showConfirmDialog(getApplication().getAppFrame(),
				getApplication().getLocalName("Save")+getApplication().getLocalName("?"), getDisplayName(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,getApplication().getImage(UIConstants.SECURITY_SMALL));
		if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) return false;
		if (ret == JOptionPane.NO_OPTION) {
			getModule().setIsDirty(false);
			return true;
		}
		return getModule().save();
	}

	public JPanel getIndicatorPanel()
	{
		return indicatorPanel;
	}

	public JLabel getIndicatorLabel()
	{
		return indicatorLabel;
	}

	protected BaseTableAssembly createSecurityTableAssembly(SecurityTableModel securityTableModel, boolean isElementItemSecurity)
	{
		// Only the latest model is kept, so the toggle affects the table built by the most recent
		// call.
		this.securityTableModel=securityTableModel;
		SecurityTable securityTable = new SecurityTable(getApplication(), securityTableModel,isElementItemSecurity);
		securityTable.setRowHeight(20);
		securityTable.setHeaderHeight(40);
		BaseTableAssembly ta = new BaseTableAssembly(getApplication(), securityTable);

		// Tables wider than 530 pixels stop auto-resizing, and the viewport is capped at 530 by
		// 300, so the table scrolls sideways instead of squeezing its columns.
		if (securityTable.getPreferredSize().width > 530) {
			securityTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			ta.getScrollPane().getViewport().setPreferredSize(new Dimension(530, 300));
		}
		
		ta.setMenuManager(getModule().getMenuManager());
		// The toggle is created once and reused, and each call adds it to the new assembly's
		// toolbar.
		if (modeButton == null) {
			modeButton = new PinnedButton(getApplication(), false);
			modeButton.setToolTipText(getApplication().getLocalName("Multiple Cell Selection Off"));
			modeButton.addActionListener(this);
		}
		securityTable.setSelectionMode(modeButton.isSelected() ? DefaultListSelectionModel.SINGLE_INTERVAL_SELECTION : DefaultListSelectionModel.SINGLE_SELECTION);
		ta.getToolBar().add(new ThinSeparator());
		ta.getToolBar().add(modeButton);
		
		return ta;
	}

	@Override
	public void enter()
	{
		super.enter();
		setPinButtonState();
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() != modeButton) return;
		// Any open cell edit is cancelled before the selection mode and the editors' click counts
		// change.
		securityTableModel.cancelEdit();
		updateTableCellSelection();
		// Records the new state in the shared static flag that setPinButtonState reads on enter.
		buttonOn=modeButton.isSelected();
	}

	private void updateTableCellSelection()
	{
		// In multi-cell mode, ranges of cells can be selected, and editors need a double click, so
		// single clicks extend the selection instead of opening a combo box.
		if (modeButton.isSelected()) {
			securityTableModel.getBaseTable().setSelectionMode(DefaultListSelectionModel.SINGLE_INTERVAL_SELECTION);
			securityTableModel.setMultiCellSelectionEnabled(true);
			modeButton.setToolTipText(getApplication().getLocalName("Multiple Cell Selection On"));
		} else {
			securityTableModel.getBaseTable().setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
			securityTableModel.setMultiCellSelectionEnabled(false);
			modeButton.setToolTipText(getApplication().getLocalName("Multiple Cell Selection Off"));
		}
	}

	private void setPinButtonState()
	{
		// Null until createSecurityTableAssembly has run for this panel.
		if (modeButton == null) return;
		modeButton.setSelected(buttonOn);
		updateTableCellSelection();
	}
}

/*
 * Builds the static-params editor: a cycle-number field at the top, a cycle dates table in the
 * centre, and an editable transaction and posting dates table at the bottom, all over the same
 * params object. The transaction dates model edits the params list in place, while the cycle
 * number is copied back only when getParams is called.
 */
package com.zalvorio.AddIns.UCSC.UCOPInterface;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Text.DecimalField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

//------------------------------------------------------------------------------
// This is the ParamsPanel for viewing the params for AddIn *STATIC* add in types.
//------------------------------------------------------------------------------
public class UCOPInterfaceStaticParamsPanel extends JPanel
{
	/**
	 * The params instance is shared with both table models, so edits made through them and the
	 * cycle number set in getParams land on this one object.
	 */
	private UCOPInterfaceParams params;
	private DecimalField cycleNo;

    //--------------------------------------------------------------------------
    public UCOPInterfaceStaticParamsPanel(Application application, UCOPInterfaceParams params)
    {
		super(new BorderLayout(2, 2));
		
		JPanel topPanel;
		
		this.params = params;

		// The "##0" DecimalFormat shows the cycle number as a whole number without decimals.
		cycleNo = new DecimalField(0.0, 5, new DecimalFormat("##0"), 0.0, 999.0);
		cycleNo.setValue(params.getCycleNo());
		cycleNo.setHorizontalAlignment(SwingConstants.LEFT);
		ComponentFactory.createFixedSizeComponent(40, 20, cycleNo);
		
		topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.setBorder(ComponentFactory.createStandardTitledBorder("Cycle No."));
		topPanel.add(ComponentFactory.createRA(25, 20));
		topPanel.add(ComponentFactory.createLeftBox(cycleNo));
		
		add(topPanel, BorderLayout.NORTH);
		
		BaseTable cutOffTable = new BaseTable(new UCOPInterfaceCycleTableModel(application, params));
		cutOffTable.setBorder(BorderFactory.createLineBorder(Color.gray));
		
		topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.setBorder(ComponentFactory.createStandardTitledBorder("Dates"));
		topPanel.add(ComponentFactory.createRA(25, 20));
		topPanel.add(cutOffTable);
		
		add(topPanel, BorderLayout.CENTER);
		
		BaseTable dateTable = new BaseTable(new UCOPInterfaceTxnPostDatesTableModel(application, params));
		// The preferred height of 7*20 leaves room for about seven 20-pixel rows.
		dateTable.setPreferredHeight(7*20);
		BaseTableAssembly ass = new BaseTableAssembly(application, dateTable);
		
		// The date model's column names contain a line break, so the header is given two 20-pixel
		// lines.
		dateTable.setHeaderHeight(2*20);
		// Column 0 is the year column, so input there is limited to four characters, matching the
		// four-character check in the model's setValueAt.
		dateTable.setColumnInputLimit(0, 4);
		
		JPanel datePanel = new JPanel(new BorderLayout());
		datePanel.setBorder(ComponentFactory.createStandardTitledBorder("Transaction and Posting Dates"));
		datePanel.add(ass, BorderLayout.WEST);
		
		add(datePanel, BorderLayout.SOUTH);
    }

	//--------------------------------------------------------------------------
	// Get the populated params object
	//--------------------------------------------------------------------------
	public UCOPInterfaceParams getParams()
	{
		// The field value is a double and intValue truncates it toward zero, so 12.0 becomes 12.
		int cnum = new Double(cycleNo.getValue()).intValue();
		// The shared params object is updated and the same instance is returned, not a copy.
		params.setCycleNo(cnum);
		return params;
	}
	
	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
}

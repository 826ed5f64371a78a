/*
 * Moves report levels from a table of available levels into the report's selected levels and
 * rearranges them there. One handler is wired in its constructor to both tables' selection models,
 * to the add, move up, move down and delete buttons, to dragging from the source table and to
 * dropping on the target table. Each change edits the target model's Vector of levels in place,
 * then renumber keeps the line item level (type 3) last, resets sequence numbers and refreshes the
 * table, and setButtonStates recomputes which buttons may be used. Edits are refused while the
 * data model says the report cannot be designed.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignLevels;

import com.zalvorio.Client.Application;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportLevel;
import com.zalvorio.ClientServer.Data.Reporting.Report;

import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReportLevelsSelectionHandler extends TransferHandler implements
		ListSelectionListener, ActionListener, MouseMotionListener, Transferable {

	public ReportLevelsSelectionHandler(Application application,
			ReportLevelsAvailableTableModel sourceModel, ReportLevelsSelectedTableModel targetModel) {
		super();
		this.application = application;
		this.sourceModel = sourceModel;
		this.targetModel = targetModel;
		sourceModel.getBaseTable().getSelectionModel().addListSelectionListener(this);
		targetModel.getBaseTable().getSelectionModel().addListSelectionListener(this);
		sourceModel.getMoveDownButton().addActionListener(this);
		targetModel.getMoveUpButton().addActionListener(this);
		targetModel.getMoveDownButton().addActionListener(this);
		targetModel.getBaseTable().getAssembly().getDeleteRowButton().addActionListener(this);
		sourceModel.getBaseTable().setTransferHandler(this);
		sourceModel.getBaseTable().setDragEnabled(true);
		sourceModel.getBaseTable().addMouseMotionListener(this);
		// Drops are taken by a DropTarget on the target table rather than through a
		// TransferHandler, and only copy actions are accepted.
		targetModel.getBaseTable().setDropTarget(new DropTarget(targetModel.getBaseTable(),
				DnDConstants.ACTION_COPY, new ReportLevelsDropHandler(), true));
		// Sets the initial enabled states before any selection event has arrived.
		setButtonStates();
	}

	/**
	 * Adds the source table's current selection at the drop row; the dragged Transferable is only
	 * checked for its flavour, and the levels are read from the source selection.
	 */
	private class ReportLevelsDropHandler extends DropTargetAdapter {
		public ReportLevelsDropHandler() {
			
		}
		public void drop(DropTargetDropEvent dtde) {
			if(!canSelect()) return;
			try {
				Transferable t = dtde.getTransferable();
				if(!t.isDataFlavorSupported(dataFlavor)) return;
				// rowAtPoint gives -1 below the last row; that and blank rows past the levels are
				// treated as append by selectLevels.
				int row = targetModel.getBaseTable().rowAtPoint(dtde.getLocation());
				if(row > targetModel.getLevels().size()) row = -1;
				selectLevels(row);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private Application application;
	private ReportLevelsAvailableTableModel sourceModel;
	private ReportLevelsSelectedTableModel targetModel;
	
	/**
	 * A JVM-local flavour, so a drag can only be carried between components in this virtual
	 * machine.
	 */
	public static final DataFlavor dataFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "ReportLevels");

	/**
	 * Called on each selection change in either table and after each edit, so button enablement
	 * follows the current levels and selection.
	 */
	public void setButtonStates() {
		sourceModel.getMoveDownButton().setEnabled(canSelect());
		targetModel.getMoveUpButton().setEnabled(canMoveUp());
		targetModel.getMoveDownButton().setEnabled(canMoveDown());
		targetModel.getBaseTable().getAssembly().getDeleteRowButton().setEnabled(canDelete());
	}
	
	/**
	 * Moving up needs exactly one selected row that is not the line item level and is not the
	 * first row.
	 */
	private boolean canMoveUp() {
		if(!canChange()) return false;
		if(targetModel.getBaseTable().getSelectedRowCount() != 1) return false;
		int r = targetModel.getBaseTable().getSelectedRow(); 
		ReportLevel rl = targetModel.getReportLevel(r);
		if(rl != null && rl.getType() == 3) return false; 
		return(r > 0);
	}

	private boolean canMoveDown() {
		if(!canChange()) return false;
		if(targetModel.getBaseTable().getSelectedRowCount() != 1) return false;
		int r = targetModel.getBaseTable().getSelectedRow();
		ReportLevel rl = targetModel.getReportLevel(r);
		if(rl != null && rl.getType() == 3) return false; 
		int m = 0; // the line item level always stays last
		if(isLineItemSelected()) m = 1;
		// Example: with three populated rows, the last being the line item, m is 1 and the bound
		// is 3 - 1 - 1 = 1, so only row 0 can move down; row 1 would swap with the line item.
		return r < targetModel.getPopulatedRowCount() - 1 - m;
	}
	
	/**
	 * Refuses a deletion that would leave the line item level as the only level. Example: levels
	 * A, B and the line item at index 2, with A and B selected, give nd = 3 - 2 = 1 and index 2
	 * unselected, so deletion is refused; selecting only B gives nd = 2 and is allowed.
	 */
	private boolean canDelete() {
		if(!canChange()) return false;
		if(targetModel.getBaseTable().getSelectedRowCount() <= 0) return false;
		if(isLineItemSelected()) {
			int nd = targetModel.getLevels().size() - targetModel.getBaseTable().getSelectedRowCount();
			int li = targetModel.getLevels().size() - 1;
			if(nd == 1 && !targetModel.getBaseTable().isRowSelected(li)) return false;
		}
		return true;
	}
	
	/**
	 * Adding needs at least one selected available level. For a single selection, a line item
	 * level is refused when the target already has one or is still empty, so a lone line item
	 * cannot be added twice or as the first level; multiple selections are filtered later in
	 * selectLevels.
	 */
	private boolean canSelect() {
		if(!canChange()) return false;
		boolean b = sourceModel.getBaseTable().getSelectedRowCount() > 0;
		if(sourceModel.getBaseTable().getSelectedRowCount() == 1) {
			ReportLevel level = sourceModel.getReportLevel(
					sourceModel.getBaseTable().getSelectedRow());
			if(isLineItemSelected() && level.getType() == 3) b = false;
			if(level.getType() == 3 && targetModel.getLevels().size() == 0) b = false;
		}
		return b;
	}
	
	public void valueChanged(ListSelectionEvent e) {
		setButtonStates();
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(sourceModel.getMoveDownButton())) {
			selectLevels(-1);
		}
		if(e.getSource().equals(targetModel.getMoveUpButton())) {
			moveUp();
		}
		if(e.getSource().equals(targetModel.getMoveDownButton())) {
			moveDown();
		}
		if(e.getSource().equals(targetModel.getBaseTable().getAssembly().getDeleteRowButton())) {
			deleteLevels();
		}
	}

	/**
	 * An insertionPoint of -1 appends; any other value inserts the selected levels there in
	 * selection order, each after the previous one. Each level added is the result of cloneBasic
	 * on the available level, not the available level itself.
	 */
	private void selectLevels(int insertionPoint) {
		int insertAt = insertionPoint;
		int[] sr = sourceModel.getBaseTable().getSelectedRows();
		int lastAddition = -1;
		for(int r = 0; r < sr.length; r++) {
			ReportLevel level = sourceModel.getReportLevel(sr[r]).cloneBasic();
			// isLineItemSelected also sees levels added earlier in this loop, so of several
			// selected line item levels only the first is added when the target had none.
			if(level.getType() == 3 && 
					isLineItemSelected()) continue;
			if(insertionPoint == -1) {
				targetModel.getLevels().add(level);
				lastAddition = targetModel.getLevels().size() - 1;
			} else {
				targetModel.getLevels().add(insertAt, level);
				lastAddition = insertAt;
				insertAt++;
			}
			setDirty();
			// The first level added to an empty definition becomes the pivot.
			if(targetModel.getLevels().size() == 1) {
				level.setPivot();
			}
		}
		renumber();
		// The bound check keeps the selection call from using an index past the table's rows.
		if(lastAddition >= 0 && lastAddition < targetModel.getRowCount())
			targetModel.getBaseTable().setRowSelectionInterval(lastAddition, lastAddition);
		setButtonStates();
	}

	/**
	 * Moves the first line item level to the end, sets seqNo 0, 1, 2 and so on in list order, then
	 * sorts the Vector by ReportLevel's natural ordering and refreshes the whole table.
	 */
	private void renumber() {
		int s = 0;
		for(ReportLevel level : targetModel.getLevels()) {
			if(level.getType() == 3) {
				targetModel.getLevels().removeElementAt(s);
				targetModel.getLevels().add(level);
				// The loop must stop here: the Vector was just changed under its for-each
				// iterator, whose next step would throw ConcurrentModificationException.
				break;
			}
			s++;
		}
		s = 0;
		for(ReportLevel level : targetModel.getLevels()) {
			level.setSeqNo(s);
			s++;
		}
		Collections.sort(targetModel.getLevels());
		targetModel.fireTableDataChanged();
	}

	private void moveUp() {
		move(-1);
	}
	
	private void moveDown() {
		move(1);
	}
	
	/**
	 * Swaps the selected level with its neighbour i rows away; canMoveUp and canMoveDown, through
	 * the button states, keep r + i inside the levels and away from the line item. The moved row
	 * is then reselected and scrolled into view.
	 */
	private void move(int i) {
		int r = targetModel.getBaseTable().getSelectedRow();
		Collections.swap(targetModel.getLevels(), r, r+i);
		renumber();
		targetModel.getBaseTable().setRowSelectionInterval(r+i, r+i);
		Rectangle rc = targetModel.getBaseTable().getCellRect(r+i, 0, false);
		targetModel.getBaseTable().scrollRectToVisible(rc);
		setButtonStates();
		setDirty();
	}

	private boolean isLineItemSelected() {
		for(ReportLevel level : targetModel.getLevels()) {
			if(level.getType() == 3) return true;
		}
		return false;
	}
	
	private void setDirty() {
		Report report = sourceModel.getWiring().getReport();
		sourceModel.getWiring().getDataModel().setDirty(report);
	}

	private boolean canChange() {
		Report report = sourceModel.getWiring().getReport();
		return sourceModel.getWiring().getDataModel().canDesignReport(report);
	}
	
	/**
	 * Deleting the pivot needs confirmation; ret is 0 only for the Yes choice, so No or closing
	 * the dialog cancels.
	 */
	private void deleteLevels() {
		int i = 0;
		boolean pivotDeleted = isPivotSelected();
		if(pivotDeleted) {
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), 
					getApplication().getLocalName("Are you sure you want to delete the pivot level") + getApplication().getLocalName("?") +
					"\n" + getApplication().getLocalName("All detailed rows defined within this level will be lost"),
					getApplication().getLocalName("Warning"), 
					JOptionPane.YES_NO_OPTION);
			if(ret != 0) return;
		}
		// Repeatedly removes the lowest selected row; fireTableRowsDeleted makes the table drop
		// that row from its selection and shift later ones up, so the loop ends when no row is
		// selected. A selected blank row past the levels stops the loop, and i caps it at 999
		// removals.
		while(targetModel.getBaseTable().getSelectedRowCount() > 0 &&
				i < 999) {
			int r = targetModel.getBaseTable().getSelectedRow();
			if(r >= 0 && r < targetModel.getLevels().size()) {
				targetModel.getLevels().remove(r);
				targetModel.fireTableRowsDeleted(r, r);
				i++;
			} else {
				break;
			}
		}
		// The first remaining level takes over as pivot.
		if(pivotDeleted && targetModel.getLevels().size() > 0) 
			targetModel.getLevels().firstElement().setPivot();
		renumber();
		setButtonStates();
		setDirty();
	}
	
	/**
	 * Selected blank rows beyond the levels are ignored.
	 */
	private boolean isPivotSelected() {
		if(targetModel.getBaseTable().getSelectedRowCount() <= 0) return false;
		int[] s = targetModel.getBaseTable().getSelectedRows();
		for(int i = 0; i < s.length; i++) {
			if(s[i] < targetModel.getLevels().size() &&
					targetModel.getLevels().get(s[i]).isPivot()) return true;
		}
		return false;
	}

	@Override
	public void exportAsDrag(JComponent c, InputEvent e, int action) {
		if(!canSelect()) return;
		super.exportAsDrag(c, e, action);
	}

	@Override
	public Transferable createTransferable(JComponent c) {
		return this;
	}

	/**
	 * No drop is accepted through this TransferHandler, which is installed on the source table;
	 * drops on the target go through ReportLevelsDropHandler.
	 */
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		return false;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY;
	}

	public void mouseMoved(MouseEvent e) {
		
	}

	/**
	 * Each drag motion on the source table asks the handler to start a copy drag.
	 */
	public void mouseDragged(MouseEvent e) {
		exportAsDrag(this.sourceModel.getBaseTable(), e, COPY);
	}

	/**
	 * The handler is its own Transferable, offering the single flavour dataFlavor.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		if(flavor.equals(dataFlavor))
			return true;
		return false;
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		return null;
	}

	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] flavors = { dataFlavor };
		return flavors;
	}

	public Application getApplication() {
		return application;
	}

}

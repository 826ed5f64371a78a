/*
 * Shows the rows of one view level in an editable six-column table: name, title and type, plus
 * three button columns that open the ranges or calculation, format and dependency editors in the
 * owning panel. updateComponentFromModel takes the level from the wiring under component id 500.
 * Inserts, deletes and moves change the level's row vector in place, renumber sequence numbers and
 * adjust formulas through FormulaAdapter. Deletes, moves and name, title or type edits send the
 * affected row back through the wiring. Move-up and move-down toolbar buttons are built once a
 * base table exists, and their enabled state follows the selected row and the table's editing
 * state.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewLevelsRows;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.ClassViewsDefinitions.ViewDefinitionWiring;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.ButtonEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.Client.Utilities.FormulaAdapter;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewLevel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ClassViews.ViewRow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ViewRowsTableModel extends BaseTableModel
implements WiredComponent, ActionListener
{
	private ViewDefinitionWiring wiring;
	private ViewLevel viewLevel;
	/**
	 * Row-type entries, used both to show the type in column 2 and as the items of that column's
	 * combo editor.
	 */
	private Vector<LocalId> typesList;
	/**
	 * Together with isEnabled, this blocks cell edits, inserts, deletes and the move buttons when
	 * false.
	 */
	private boolean editable = true;
	private ViewRowsPanel viewRowsPanel;
	/**
	 * Stays null until createUpDownButtons runs; setUpDownButtons does nothing while either button
	 * is null.
	 */
	private JButton moveUp;
	private JButton moveDown;
	
	public ViewRowsTableModel( Application application, ViewDefinitionWiring wiring, ViewRowsPanel viewRowsPanel )
	{
		super(application);
		this.wiring = wiring;
		this.typesList = CommonListsClient.getViewRowTypesList(application);
		this.viewRowsPanel = viewRowsPanel;
	}

	public void updateModelFromComponent()
	{
	}

	public void updateComponentFromModel()
	{
		if (getBaseTable() != null)
		{
			// End any current editing (if the table is being edited, we can't set the rows across)
			getBaseTable().endEdit();
		}
		
		Object o = wiring.getObject(getBaseComponentId());
		// Only null or a ViewLevel is taken; any other object leaves the table as it was. Null
		// clears the level, so getViewRows returns null and the table shows only blank rows.
		if (o == null || o instanceof ViewLevel)
		{
			setViewLevel((ViewLevel)o);
			fireTableDataChanged();			
		}
	}

	public WiredDataModel getDataModel()
	{
		return wiring;
	}

	public int getBaseComponentId()
	{
		// The same fixed id is used for the getObject lookup and for every updateObject call back
		// to the wiring.
		return 500;
	}

	public JComponent getBaseComponent()
	{
		return getBaseTable();
	}

	public Object getRowObject(int row)
	{
		return getViewRow(row);
	}

	public int getPreferredColumnWidth(int col)
	{
		switch(col)
		{
		case 0: return 90;	// Row Name
		case 1: return 140;	// Row Title
		case 2: return 60;	// Row Type
		case 3: return 70;	// Ranges or Formula 
		case 4: return 70;  // Formats Button
		case 5: return 70;	// Dependents Button
		default: return 0;
		}
	}

	public String getColumnName( int col )
	{
		switch(col)
		{
		case 0: return getApplication().getLocalName("Row Name");
		case 1: return getApplication().getLocalName("Row Title");
		case 2: return getApplication().getLocalName("Row Type");
		case 3: return getApplication().getLocalName("Details");
		case 4: return getApplication().getLocalName("Format");
		case 5: return getApplication().getLocalName("Dependents");
		default: return "";
		}
	}

	public void appendRow( int row )
	{
		// The row argument is ignored and the new row always goes at the end, so no existing row
		// changes index and no formula adjustment is made.
		getViewRows().addElement(createRow());
		resequence();
		fireTableDataChanged();
	}

	public void deleteRow( int row, boolean warning )
	{
		ViewRow vr = getViewRow(row);
		if (vr == null) return;
		if (warning)
		{
			int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + vr.getRowId() + getApplication().getLocalName("?"), getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION) return;
		}
		// Delete from all parent dependent lists
		for(ViewRow mainRow : getViewRows())
		{
			mainRow.getDependentRows().remove(vr);
		}
		// Delete from the group
		getViewRows().removeElementAt(row);
		// Sequence numbers are fixed before the wiring and formula steps, so they see the
		// remaining rows numbered 0 to n-1.
		resequence();
		// vr is already out of the vector and out of every dependent list at this point.
		wiring.updateObject(getBaseComponentId(), vr);	// for deleting ranges and formats
		// The deleted index is passed as both bounds; for example, deleting index 2 of five rows
		// leaves the old rows 3 and 4 at indices 2 and 3.
		FormulaAdapter.adjustFormula(getApplication(), (List)getViewRows(), FormulaAdapter.DELETE, row, row);
		fireTableDataChanged();
	}

	public void insertRowBelow( int row )
	{
		// For example, insertRowBelow(3) inserts at index 4, and the row that was at index 4 moves
		// to 5.
		insertRowAbove(row+1);
	}

	public void insertRowAbove( int row )
	{
		// Index may run from 0 to the current size; an index equal to the size adds at the end.
		getViewRows().insertElementAt(createRow(), row);
		resequence();
		FormulaAdapter.adjustFormula(getApplication(), (List)getViewRows(), FormulaAdapter.INSERT, row, row);
		fireTableDataChanged();
	}

	private ViewRow createRow()
	{
		wiring.getViewDefinition().getView();
		// The new row is tied to the level currently shown.
		ViewRow vr = new ViewRow(viewLevel);
		return vr;
	}

	private void resequence()
	{
		// Sets each row's sequence number to its vector index; for example, after index 1 of three
		// rows is removed, the two rows left get 0 and 1.
		int i = 0;
		for(ViewRow vr : getViewRows())
		{
			vr.setSeqNo(i);
			i++;
		}
	}

	public ViewRow getSelectedViewRow()
	{
		int i = getSelectedRow();
		return getViewRow(i);
	}

	private ViewRow getViewRow( int rowIndex )
	{
		// Returns null for a negative index, for no level, and for the blank padding rows past the
		// populated count.
		if (rowIndex < 0 ||
			getViewRows() == null ||
			rowIndex >= getViewRows().size())
				return null;
		return getViewRows().elementAt(rowIndex);
	}

	public Object getValueAt( int rowIndex, int columnIndex )
	{
		ViewRow vr = getViewRow(rowIndex);
		if (vr == null) return null;
		switch(columnIndex)
		{
		case 0: return vr.getRowId();
		case 1: return vr.getRowTitle();
		case 2: 
				{
					// Builds an id for the row's type with an unknown fallback, then shows the
					// equal entry from typesList if there is one, so the cell holds the list's own
					// instance.
					LocalId id = new LocalId(getApplication(), vr.getRowType(), "<Unknown>");
					int i = typesList.indexOf(id);
					if (i >= 0)
						id = typesList.elementAt(i);
					return id;
				}
		// The button columns only return label text; the renderers draw them with icons.
		case 3: return getApplication().getLocalName("Ranges or Calculation");
		case 4: return getApplication().getLocalName("Formats");
		case 5: return getApplication().getLocalName("Dependents");

		default: return null;
		}
	}

	public void setValueAt( Object value, int rowIndex, int columnIndex )
	{
		ViewRow vr = getViewRow(rowIndex);
		if (vr == null) return;
		switch(columnIndex)
		{
		case 0: vr.setRowId(value.toString());
		break;
		case 1: vr.setRowTitle(value.toString());
		break;
		case 2: 
			// Non-LocalId values leave the type unchanged, but the dependent cells are still
			// refreshed.
			if (value instanceof LocalId)
			{
				LocalId id = (LocalId)value;
				vr.setRowType(id.getId());
			}	
			// Title, details and format cells depend on the row type - fire updates for them
			fireTableCellUpdated(rowIndex, 1);
			fireTableCellUpdated(rowIndex, 3);
			fireTableCellUpdated(rowIndex, 4);
			break;
		case 3: 
			// Calculation rows show the calculation, other rows their ranges
			viewRowsPanel.setCurrentRow(vr);
			if (vr.getRowType() == 1)
				viewRowsPanel.switchTo("calc");
			else
				viewRowsPanel.switchTo("ranges");
			// Button columns change nothing in the row, so they return before the wiring update
			// and the component-state refresh.
			return;

		case 4: 
			viewRowsPanel.setCurrentRow(vr);
			viewRowsPanel.switchTo("formats");
			return;

		case 5: 
			viewRowsPanel.setCurrentRow(vr);
			viewRowsPanel.switchTo("dependency");
			return;

		default: break;
		}
		// Reached only for columns 0 to 2 and for unknown columns.
		wiring.updateObject( getBaseComponentId(), vr );
		// Make sure the buttons are in the correct (enabled) state
		viewRowsPanel.setComponentStates();
	}

	public int getPopulatedRowCount()
	{
		if (getViewRows() == null) return 0;
		return getViewRows().size();
	}

	public int getRowCount()
	{
		// Pads the table with blank rows for appending: 3 rows give 12 rows, 6 give 12, and 10
		// give 15.
		if (getPopulatedRowCount() < 7) return 12;
		return getPopulatedRowCount() + 5;
	}

	public int getColumnCount()
	{
		return 6;
	}

	public void rowSelectionChanged( Object ro, int row )
	{
		// super is told of the selection only for a real row; blank rows clear the panel's current
		// row and disable both move buttons.
		if (ro != null && ro instanceof ViewRow)
		{
			viewRowsPanel.rowObjectChanged((ViewRow)ro);
			super.rowSelectionChanged(ro, row);
			setUpDownButtons(row);
		} else
		{
			viewRowsPanel.rowObjectChanged(null);
			setUpDownButtons(-1);
		}			
	}

	public TableCellRenderer getColumnRenderer( int col )
	{
		// A new renderer is built on each call; only columns 3 to 5 get button renderers.
		switch(col)
		{
		case 3: 
				ButtonRenderer br1 = new ButtonRenderer(getApplication());
				br1.setIcon(getApplication().getImage(UIConstants.DETAILS_SMALL));
				return br1;
				
		case 4: ButtonRenderer br2 = new ButtonRenderer(getApplication());
				br2.setIcon(getApplication().getImage(UIConstants.FORMAT));
				return br2;
				
		case 5:	ButtonRenderer br3 = new ButtonRenderer(getApplication());
				br3.setIcon(getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
				return br3;
				
		default: return null;
		}
	}

	public TableCellEditor getColumnEditor( int col )
	{
		switch(col)
		{
		// The combo lists typesList, so a chosen value is a LocalId, which is what setValueAt
		// expects for column 2.
		case 2: SearchableComboBox typesCombo = ComponentFactory.createFixedSizeComboBox(10, 10, typesList);
				return new DefaultCellEditor(typesCombo);
				
		case 3:
				ButtonEditor be1 = new ButtonEditor();
				be1.setIcon(getApplication().getImage(UIConstants.DETAILS_SMALL));
				return be1;
				
		case 4: ButtonEditor be2 = new ButtonEditor();
				be2.setIcon( getApplication().getImage(UIConstants.FORMAT));
				return be2;

		case 5: ButtonEditor be3 = new ButtonEditor();
				be3.setIcon( getApplication().getImage(UIConstants.DEPENDENCIES_SMALL));
				return be3;

		default: return null;
		}
	}

	public void checkRow( int row )
	{
		super.checkRow(row);
	}

	public boolean canInsertRowBelow( int row )
	{
		// Insert, delete and append are refused whenever the model is disabled or not editable,
		// before the base rules are asked.
		if (!isEnabled() || !isEditable()) return false;
		return super.canInsertRowBelow(row);
	}

	public boolean canInsertRowAbove( int row )
	{
		if (!isEnabled() || !isEditable()) return false;
		return super.canInsertRowAbove(row);
	}

	public boolean canDeleteRow( int row )
	{
		if (!isEnabled() || !isEditable()) return false;
		return super.canDeleteRow( row);
	}

	public boolean shouldAppend( int row, int col )
	{
		if (!isEnabled() || !isEditable()) return false;
		return super.shouldAppend( row, col );
	}
	
	public boolean isCellEditable(int rowIndex, int colIndex) 
	{
		if (!isEnabled()) return false;
		if (!isEditable()) return false;
		// With no level loaded, no cell can be edited, including the padding rows.
		if (viewLevel == null) return false;
		ViewRow vr = getViewRow(rowIndex);
		if (vr != null)
		{
			int type = vr.getRowType();
			// No details for row types above calculation
			if (type > 1)
			{
				if (colIndex == 3) return false;
			}
			// Titles cannot be edited for type 3 rows
			if (type == 3)
			{
				if (colIndex == 1) return false;
			}
			// Titles and dependents cannot be edited for type 0 rows
			if (type == 0)
			{
				if (colIndex == 1 || colIndex == 5) return false;
			}
		}
        return super.isCellEditable( rowIndex, colIndex );
    }	

	public Vector<ViewRow> getViewRows()
	{
		// Null when no level is loaded; getViewRow and getPopulatedRowCount check for this.
		if (getViewLevel() == null) return null;
		return getViewLevel().getRows();
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable( boolean editable )
	{
		this.editable = editable;
	}



	/* 
	 * Up / Down button support
	 */
	public void createUpDownButtons()
	{
		// Needs a base table with an assembly, so it can run only after the table has been
		// attached.
		moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Element Up");
		moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Element Down");
		getMoveUp().addActionListener(this);
		getMoveDown().addActionListener(this);
		// Both buttons start disabled until a row is selected.
		setUpDownButtons(-1);
	}
	
	public void setUpDownButtons( int row )
	{
		if (getMoveUp() == null || getMoveDown() == null) return;
		boolean up = false;
		boolean down = false;
		// Both buttons stay disabled with no selection, when the table is disabled or the model is
		// not editable, and while the table is editing, appending or inserting.
		if (row < 0 || getBaseTable() == null || 
				!getBaseTable().isEnabled() ||
				!isEditable() ||
				getBaseTable().isEditing() ||
				getBaseTable().isAppending() ||
				getBaseTable().isInserting() )
		{
			getMoveUp().setEnabled(up);
			getMoveDown().setEnabled(down);
			return;
		}
		// A move counts as a delete plus an insert, so both must be allowed; up also needs row
		// above 0. Down is not checked against the last row here, and actionPerformed rejects that
		// case instead.
		if (canDeleteRow(row) && canInsertRowBelow(row)) down = true;
		if (canDeleteRow(row) && canInsertRowAbove(row) && row > 0) up = true;
		getMoveUp().setEnabled(up);
		getMoveDown().setEnabled(down);
	}
	
	public JButton getMoveUp()
	{
		return moveUp;
	}
	
	public JButton getMoveDown()
	{
		return moveDown;
	}

	public void actionPerformed( ActionEvent actionEvent )
	{
		int row = getSelectedRow();
		ViewRow vr = getViewRow(row);
		if (vr == null) return;
		int newRow = row;
		int moveAction = FormulaAdapter.MOVE_UP;
		// Events from any other source are ignored.
		if (actionEvent.getSource().equals(getMoveUp()))
		{
			newRow--;
		} else if (actionEvent.getSource().equals(getMoveDown())) 
		{
			newRow++;
			moveAction = FormulaAdapter.MOVE_DOWN;
		} else
		{
			return;
		} 
		
		// For example, moving down the last of five rows gives newRow 5, which equals the
		// populated count, so nothing moves.
		if (newRow < 0 || newRow >= getPopulatedRowCount()) return;
		ViewRow ri = getViewRow(newRow);
		if (ri == null) return;

		// Move the row to its new position
		getViewRows().removeElementAt(row);
		getViewRows().insertElementAt(vr, newRow);
		
		resequence();
		// The original index is passed together with the move direction.
		FormulaAdapter.adjustFormula(getApplication(), (List)getViewRows(), moveAction, row, row);
		wiring.updateObject( getBaseComponentId(), vr ); // the row has been resequenced
		fireTableDataChanged();
		
		// Select the new row and give it the focus
		getBaseTable().setSelectedCell(newRow, 0);
		getBaseTable().requestFocusInWindow();
	}

	public ViewLevel getViewLevel()
	{
		return viewLevel;
	}

	public void setViewLevel( ViewLevel viewLevel )
	{
		// No table event is fired here; updateComponentFromModel fires one right after calling
		// this.
		this.viewLevel = viewLevel;
	}
	
	
				
}

/*
 * Lets the user reorder a ranking table by dragging the block of selected rows onto another row.
 * The constructor attaches this listener and a move-only transfer handler to the model's table.
 * The handler's exportAsDrag sets dragStarted, and mouseDragged and mouseReleased do nothing until
 * that flag is set. While dragging, the target row is highlighted and the cursor shows whether a
 * drop is allowed. On release, a valid target outside the selection goes to the model's
 * moveSelectionTo. removeListeners must run before a replacement handler is built, or both keep
 * receiving mouse events.
 */
package com.zalvorio.Client.Modules.Capital.Operations.Ranking;

import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

public class DNDRankingHandler extends MouseInputAdapter
{
	private RankingTableModel rankingTableModel;
	/**
	 * Set only in RankingTransferHandler.exportAsDrag and cleared in mouseReleased, so mouse
	 * events outside a real drag are ignored.
	 */
	private boolean dragStarted = false;
	
	public DNDRankingHandler(RankingTableModel rankingTableModel)
	{
		this.rankingTableModel = rankingTableModel;
		init();
	}
	
    private void init()
    {
    	BaseTable table = rankingTableModel.getBaseTable();
    	// Without a table nothing is registered, and dragging stays off for this handler.
    	if (table == null)
    		return;

        table.setDragEnabled(true);
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
        table.setTransferHandler(new RankingTransferHandler());
    }    
    
    public void removeListeners()
    {
    	BaseTable table = rankingTableModel.getBaseTable();
    	if (table == null)
    		return;
    	
    	table.removeMouseListener(this);
    	table.removeMouseMotionListener(this);
    }

    public void mouseDragged(MouseEvent e)
    {
    	if (!this.dragStarted)
    		return;
    	        
    	Point pt = e.getPoint(); 
        int row = rankingTableModel.getBaseTable().rowAtPoint(pt);
        int column = rankingTableModel.getBaseTable().columnAtPoint(pt);
        rankingTableModel.getBaseTable().setRowVisible(row);
    	
        int minRow = rankingTableModel.getBaseTable().getSelectionModel().getMinSelectionIndex();
        int maxRow = rankingTableModel.getBaseTable().getSelectionModel().getMaxSelectionIndex(); 

    	boolean allowDrop = true;
        // rowAtPoint and columnAtPoint return -1 off the table, which fails these checks.
        if (row < 0 || row >= rankingTableModel.getRowCount() || column < 0 || column >= rankingTableModel.getColumnCount())
        	allowDrop = false;        
        // Dropping inside the selected block would move nothing. For example, with rows 3 to 5
        // selected and the pointer over row 4, the no-drop cursor shows and the highlight is
        // cleared.
        if (row >= minRow && row <= maxRow)
        	allowDrop = false;
    	
        if (allowDrop)
        {
        	rankingTableModel.getBaseTable().setCursor(DragSource.DefaultMoveDrop);
        	rankingTableModel.setHighlightedRow(row);
        }
        else
        {
        	rankingTableModel.getBaseTable().setCursor(DragSource.DefaultMoveNoDrop);
        	rankingTableModel.setHighlightedRow(-1);
        }
    }
    
    public void mouseReleased(MouseEvent e)
    {
    	// The cursor is reset on every release, even when no drag was in progress.
    	rankingTableModel.getBaseTable().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	
    	if (!this.dragStarted)
    		return;
    	
    	dragStarted = false;
    	
        Point pt = e.getPoint(); 
        int targetRow = rankingTableModel.getBaseTable().rowAtPoint(pt);
        int targetColumn = rankingTableModel.getBaseTable().columnAtPoint(pt);
        
        int minRow = rankingTableModel.getBaseTable().getSelectionModel().getMinSelectionIndex();
        int maxRow = rankingTableModel.getBaseTable().getSelectionModel().getMaxSelectionIndex();   
        
        // -1 means nothing is selected, so there is nothing to move.
        if (minRow == -1 || maxRow == -1)
        	return;
        
        // The target must be a populated row, not merely any row the table shows.
        if (targetRow < 0 || targetRow >= rankingTableModel.getPopulatedRowCount())
        	return;
        
        if (targetColumn < 0 || targetColumn >= rankingTableModel.getColumnCount())
        	return;
        
        if (targetRow >= minRow && targetRow <= maxRow)
        	return;
        
        // Reached only for a populated row inside the column range and outside the selected block.
        rankingTableModel.moveSelectionTo(targetRow);
        rankingTableModel.setHighlightedRow(-1);
    }
      
    private class RankingTransferHandler extends TransferHandler
    {
      public int getSourceActions(JComponent c) 
      {
        return TransferHandler.MOVE;
      }

      public void exportAsDrag(JComponent comp, InputEvent e, int action)
      {
		  // Setting the flag before super.exportAsDrag lets the mouseDragged events that follow
		  // react to the drag.
		  rankingTableModel.getBaseTable().setCursor(DragSource.DefaultMoveDrop);
		  dragStarted = true;      	
      	super.exportAsDrag(comp, e, action);
      }    
    }
}

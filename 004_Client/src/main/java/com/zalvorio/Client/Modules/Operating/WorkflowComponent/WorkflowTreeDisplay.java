/*
 * Wraps one tree node's object (a WorkflowRouting, an ElementItem or a CellKey) and supplies its
 * icon, font, cell widths and column text to the tree. The node kind drives each answer, and the
 * held context supplies the element and class outline used to render a key. Sorting puts keys
 * before element items and element items before routings; nodes of the same kind fall back to
 * their wrapped objects' own ordering.
 */
package com.zalvorio.Client.Modules.Operating.WorkflowComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowContext;
import com.zalvorio.ClientServer.Data.ModelAdmin.Workflow.WorkflowRouting;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JTree;

public class WorkflowTreeDisplay implements TreeDisplay, Comparable {

	/**
	 * Must be one of the three node kinds to get an icon, widths or text other than its own
	 * toString.
	 */
	private Comparable userObject;

	private Application application;
	private WorkflowContext context;
	private int elementWidth;
	private int keyWidth;

	public WorkflowTreeDisplay(Application application, Comparable userObject, WorkflowContext context,
			                       int elementWidth, int keyWidth) {
		setUserObject(userObject);
		this.application = application;
		this.context = context;
		this.elementWidth = elementWidth;
		this.keyWidth = keyWidth;
	}

  /**
   * Equality depends only on the wrapped object; the context and widths are ignored.
   */
  public boolean equals(Object o) {
    if (o instanceof WorkflowTreeDisplay) {
      return getUserObject().equals(((WorkflowTreeDisplay)o).getUserObject());
    }
    return false;
  }

  /**
   * For example, a CellKey node compared with an ElementItem node returns -1, and an ElementItem
   * node compared with a WorkflowRouting node returns -1. Kinds that none of the tests cover reach
   * the wrapped objects' compareTo.
   */
  public int compareTo(Object o) {
    if (!(o instanceof WorkflowTreeDisplay)) {
      return -1;
    }
    WorkflowTreeDisplay td = (WorkflowTreeDisplay)o;
    if ((getUserObject() instanceof WorkflowRouting) &&
    		    (!(td.getUserObject() instanceof WorkflowRouting))) {
    	return 1;
    }
    if ((getUserObject() instanceof ElementItem) &&
    		    (td.getUserObject() instanceof WorkflowRouting)) {
    	return -1;
    }
    if ((getUserObject() instanceof ElementItem) &&
    		    (td.getUserObject() instanceof CellKey)) {
    	return 1;
    }
    if ((getUserObject() instanceof CellKey) &&
    		    (!(td.getUserObject() instanceof CellKey))) {
    	return -1;
    }
    return getUserObject().compareTo(((WorkflowTreeDisplay)o).getUserObject());
  }

	public boolean isHighlighted(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf, int row,
      boolean hasFocus) {
    return false;
  }

  public String getToolTipText(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    return null;
  }

  /**
   * Element items switch icons with their expanded state; routings and keys have fixed icons.
   */
  public ImageIcon getIcon(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf, int row,
      boolean hasFocus) {
    if (userObject instanceof WorkflowRouting) {
    	return application.getImage(UIConstants.WORKFLOW_SMALL);
    } else if ((userObject instanceof ElementItem) && (!(expanded))) {
    	return application.getImage(UIConstants.ELEMENT_RELATED_SMALL);
    } else if ((userObject instanceof ElementItem) && expanded) {
    	return application.getImage(UIConstants.ELEMENT_SMALL);
    } else if (userObject instanceof CellKey) {
    	return application.getImage(UIConstants.CLASS_KEYS);
    }
    return null;
  }

  public Color getForegroundColor(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf,
      int row, boolean hasFocus) {
    return null;
  }

  public Font getFont(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf,int row, boolean hasFocus) {
    // Keys draw in the standard font; routings and element items draw in bold.
    if (userObject instanceof CellKey) {
    	return application.getStandardFont();
    } else {
    	return application.getStandardFontBold();
    }
  }

  /**
   * Only the first of the two slots is set, so the second stays 0; routings and other objects get
   * null.
   */
  public int[] getCellWidths(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
      int row, boolean hasFocus) {

  	int w[] = new int[2];

  	if (userObject instanceof WorkflowRouting) {
    	return null;
    } else if (userObject instanceof ElementItem) {
    	w[0] = elementWidth;
    	return w;
    } else if (userObject instanceof CellKey) {
    	w[0] = keyWidth;
    	return w;
    }

  	return null;
  }

  public Color getBackgroundColor(JTree tree, Object value,
      boolean sel, boolean expanded, boolean leaf, int row,
      boolean hasFocus) {
    return null;
  }

  public Comparable getUserObject() {
    return userObject;
  }

  public void setUserObject(Comparable userObject) {
    this.userObject = userObject;
  }

  /**
   * A key renders as its id display, two spaces, then the description chosen by
   * getDescriptionForCellKey.
   */
  public String toString() {
  	if (userObject instanceof WorkflowRouting) {
  		return ((WorkflowRouting)userObject).getRoutingId();
  	} else if (userObject instanceof ElementItem) {
  		ElementItem item = ((ElementItem)userObject);
  		return item.getMaskedElementItem() + " " + item.getDescription();
  	} else if (userObject instanceof CellKey) {
  		CellKey cellKey = ((CellKey)userObject);
  		return cellKey.getKeyIdDisplay(cellKey.getClassOutline(), context.getElement()) +
  			     "  " + getDescriptionForCellKey(cellKey);
  	}
  	return userObject.toString();
  }

	/**
	 * Column 0 gives the identifier and column 1 the description. Routings have no description,
	 * and any other index returns "".
	 */
	public String getString(int index) {

		switch (index) {
		case 0: // Element item display, or key
			if (userObject instanceof WorkflowRouting) {
				return ((WorkflowRouting)userObject).getRoutingId();
			} else if (userObject instanceof ElementItem) {
				ElementItem item = ((ElementItem)userObject);
				return item.getMaskedElementItem();
			} else if (userObject instanceof CellKey) {
				CellKey cellKey = ((CellKey)userObject);
				return cellKey.getKeyIdDisplay(cellKey.getClassOutline(), context.getElement());
			}
			break;
		case 1: // Element item description, or key description
		  if (userObject instanceof ElementItem) {
		  	ElementItem item = ((ElementItem)userObject);
		  	return item.getDescription();
		  } else if (userObject instanceof CellKey) {
		  	CellKey cellKey = ((CellKey)userObject);
		  	return getDescriptionForCellKey(cellKey);
		  }
		  break;
		}

		return "";
	}

	/**
	 * The number of class keys in the context's class outline decides the result. With 0 it is "".
	 * With 1 it is the first segment item's description. With 2 it is the item whose element
	 * differs from the context element. With more, it is the natural account's item when that
	 * account exists and is not the context element, otherwise the least significant non-context
	 * item.
	 */
	private String getDescriptionForCellKey(CellKey cellKey) {

		// Find the number of elements in the cellkey
		int noElements = context.getClassOutline().getClassKeys().size();
		if (noElements == 0) {
			return "";
		}

		// With only one element in the cellkey, just return its description
		if (noElements == 1) {
			if (cellKey.getKeySegmentItems().size() == 0) {
				return "";
			}
			return (cellKey.getKeySegmentItems().get(0).getDescription());
		}

		// If only two elements, return the one that's not the context element
		if (noElements == 2) {
			for (ElementItem item : cellKey.getKeySegmentItemsList()) {
				if (item.getElement().equals(context.getElement())) {
					continue;
				}
				return item.getDescription();
			}
			return "";		// the other item isn't present
		}

		// See if there is a natural account in the class outline and, if so, pull its description
		// (if this is not the context element)
		Element natAccount = context.getClassOutline().getNaturalAccount();
		if ((natAccount != null) && (!(natAccount.equals(context.getElement())))) {
			ElementItem item = cellKey.getSegmentItem(natAccount);
			if (item == null) {
				return "";
			}
			return item.getDescription();
		}

		// Many elements, no natural account: return the least significant description in the
		// cellkey that is not from the context element
		ArrayList<ElementItem> items = new ArrayList<ElementItem>(cellKey.getElementItemsInDisplaySeq(
				                                                  context.getClassOutline()).values());
		// Reversed so the last item in display sequence is tried first.
		Collections.reverse(items);
		for (ElementItem item : items) {
			if (item.getElement().equals(context.getElement())) {
				continue;
			}
			return item.getDescription();
		}

		return "";
	}

}

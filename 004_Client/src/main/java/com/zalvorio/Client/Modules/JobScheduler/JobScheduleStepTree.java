package com.zalvorio.Client.Modules.JobScheduler;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Image.CompositeIcon;
import com.zalvorio.Client.UIComponents.Tree.IconNodeRenderer;
import com.zalvorio.Client.UIComponents.Tree.TreeDisplay;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.JobScheduler.JobSchedule;
import com.zalvorio.ClientServer.Data.JobScheduler.JobScheduleItems;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 *  JobScheduleStepTree builds a JTree of schedulable objects with icons and other display attributes.
 * 
 */

public class JobScheduleStepTree  {
	private Vector<JobScheduleItems> schedulableItems;
	private Vector schedules;
	private JobSchedule currentSchedule;
	private Application application;
	private DefaultMutableTreeNode root;
	private JTree tree;

	public JobScheduleStepTree(Application application, Vector<JobScheduleItems> schedulableItems, Vector schedules, JobSchedule currentSchedule) {
		this.application = application;
		this.schedulableItems = schedulableItems;
		this.schedules = schedules;
		this.currentSchedule = currentSchedule;
	}
	  
 	public JTree buildSchedulablesTree() {
		root = new DefaultMutableTreeNode(application.getLocalName("Schedulable Objects"));
		Enumeration e = schedulableItems.elements();
		while (e.hasMoreElements()) {
			JobScheduleItems items = (JobScheduleItems)e.nextElement();
			// Items of type "Schedule" are skipped here because that branch is built from the
			// schedule list below.
			if (items.getType().equalsIgnoreCase("Schedule"))
			    continue;
			SchedulableTreeNode stn = new SchedulableTreeNode(application, items);
			DefaultMutableTreeNode tn = new DefaultMutableTreeNode(stn);
			root.add(tn);
			ImageIcon ii = application.getImageManager().getImageForObject(items.getType(),0);
			Enumeration ee = items.getItems().elements();
			while (ee.hasMoreElements()) {
				String[] item = (String [])ee.nextElement();
				if (item.length > 0 && item[0] != null) {
					ItemTreeNode itn = new ItemTreeNode(application, item[0], ii);
					DefaultMutableTreeNode ttn = new DefaultMutableTreeNode(itn);
					// Repeated first entries share one node, so sub items from several rows are
					// gathered under it.
					int i = -1;
					for (int c = 0; c < tn.getChildCount() && i < 0; c++)
						if (itn.equals(((DefaultMutableTreeNode)tn.getChildAt(c)).getUserObject()))
							i = c;
					if (i >= 0)
						ttn = (DefaultMutableTreeNode)tn.getChildAt(i);
					else {
						tn.add(ttn);
						// An item starts as a leaf and only takes children once a non-blank second
						// entry is found.
						ttn.setAllowsChildren(false);
					}
					if (item.length > 1 && item[1] != null && item[1].trim().length() != 0) {
						ttn.setAllowsChildren(true);
						ttn.add(new DefaultMutableTreeNode(new ItemTreeNode(application, item[1], ii)));	
					}
				}
			}
		}
		// Other schedules can be run as steps of this one
		JobScheduleItems jsi = new JobScheduleItems("Schedule", false);
		// The Schedule branch lists every other schedule; the current one is left out so it cannot
		// become its own step.
		jsi.setSchedulableClass("com.zalvorio.Server.JobScheduler.JobScheduleJobSchedulable");
		SchedulableTreeNode stn = new SchedulableTreeNode(application, jsi);
		DefaultMutableTreeNode tn = new DefaultMutableTreeNode(stn);
		Enumeration ejs = this.schedules.elements();
		while (ejs.hasMoreElements()) {
			JobSchedule js = (JobSchedule)ejs.nextElement();
			if (js.equals(this.currentSchedule))
				continue;
			String [] s = new String[1];
			s[0] = js.getObjectId();
			jsi.addItem(s);
			DefaultMutableTreeNode sitn = new DefaultMutableTreeNode(new ItemTreeNode(application, s[0], null));
			tn.add(sitn);	
		}
		// The branch is only added when at least one other schedule exists.
		if (jsi.getItems().size() > 0) root.add(tn);
		
		
		tree = new JTree(root);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setEditable(false);
		tree.setShowsRootHandles(false);
		tree.setCellRenderer(new IconNodeRenderer(application));
		return tree;
	}	
	
	public JTree getTree() {
		return tree;
	}
	
	public DefaultMutableTreeNode getRoot() {
		return root;
	}

	public static final class SchedulableTreeNode implements TreeDisplay {
		private JobScheduleItems item;
		private Application application;
		public SchedulableTreeNode(Application application, JobScheduleItems item) {
			this.application = application;
			this.item = item;
			}

		public JobScheduleItems getItem() {
			return item;
		}
	
		public ImageIcon getIcon(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// The type's icon, scaled to 60, is drawn over a folder image that shows whether the
			// node is expanded.
			ImageIcon ii = application.getImageManager().getImageForObject(item.getType(), 0);
			ImageIcon base = application.getImage(UIConstants.FOLDER_CLOSED);
			if (expanded) base = application.getImage(UIConstants.FOLDER_OPEN);
			ii = new CompositeIcon(base, CommonUtilitiesClient.scaleIcon(ii, 60.0F), 2);
			return ii;
		}

		public Font getFont(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return Application.getStandardFont();
		}

		public Color getForegroundColor(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return Color.BLACK;
		}

		public Color getBackgroundColor(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return null;
		}

		public int[] getCellWidths(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return null;
		}
		
		public boolean isHighlighted(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return false;
		}
		
		public String toString() {
			return this.application.getLocalName(item.getType());
		}
		
		public String getToolTipText(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return null;
		}
		
		/**
		 * Equality compares the shown names, which is what openNodeWithObject relies on to find
		 * the last choice again in a new tree; hashCode is not overridden to match, and a null
		 * argument throws.
		 */
		public boolean equals(Object o){
			 // If we call two items equals, the toString() values should be equal!
			 return o.toString().equals(this.toString());
		}

	}
	
	public static final class ItemTreeNode implements TreeDisplay {
		private String item;
		private Application application;
		private ImageIcon image;
		
		public ItemTreeNode(Application application, String item, ImageIcon image) {
			this.application = application;
			this.item = item;
			this.image = image;
		}
		
		public ImageIcon getIcon(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			if (this.image != null)
				return this.image;
			// Schedule items have no icon of their own and use the image manager's image for an
			// empty type.
			return this.application.getImageManager().getImageForObject("", 0);
		}

		public Font getFont(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return Application.getStandardFont();
		}
		
		public Color getForegroundColor(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return Color.BLACK;
		}

		public Color getBackgroundColor(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return null;
		}

		public int[] getCellWidths(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return null;
		}
	
		public String toString() {
			return item;
		}
		
		public String getToolTipText(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return null;
		}
		
		/**
		 * Two items with the same text are equal, which is what lets repeated items be merged
		 * while the tree is built.
		 */
		public boolean equals(Object o){
			 // If we call two items equals, the toString() values should be equal!
			 return o.toString().equals(this.toString());
		}
		
		public boolean isHighlighted(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return false;
		}
	}
}

/*
 * Supplies a table cell editor and renderer for Chartfield1 codes, letting the user pick a code
 * from three tabbed lists: Sub-Service items, overhead items, and the remaining Chartfield1 items
 * shown as projects. loadParameters fetches both elements from the server once per table model,
 * merges every Sub-Service code into Chartfield1, and caches the pair under "ku-itca-cf1".
 * getElement reads that cache, and both the renderer and the dialog panel are built from it. The
 * panel keeps at most one selection across its three lists and returns the bare code of that
 * selection as the cell value.
 */
package com.zalvorio.AddIns.KU;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellEditor;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewElementItemCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.List.SearchableListBox;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * CF1 editor for ku-itca-cf1
 */
public class ServiceProjectCellEditor implements AddInViewCellEditor {

	/**
	 * Set by each public entry point before anything else runs, because the inner panel's
	 * constructor reads this field to find the cached elements.
	 */
	private ViewAbstractTableModel tableModel;
	/**
	 * Built once, together with dlg, on the first getCellEditor call; its lists hold the cached
	 * items as they were at that moment.
	 */
	private CF1CellEditorPanel panel;
	/**
	 * One shared editor per instance; later getCellEditor calls return it unchanged for any
	 * column.
	 */
	private DialogCellEditor dlg;

	/*
	 * Load the element items into a list to speed up panel open.
	 */
	public void loadParameters(Application application, ViewAbstractTableModel tableModel) {
		this.tableModel = tableModel;
		// Only balance views get the cache; for other models getElement falls back to empty, newly
		// built elements.
		if (!(tableModel instanceof ViewBalanceTableModel)) return;
		
		// The cache lives on the table model, so the server round trips below happen once per
		// model rather than once per renderer or editor request.
		if (tableModel.getCachedItem("ku-itca-cf1") != null) return;

		// These bare elements act as lookup keys for indexOf; if a name is not found on the
		// server, the bare element itself is used and gets its items loaded.
		Element cf1 = new Element("Chartfield1");
		Element ss = new Element("Sub-Service");

		// get the element set 
		ElementSet es = new ModelAdminTransactions(application).getElements(application.getMainPipe()) ;

		// release the locks held on the elements
		LocksTransactions lt = new LocksTransactions(application) ;
		ModelAdminDataModel mad = new ModelAdminDataModel(application) ;
		// Fetching the element set leaves locks on its elements, so they are released at once;
		// this editor only reads them.
		lt.releaseLocks(application.getMainPipe(), mad.getLockedElements(es.getElements()), true) ;

		// add the element set and non-viewable element set together
		List<Element> elements = new ArrayList<Element>() ;
		elements.addAll(es.getElements()) ;
		// Both lists are searched, so either element is found even when it is not viewable.
		elements.addAll(es.getNonViewableElements()) ;
		// find the cf1 element
		int i = elements.indexOf(cf1) ;
		if (i >= 0) {
			cf1 = elements.get(i) ;
		}
		i = elements.indexOf(ss) ;
		if (i >= 0) {
			ss = elements.get(i) ;
		}

		// loaded the element items for the elements
		ModelAdminTransactions mat = new ModelAdminTransactions(application) ;
		// Each call fills the given element's items in place, which is why cf1 and ss were first
		// swapped for the server's own instances.
		mat.getElementItems(application.getMainPipe(), cf1, false, -1) ;
		mat = new ModelAdminTransactions(application) ;
		mat.getElementItems(application.getMainPipe(), ss, false, -1) ;

		for (ElementItem svc : ss.getAllElementItems()) {
			ElementItem tsvc = new ElementItem(cf1, svc.getElementItem()) ;
			i = Collections.binarySearch((List) cf1.getElementItems(), tsvc) ;
			if (i >= 0) continue ;
			cf1.getElementItems().add(tsvc) ;
		}
		Collections.sort(cf1.getElementItems()) ;
		
		List<Element> data = new ArrayList<Element>() ;
		data.add(cf1) ;
		data.add(ss) ;
		// Cached as a two-element list in the order Chartfield1, Sub-Service; getElement looks
		// entries up by element id, not by position.
		tableModel.setCachedItem("ku-itca-cf1", data) ;
	}

	private Element getElement(Application application, ViewAbstractTableModel tableModel, String name) {
		// Makes sure the cache is filled before it is read.
		loadParameters(application, tableModel) ;
		
		Object o = tableModel.getCachedItem("ku-itca-cf1") ;
		// Also covers non-balance models, where loadParameters caches nothing; callers then get an
		// empty element with the requested name.
		if ((o == null) || (!(o instanceof List<?>))) return new Element(name) ;
		
		List<Element> list = (List<Element>)o ;
		
		for (Element element : list) {
			if (!element.getElementId().equals(name)) continue ;
			return element ;
		}
		
		return new Element(name) ;
	}

	public TableCellEditor getCellEditor(Application application, ViewAbstractTableModel tableModel, int col) {
		// Assigned before the panel is built, because the CF1CellEditorPanel constructor calls
		// getElement with this field.
		this.tableModel = tableModel;
		
		if (dlg != null) {
			return dlg ;
		}
		
		panel = new CF1CellEditorPanel(application);
		dlg = new DialogCellEditor(application, panel);
		dlg.setButtonOnly(true);
		// Button-only and not editable, so the user cannot type a value into the cell; a value can
		// only come from the dialog, which a double click opens.
		dlg.setIsEditable(false);
		dlg.setClickCountToStart(2);

		return dlg;
	}

	public TableCellRenderer getCellRenderer(Application application, ViewAbstractTableModel tableModel, int col) {
		this.tableModel = tableModel;
		
		Element cf1 = getElement(application, tableModel, "Chartfield1") ;		
		// Built with Chartfield1, which after the merge also contains every Sub-Service code, so
		// cells holding either kind of code can be shown.
		return new ViewElementItemCellRenderer(application, cf1, true);
	}

	/**
	 * Every value is accepted, because the dialog only offers codes taken from the loaded lists.
	 */
	public boolean isValidValue(Application application, ViewAbstractTableModel tableModel, int row, int col, Object value) {
		return true;
	}

	public Class getOutputClass() {
		return String.class;
	}

	private class CF1CellEditorPanel extends DialogCellEditorPanel implements ListSelectionListener, MouseListener {

		/**
		 * The three lists match the tabs in order: 0 Sub-Service, 1 Overhead, 2 Project. setData
		 * and setDialog select tabs by these indices.
		 */
		private SearchableListBox ssList = new SearchableListBox(new Vector()) ;
		private SearchableListBox ovList = new SearchableListBox(new Vector()) ;
		private SearchableListBox cf1List = new SearchableListBox(new Vector()) ;
		private JTabbedPane tp ;

		public CF1CellEditorPanel(Application application) {
			super(application);
			setLayout(new BorderLayout(2, 2));
			setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Select Sub-Service or Project"))) ;
			tp = ComponentFactory.createStandardTabbedPane() ;
			tp.setTabPlacement(JTabbedPane.TOP) ;
			add(tp, BorderLayout.CENTER) ;

			Element ss = getElement(application, tableModel, "Sub-Service") ;
			Element cf1 = getElement(application, tableModel, "Chartfield1") ;

			// Projects are the merged Chartfield1 items minus every Sub-Service code, using the
			// same binary-search matching as loadParameters.
			ssList.setVector(ss.getElementItems()) ;
			// projects are the cf1 items that are not sub-services
			Vector<ElementItem> cf1s = new Vector<ElementItem>(cf1.getElementItems()) ;
			for (ElementItem svc : ss.getAllElementItems()) {
				ElementItem tsvc = new ElementItem(cf1, svc.getElementItem()) ;
				int i = Collections.binarySearch((List) cf1s, tsvc) ;
				if (i < 0) continue ;
				cf1s.remove(i) ;
			}
			Collections.sort(cf1s) ;

			// move the overhead items into their own list
			Vector<ElementItem> ovs = new Vector<ElementItem>() ;
			// Loops over a copy, because removing items from cf1s while looping over cf1s itself
			// would break the for-each. Codes starting with "ITSSOV", in any case, are moved to
			// the overhead list.
			for (ElementItem ov : new ArrayList<ElementItem>(cf1s)) {
				if (!ov.getElementItem().toUpperCase().startsWith("ITSSOV")) continue ;
				int i = Collections.binarySearch((List) cf1s, ov) ;
				if (i < 0) continue ;
				cf1s.remove(i) ;
				ovs.add(ov) ;
			}

			cf1List.setVector(cf1s) ;
			ovList.setVector(ovs) ;

			// The overhead and project tabs are rendered with Chartfield1's column widths, because
			// their items belong to that element.
			tp.add(application.getLocalName("Sub-Service"), assembleListAndSearcher(application, ssList, ss, UIConstants.ELEMENT_SMALL));
			tp.add(application.getLocalName("Overhead"), assembleListAndSearcher(application, ovList, cf1, UIConstants.PROJECT_SMALL)); 		
			tp.add(application.getLocalName("Project"), assembleListAndSearcher(application, cf1List, cf1, UIConstants.PROJECT_SMALL)); 		

		}

		private JScrollPane configListBox(Application application, SearchableListBox list, Element element, int imageIndex) {
			// Single selection, together with valueChanged clearing the other lists, keeps at most
			// one code selected in the whole panel.
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.addListSelectionListener(this); // update button state
			list.addMouseListener(this); // double-click handler
			int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(application, element) ;
			MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(application, widths);
			comboRenderer.setImage(application.getImage(imageIndex));
			list.setCellRenderer(comboRenderer);
			JScrollPane sp = new JScrollPane(list);
			sp.setPreferredSize(new Dimension(400, 400));
			return sp;

		}
		private ListSearcher createListSearcher(SearchableListBox list) {
			ListSearcher listSearcher = new ListSearcher(getApplication());
			listSearcher.setSearchableList(list);
			listSearcher.setCloseOnSelect(true);
			listSearcher.setDraggable(true);
			ComponentFactory.createFixedSizeButton(listSearcher, 50, 18);
			listSearcher.setDialogLocation(0);
			
			return listSearcher ;
		}

		private JPanel assembleListAndSearcher(Application application, SearchableListBox list, Element element, int imageIndex) {
			JPanel panel = new JPanel(new BorderLayout()) ;
			ListSearcher searcher = createListSearcher(list) ;
			panel.add(ComponentFactory.createLeftPanel(searcher), BorderLayout.NORTH) ;
			panel.add(configListBox(application, list, element, imageIndex), BorderLayout.CENTER) ;
			return panel ;
		}

		/**
		 * Left empty; the value is read on demand through getData.
		 */
		public void updateData() {
		
		}

		public String toString() {
			return getData().toString();
		}

		public String getToolTip() {
			return getApplication().getLocalName("Sub-Service / Project");
		}

		/**
		 * Return just the string of the selection.
		 */
		public Object getData() {
			int i = ssList.getSelectedIndex() ;
			if (i >= 0) {
				ElementItem item = (ElementItem)ssList.getVector().get(i) ;
				return item.getElementItem() ;
			}
			i = ovList.getSelectedIndex() ;
			if (i >= 0) {
				ElementItem item = (ElementItem)ovList.getVector().get(i) ;
				return item.getElementItem() ;
			}
			i = cf1List.getSelectedIndex() ;
			if (i >= 0) {
				ElementItem item = (ElementItem)cf1List.getVector().get(i) ;
				return item.getElementItem() ;
			}
			return "" ;
		}

		/**
		 * The code should always be passed in.
		 */
		public void setData(Object data) {
			// A formatter yields its data cell's text. Any other type, or a formatter with no
			// cell, leaves the value empty.
			String item = "" ;
			if (data instanceof String) {
				item = data.toString() ;
				
			} else if (data instanceof ViewDataCellFormatter) {
				ViewDataCellFormatter formatter = (ViewDataCellFormatter)data ;
				if ((formatter.getViewDataCell() != null) && (formatter.getViewDataCell().getDataCell() != null)) {
					item = formatter.getViewDataCell().getDataCell().getText() ;
				}
			}

			// Selections are cleared first, so a blank or unknown code leaves nothing selected and
			// the OK button disabled.
			ssList.getSelectionModel().clearSelection() ;
			ovList.getSelectionModel().clearSelection() ;
			cf1List.getSelectionModel().clearSelection() ;
			
			if (item.trim().length() == 0) return ;
			
			// Lookup keys are built with the same element names the lists were filled from, so
			// indexOf can match them. If a code is found in more than one list, the selections
			// made by each later match clear the earlier ones through valueChanged, so the last
			// list checked keeps the selection and its tab.
			ElementItem ss = new ElementItem(new Element("Sub-Service"), item) ;
			int i = ssList.getVector().indexOf(ss) ;
			if (i >= 0) {
				tp.setSelectedIndex(0) ;
				ssList.setSelectedIndex(i) ;
				ssList.scrollRectToVisible(ssList.getCellBounds(i, i));
			}
			
			ElementItem ov = new ElementItem(new Element("Chartfield1"), item) ;
			i = ovList.getVector().indexOf(ov) ;
			if (i >= 0) {
				tp.setSelectedIndex(1) ;
				ovList.setSelectedIndex(i) ;
				ovList.scrollRectToVisible(ovList.getCellBounds(i, i));
			}

			ElementItem cf1 = new ElementItem(new Element("Chartfield1"), item) ;
			i = cf1List.getVector().indexOf(cf1) ;
			if (i >= 0) {
				tp.setSelectedIndex(2) ;
				cf1List.setSelectedIndex(i) ;
				cf1List.scrollRectToVisible(cf1List.getCellBounds(i, i));
			}

		}

		public void setDialog(StdDialog dlg) {
			// The dialog becomes available only here, so the OK state, which setData could not set
			// while no dialog was attached, is set now. The tab holding the current selection is
			// then brought to the front.
			super.setDialog(dlg);
			dlg.getOkButton().setEnabled(ssList.getSelectedItemCount()>0 || ovList.getSelectedItemCount()>0 || cf1List.getSelectedItemCount()>0);
			if (cf1List.getSelectedItemCount() > 0) {
				tp.setSelectedIndex(2) ;
			} else if (ovList.getSelectedItemCount() > 0) {
				tp.setSelectedIndex(1) ;
			} else if (ssList.getSelectedItemCount() > 0) {
				tp.setSelectedIndex(0) ;
			}
		}

		// ListSelectionListener
		public void valueChanged(ListSelectionEvent e) {
			// A new selection in one list clears the other two, keeping at most one selected code
			// across all tabs. Clearing a list does not loop back here, because the count check
			// ignores lists left without a selection.
			if (e.getSource().equals(ssList)) {
				if (ssList.getSelectedItemCount()>0) {
					ovList.clearSelection() ;
					cf1List.clearSelection() ;
				}
			}
			if (e.getSource().equals(ovList)) {
				if (ovList.getSelectedItemCount()>0) {
					ssList.clearSelection() ;
					cf1List.clearSelection() ;
				}
			}
			if (e.getSource().equals(cf1List)) {
				if (cf1List.getSelectedItemCount()>0) {
					ovList.clearSelection() ;
					ssList.clearSelection() ;
				}
			}
			setOkButtonState();
		}

		public void mouseClicked(MouseEvent e) {
			// handle double click
			if (e.getClickCount() != 2) return;
			// A double click accepts the choice only when something is selected and a dialog is
			// attached.
			if (ssList.getSelectedItemCount() == 0 && ovList.getSelectedItemCount() == 0 && cf1List.getSelectedItemCount() == 0) return;
			if (getDialog() == null) return;
			getDialog().closeOK();
		}

		public void mousePressed(MouseEvent e) {
			// don't care
		}

		public void mouseReleased(MouseEvent e) {
			// don't care
		}

		public void mouseEntered(MouseEvent e) {
			// don't care
		}

		public void mouseExited(MouseEvent e) {
			// don't care
		}

		private void setOkButtonState() {
			// Does nothing until setDialog has attached a dialog.
			if (getDialog() == null) return;
			getDialog().getOkButton().setEnabled(ssList.getSelectedItemCount()>0 || ovList.getSelectedItemCount()>0 || cf1List.getSelectedItemCount()>0);
		}

	}

}

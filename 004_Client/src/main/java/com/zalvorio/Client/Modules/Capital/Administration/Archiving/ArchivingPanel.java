/*
 * Builds an administration screen with two side-by-side searchable project lists, one titled as
 * current and one as archived, joined by a drag-and-drop handler. setupPanel creates each list
 * with its scroll pane, a search button above it and a titled border, then hands both lists and a
 * JVM-local data flavor to ArchivesDNDTransferHandler. setComponentLists and enter load both lists
 * from the data model's project element and image. enter enables the lists only when this user
 * holds the sub-component lock. The search buttons are enabled only for a list that is enabled and
 * non-empty, and are re-evaluated after every dataChanged on either list.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Archiving;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationAbstractWiredPanel;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.Modules.Capital.CapitalPlanSubComponentBase;
import com.zalvorio.Client.Modules.Module;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Find.ListSearcher;
import com.zalvorio.Client.UIComponents.List.SearchableListBox;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;

public class ArchivingPanel extends AdministrationAbstractWiredPanel
{

	/**
	 * Owning sub-component, asked in enter whether its lock is held by this user.
	 */
	private CapitalPlanSubComponentBase subComponent;

	private ArchivesList currentProjectsList;
	private ArchivesList archivedProjectsList;

	private ListSearcher currentProjectsListSearcher;
	private ListSearcher archivedProjectsListSearcher;

	public ArchivingPanel(Application application,
			AdministrationWiredDataModel wiring, Module module,
			CapitalPlanSubComponentBase subComponent)
	{
		super(application, wiring, module);
		this.subComponent = subComponent;
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	protected void setupPanel()
	{
		// The anonymous subclass runs the list's own dataChanged first and then recomputes
		// searcher states, so a list emptied by a move does not keep an active search button.
		currentProjectsList = new ArchivesList(getApplication(), false)
		{
			public void dataChanged(Vector<ElementItem> changedData, boolean add)
			{
				super.dataChanged(changedData, add);
				ArchivingPanel.this.setComponentStates();
			}
		};
		// Installs a handler whose only source action is MOVE, so dragging out of either list
		// offers a move rather than a copy.
		currentProjectsList.setTransferHandler(new BasicTransferHandler());
		currentProjectsList.setVisibleRowCount(30);
		JPanel currentProjectsPanel = new JPanel(new BorderLayout());
		JScrollPane currentProjectsSP = new JScrollPane(currentProjectsList);
		currentProjectsSP.setPreferredSize(new Dimension(300, 300));
		currentProjectsListSearcher = createListSearcher(currentProjectsList);
		currentProjectsPanel.add(currentProjectsSP, BorderLayout.WEST);
		currentProjectsPanel.add(ComponentFactory
				.createLeftBox(currentProjectsListSearcher), BorderLayout.NORTH);
		// The title is a localized prefix followed by the data model's project title, so both
		// panels share the same project wording.
		String currentProjects = getApplication().getLocalName("Current ")
				+ getDataModel().getProjectsTitle(false, true);
		currentProjectsPanel.setBorder(ComponentFactory
				.createStandardTitledBorder(currentProjects));

		// Built the same way as the current list but with the constructor flag set to true.
		archivedProjectsList = new ArchivesList(getApplication(), true)
		{
			public void dataChanged(Vector<ElementItem> changedData, boolean add)
			{
				super.dataChanged(changedData, add);
				ArchivingPanel.this.setComponentStates();
			}
		};
		archivedProjectsList.setTransferHandler(new BasicTransferHandler());
		archivedProjectsList.setVisibleRowCount(30);
		JPanel archivedProjectsPanel = new JPanel(new BorderLayout());
		JScrollPane archivedProjectsSP = new JScrollPane(archivedProjectsList);
		archivedProjectsSP.setPreferredSize(new Dimension(300, 300));
		archivedProjectsListSearcher = createListSearcher(archivedProjectsList);
		archivedProjectsPanel.add(archivedProjectsSP, BorderLayout.WEST);
		archivedProjectsPanel.add(ComponentFactory
				.createLeftBox(archivedProjectsListSearcher), BorderLayout.NORTH);
		String archivedProjects = getApplication().getLocalName("Archived ")
				+ getDataModel().getProjectsTitle(false, true);
		archivedProjectsPanel.setBorder(ComponentFactory
				.createStandardTitledBorder(archivedProjects));

		// The JVM-local object MIME type lets dragged items travel as object references inside
		// this JVM rather than being serialized.
		DataFlavor dataFlavor = new DataFlavor(
				DataFlavor.javaJVMLocalObjectMimeType, "ElementItem");
		new ArchivesDNDTransferHandler(getDataModel(), currentProjectsList,
				archivedProjectsList, dataFlavor);

		Box listsBox = Box.createHorizontalBox();
		listsBox.add(currentProjectsPanel);
		listsBox.add(Box.createHorizontalStrut(2));
		listsBox.add(archivedProjectsPanel);

		add(listsBox, BorderLayout.WEST);

	}

	/**
	 * Configures the search button for one list: it closes its dialog once an item is selected,
	 * its dialog can be dragged, and the button is fixed at 50 by 18 pixels.
	 */
	private ListSearcher createListSearcher(SearchableListBox list)
	{
		ListSearcher listSearcher = new ListSearcher(getApplication());
		listSearcher.setSearchableList(list);
		listSearcher.setCloseOnSelect(true);
		listSearcher.setDraggable(true);

		ComponentFactory.createFixedSizeButton(listSearcher, 50, 18);

		listSearcher.setDialogLocation(0);
		return listSearcher;
	}

	/**
	 * A searcher is enabled only when its list has items and is itself enabled, so an empty list
	 * with 0 items keeps its button disabled even when editing is allowed.
	 */
	protected void setComponentStates()
	{
		currentProjectsListSearcher.setEnabled(currentProjectsList
				.getItemCount() > 0 && currentProjectsList.isEnabled());
		archivedProjectsListSearcher.setEnabled(archivedProjectsList
				.getItemCount() > 0 && archivedProjectsList.isEnabled());
	}

	protected void setComponentLists()
	{
		// Both lists receive the same project element and image and differ only by the flag given
		// at construction.
		currentProjectsList.setListData(getDataModel().getProjectElement(),
				getDataModel().getProjectsImage());
		archivedProjectsList.setListData(getDataModel().getProjectElement(),
				getDataModel().getProjectsImage());
		setComponentStates();
	}

	public void exit()
	{
	}

	public void enter()
	{
		setComponentLists();

		// Without the lock, both lists are disabled so no items can be moved.
		if (!subComponent.isComponentLockedByMe())
		{
			currentProjectsList.setEnabled(false);
			archivedProjectsList.setEnabled(false);
		}
		else
		{
			currentProjectsList.setEnabled(true);
			archivedProjectsList.setEnabled(true);
			// Searcher states are recomputed here because setComponentLists ran before the lists
			// were enabled, when their enabled state may still have been false.
			setComponentStates();
		}

	}

	/**
	 * Supplies only the MOVE source action and overrides nothing else.
	 */
	private class BasicTransferHandler extends TransferHandler
	{
		public BasicTransferHandler()
		{
			;
		}

		public int getSourceActions(JComponent c)
		{
			return TransferHandler.MOVE;
		}

	}

}

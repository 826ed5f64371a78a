package com.zalvorio.Client.UIComponents.Find;

import javax.swing.JComponent;

/**
 * A list of items that the search dialog can search through and choose from.
 */
public interface SearchableList
{
	public void startSearch();

	/**
	 * Searches from startIndex to the end, then from the start, and gives the index of the first
	 * item that matches, or -1.
	 */
	public int search(int startIndex, String searchString, boolean isCaseSensitive, boolean isStartsWith);

	public void select(int index);

	public void endSearch();

	public int getItemCount();

	public int getSelectedItemCount();

	public boolean isPopup();

	public boolean isPopupVisible();

	public void setPopupVisible();

	public JComponent getComponent();
}

package com.mirafen.ss;

/**
 * The list a view's adapter drops down under a combo box (ViewFactory.createComboBoxPopup); it
 * reports the choice or the cancel to the combo box's ViewListener.
 */
public interface SelectionList
{
}

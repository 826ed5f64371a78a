/*
 * Gives access to a book view through a single getter.
 */
package com.mirafen.ss;

public interface BookViewHolder
{
	BookViewApi getBookView();
}

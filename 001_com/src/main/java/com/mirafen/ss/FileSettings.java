package com.mirafen.ss;

/**
 * Marks the objects that act on a book's contents and settings on the user's behalf (actions,
 * ranges, views and book listeners); it gives them no members of their own.
 */
public interface FileSettings
{
}

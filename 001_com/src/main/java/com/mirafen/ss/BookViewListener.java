package com.mirafen.ss;

/**
 * A view of a book: it listens to the book's events.
 */
public interface BookViewListener extends BookListener
{
}

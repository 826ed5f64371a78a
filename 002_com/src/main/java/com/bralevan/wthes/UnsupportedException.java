package com.bralevan.wthes;

/**
 * An exception for indicating you're trying to do something you haven't paid for.
 */

public class UnsupportedException extends Exception {
}

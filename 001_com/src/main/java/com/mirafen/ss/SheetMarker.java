package com.mirafen.ss;

/**
 * Marker interface.
 */
public interface SheetMarker
{ }

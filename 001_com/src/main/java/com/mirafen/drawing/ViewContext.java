package com.mirafen.drawing;

/**
 * A page provider that places shapes on printed pages.
 */
public interface ViewContext
{
  ClientPainter getClientPainter();
}

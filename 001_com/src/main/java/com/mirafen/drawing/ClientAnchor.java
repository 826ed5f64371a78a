package com.mirafen.drawing;

import com.mirafen.util.CloneableNode;

/**
 * Where a top level shape is placed. The drawing's client (the sheet) makes and reads the anchors
 * of its shapes; a chart's elements use their bounds as anchors. Anchors are copied with clone and
 * copy.
 */
public interface ClientAnchor extends CloneableNode
{
}

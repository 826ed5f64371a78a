package com.mirafen.util;

/**
 * The item a point's data label and legend entry both hand their own labels to.
 */
public interface LabelContext extends LabelTarget
{
}

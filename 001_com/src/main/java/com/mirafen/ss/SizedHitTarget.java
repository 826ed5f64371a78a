package com.mirafen.ss;

import com.mirafen.util.CloneableNode;

/**
 * An object with a size that can be hit-tested at a point.
 */
public interface SizedHitTarget extends CloneableNode
{
    /**
     * Size of the target; hit() tests a point against it.
     */
    public int getWidth();
    public int getHeight();
    public boolean hit(int x, int y);
}

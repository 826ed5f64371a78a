/*
 * Extends CloneableNode with copy operations; each takes a CopyContext, copy methods write into a
 * given BufferKey and clone methods return one.
 */
package com.mirafen.util;

public interface Copyable extends CloneableNode
{
    public CloneableNode deepNewInstance(CopyContext copy);
    public void preallocateForCopy(BufferKey key, CopyContext copy);
    public void shallowCopy(BufferKey key, CopyContext copy);
    public BufferKey shallowClone(CopyContext copy);
    public void directCopy(BufferKey key, CopyContext copy);
    public BufferKey directClone(CopyContext copy);
    public void deepClear();
}

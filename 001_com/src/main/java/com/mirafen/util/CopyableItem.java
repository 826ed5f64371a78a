/*
 * Supplies a shared array strategy for CopyableItem arrays, built on the FontItem strategy. Its
 * shallow copy fills each destination slot with the source element's destination copy from the
 * CopyContext. Its element pass keeps the existing destination entry for copy-indexed elements and
 * clears every other slot.
 */
package com.mirafen.util;

public interface CopyableItem extends FormulaValue, FontItem
{
    public static final ArrayStrategy s_arrayStrategy = new ArrayStrategy();

    static class ArrayStrategy extends FontItem.ArrayStrategy
    {
        @Override
        public ObjectArray.Strategy getInstanceCopy()
        {
            // Each call returns a fresh strategy rather than the shared static one.
            return new ArrayStrategy();
        }

        @Override
        public void shallowCopy(final Object src[], final Object dst[], final int length, final ObjectArray object, final int index, CopyContext copy)
        {
            // The cast needs src to be a CopyableItem array at runtime; any other array type
            // throws ClassCastException.
            final CopyableItem srcArray[] = (CopyableItem[]) src;

            for(int l = 0; l < length; l++)
            {
                final CopyableItem item = srcArray[l];
                // Null source elements stay null instead of being asked for a copy.
                dst[l] = (item != null) ? item.getDstCopy(copy) : null;
            }
        }

        static final boolean $assertionsDisabled = false;

        @Override
        protected void copyElements(final FontItem src[], final FontItem dst[], final int length, CopyContext copy)
        {
            final CopyableItem srcArray[] = (CopyableItem[]) src;

            for(int l = 0; l < length; l++)
            {
                // a copy-indexed item must already have its copy in place
                if(srcArray[l] != null && srcArray[l].isCopyIndex())
                {
                    // This is a plain throw, so it fires whether or not JVM assertions are
                    // enabled.
                    if(srcArray[l].getDstCopy(copy) != dst[l])
                    throw new AssertionError();
                }
                else
                {
                    // Null source slots and items that are not copy-indexed leave a null
                    // destination slot.
                    dst[l] = null;
                }
            }
        }
    }
}

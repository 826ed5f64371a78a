package com.mirafen.util;

/**
 * An element of an ObjectArray that is copied with the array, such as a formula or a defined
 * name.
 */
public interface FontItem extends CloneableNode
{
	/**
	 * True when the element's copy is recorded in the copy pass by the element itself, so that
	 * the array takes that copy instead of making one.
	 */
	public default boolean isCopyIndex()
	{
		return false;
	}

	/**
	 * Copies arrays of FontItem elements: a full copy clones each element, unless the strategy
	 * leaves element copies to copyElements.
	 */
	public abstract static class ArrayStrategy implements ObjectArray.Strategy
	{
		public ObjectArray.Strategy getInstanceCopy()
		{
			return this;
		}

		public void shallowCopy(Object[] src, Object[] dst, int length, ObjectArray object, int index, CopyContext copy)
		{
			System.arraycopy(src, 0, dst, 0, length);
		}

		public void copy(Object[] src, Object[] dst, int length, ObjectArray object, CopyContext copy)
		{
			if (copiesElements())
			{
				for (int i = 0; i < length; i++)
				{
					dst[i] = (src[i] != null) ? ((FontItem) src[i]).clone(copy) : null;
				}
			}
			else
			{
				FontItem[] from = new FontItem[length];
				FontItem[] to = new FontItem[length];
				System.arraycopy(src, 0, from, 0, length);
				System.arraycopy(dst, 0, to, 0, length);
				copyElements(from, to, length, copy);
				System.arraycopy(to, 0, dst, 0, length);
			}
		}

		/**
		 * Whether a full copy clones the elements; otherwise copyElements fills them.
		 */
		protected boolean copiesElements()
		{
			return true;
		}

		protected void copyElements(FontItem[] src, FontItem[] dst, int length, CopyContext copy)
		{
			for (int i = 0; i < length; i++)
			{
				dst[i] = (src[i] != null) ? (FontItem) src[i].clone(copy) : null;
			}
		}
	}
}

package com.mirafen.util;

/**
 * A shared value that keeps track of its destination copy during a copy pass, through a
 * DstCopyState. Subclasses make and fill their copies in sharedNewInstance and sharedCopy; an
 * object that can supply its destination on demand says so in isUndoableRecording and makes it in
 * createPainter.
 */
public abstract class HintedBase implements FormulaValue
{
	private static final DstCopyState.Callback callback = new DstCopyState.Callback()
	{
		@Override
		public boolean hasDstCopyOnDemand(ReferenceValue ref, CopyContext context)
		{
			return ((HintedBase) ref).isUndoableRecording(context);
		}

		@Override
		public FormulaValue makeDstCopy(ReferenceValue ref, CopyContext context)
		{
			return ((HintedBase) ref).createPainter(context);
		}

		@Override
		public void onSetDstCopy(ReferenceValue ref, FormulaValue ref2, CopyContext context, boolean hasDstCopyOnDemand)
		{
		}

		@Override
		public DstCopyState getHelper(FormulaValue refVal)
		{
			return ((HintedBase) refVal).copyState;
		}

		@Override
		public ReferenceValue getBorrowingClient(ReferenceValue refVal)
		{
			return refVal;
		}

		@Override
		public void precopy(BufferKey srcRef, FormulaValue dst, CopyContext context)
		{
			((HintedBase) dst).sharedPreCopy(srcRef, context);
		}

		@Override
		public void sharedCopy(BufferKey srcRef, FormulaValue dst, CopyContext context)
		{
			((HintedBase) dst).sharedCopy(srcRef, context);
		}

		@Override
		public CloneableNode sharedNewInstance(ReferenceValue ref, CopyContext context)
		{
			return ((HintedBase) ref).sharedNewInstance(context);
		}

		@Override
		public void sharedDispose(ReferenceValue ref)
		{
			((HintedBase) ref).sharedDispose();
		}
	};

	private final DstCopyState copyState = new DstCopyState();

	public HintedBase()
	{
	}

	/**
	 * Copy constructor for subclasses; the base holds no state to copy.
	 */
	protected HintedBase(HintedBase source, CopyContext context)
	{
	}

	/**
	 * Makes the new instance that becomes this object's destination copy; by default through the
	 * class's copy constructor.
	 */
	protected CloneableNode sharedNewInstance(CopyContext context)
	{
		return (CloneableNode) ArrayUtil.newInstanceOf(this, context);
	}

	/**
	 * Copies the state of source into this object; subclasses copy their fields and call the base.
	 */
	protected void sharedCopy(BufferKey source, CopyContext context)
	{
	}

	/**
	 * Runs once per copy pass, before the first sharedCopy into this object.
	 */
	protected void sharedPreCopy(BufferKey source, CopyContext context)
	{
	}

	/**
	 * Tells whether this object can make its destination copy on demand in the pass.
	 */
	protected boolean isUndoableRecording(CopyContext context)
	{
		return false;
	}

	/**
	 * Makes the destination copy on demand; null when there is none.
	 */
	protected FormulaValue createPainter(CopyContext context)
	{
		return null;
	}

	/**
	 * True when the object was already handled in the pass that the context stands for.
	 */
	protected boolean matchesCopyHint(CopyContext context)
	{
		return false;
	}

	/**
	 * Records the link between this object and dst: with isThisSrc, dst becomes this object's
	 * destination copy, otherwise this object becomes the destination copy of dst.
	 */
	protected void setDstCopy(ReferenceValue dst, CopyContext context, boolean isThisSrc)
	{
		if (isThisSrc)
		{
			copyState.setDstCopy(this, (FormulaValue) dst, context, false, callback);
		}
		else
		{
			((HintedBase) dst).copyState.setDstCopy((FormulaValue) dst, this, context, false, callback);
		}
	}

	/**
	 * Releases what the object holds when it is disposed; nothing by default.
	 */
	protected void sharedDispose()
	{
	}

	final void disposeShared()
	{
		copyState.dispose(this, callback);
	}

	public CloneableNode newInstance(CopyContext context)
	{
		return (CloneableNode) copyState.newInstance(this, context, callback);
	}

	public void copy(BufferKey source, CopyContext context)
	{
		if (matchesCopyHint(context))
		{
			return;
		}
		HintedBase src = (HintedBase) source;
		copyState.copy(src, this, src.copyState, context, callback);
	}

	public ReferenceValue getDstCopy(CopyContext context)
	{
		if (context == null)
		{
			return this;
		}
		return copyState.getDstCopy(this, context, callback);
	}

	public void setDstCopy(ReferenceValue dst, CopyContext context)
	{
		if (context != null)
		{
			setDstCopy(dst, context, true);
		}
	}

	public boolean hasDstCopy(CopyContext context)
	{
		return context != null && copyState.hasDstCopy(this, context, callback);
	}

	public BufferKey clone(CopyContext context)
	{
		CloneableNode copy = newInstance(context);
		copy.copy(this, context);
		return copy;
	}

	/**
	 * Clones outside a copy pass.
	 */
	public Object clone()
	{
		return clone((CopyContext) null);
	}

	public void clear()
	{
	}

	/**
	 * Gives back spare capacity; the base holds none.
	 */
	public void shrink()
	{
	}

	public boolean isEmpty()
	{
		return false;
	}

	/**
	 * Objects compare as equal (0) only when they are the same object, unless a subclass compares
	 * contents.
	 */
	public int compare(BufferKey other, CopyContext context)
	{
		return (other == this) ? 0 : -1;
	}

	public int compare(BufferKey other, CompareOptions options)
	{
		return compare(other, (CopyContext) null);
	}

	public int compare(BufferKey other)
	{
		return compare(other, (CopyContext) null);
	}

	public boolean equals(BufferKey other)
	{
		return compare(other) == 0;
	}

	public boolean equals(BufferKey other, CopyContext context)
	{
		return compare(other, context) == 0;
	}
}

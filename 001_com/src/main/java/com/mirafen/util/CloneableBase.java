package com.mirafen.util;

/**
 * A table entry (ValueNode) whose new-instance, pre-copy, copy, destination-copy and dispose
 * steps all run through copyFrom with the strategy of the step, as CopyableElement does for plain
 * elements; subclasses shape their copying by overriding copyFrom and newInstanceEx.
 */
public abstract class CloneableBase extends ValueNode
{
	public CloneableBase()
	{
	}

	protected CloneableBase(CloneableBase source, CopyContext context)
	{
		super(source, context);
	}

	@Override
	protected final CloneableNode sharedNewInstance(CopyContext context)
	{
		CloneableBase copy = (CloneableBase) newInstanceEx(context);
		copy.copyFrom(this, context, CopyStrategy.getNewInstanceMethodStrategy());
		return copy;
	}

	/** Makes the new instance a copy starts from. */
	protected CloneableNode newInstanceEx(CopyContext context)
	{
		return super.sharedNewInstance(context);
	}

	@Override
	protected final void setDstCopy(ReferenceValue destination, CopyContext context, boolean isThisSource)
	{
		if (isThisSource && destination != null)
			((CloneableBase) destination).copyFrom(this, context, CopyStrategy.getSetDstCopyMethodStrategy());
		else
			super.setDstCopy(destination, context, isThisSource);
	}

	@Override
	protected final void sharedPreCopy(BufferKey source, CopyContext context)
	{
		copyFrom(source, context, CopyStrategy.getPreCopyMethodStrategy());
	}

	@Override
	protected final void sharedCopy(BufferKey source, CopyContext context)
	{
		copyFrom(source, context, CopyStrategy.getCopyMethodStrategy());
	}

	@Override
	protected final void sharedDispose()
	{
		CopyContext context = CopyContext.getCopyInfo();
		copyFrom(this, context, CopyStrategy.getDisposeMethodStrategy());
		context.release();
	}

	/**
	 * One copy step with strategy selector: copying copies the base state, setting the
	 * destination copy records it, disposing disposes; the other steps do nothing here.
	 */
	protected void copyFrom(BufferKey source, CopyContext context, CopyStrategy selector)
	{
		if (selector.isCopy())
			super.sharedCopy(source, context);
		else if (selector.isSetDstCopy())
			((CloneableBase) source).setBaseDstCopy(this, context);
		else if (selector.isDispose())
			super.sharedDispose();
	}

	private void setBaseDstCopy(ReferenceValue destination, CopyContext context)
	{
		super.setDstCopy(destination, context, true);
	}
}

/*
 * Makes every copy-lifecycle hook final and routes each one into copyEx with a CopyStrategy, so
 * subclasses override copyEx (and newInstanceEx) and not the individual hooks. In the base copyEx,
 * the copy, destination-copy and dispose strategies reach the superclass behaviour.
 */
package com.mirafen.util;

/**
 * Element whose new-instance, pre-copy, copy, destination-copy and
 * dispose steps are all routed through copyEx with a strategy.
 */
public class CopyableElement extends HintedBase
{
	private static Class[] copyTypes = new Class[]{ BufferKey.class, CopyContext.class, CopyStrategy.class };

	public CopyableElement()
	{
	}

	protected CopyableElement( CopyableElement copySrc, CopyContext copyInfo)
	{
		super( copySrc, copyInfo);
	}

	@Override
	protected final CloneableNode sharedNewInstance( CopyContext copyInfo)
	{
		// The subclass-built instance then receives this object's state through copyEx, with this
		// as source.
		CopyableElement newInstance = (CopyableElement) newInstanceEx( copyInfo);
		newInstance.copyEx( this, copyInfo, CopyStrategy.getNewInstanceMethodStrategy());
		return newInstance;
	}

	protected CloneableNode newInstanceEx( CopyContext copyInfo)
	{
		return super.sharedNewInstance( copyInfo);
	}

	@Override
	protected final void setDstCopy( ReferenceValue copyToDst, CopyContext copyInfo, boolean isThisSrc)
	{
		if (isThisSrc && copyToDst != null)
		{
			CopyableElement dstParent = (CopyableElement) copyToDst;
			// Runs on the destination with this as source; copyEx then calls back copyFromDst on
			// this object.
			dstParent.copyEx( this, copyInfo, CopyStrategy.getSetDstCopyMethodStrategy());
		}
		else
		{
			super.setDstCopy( copyToDst, copyInfo, isThisSrc);
		}
	}

	/**
	 * Lets copyEx, running on the destination, reach the superclass setDstCopy of the source
	 * object.
	 */
	private final void copyFromDst( ReferenceValue copyFromDst, CopyContext copyInfo, boolean isThisSrc)
	{
		super.setDstCopy( copyFromDst, copyInfo, isThisSrc);
	}

	@Override
	protected final void sharedPreCopy( BufferKey copyFromSrc, CopyContext copyInfo)
	{
		copyEx( copyFromSrc, copyInfo, CopyStrategy.getPreCopyMethodStrategy());
	}

	@Override
	protected final void sharedCopy( BufferKey copyFromSrc, CopyContext copyInfo)
	{
		copyEx( copyFromSrc, copyInfo, CopyStrategy.getCopyMethodStrategy());
	}

	@Override
	protected final void sharedDispose()
	{
		// The context is released only after copyEx, which uses it, returns.
		CopyContext copyInfo = CopyContext.getCopyInfo();
		copyEx( this, copyInfo, CopyStrategy.getDisposeMethodStrategy());
		copyInfo.release();
	}

	protected void copyEx( BufferKey copyFromSrc, CopyContext copyInfo, CopyStrategy kind)
	{
		// Throws ClassCastException if the source is not a CopyableElement.
		CopyableElement copySrc = (CopyableElement) copyFromSrc;
		if (kind.isCopy())
		{
			super.sharedCopy( copySrc, copyInfo);
		}
		else if (kind.isSetDstCopy())
		{
			copySrc.copyFromDst( this, copyInfo, true);
		}
		else if (kind.isDispose())
		{
			super.sharedDispose();
		}
	}
}

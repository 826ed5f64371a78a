package com.mirafen.mvc;

import com.mirafen.util.BufferKey;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.CopyStrategy;
import com.mirafen.util.ReferenceValue;

/**
 * An implementation of a member of a group
 * network which have the capability of being 
 * duplicated within a network.
 *
 */
public class CopyableGroupMember extends GroupMember
{
	protected CopyableGroupMember(CopyableGroupMember toCopy,CopyContext context)
	{
		super(toCopy,context);
	}

	/**
	 * Create an empty group member.
	 */
	public CopyableGroupMember()
	{
	}

	/**
	 * Create a copy of this object. 
	 *
	 * @param context - copy context. 
	 */
	@Override
	protected final CloneableNode sharedNewInstance(CopyContext context)
	{
		// newInstanceEx creates the instance; copyEx then runs under the new-instance strategy on
		// the copy.
		CopyableGroupMember copy = (CopyableGroupMember) newInstanceEx(context);
		copy.copyEx(this,context,CopyStrategy.getNewInstanceMethodStrategy());

		return copy;
	}

    /**
     * Override should be used for new instance field copies. 
     */
	protected CloneableNode newInstanceEx(CopyContext context)
	{
		return super.sharedNewInstance(context);
	}

    /**
     * Set the destination copy, through copyEx when requested.
     */
	@Override
	protected final void setDstCopy(ReferenceValue toPatch,CopyContext context,boolean useStrategy)
	{
		// Only with a strategy and a target is the call routed through the target's copyEx;
		// otherwise the inherited behavior runs directly.
		if (useStrategy && (toPatch != null))
		{
			((CopyableGroupMember) toPatch).copyEx(this,context,
				CopyStrategy.getSetDstCopyMethodStrategy());
		}

		else
		{
			super.setDstCopy(toPatch,context,useStrategy);
		}
	}

    /**
     * Call the inherited setDstCopy. 
     */
	private void copyViaSuper(ReferenceValue toPatch,
			CopyContext context,boolean useStrategy)
	{
		super.setDstCopy(toPatch,context,useStrategy);
	}

    /**
     * Handle a pre-copy request.
     */
	@Override
	protected final void sharedPreCopy(BufferKey ref,CopyContext context)
	{
		copyEx(ref,context,CopyStrategy.getPreCopyMethodStrategy());
	}

    /*
     * Handle a copy request. 
     */
	@Override
	protected final void sharedCopy(BufferKey ref,CopyContext context)
	{
		copyEx(ref,context,CopyStrategy.getCopyMethodStrategy());
	}

    /**
     * Dispose operation with access to internal references belonging
     * to the node. 
     */
	@Override
	protected final void sharedDispose()
	{
		CopyContext CI = com.mirafen.util.CopyContext.getCopyInfo();
		// The copy context is acquired here and released after the dispose pass.
		copyEx(this,CI,CopyStrategy.getDisposeMethodStrategy());
		CI.release();
	}

	/**
	 * Perform the operation selected by the copy strategy.
	 * Subclasses may override to change the default behavior.
	 */
	protected void copyEx(BufferKey ref,CopyContext context,
		CopyStrategy copyStrategy)
	{
		// Assumes ref is a CopyableGroupMember; another type throws ClassCastException.
		CopyableGroupMember other=(CopyableGroupMember) ref;

		if(copyStrategy.isCopy())
		{
			super.sharedCopy(ref,context);
		}
		else if(copyStrategy.isSetDstCopy())
		{
			// Calls back into the inherited setDstCopy on the other member, avoiding the override
			// that would loop into copyEx again.
			other.copyViaSuper(this,context,true);
		}
		else if(copyStrategy.isDispose())
		{
			super.sharedDispose();
		}
	}

	private static Class[] copyExParameterTypes={BufferKey.class,CopyContext.class,CopyStrategy.class};
}

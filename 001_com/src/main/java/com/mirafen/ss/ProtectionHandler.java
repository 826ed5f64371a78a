package com.mirafen.ss;

import com.mirafen.paint.CellContext;
import com.mirafen.paint.CellStyleBase;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CellUtilException;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;
import com.mirafen.util.PropertySet;

/**
 * The protection part of a format: locked and hidden, as cells have them (locked by default), and
 * lock text, which only formats created with lockTextAllowed (shapes with text) take.
 */
public class ProtectionHandler extends CellStyleBase implements CellProtection
{
	private final boolean lockTextAllowed;
	private boolean hidden;
	private boolean locked;
	private boolean lockText;

	public ProtectionHandler(CellContext context, boolean lockTextAllowed)
	{
		super(context);
		this.lockTextAllowed = lockTextAllowed;
	}

	protected ProtectionHandler(ProtectionHandler src, CopyContext context)
	{
		super(src, context);
		lockTextAllowed = src.lockTextAllowed;
	}

	@Override
	public CloneableNode newInstance(CopyContext context)
	{
		return new ProtectionHandler(this, context);
	}

	@Override
	public void init()
	{
		super.init();
		hidden = false;
		locked = true;
		lockText = lockTextAllowed;
	}

	@Override
	public void copy(BufferKey source, CopyContext context)
	{
		ProtectionHandler other = (ProtectionHandler) source;
		hidden = other.hidden;
		locked = other.locked;
		lockText = other.lockText;
		super.copy(source, context);
	}

	@Override
	public int compare(BufferKey source, CopyContext context)
	{
		int ret = super.compare(source, context);
		if (ret != 0)
			return ret;
		ProtectionHandler other = (ProtectionHandler) source;
		return hidden == other.hidden && locked == other.locked && lockText == other.lockText ? 0 : 1;
	}

	@Override
	public void validateProperty(PropertySet.EProperty property) throws CellUtilException
	{
		if (!(property instanceof CellProtection.EProperty) || (property == eLockText && !lockTextAllowed))
			throw new CellUtilException();
	}

	/**
	 * Takes the properties that are defined in other.
	 */
	public void combine(ProtectionHandler other)
	{
		if (other.isDefined(eHidden))
		{
			hidden = other.hidden;
			setDefineProp(eHidden, true);
		}
		if (other.isDefined(eLocked))
			setLocked(other.locked);
		if (other.isDefined(eLockText) && lockTextAllowed)
		{
			lockText = other.lockText;
			setDefineProp(eLockText, true);
		}
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public boolean isLockText()
	{
		return lockText;
	}

	public void setHidden(boolean s) throws CellUtilException
	{
		hidden = s;
		setDefineProp(eHidden, true);
	}

	public void setLocked(boolean s)
	{
		locked = s;
		setDefineProp(eLocked, true);
	}

	public void setLockText(boolean s) throws CellUtilException
	{
		validateProperty(eLockText);
		lockText = s;
		setDefineProp(eLockText, true);
	}
}

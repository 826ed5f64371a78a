/*
 * Cache entry keyed by a name that also carries an array of ArrayFunction objects.
 */
package formula;

import com.mirafen.ss.ArrayFunction;
import com.mirafen.util.BufferKey;
import com.mirafen.util.CharArrayView;
import com.mirafen.util.CloneableNode;
import com.mirafen.util.CopyContext;

public class NameRef extends CacheEntry
{
	public CharArrayView m_stName;
	public ArrayFunction[] m_objs;

	public NameRef(CharArrayView stName)
	{
		m_stName = stName;
	}

	/**
	 * Gives only equal (0) or unequal (1), never an order.
	 */
	public int compare(BufferKey theOther)
	{
		NameRef other = (NameRef)theOther;
		return m_stName.equals(other.m_stName) ? 0 : 1;
	}

	public CloneableNode newInstance(CopyContext ctx)
	{
		return new NameRef(m_stName);
	}

	/**
	 * Copies the references into a new array, so the ArrayFunction objects are shared; newInstance
	 * carries only the name.
	 */
	public void copy(BufferKey src, CopyContext ctx)
	{
		NameRef other = (NameRef)src;
		m_objs = new ArrayFunction[other.m_objs.length];
		System.arraycopy(other.m_objs, 0, m_objs, 0, other.m_objs.length);
	}

}

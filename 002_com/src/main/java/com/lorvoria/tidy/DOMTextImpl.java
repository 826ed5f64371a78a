package com.lorvoria.tidy;

import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

/**
 * Text node view over a tidy Node; it is read-only for splitting, since splitText always throws.
 */
public class DOMTextImpl extends DOMCharacterDataImpl implements Text {

	protected DOMTextImpl( Node adaptee )
	{
		super( adaptee );
	}

	public String getNodeName()
	{
		return "#text";
	}

	/**
	 * A code representing the type of the underlying object.
	 */
	public short getNodeType()
	{
		return TEXT_NODE;
	}


	/**
	 * Splitting text nodes is not supported.
	 * @param offset The 16-bit unit offset at which to split, starting
	 *   from <code>0</code>.
	 * @return never returns normally.
	 * @exception DOMException always thrown.
	 */
	public Text splitText(int offset)
	 throws DOMException {
		throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Not supported");
	}
}

/*
 * Declares an element's id, masking details, maximum length and natural-account flag.
 */
package com.zalvorio.ClientServer.Interfaces;

public interface RangeElement
{
	public String getElementId();  	
	public boolean isMasked();
	public String getMask();
	public int getMaxLength();
	public String getMaskedItem(String raw);
	public boolean isNaturalAccount();
}

/*
 * Callback through which a Modifiable object is reported as modified.
 */
package com.mirafen.paint;

public interface ModifyListener {
	void modified(Modifiable modifiable);
}

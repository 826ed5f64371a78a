/*
 * Marker for a routine's result object; it only requires Serializable.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import java.io.Serializable;

public interface AddInRoutineReturnValue extends Serializable {
	//marker interface
}

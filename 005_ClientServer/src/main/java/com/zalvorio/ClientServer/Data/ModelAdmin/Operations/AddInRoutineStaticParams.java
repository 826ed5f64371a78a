/*
 * Marker for a routine's fixed parameters; it only requires Serializable.
 */
package com.zalvorio.ClientServer.Data.ModelAdmin.Operations;

import java.io.Serializable;

public interface AddInRoutineStaticParams extends Serializable {
	//marker interface
}

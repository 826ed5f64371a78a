/*
 * One-method callback that receives a RowHeightAdjustment and answers with a boolean.
 */
package com.zalvorio.ClientServer.Data.Reporting.UIComponents;

public interface RowHeightAdjustmentListener {
    boolean rowHeightAdjustmentRequest(RowHeightAdjustment rowHeightAdjustment);
}

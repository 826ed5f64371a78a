/*
 * Common contract for the wiring adapters that copy one value between a Swing component and one
 * integer-keyed slot of a WiredDataModel, in either direction.
 */
package com.zalvorio.Client.UIComponents.Wiring;

import javax.swing.JComponent;

public interface WiredComponent
{
   public void updateModelFromComponent() ;
   public void updateComponentFromModel() ;
   public JComponent getBaseComponent() ;
   public int getBaseComponentId() ;
   public WiredDataModel getDataModel() ;
}

/*
 * Id-keyed value store that the wiring adapters read and write.
 */
package com.zalvorio.Client.UIComponents.Wiring;

public interface WiredDataModel
{
   public void updateObject(int id, Object object) ;
   public Object getObject(int id) ;
   public void registerChange(boolean registered) ;
}

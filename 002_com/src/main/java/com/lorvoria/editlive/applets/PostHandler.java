/*
 * Declares the actions for storing source, submitting and running custom actions, plus the applet
 * name and page ID lookups.
 */
package com.lorvoria.editlive.applets;

public interface PostHandler {

  public void performCustomAction(String customActionString);

  public void callSubmit();

  public void storeSource();

  String getAppletName();

  public String getPageID();

}

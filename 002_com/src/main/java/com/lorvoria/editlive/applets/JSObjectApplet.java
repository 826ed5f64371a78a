package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.java2.editor.upload.Uploader;

import netscape.javascript.JSObject;

/**
 * Applet for communication with the JSObject interface.
 */
public class JSObjectApplet extends ELJApplet {

  /**
   * Sets the HTML field value (in a form) so it can be
   * used by the HTML form.
   * Only implemented for the JSObject applet.
   */
  private void setFormValueWithJavaScript() {
    // The form field is named after the applet without its ELJ part; the styles go into the same
    // name with "_styles" added.
    String sTempName = getAppletNameWithoutELJ();
    Uploader up = new Uploader(getEdCommand());
    // Local resources are uploaded before the source is read, so the stored source reflects the
    // uploads.
    up.uploadLocalResources();
    String sSource = getSourceAccordingToReturnBodyOnlySetting();
    JSObject jsObject = JSObjectUtils.getWindow(this);
    JSObjectUtils.setFormValue(jsObject, getEdCommand().getUserAgent(), sTempName, sSource);
    JSObjectUtils.setFormValue(jsObject, getEdCommand().getUserAgent(), sTempName + "_styles", getEdCommand().getStyles());
  }


  public void callSubmit() {
    JSObject jsObject = JSObjectUtils.getWindow(this);
    JSObjectUtils.callSubmit(jsObject, getAppletName());
  }

  public void storeSource() {
    setFormValueWithJavaScript();
  }
}

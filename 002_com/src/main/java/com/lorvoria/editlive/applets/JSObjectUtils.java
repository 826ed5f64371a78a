package com.lorvoria.editlive.applets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.util.EscapeUtils;

import java.applet.Applet;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Helpers that call the page's script functions through a JSObject.
 */
public class JSObjectUtils {

  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.applets.JSObjectUtils");

  /**
   * The window of the page that holds the applet. The browser's Java plug-in, which gave it, does
   * not exist for this Java version, so there is none: this always throws JSException, as the
   * plug-in did when it could not give the window.
   */
  public static JSObject getWindow(Applet applet) {
    throw new JSException("The page window is not available: there is no browser Java plug-in.");
  }

  public static void setFormValue(JSObject jsObject, String userAgent, String fieldName, String content) {
    // Content is escaped for JavaScript only on Netscape 4; other browsers get it as it is.
    if (EditorCommandHandler.IS_NETSCAPE4) {
      StringBuffer sbTemp = new StringBuffer();
      EscapeUtils.escapeForJavaScript(content, sbTemp);
      content = sbTemp.toString();
    }
    Object[] oArgs = new Object[] { fieldName, content };
    jsObject.call("setFormValue", oArgs);
  }

  /**
   * Passes the applet name so the page script knows which editor is submitting.
   */
  public static void callSubmit(JSObject jsObject, String appletName) {
    log.debug("calling EditLiveCommonStatic_submitFunction with appletName: " + appletName);
    jsObject.call("EditLiveCommonStatic_submitFunction", new String[] { appletName });
  }


}

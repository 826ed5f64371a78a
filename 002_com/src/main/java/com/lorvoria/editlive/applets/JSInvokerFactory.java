/*
 * Creates a JSInvoker bound to the given script target object.
 */
package com.lorvoria.editlive.applets;

public class JSInvokerFactory {

  public JSInvoker createJSInvoker(Object jsobject) {
    return new JSInvoker(jsobject);
  }

}

/*
 * Calls a named page script function with string arguments on a pooled thread. invokeFunction
 * hands the work to a worker from the command handler's thread pool. callback then picks the route
 * from the stored target. A String target sends the built call text to ASCallback along with that
 * string. Any other non-null object is evaluated on as a JSObject, and a null target does nothing.
 * Errors are printed or logged at debug level, never rethrown to the caller.
 */
package com.lorvoria.editlive.applets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.pool.ThreadPool;
import com.lorvoria.editlive.osx.ASCallback;
import com.lorvoria.editlive.util.EscapeUtils;

import netscape.javascript.JSObject;

public class JSInvoker {
  
  private static final Log log = LogFactory.getLog(JSInvoker.class);

  private final Object _jsObject;
  
  public JSInvoker(Object jsObject) {
    _jsObject = jsObject;
  }
  
  public void invokeFunction(final JSFunctionCall function, final EditorCommandHandler command) {
    final ThreadPool pool = command.getThreadPool();
    pool.borrowObject().setTask(new Runnable() {
        public void run() {
          JSInvoker.this.callback(command, function.getFunctionName(), function.getFunctionParameters(), _jsObject);
        }
    });
  }
  
  void callback(EditorCommandHandler edCommand, String function, String[] args, Object jsobject) {
    if (jsobject instanceof String) {
      try {
        StringBuffer buf = getArguments(function, args);
        ASCallback.doCallback(edCommand, buf.toString(), (String) jsobject);
      }
      catch (Exception exp) {
        System.err.println("Error while running AppleScript: ");
        exp.printStackTrace();
      }
    }
    else if (jsobject != null) {
      try {
        javaScriptEvalFunction(function, args, jsobject);
      } catch (Exception e) {
        log.debug("Error while performing callback.", e);
      }
    }
  }

  /**
   * Builds the call text with each argument wrapped in double quotes and escaped. For example, f
   * with arguments a and b gives f("a", "b"); and an empty array gives f();.
   */
  private StringBuffer getArguments(String function, String[] args) {
    StringBuffer buf = new StringBuffer(function);
    buf.append("(");
    for (int i = 0; i < args.length; i++) {
      buf.append("\"");
      EscapeUtils.escapeForJavaScript(args[i], buf);
      buf.append("\"");
      if (i + 1 < args.length) {
        buf.append(", ");
      }
    }
    buf.append(");");
    return buf;
  }

  private void javaScriptEvalFunction(String function, String[] args, Object jsobject) {
    StringBuffer call = getArguments(function, args);
    log.debug("Calling: " + call);
    eval(call.toString(), jsobject);
  }

  /**
   * Casts the target to JSObject, so a target of another type throws ClassCastException, which
   * callback catches and logs.
   */
  protected void eval(String javaScriptString, Object jsobject) {
    JSObject jsObject = (JSObject) jsobject;
    jsObject.eval(javaScriptString);
  }

}

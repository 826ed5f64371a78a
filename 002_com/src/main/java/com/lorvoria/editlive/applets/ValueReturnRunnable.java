/*
 * Runs doRun and keeps either its result or whatever it threw, so another thread can later call
 * getValue. getValue either returns that result or rethrows the stored throwable. Called before
 * run, getValue returns null.
 */
package com.lorvoria.editlive.applets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ValueReturnRunnable implements Runnable {

  private static final Log log = LogFactory.getLog(ValueReturnRunnable.class);
  
  public Throwable thrownError;

  public Object result;

  /**
   * @see java.lang.Runnable#run()
   */
  public void run() {
    try {
      result = doRun();
    }
    catch (Throwable t) {
      thrownError = t;
    }
  }

  public abstract Object doRun() throws Exception;

  public Object getValue() throws Exception {
    if (thrownError != null) {
      log.debug("Exception thrown by ValueReturn Original call stack:", new Exception());
      log.debug("Thrown error from ValueReturnRunnable:", thrownError);
      if(thrownError instanceof Exception) {
        throw (Exception)thrownError;
      } else if(thrownError instanceof Error) {
        throw (Error)thrownError;
      }
      // Reached only for a Throwable that is neither an Exception nor an Error; it is wrapped in a
      // RuntimeException.
      throw new RuntimeException(thrownError);
    }
    return result;
  }

}

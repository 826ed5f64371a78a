/*
 * Clears the references held in an instance's fields. It walks from the runtime class up through
 * each superclass and stops at the first class whose name contains javax.swing or JFCTestCase.
 * Every eligible field is set to null, and a Window value is disposed first. Subclasses can
 * override logVariableFinalButNotStatic to change how final instance fields are reported.
 */
package com.lorvoria.editlive.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reflection utilities.
 */
public class ReflectionUtils {
	private static final Log log = LogFactory.getLog(ReflectionUtils.class);
  
  public static boolean isCanditateForCleanup(Field field) {
    // Skips primitive fields, static final fields, and the fields named loadingSync and this$0,
    // the reference an inner class holds to its outer instance.
    return !field.getType().isPrimitive() && !isFinalStatic(field)
    	&& !field.getName().equals("loadingSync") && !field.getName().equals("this$0");
  }
  
  private static boolean isFinalStatic(Field field) {
  	return Modifier.isFinal(field.getModifiers()) && Modifier.isStatic(field.getModifiers());
  }

  public void cleanupClassVariables(Object classInstance) throws IllegalAccessException {
    Class declaredClass = classInstance.getClass();
    while (declaredClass != null && canClear(declaredClass)) {
      clearClassVariables(declaredClass, classInstance);
      declaredClass = declaredClass.getSuperclass();
    }
  }

  private static boolean canClear(Class instanceClass) {
    return instanceClass.getName().indexOf("javax.swing") < 0 && instanceClass.getName().indexOf("JFCTestCase") < 0;
  }

  private void clearClassVariables(Class instanceClass, Object classInstance) throws IllegalAccessException {
    Field[] variables = instanceClass.getDeclaredFields();
    for (int i = 0; i < variables.length; i++) {
      Field variable = variables[i];
      if (isCanditateForCleanup(variable)) {
      	// A final instance field is only reported and is left unchanged.
      	if (Modifier.isFinal(variable.getModifiers())) {
      		logVariableFinalButNotStatic(classInstance, "Cannot clear variable " + variable.getName() + ": declared final but not static");
      	} else {
	        // setAccessible allows private fields to be read and cleared. A static field that is
	        // not final also passes the candidate check, so clearing it resets the class-wide
	        // value.
	        variable.setAccessible(true);
	        Object instance = variable.get(classInstance);
	        if (instance instanceof Window) {
	          ((Window)instance).dispose();
	        }
	        variable.set(classInstance, null);
      	}
      }
    }
  }

  protected void logVariableFinalButNotStatic(Object classInstance, String errorMessage) {
  	log.error(errorMessage);
  }
}

/*
 * Finds the DTD that Swing's HTML parser uses by reading private static fields of ParserDelegator
 * through reflection. dtd() first reads the static field named "dtd". If that gives null, it reads
 * the static field "DTD_KEY" and uses its value as a key into the current AppContext. Either value
 * must pass checkDtd. If both lookups give null, dtd() throws IllegalStateException.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;

import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.ParserDelegator;

import sun.awt.AppContext;

public class DefaultDtdGetter implements DtdGetter {
    /**
     * Only static fields of this class can be read, because field() passes null as the receiver to
     * Field.get.
     */
    Class target = ParserDelegator.class;
    Log log = LogFactory.getLog(DefaultDtdGetter.class);

    public DTD dtd() {
        // try the field
        Object fieldValue = field("dtd");

        // if the field is there, use it.
        if (fieldValue != null) {
            return checkDtd(fieldValue);
        }

        // otherwise, lets try using the appcontext.
        Object appValue = appContextValue("DTD_KEY");
        // Reached only when the "dtd" field is missing, unreadable or null.
        if (appValue != null) {
            return checkDtd(appValue);
        }

        throw new IllegalStateException("Could not obtain DTD field for " + target);
    }

    private DTD checkDtd(Object fieldValue) {
        Class expectedType = DTD.class;
        Class cls = fieldValue.getClass();
        // A value of the wrong type is logged and rejected rather than returned through a failing
        // cast at the call site.
        if (!expectedType.isAssignableFrom(cls)) {
            String message = "Expected " + cls + " to be of type" + DTD.class;
            log.error(message);
            throw new IllegalStateException(message);
        }
        else {
            return (DTD) fieldValue;
        }
    }

    private Object appContextValue(String appKeyFieldName) {
        // The value stored in the static "DTD_KEY" field, not the field name, is the key looked up
        // in the current AppContext.
        Object appKey = field(appKeyFieldName);
        AppContext appContext = AppContext.getAppContext();
        return appContext.get(appKey);
    }

    private Object field(String name) {
        try {
            Field field = target.getDeclaredField(name);
            field.setAccessible(true);
            // Any exception is logged at debug level and turned into null, so dtd() can fall back
            // to its next strategy instead of failing.
            return field.get(null);
        }
        catch (Exception e) {
            log.debug("Failed to retrieve field " + name + " from " + target);
            return null;
        }
    }

}

/*
 * Supplies CSS.Attribute objects for property names: the one Swing's CSS.getAttribute already
 * knows, or else a new one built through reflection on CSS.Attribute's non-public constructor
 * taking name, default value and inherited flag. Reflectively built attributes are cached by name,
 * so repeated requests for the same name return one instance. The public constants are created
 * this way during class initialization, using class references that are loaded lazily.
 */
package com.lorvoria.editlive.java2.editor.css;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.text.html.CSS;

/**
 * Library of CSS attributes not included with Swing.
 */
public class LorvoriaCSSAttributes
{
    private static final Log log = LogFactory.getLog(LorvoriaCSSAttributes.class);

    /**
     * Must stay declared above the constants: static fields initialize in source order, so if it
     * came later, the constants' calls into getCSSAttribute would see a null map.
     */
    private static Map _attributeCache = new Hashtable();

    // border related style sheet stuff
    public static final CSS.Attribute BORDER_LEFT_STYLE = getCSSAttribute("border-left-style", Boolean.FALSE);
    public static final CSS.Attribute BORDER_RIGHT_STYLE = getCSSAttribute("border-right-style", Boolean.FALSE);
    public static final CSS.Attribute BORDER_TOP_STYLE = getCSSAttribute("border-top-style", Boolean.FALSE);
    public static final CSS.Attribute BORDER_BOTTOM_STYLE = getCSSAttribute("border-bottom-style", Boolean.FALSE);

    public static final CSS.Attribute BORDER_LEFT_COLOR = getCSSAttribute("border-left-color", Boolean.FALSE);
    public static final CSS.Attribute BORDER_RIGHT_COLOR = getCSSAttribute("border-right-color", Boolean.FALSE);
    public static final CSS.Attribute BORDER_TOP_COLOR = getCSSAttribute("border-top-color", Boolean.FALSE);
    public static final CSS.Attribute BORDER_BOTTOM_COLOR = getCSSAttribute("border-bottom-color", Boolean.FALSE);

    /**
     * The only constant created with inherit set to TRUE; the others pass FALSE.
     */
    public static final CSS.Attribute BORDER_COLLAPSE = getCSSAttribute("border-collapse", Boolean.TRUE);


    public static final CSS.Attribute PAGE_BREAK_AFTER = getCSSAttribute("page-break-after",Boolean.FALSE);

    public static final CSS.Attribute LORVORIA_VISIBLE = getCSSAttribute("lorvoria-visible", Boolean.FALSE);


    /**
     * Lists the border, border-collapse and page-break-after attributes in their declaration
     * order.
     */
    public static final CSS.Attribute allAttributes[] =
        { BORDER_LEFT_STYLE, BORDER_RIGHT_STYLE, BORDER_TOP_STYLE, BORDER_BOTTOM_STYLE,
          BORDER_LEFT_COLOR, BORDER_RIGHT_COLOR, BORDER_TOP_COLOR, BORDER_BOTTOM_COLOR,
          BORDER_COLLAPSE,PAGE_BREAK_AFTER};

    public static CSS.Attribute getCSSAttribute(String attributeName, Boolean inherit)
    {
        // first check to see if Swing already knows it
        CSS.Attribute att = CSS.getAttribute(attributeName);

        if(att == null) // nope (we'll try swing reflection!)
        {
            // The cache is consulted only for names Swing does not know, so Swing's own attributes
            // are never stored here.
            att = (CSS.Attribute) _attributeCache.get(attributeName); // first check the cache
            if(att == null) // still not got an att object
            {
                try
                {
                    // the constructor is not public, so make it accessible
                    Constructor constr = getAttributeClass().getDeclaredConstructor(new Class[] { getStringClass(), getStringClass(), boolean.class });
                    constr.setAccessible(true);

                    // create the attribute with no default value
                    att = (CSS.Attribute) constr.newInstance(new Object[] { attributeName, null, inherit });
                    _attributeCache.put(attributeName, att); // now that's good and ready for next time!
                }
                catch(Exception ex)
                {
                    // On failure nothing is cached and null is returned, so a later call with the
                    // same name tries the reflection again.
                    log.error("Failed to create CSS Attribute.", ex);
                }
            }
        }

        return att;
    }

    // Lazily loaded class references used for the reflective construction.
    static Class stringClass;

    /**
     * Neither field has an initializer, so the values set while the constants above are created
     * are not reset when initialization reaches these lines.
     */
    static Class attributeClass;

    static Class getStringClass()
    {
        if (stringClass == null)
            stringClass = loadClass("java.lang.String");
        return stringClass;
    }

    static Class getAttributeClass()
    {
        if (attributeClass == null)
            attributeClass = loadClass("javax.swing.text.html.CSS$Attribute");
        return attributeClass;
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an Error that keeps the original as its cause, so
            // callers need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}

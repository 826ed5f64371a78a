package com.lorvoria.editlive.common;

import java.lang.reflect.Method;

/** Finds methods for reflective calls, including non-public ones declared by a superclass. */
public final class PrivilegedAccessor {

    private PrivilegedAccessor() {
    }

    /** The method of that name and parameter types on the class or its superclasses, made accessible. */
    public static Method getMethod(Class cls, String name, Class[] parameterTypes) throws NoSuchMethodException {
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // Look further up.
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }
}

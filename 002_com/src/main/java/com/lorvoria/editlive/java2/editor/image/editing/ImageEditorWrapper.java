/*
 * Finds three static image-editing methods by reflection on classes loaded through a
 * caller-supplied class loader, keeps them in static fields and forwards calls to them.
 * loadImageEditorMethods must run first; until it has found a method, the matching wrapper falls
 * back: resampleImages does nothing, copyImageForModification returns null and constrainImageSize
 * returns its input file. The parameter types used in the lookups are resolved through
 * Class.forName and cached in package-level fields. invokeStaticMethod lets an OutOfMemoryError
 * raised inside the invoked method surface as itself, while the wrappers log other failures at
 * debug level and return their fallback.
 */
package com.lorvoria.editlive.java2.editor.image.editing;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class deals with checking for the existence of the Image Editing classes.
 * The image editing methods are looked up reflectively through the class loader
 * supplied, and are only invoked once they have been found.
 */
public class ImageEditorWrapper {

    private static final Log log = LogFactory.getLog(ImageEditorWrapper.class);

    private static final String IMAGE_EDITING_UTILS_ClASS_NAME = "com.lorvoria.editlive.imageEditor.ImageEditingUtils";
    private static final String IMAGE_EDITOR_EFFECTS_CLASS_NAME = "com.lorvoria.editlive.imageEditor.ImageEditorEffects";

    private static Method _resampleImages;
    private static Method _copyImageForModification;
    private static Method _constrainImageSize;

    /**
     * True only when all three lookups succeeded; if loading stopped partway, some fields stay set
     * but this is false, so the next load call repeats every lookup.
     */
    private static boolean imageEditingClassesAvailable() {
        return (_resampleImages != null && _constrainImageSize != null && _copyImageForModification != null);
    }

    public static void loadImageEditorMethods(ClassLoader imageEditorLoader) throws Exception {
        // Locking on the class keeps two threads from running the lookups at the same time.
        synchronized (ImageEditorWrapper.class) {
            if (!imageEditingClassesAvailable()) {
                loadStaticImageEditorMethods(imageEditorLoader);
            }
        }
    }

    private static void loadStaticImageEditorMethods(ClassLoader imageEditorLoader) throws Exception {
        Class imageEditorEffectsClass = imageEditorLoader.loadClass(IMAGE_EDITOR_EFFECTS_CLASS_NAME);
        // getMethod needs exact parameter types, and these come from Class.forName, that is this
        // class's own loader, not imageEditorLoader; each type is resolved once and cached in the
        // static fields below.
        _resampleImages = imageEditorEffectsClass.getMethod("resampleImages", new Class[]{htmlPaneClass == null ? (htmlPaneClass = loadClass("com.lorvoria.editlive.java2.editor.HTMLPane")) : htmlPaneClass});
        _constrainImageSize = imageEditorEffectsClass.getMethod("constrainImageSize", new Class[]{fileClass == null ? (fileClass = loadClass("java.io.File")) : fileClass, htmlPaneClass == null ? (htmlPaneClass = loadClass("com.lorvoria.editlive.java2.editor.HTMLPane")) : htmlPaneClass});

        // If this class cannot be loaded, the two effects methods are already set but this one
        // stays null, so the availability check stays false.
        Class imageEditingUtilsClass = imageEditorLoader.loadClass(IMAGE_EDITING_UTILS_ClASS_NAME);
        _copyImageForModification = imageEditingUtilsClass.getMethod("copyImageForModification", new Class[]{stringClass == null?(stringClass = loadClass("java.lang.String")):stringClass, htmlPaneClass == null ? (htmlPaneClass = loadClass("com.lorvoria.editlive.java2.editor.HTMLPane")) : htmlPaneClass});
    }

    public static void resampleImages(HTMLPane htmlPane) {
        if (_resampleImages != null) {
            try {
                invokeStaticMethod(_resampleImages, new Object[]{htmlPane});
            } catch (Throwable e) {
                log.debug("Unable to resample images", e);
            }
        }
    }

    public static String copyImageForModification(String currentImgURL, HTMLPane container) {
        if (_copyImageForModification != null) {
            try {
                return (String) invokeStaticMethod(_copyImageForModification, new Object[]{currentImgURL, container});
            } catch (Exception e) {
                log.debug("Unable to copy image", e);
            }
        }
        // Null means the method was never found or the call failed.
        return null;
    }

    public static File constrainImageSize(File localImageFile, HTMLPane htmlPane) {
        if (_constrainImageSize != null) {
            try {
                return (File) invokeStaticMethod(_constrainImageSize, new Object[]{localImageFile, htmlPane});
            } catch (Exception e) {
               log.debug("Unable to constrain image size", e);
            }
        }
        // The unchanged input file is the fallback when the method is missing or fails.
        return localImageFile;
    }

    private static Object invokeStaticMethod(Method method, Object args[]) throws Exception {
        try{
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Only an OutOfMemoryError is unwrapped and given the wrapper's stack trace; any other
            // cause is rethrown still wrapped in the InvocationTargetException.
            if (cause instanceof OutOfMemoryError) {
                cause.setStackTrace(e.getStackTrace());
                throw (OutOfMemoryError) cause;
            } else {
                throw e;
            }
        }
    }

    /**
     * Cached parameter types, null until loadClass first fills them.
     */
    static Class htmlPaneClass;
    static Class fileClass;
    static Class stringClass;

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException e) {
            // The checked lookup failure becomes an unchecked error with the original exception
            // kept as its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }


}

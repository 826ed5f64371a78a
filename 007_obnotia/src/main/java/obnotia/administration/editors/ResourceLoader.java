package obnotia.administration.editors;

import java.io.InputStream;

/**
 * Class for loading certain resources
 */
class ResourceLoader implements java.security.PrivilegedAction {
    private String name;    
    static Class htmlEditorKitClass;
    
    /**
     * Initializes the class
     * @param name The name of the resource
     */
    ResourceLoader(String name) {
        this.name= name;
    }
    /**
     * Runs the action
     */
    public Object run() {
        // The class is looked up lazily and cached in a static field shared by all instances,
        // without synchronization.
        if(htmlEditorKitClass == null)
            htmlEditorKitClass= loadClass("javax.swing.text.html.HTMLEditorKit");
        // Resource names are resolved relative to the javax.swing.text.html package, through the
        // HTMLEditorKit class.
        return htmlEditorKitClass.getResourceAsStream(name);
    }
    
    /**
     * Retrieves the resource 
     * @param name The name of the resource
     * @return InputStream
     */
    public static InputStream getResourceAsStream(String name) {
        java.security.PrivilegedAction loader= new ResourceLoader(name);
        // Runs the lookup with this code's own privileges, so a caller with less permission can
        // still read the resource.
        return (InputStream)java.security.AccessController.doPrivileged(loader);
    }
    /**
     * Loads a class
     * @param className The name of the class
     * @return Class
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }catch(ClassNotFoundException e) {
            // A missing class is rethrown as an Error. Callers therefore do not need to handle a
            // checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

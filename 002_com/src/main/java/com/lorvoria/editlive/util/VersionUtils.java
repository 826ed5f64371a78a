package com.lorvoria.editlive.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.StringTokenizer;

/**
 * A utility class that provides information about what platform the app is being run on.
 * Makes it easier to avoid writing incorrect code.
 */
public class VersionUtils {
    private static final Log log = LogFactory.getLog(VersionUtils.class);

    // The minor Java, e.g. 5
    public static int MINOR_VERSION;

    // The major Java, e.g. 1
    public static int MAJOR_VERSION;

    // Numeric parts of the Java version, e.g. {1, 5, 0}
    public static int[] FULL_VERSION;

    // Are we on a Mac?
    public static boolean IS_MAC;

    // Are we on 10.5 (Leopard) or higher?
    public static boolean IS_10_5_OR_HIGHER;

    // Are we on Windows?
    public static boolean IS_WINDOWS;

    // Are we on Windows Vista or higher?
    public static boolean IS_VISTA_OR_HIGHER;

    // Are we on Solaris?
    public static boolean IS_SOLARIS;

    static {
        // Here we detect the major and minor java versions and give it to other code
        initProperties();

        // The Dialog fix is only hooked on 1.6 exactly, because the check needs MAJOR_VERSION 1
        // and MINOR_VERSION 6, which initProperties must have set first.
        if (isJava6()) {
            fixJava6DialogMemoryLeak();
        }
    }

    /**
     * Runs once from the static block, so every public flag stays at its default false or zero
     * until this returns.
     */
    static void initProperties() {
        // mrj.version is read twice, and a missing or empty value both count as not a Mac.
        IS_MAC = System.getProperty("mrj.version") != null && !System.getProperty("mrj.version").equals("");
        IS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;
        // A plain substring test, so any os.name containing "sun" in any case sets this flag.
        IS_SOLARIS = System.getProperty("os.name").toLowerCase().indexOf("sun") != -1;

        String fullVers = System.getProperty("java.version");
        // "1.6.0_20" splits on '.', '_' and '-' into {1, 6, 0, 20}.
        FULL_VERSION = parseVersionParts(fullVers);

        // Major version is probably 1
        MAJOR_VERSION = FULL_VERSION[0];
        // A one-part version such as "9" gives MAJOR_VERSION 9 and MINOR_VERSION 0.
        MINOR_VERSION = FULL_VERSION.length > 1 ? FULL_VERSION[1] : 0;

        int[] osVersion = parseVersionParts(System.getProperty("os.version"));
        if (IS_MAC) {
            // Both parts are tested on their own, so 10.5 and 11.6 pass but 11.0 fails, because
            // its second part 0 is below 5.
            IS_10_5_OR_HIGHER = versionPartIsAtLeast(osVersion, 0, 10) && versionPartIsAtLeast(osVersion, 1, 5);
        } else if (IS_WINDOWS) {
            // The Windows os.version string starts with 6 on Vista and later, so only the first
            // part is checked.
            IS_VISTA_OR_HIGHER = versionPartIsAtLeast(osVersion, 0, 6);
        }
    }

    /**
     * Registers a listener for window events for the whole application. A failure while getting
     * the field is logged and never stops class loading.
     */
    private static void fixJava6DialogMemoryLeak() {
        try {
            // When a dialog is closed, remove it from the private modal dialogs collection of
            // java.awt.Dialog so that it can be garbage collected.
            final Field field = Dialog.class.getDeclaredField("modalDialogs");
            // The field is private in java.awt.Dialog, so reading it needs access turned on. This
            // throws if it is refused, and the outer catch handles that.
            field.setAccessible(true);
            AWTEventListener dialogCloseListener = new AWTEventListener() {
                public void eventDispatched(AWTEvent event) {
                    // Only WINDOW_CLOSED matters, because the dialog is removed from the
                    // collection only once it is fully disposed.
                    if (event.getID() == WindowEvent.WINDOW_CLOSED) {
                        Object source = event.getSource();
                        if (source instanceof Dialog) {
                            Dialog dialog = (Dialog) source;
                            try {
                                // modalDialogs is read through the dialog instance but is held per
                                // class, so every closed dialog hits the same collection.
                                Collection modalDialogs = (Collection) field.get(dialog);
                                // Holding the AWT tree lock keeps Dialog's own code from changing
                                // the collection while this loop removes from it.
                                synchronized (dialog.getTreeLock()) {
                                    // The loop repeats until remove returns false, so a dialog
                                    // listed more than once loses every entry.
                                    while (modalDialogs.remove(dialog)) {
                                        ;
                                    }
                                }
                            } catch (Throwable t) {
                                // Errors here are only logged, so a failure never reaches the
                                // event dispatch thread.
                                log.error("Error while attempting to fix memory leak", t);
                            }
                        }
                    }
                }
            };

            // Without WINDOW_EVENT_MASK the toolkit would send no window events to this listener.
            Toolkit.getDefaultToolkit().addAWTEventListener(dialogCloseListener, WindowEvent.WINDOW_EVENT_MASK);
        } catch (Throwable t) {
            // If we can't get to the private field, oh well
            log.error("Unable to hook Java 6 memory leak fix", t);
        }
    }

    /**
     * Reads one int per token. A token that is not a number leaves 0 in its slot, so "1.6.0-beta"
     * becomes {1, 6, 0, 0}. A string with no tokens gives an empty array.
     */
    private static int[] parseVersionParts(String fullVers) {
        StringTokenizer st = new StringTokenizer(fullVers, "._-");
        int count = st.countTokens();
        // An empty array here would make FULL_VERSION[0] in initProperties throw.
        int[] parsedVersion = new int[count];
        for (int i = 0; i < count; i++) {
            try {
                parsedVersion[i] = Integer.parseInt(st.nextToken());
            } catch (NumberFormatException e) {
                System.err.println("Failed to parse java version: " + e.getMessage());
            }
        }
        return parsedVersion;
    }

    /**
     * @return true is this instance of java is 1.3
     */
    public static boolean isJava3() {
        return MINOR_VERSION == 3 && MAJOR_VERSION == 1;
    }

    /**
     * @return true is this instance of java is 1.4.
     */
    public static boolean isJava4() {
        return MINOR_VERSION == 4 && MAJOR_VERSION == 1;
    }

    /**
     * @return true is this instance of java is 1.5.
     */
    public static boolean isJava5() {
        return MINOR_VERSION == 5 && MAJOR_VERSION == 1;
    }

    /**
     * @return true is this instance of java is 1.6.
     */
    public static boolean isJava6() {
        return MINOR_VERSION == 6 && MAJOR_VERSION == 1;
    }

    /**
     * @return true if this instance of java is 1.4+.
     */
    public static boolean isJava4OrAbove() {
        // Any major version above 1 counts, so 9.0 passes even though its MINOR_VERSION is 0.
        return (MAJOR_VERSION > 1 || MINOR_VERSION >= 4);
    }

    /**
     * @return true if this instance of java is 1.5+.
     */
    public static boolean isJava5OrAbove() {
        return (MINOR_VERSION >= 5 || MAJOR_VERSION > 1);
    }

    /**
     * @return true if this instance of java is 1.6+.
     */
    public static boolean isJava6OrAbove() {
        return (MAJOR_VERSION > 1 || MINOR_VERSION >= 6);
    }

    /**
     * @return true if we are running OS X 10.5 or higher.
     */
    public static boolean isMacOsX5OrAbove() {
        return IS_MAC && IS_10_5_OR_HIGHER;
    }

    /**
     * Returns false, and does not throw, when the version has fewer than i+1 parts.
     */
    private static boolean versionPartIsAtLeast(int[] osVersion, int i, int required) {
        return osVersion.length > i && osVersion[i] >= required;
    }
}

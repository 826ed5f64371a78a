// Stand-in for the Windows look and feel class of Windows JDKs, which other JDKs lack: the
// client only compares the system look and feel's class name with this one.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsClassicLookAndFeel extends MetalLookAndFeel {
}

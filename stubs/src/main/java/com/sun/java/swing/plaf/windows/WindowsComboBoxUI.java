// Stand-in for the Windows combo box UI of Windows JDKs, which other JDKs lack: the HTML editor
// subclasses it under the Windows look and feel only, to replace the popup.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

public class WindowsComboBoxUI extends BasicComboBoxUI {
}

package com.lorvoria.editlive.linux;

import com.lorvoria.editlive.applets.JSObjectApplet;
import com.lorvoria.editlive.languages.Languages;

import javax.swing.JLabel;

public class EditLiveJava extends JSObjectApplet {
  protected void jbInit() {
    int iVer = 0;
    
    // Takes the single character at index 2 of the version string, so "1.4.2" gives 4 and "1.3.1"
    // gives 3; a version string without a digit there makes parseInt throw.
    iVer = Integer
        .parseInt(System.getProperty("java.version").substring(
            2, 3));
    if (iVer >= 4) {
      super.jbInit();
    } else {
      System.err.println("[FATAL] Java version < 1.4");
      getErrorPanel().add(new JLabel(Languages.getString(264)));
    }
  }
}

package com.lorvoria.editlive.linux;

import com.lorvoria.editlive.applets.JSObjectApplet;
import com.lorvoria.editlive.languages.Languages;

import javax.swing.JLabel;

public class EditLiveJava extends JSObjectApplet {
  protected void jbInit() {
    int iVer = 0;
    
    // Takes the number after "1." in legacy version strings, so "1.4.2" gives 4 and "1.3.1"
    // gives 3, and the leading number otherwise, so "11.0.2" gives 11; a version string without
    // a digit there makes parseInt throw.
    String sVer = System.getProperty("java.version");
    if (sVer.startsWith("1.")) {
      sVer = sVer.substring(2);
    }
    int iEnd = 0;
    while (iEnd < sVer.length() && Character.isDigit(sVer.charAt(iEnd))) {
      iEnd++;
    }
    iVer = Integer
        .parseInt(sVer.substring(
            0, iEnd));
    if (iVer >= 4) {
      super.jbInit();
    } else {
      System.err.println("[FATAL] Java version < 1.4");
      getErrorPanel().add(new JLabel(Languages.getString(264)));
    }
  }
}

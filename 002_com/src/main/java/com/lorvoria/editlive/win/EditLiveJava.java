/*
 * Empty subclass of JSObjectApplet, so all its behavior is inherited.
 */
package com.lorvoria.editlive.win;

import com.lorvoria.editlive.applets.JSObjectApplet;

public class EditLiveJava extends JSObjectApplet {
}

package com.lorvoria.editlive.util.guiutils;


public final class AccessibilityUtils {
}

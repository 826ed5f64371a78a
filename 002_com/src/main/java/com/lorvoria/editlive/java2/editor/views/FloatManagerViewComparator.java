package com.lorvoria.editlive.java2.editor.views;

import java.util.Comparator;
public class FloatManagerViewComparator implements Comparator {
}

package com.lorvoria.editlive.util.guiutils;

import javax.swing.filechooser.FileFilter;
public abstract class CrossPlatformFileFilter extends FileFilter {
}

package com.lorvoria.editlive.common;

import com.lorvoria.editlive.util.guiutils.CrossPlatformFileFilter;
public class ImageFilter extends CrossPlatformFileFilter {
}

package com.lorvoria.editlive.util;


public final class ExceptionUtils {
}

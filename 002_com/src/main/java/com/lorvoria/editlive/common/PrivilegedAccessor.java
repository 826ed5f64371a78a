package com.lorvoria.editlive.common;


public final class PrivilegedAccessor {
}

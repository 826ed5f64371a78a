package com.lorvoria.editlive.common;


public class GUID {
}

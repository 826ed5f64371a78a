package com.lorvoria.editlive.util;

import java.util.HashMap;
public class CaseInsensitiveMap extends HashMap {
}

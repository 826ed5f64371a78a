package com.lorvoria.editlive.util;

import java.util.HashSet;
public class CaseInsensitiveSet extends HashSet {
}

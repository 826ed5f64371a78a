package com.lorvoria.cache;

import java.io.FilterInputStream;
public class CachingInputStream extends FilterInputStream {
}

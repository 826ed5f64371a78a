package com.mirafen.util;

/**
 * Where a font takes its defaults from; a font made from no source starts with the built-in
 * defaults.
 */
public interface FontSource
{
}

package com.mirafen.util;

/**
 * The owner of a format's parts (a cell or chart format): the group whose locale settings its
 * number format codes are read in.
 */
public interface FormatSource
{
	ThreadLocale getGroup();
}

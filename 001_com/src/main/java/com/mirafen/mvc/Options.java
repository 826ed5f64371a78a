package com.mirafen.mvc;

/**
 * The settings that go with reading or writing a document (load options, save options, the
 * workbook's own file settings).
 */
public interface Options
{
}

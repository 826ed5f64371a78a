package com.mirafen.util;

/**
 * A referenced value that is also copied by contents.
 */
public interface FormulaValue extends ReferenceValue, CloneableNode
{
}

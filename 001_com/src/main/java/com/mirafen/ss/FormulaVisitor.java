package com.mirafen.ss;

/**
 * Something that is handed the formulas of a book or sheet one by one while they are changed,
 * such as an undoable edit that saves them step by step.
 */
public interface FormulaVisitor
{
}

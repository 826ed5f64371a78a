/*
 * Stand-in for the commercial bestcode math parser, which no package registry serves: a small
 * expression parser written from what Utilities/Formula calls (FormulaResolver, And, Or, Round).
 */
package com.bestcode.mathparser;

/**
 * An evaluated argument handed to an IFunction.
 */
public interface IParameter {

    double getValue();
}

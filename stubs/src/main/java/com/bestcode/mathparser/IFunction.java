/*
 * Stand-in for the commercial bestcode math parser, which no package registry serves: a small
 * expression parser written from what Utilities/Formula calls (FormulaResolver, And, Or, Round).
 */
package com.bestcode.mathparser;

/**
 * A function registered on a parser with IMathParser.createFunc.
 */
public interface IFunction {

    /**
     * @return the function's value for the evaluated arguments
     */
    double run(IParameter[] parameters);

    /**
     * @return how many arguments the function takes, or -1 for any number
     */
    int getNumberOfParams();
}

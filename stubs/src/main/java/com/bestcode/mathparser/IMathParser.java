/*
 * Stand-in for the commercial bestcode math parser, which no package registry serves: a small
 * expression parser written from what Utilities/Formula calls (FormulaResolver, And, Or, Round).
 */
package com.bestcode.mathparser;

/**
 * Evaluates an arithmetic expression over named variables. The expression may use numbers,
 * variables, + - * / ^, parentheses, the comparisons = == <> != < <= > >= (1 for true, 0 for
 * false), the built-in functions if(condition, then, else), sum, avg, min, max, abs and sqrt, and
 * the functions registered with createFunc. Names are not case sensitive.
 */
public interface IMathParser {

    void setExpression(String expression) throws Exception;

    void setVariable(String name, double value) throws Exception;

    void createFunc(String name, IFunction function) throws Exception;

    /**
     * @throws Exception when the expression is malformed, or names an unknown variable or
     *             function, or calls a function with the wrong number of arguments
     */
    double evaluate() throws Exception;
}

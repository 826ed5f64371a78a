/*
 * Stand-in for the commercial bestcode math parser, which no package registry serves: a small
 * expression parser written from what Utilities/Formula calls (FormulaResolver, And, Or, Round).
 */
package com.bestcode.mathparser;

public class MathParserFactory {

    public static IMathParser create() {
        return new MathParser();
    }
}

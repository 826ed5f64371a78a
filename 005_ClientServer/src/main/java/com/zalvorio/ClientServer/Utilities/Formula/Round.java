/*
 * Lets the math parser round half up: BigDecimal.valueOf keeps the decimal text, so ROUND(2.675,2)
 * gives 2.68, and negative decimals round left of the point, so ROUND(1250,-2) gives 1300.
 */
package com.zalvorio.ClientServer.Utilities.Formula;

import com.bestcode.mathparser.IFunction;
import com.bestcode.mathparser.IParameter;

import java.math.BigDecimal;

/**
 * Round function, typical syntax is ROUND(number,decimals)
 *
 */
public class Round implements IFunction {

    public Round() {

    }

    public double run(IParameter[] iParameter) {

        double numb=iParameter[0].getValue();
        int decimals=new Double(iParameter[1].getValue()).intValue();
        return BigDecimal.valueOf(numb).setScale(decimals,
                BigDecimal.ROUND_HALF_UP).
                doubleValue();

    }

    public int getNumberOfParams() {
        //two parameters, number and need of decimals
        return 2;
    }
}

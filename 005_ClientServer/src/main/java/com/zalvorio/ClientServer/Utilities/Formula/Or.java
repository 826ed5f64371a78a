package com.zalvorio.ClientServer.Utilities.Formula;

import com.bestcode.mathparser.IFunction;
import com.bestcode.mathparser.IParameter;

/**
 * Or function, typical syntax is OR(<params>)
 * where: <params> can be expr,expr,expr.... 0 - false, 1- true
 *
 */
public class Or implements IFunction {

    public Or() {

    }

    /**
     * Any nonzero argument gives 1, negatives included, otherwise 0. No arguments gives 0.
     */
    public double run(IParameter[] iParameter) {

        for (int i=0;i<iParameter.length;i++) {
            if (iParameter[i].getValue()!=0d) return 1d;
        }

        return 0d;
    }

    public int getNumberOfParams() {
        //variable number of parameters
        return -1;
    }
}

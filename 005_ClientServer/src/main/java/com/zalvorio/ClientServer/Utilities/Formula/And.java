package com.zalvorio.ClientServer.Utilities.Formula;

import com.bestcode.mathparser.IFunction;
import com.bestcode.mathparser.IParameter;

/**
 * And function, typical syntax is AND(<params>)
 * where: <params> can be expr,expr,expr.... 0 - false, 1- true
 *
 */
public class And implements IFunction {

    public And() {

    }

    /**
     * Any zero argument gives 0, otherwise 1, so values such as 5 or -2 count as true. No
     * arguments gives 1.
     */
    public double run(IParameter[] iParameter) {

        for (int i=0;i<iParameter.length;i++) {
            if (iParameter[i].getValue()==0d) return 0d;
        }

        return 1d;
    }

    public int getNumberOfParams() {
        //variable number of parameters
        return -1;
    }
}

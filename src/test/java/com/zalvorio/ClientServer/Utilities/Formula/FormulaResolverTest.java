package com.zalvorio.ClientServer.Utilities.Formula;

import static org.junit.Assert.assertEquals;

import java.util.TreeMap;

import org.junit.Test;

public class FormulaResolverTest {

    private static TreeMap<String, Double> columns(double... values) {
        TreeMap<String, Double> symbols = new TreeMap<String, Double>();
        for (int i = 0; i < values.length; i++) {
            symbols.put("C" + (i + 1), values[i]);
        }
        return symbols;
    }

    @Test
    public void columnFormulasEvaluateWithTheRegisteredFunctions() {
        TreeMap<String, Double> symbols = columns(-10, 10, 30, 40, 1000);

        assertEquals(1000d, FormulaResolver.getValueS("if(and(c1<=c2, c2 <= c3, 10=10), c5, c4)", symbols), 0d);
        assertEquals(40d, FormulaResolver.getValueS("IF(OR(c1>c2, c3=c4), c5, c4)", symbols), 0d);
        assertEquals(58d, FormulaResolver.getValueS("sum(c1:c4) - c2 * 2 + 2^3", symbols), 0d);
        assertEquals(3.33d, FormulaResolver.getValueS("round(c2 / 3, 2)", symbols), 0d);
    }

    @Test
    public void aFormulaThatCannotBeEvaluatedGivesZero() {
        TreeMap<String, Double> symbols = columns(5, 0);

        assertEquals(0d, FormulaResolver.getValueS("c1 / c2", symbols), 0d);
        assertEquals(0d, FormulaResolver.getValueS("c1 + c9", symbols), 0d);
        assertEquals(0d, FormulaResolver.getValueS("round(c1)", symbols), 0d);
        assertEquals(0d, FormulaResolver.getValueS("(c1 + 1", symbols), 0d);
    }
}

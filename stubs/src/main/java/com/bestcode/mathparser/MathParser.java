/*
 * Stand-in for the commercial bestcode math parser, which no package registry serves: a small
 * expression parser written from what Utilities/Formula calls (FormulaResolver, And, Or, Round).
 */
package com.bestcode.mathparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Recursive descent evaluation of the expression, from lowest to highest precedence:
 * comparison, addition and subtraction, multiplication and division, unary sign, power (right
 * associative), then numbers, variables, function calls and parentheses.
 */
class MathParser implements IMathParser {

    private String expression = "";
    private final Map<String, Double> variables = new HashMap<String, Double>();
    private final Map<String, IFunction> functions = new HashMap<String, IFunction>();

    private String text;
    private int pos;

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setVariable(String name, double value) {
        variables.put(name.toLowerCase(Locale.ROOT), value);
    }

    public void createFunc(String name, IFunction function) {
        functions.put(name.toLowerCase(Locale.ROOT), function);
    }

    public double evaluate() throws Exception {
        text = expression == null ? "" : expression;
        pos = 0;
        double value = comparison();
        skipBlanks();
        if (pos < text.length()) {
            throw error("unexpected '" + text.charAt(pos) + "'");
        }
        return value;
    }

    private double comparison() throws Exception {
        double left = sum();
        while (true) {
            String op = comparisonOperator();
            if (op == null) {
                return left;
            }
            double right = sum();
            boolean result;
            if (op.equals("=") || op.equals("==")) {
                result = left == right;
            } else if (op.equals("<>") || op.equals("!=")) {
                result = left != right;
            } else if (op.equals("<")) {
                result = left < right;
            } else if (op.equals("<=")) {
                result = left <= right;
            } else if (op.equals(">")) {
                result = left > right;
            } else {
                result = left >= right;
            }
            left = result ? 1d : 0d;
        }
    }

    private String comparisonOperator() {
        skipBlanks();
        for (String op : new String[] {"<=", ">=", "<>", "!=", "==", "<", ">", "="}) {
            if (text.startsWith(op, pos)) {
                pos += op.length();
                return op;
            }
        }
        return null;
    }

    private double sum() throws Exception {
        double value = product();
        while (true) {
            if (accept('+')) {
                value += product();
            } else if (accept('-')) {
                value -= product();
            } else {
                return value;
            }
        }
    }

    private double product() throws Exception {
        double value = unary();
        while (true) {
            if (accept('*')) {
                value *= unary();
            } else if (accept('/')) {
                value /= unary();
            } else {
                return value;
            }
        }
    }

    private double unary() throws Exception {
        if (accept('-')) {
            return -unary();
        }
        if (accept('+')) {
            return unary();
        }
        return power();
    }

    private double power() throws Exception {
        double base = primary();
        if (accept('^')) {
            return Math.pow(base, unary());
        }
        return base;
    }

    private double primary() throws Exception {
        skipBlanks();
        if (accept('(')) {
            double value = comparison();
            expect(')');
            return value;
        }
        if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            return number();
        }
        if (pos < text.length() && (Character.isLetter(text.charAt(pos)) || text.charAt(pos) == '_')) {
            String name = name();
            if (accept('(')) {
                return call(name, arguments());
            }
            Double value = variables.get(name);
            if (value == null) {
                throw error("unknown variable " + name);
            }
            return value.doubleValue();
        }
        throw error(pos < text.length() ? "unexpected '" + text.charAt(pos) + "'" : "unexpected end");
    }

    private List<Double> arguments() throws Exception {
        List<Double> args = new ArrayList<Double>();
        if (accept(')')) {
            return args;
        }
        do {
            args.add(comparison());
        } while (accept(','));
        expect(')');
        return args;
    }

    private double call(String name, List<Double> args) throws Exception {
        IFunction function = functions.get(name);
        if (function != null) {
            if (function.getNumberOfParams() >= 0 && function.getNumberOfParams() != args.size()) {
                throw error(name + " takes " + function.getNumberOfParams() + " arguments");
            }
            IParameter[] parameters = new IParameter[args.size()];
            for (int i = 0; i < parameters.length; i++) {
                final double value = args.get(i).doubleValue();
                parameters[i] = new IParameter() {
                    public double getValue() {
                        return value;
                    }
                };
            }
            return function.run(parameters);
        }
        if (name.equals("if")) {
            requireCount(name, args, 3);
            return args.get(0).doubleValue() != 0d ? args.get(1).doubleValue() : args.get(2).doubleValue();
        }
        if (name.equals("abs") || name.equals("sqrt")) {
            requireCount(name, args, 1);
            double x = args.get(0).doubleValue();
            return name.equals("abs") ? Math.abs(x) : Math.sqrt(x);
        }
        if (name.equals("sum") || name.equals("avg") || name.equals("min") || name.equals("max")) {
            if (args.isEmpty()) {
                return name.equals("sum") ? 0d : Double.NaN;
            }
            double result = name.equals("sum") || name.equals("avg") ? 0d : args.get(0).doubleValue();
            for (Double arg : args) {
                double x = arg.doubleValue();
                if (name.equals("min")) {
                    result = Math.min(result, x);
                } else if (name.equals("max")) {
                    result = Math.max(result, x);
                } else {
                    result += x;
                }
            }
            return name.equals("avg") ? result / args.size() : result;
        }
        throw error("unknown function " + name);
    }

    private void requireCount(String name, List<Double> args, int count) throws Exception {
        if (args.size() != count) {
            throw error(name + " takes " + count + " arguments");
        }
    }

    private double number() throws Exception {
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        // an exponent only when digits follow, so a name after a number is not swallowed
        if (pos + 1 < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            int e = pos + 1;
            if (e < text.length() && (text.charAt(e) == '+' || text.charAt(e) == '-')) {
                e++;
            }
            if (e < text.length() && Character.isDigit(text.charAt(e))) {
                pos = e;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            }
        }
        try {
            return Double.parseDouble(text.substring(start, pos));
        } catch (NumberFormatException ex) {
            throw error("bad number " + text.substring(start, pos));
        }
    }

    private String name() {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        return text.substring(start, pos).toLowerCase(Locale.ROOT);
    }

    private boolean accept(char c) {
        skipBlanks();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws Exception {
        if (!accept(c)) {
            throw error("'" + c + "' expected");
        }
    }

    private void skipBlanks() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private Exception error(String message) {
        return new Exception(message + " at " + pos + " in " + text);
    }
}

package app.numeric;

import com.mirafen.util.DoubleResult;

/**
 * Finds a root of a function of one variable inside a bracket [lowerBound, upperBound] where the
 * function changes sign, by bisection combined with the secant step (Brent's method). Subclasses
 * give the function in evaluate, which may fail for some x.
 */
public abstract class SolverBase {
    /** Largest number of steps refine takes. */
    private static final int MAX_STEPS = 200;
    /** Relative tolerance on the root. */
    private static final double TOLERANCE = 1e-12;

    protected double lowerBound;
    protected double upperBound;
    /** The root found by the last successful refine. */
    protected double root;

    private final DoubleResult value = new DoubleResult();

    /**
     * The function whose root is sought; false when it has no value at x.
     */
    protected abstract boolean evaluate(double x, DoubleResult result);

    protected void init() {
        lowerBound = 0.0;
        upperBound = 0.0;
        root = 0.0;
    }

    /**
     * Narrows the bracket down to the root; guess is tried first when it lies in the bracket.
     * False when the function fails or the bracket does not hold a sign change.
     */
    protected boolean refine(double guess) {
        double a = lowerBound;
        double b = upperBound;
        if (!evaluate(a, value)) {
            return false;
        }
        double fa = value.m_value;
        if (!evaluate(b, value)) {
            return false;
        }
        double fb = value.m_value;
        if (fa == 0.0) {
            root = a;
            return true;
        }
        if (fb == 0.0) {
            root = b;
            return true;
        }
        if (fa * fb > 0.0) {
            return false;
        }
        if (guess > Math.min(a, b) && guess < Math.max(a, b) && evaluate(guess, value)) {
            double fg = value.m_value;
            if (fg == 0.0) {
                root = guess;
                return true;
            }
            if (fa * fg < 0.0) {
                b = guess;
                fb = fg;
            } else {
                a = guess;
                fa = fg;
            }
        }
        double c = a, fc = fa, d = b - a, e = d;
        for (int step = 0; step < MAX_STEPS; step++) {
            if (fb * fc > 0.0) {
                c = a;
                fc = fa;
                d = e = b - a;
            }
            if (Math.abs(fc) < Math.abs(fb)) {
                a = b;
                b = c;
                c = a;
                fa = fb;
                fb = fc;
                fc = fa;
            }
            double tolerance = 2.0 * TOLERANCE * Math.max(1.0, Math.abs(b));
            double middle = 0.5 * (c - b);
            if (Math.abs(middle) <= tolerance || fb == 0.0) {
                root = b;
                return true;
            }
            if (Math.abs(e) >= tolerance && Math.abs(fa) > Math.abs(fb)) {
                double s = fb / fa, p, q;
                if (a == c) {
                    p = 2.0 * middle * s;
                    q = 1.0 - s;
                } else {
                    double r = fb / fc;
                    q = fa / fc;
                    p = s * (2.0 * middle * q * (q - r) - (b - a) * (r - 1.0));
                    q = (q - 1.0) * (r - 1.0) * (s - 1.0);
                }
                if (p > 0.0) {
                    q = -q;
                } else {
                    p = -p;
                }
                if (2.0 * p < Math.min(3.0 * middle * q - Math.abs(tolerance * q), Math.abs(e * q))) {
                    e = d;
                    d = p / q;
                } else {
                    d = middle;
                    e = d;
                }
            } else {
                d = middle;
                e = d;
            }
            a = b;
            fa = fb;
            b += (Math.abs(d) > tolerance) ? d : (middle > 0 ? tolerance : -tolerance);
            if (!evaluate(b, value)) {
                return false;
            }
            fb = value.m_value;
        }
        return false;
    }
}

/*
 * Accumulates a chi-square statistic over (actual, expected) pairs. A pair whose expected value is
 * zero adds nothing and sets error code 2, unless an error is already set.
 */
package formula;

class ChiSquareTest extends ValueEnumerator
{
    double chiSquare;
    short errorCode;

    // initialize aggregatte
    @Override
    void init()
    {
        chiSquare = 0;
        errorCode = 0;
    }

    // called for each number in the aggregate
    @Override
    void enumerate(double nAct, double nExp)
    {
        if (nExp == 0)
        {
            if (errorCode == 0)
                errorCode = 2;
        }
        else
        {
            chiSquare += ((nExp -nAct)*(nExp -nAct))/nExp;
        }
    }

    @Override
    void finish(CalcValue vb)
    {
    }
}

package formula;

final class SumOfSquares extends Aggregator
{
    // running sum of squares
    double sum;

    @Override
    void init()
    {
        sum = 0;
    }

    // called for each number in the aggregate
    @Override
    void enumerate(double nVal)
    {
        // Squares every value before adding it, so negative inputs add positive amounts.
        sum += (nVal * nVal);
    }

    // finish aggregate calculation, in vb
    @Override
    void finish(CalcValue vb)
    {
        // This always overwrites vb, even when it already holds an error.
        vb.setValue(sum);
    }

}

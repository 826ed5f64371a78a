package formula;

class SumSquareDiff extends ValueEnumerator
{
    // running count of sum
    double sum;

    // initialize aggregatte
    @Override
    void init()
    {
        sum = 0;
    }

    // called for each number in the aggregate
    @Override
    void enumerate(double nX, double nY)
    {
        // Adds x^2 - y^2 for each pair; the total may come out negative.
        sum += (nX * nX) - (nY * nY);
    }

    // finish aggregate calculation, in vb, unless it already holds an error
    @Override
    void finish(CalcValue vb)
    {
        if (!vb.isError())
            vb.setValue(sum);
    }

}

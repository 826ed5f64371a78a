package formula;

abstract class Aggregator
{
    // initialize aggregatte
    abstract void init();

    // called for each number in the aggregate
    abstract void enumerate(double nVal);

    // finish aggregate calculation, in vb, and check for erros - set if errors occur
    abstract void finish(CalcValue vb);

}

/*
 * Evaluates a family of statistical and matrix spreadsheet functions, each instance choosing its
 * branch by the small index in functionId rather than by its opcode. Arguments and result share
 * the evaluator's value stack: slot sp holds the first argument on entry and the result on exit,
 * later slots hold further arguments, and most branches overwrite their inputs in place. The
 * overload taking paramCount covers regression, forecasting, rank, probability, mode, median,
 * percentile rank and several aggregates. The overload without it covers pairwise aggregates,
 * trimmed mean, percentile, quartile, transpose, determinant, inverse and matrix product. Helper
 * objects are created lazily on evaluator fields and reused, and the forecast branch re-enters the
 * regression branch after reshaping the stack.
 */
package formula;

import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;
import app.numeric.NumericUtils;

/**
 * Both evaluate overloads switch on the same functionId, so an index value names a different
 * function depending on which overload the caller invokes.
 */
public class FunctionDispatcher extends SheetFunction {

  /**
   * Branch index fixed at construction; read by both switch statements and temporarily rewritten
   * by the forecast branch while it re-enters the regression branch, then restored.
   */
  byte functionId; 

  /**
   * Builds one instance per supported opcode, pairs it with the branch index it dispatches to, and
   * sets its write flags; the entries given writeFlags 4144 also get writeDeleteFlags 16. Index
   * values repeat across pairs (1 appears with opcodes 315 and 50, 0 with 49 and 311) because each
   * evaluate overload reads the index on its own.
   */
  FunctionDispatcher() {
    FunctionDispatcher sf;

    sf = new FunctionDispatcher((short)49, (byte)0);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)311, (byte)0);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)315, (byte)1);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)309, (byte)2);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)314, (byte)3);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)307, (byte)4);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)308, (byte)5);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)312, (byte)6);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)313, (byte)7);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)325, (byte)8);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)326, (byte)9);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)331, (byte)10);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)328, (byte)11);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)329, (byte)21);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)327, (byte)12);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)252, (byte)13);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)50, (byte)1);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)51, (byte)2);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)52, (byte)3);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)216, (byte)4);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)317, (byte)5);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)330, (byte)6);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)319, (byte)7);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)320, (byte)8);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)322, (byte)9);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)323, (byte)10);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)227, (byte)11);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)362, (byte)12);
    sf.writeFlags = 4144;
    sf.writeDeleteFlags = 16;

    sf = new FunctionDispatcher((short)363, (byte)13);
    sf.writeFlags = 4144;
    sf.writeDeleteFlags = 16;

    sf = new FunctionDispatcher((short)269, (byte)14);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)318, (byte)15);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)361, (byte)16);
    sf.writeFlags = 4144;
    sf.writeDeleteFlags = 16;

    sf = new FunctionDispatcher((short)364, (byte)17);
    sf.writeFlags = 4144;
    sf.writeDeleteFlags = 16;

    sf = new FunctionDispatcher((short)366, (byte)18);
    sf.writeFlags = 4144;
    sf.writeDeleteFlags = 16;

    sf = new FunctionDispatcher((short)365, (byte)19);
    sf.writeFlags = 4144;
    sf.writeDeleteFlags = 16;

    sf = new FunctionDispatcher((short)367, (byte)20);
    sf.writeFlags = 4144;
    sf.writeDeleteFlags = 16;

    sf = new FunctionDispatcher((short)83, (byte)14);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)163, (byte)15);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)164, (byte)16);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)165, (byte)17);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)303, (byte)20);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)304, (byte)19);
    sf.writeFlags = 4128;

    sf = new FunctionDispatcher((short)305, (byte)18);
    sf.writeFlags = 4128;
  }  

  /**
   * Hands the opcode to the SheetFunction constructor and keeps the branch index; flags are set
   * afterwards by the caller, as the no-argument constructor does.
   */
  public FunctionDispatcher(short opCode, byte functionIndex) {
    super(opCode);
    functionId = functionIndex;
  }

  /**
   * paramCount tells how many of stack[sp], stack[sp+1], ... were supplied, and optional slots are
   * consulted only when the count reaches them. The labeled switch lets nested loops leave the
   * whole method with break dispatch right after storing an error.
   */
  @Override
  public void evaluate(FormulaEvaluator evaluator, CalcValue[] stack, int sp, int paramCount) {
    // Set for the logarithmic variants (exponential fit)
    boolean cubeLinear = false;
    dispatch:
    switch(functionId) {
    // Index 2 is the logarithmic form of the regression: it sets cubeLinear and falls through to
    // case 0, which then fits ln(y) and exponentiates the coefficients before returning them.
    case 2:
      cubeLinear = true;
    case 0: {
      // REGRESSION

      CalcValue result             = stack[sp];
      // Whatever the names say, stack[sp] holds the known y values and becomes the output array,
      // stack[sp+1] the known x values, stack[sp+2] the flag that keeps the constant term and
      // stack[sp+3] the flag that asks for the statistics rows.
      CalcValue yArray_formulaCube = stack[sp + 1];
      CalcValue xArray_formulaCube = stack[sp + 2];
      CalcValue cubeConst          = stack[sp + 3];

      // Makes the known y values a writable array in result.m_rwArray; desLin below is that same
      // array and is reused as the output.
      result.checkRWArray();
      // Flag arguments, when present, must pass checkLogicalWithDefaultValue with one of the two
      // flag pairs; if either fails, the branch is skipped without writing an error here.
      if ((paramCount < 3 || xArray_formulaCube.checkLogicalWithDefaultValue(evaluator, true, true)
          || xArray_formulaCube.checkLogicalWithDefaultValue(evaluator, false, false))
          && (paramCount < 4 || cubeConst.checkLogicalWithDefaultValue(evaluator, true, true)
          || cubeConst.checkLogicalWithDefaultValue(evaluator, false, false))) {

        // Read the dependent variable (DesLin)
        CellValueArray desLin = result.m_rwArray;
        int rl = desLin.getRowCount();
        int cl = desLin.getColCount();
        // Three rows of cl*rl columns: row 0 receives the y values in one line and is read back as
        // the coefficients after svbksub, while row 2 keeps a copy of the y values for the checks
        // and statistics.
        desLin.setSize(3, cl * rl);
        int nn;
        // A multi-row range is laid out row by row into row 0: cell (k, j) lands at index j +
        // k*cl, so in a 2x3 range cell (1, 2) goes to index 5. Positions past cl in row 0 are
        // filled only from rows below, so no value is overwritten before it is read; nn is
        // multiplied by cl further down.
        if (rl > 1) {
          // Flatten a two-dimensional range into row 0
          nn = rl;
          desLin.setSize(3, cl * nn);
          CellValue[] desLin_0_Row = desLin.getRow(0);
          for (int j=0; j<cl; j++)
            for (int k=0; k<nn; k++)
              desLin_0_Row[j + k * cl].copy(desLin.getValue(k, j));
        } else {
          // A single row already sits in row 0, and nn is its length.
          nn = cl;
        }

        // Keep a copy of the dependent values in row 2
        CellValue[] yRow = desLin.m_rows[0];
        // Row 2 holds the y values that are checked, log-transformed for the exponential form and
        // compared with the fitted values; row 0 is left for the solve.
        CellValue[] yCopyRow = desLin.m_rows[2];
        int count = cl * rl;
        while (count-- > 0)
          yCopyRow[count].copy(yRow[count]);

        // Read independent variables (FormLin)
        CellValueArray xlin;
        // ns ends as the number of design-matrix columns: one per x variable, plus one for the
        // constant when it is kept.
        int ns;
        if (paramCount >= 2 && !yArray_formulaCube.isEmpty()) {
          // A known-x argument that cannot become an array gives error 3 through setCellError, so
          // the result is still an array.
          if (!yArray_formulaCube.checkRWArray()) {
            setCellError(result, 3);
            break;
          }
          xlin = yArray_formulaCube.m_rwArray;
          int xlinRowCount = xlin.getRowCount();
          ns = xlin.getColCount();
          // Shape rules: with a 2D y range only the counts must agree; a y column needs as many x
          // rows as y rows (x may have several columns, one per variable); a y row needs as many x
          // columns as y values. Any mismatch gives error 4.
          if (cl > 1 && rl > 1 && ns * xlinRowCount != cl * rl
              || cl == 1 && rl != xlinRowCount || rl == 1 && cl != ns) {
            setCellError(result, 4);
            break;
          }
          // When x is to be read as one variable, as with a 2D y and multi-column x or a y row
          // with a single x row, the values are reshaped into one column so each row of xlin is
          // one observation.
          if (cl > 1 && rl > 1 && ns > 1 || cl > 1 && rl == 1 && xlinRowCount == 1) {
            // Flatten the independent values into a single column
            xlin.setSize(xlinRowCount * ns, 1);
            // Walking backward, each value (j, k) goes to row k + j*ns of column 0, a row at or
            // after j, and every source row after j has already been read, so nothing unread is
            // overwritten; with ns = 3, value (1, 2) lands in row 5.
            for (int j=xlinRowCount-1; j>=0; j--)
              for (int k=ns-1; k>=0; k--)
                xlin.getValue(k + j * ns, 0).copy(xlin.getValue(j, k));
            ns = 1;
          }
        } else {
          // No independent values, produce an array 1,2,3,4 ...
          ns = 1;
          // Without known x, a single column of nn*cl rows is filled with 1, 2, 3, ..., written
          // from the bottom up so the top row gets 1.
          xlin = yArray_formulaCube.makeRWArray(nn * cl, 1);
          CellValue[][] xRows = xlin.m_rows;
          for (int j=nn*cl; j>0; j--)
            xRows[j - 1][0].setValue(j);
        }

        // From here nn is the total number of observations for both layouts.
        if (rl>1)
          nn *= cl;

        // Constant term and statistics flags
        boolean cube = !(paramCount >= 3 && xArray_formulaCube.m_nNumber != 1.0);
        // cube above is false only when a third argument is given and differs from 1.0, so the
        // constant term is kept by default; exact is true only when a fourth argument equals 1.0.
        boolean exact = paramCount >= 4 && cubeConst.m_nNumber == 1.0;

        // The constant is modelled as an extra x column of ones placed last, so after the solve
        // the intercept is the last coefficient.
        if (cube) {
          // Add a column of ones for the constant term
          xlin.setSize(nn, ns + 1);
          for (int j=0; j<nn; j++)  
            xlin.getValue(j, ns).setValue(1.0);
          ns++;
        }

        // Create the variable matrix
        int ms5 = nn + ns + 2;
        // Row nn is read later as the singular values and rows nn+1 to nn+ns as the matrix in the
        // covariance sum, so the saved copy of the design matrix starts at ms5 = nn+ns+2, clear of
        // them. The array is grown to ms5+nn rows and its size set back to nn; rows past nn are
        // still read and written below through getRow and getValue.
        xlin.setSize(ms5 + nn, ns);
        xlin.setSize(nn, ns);
        // Every observation needs a numeric y and numeric x values, else error 3; each design row
        // is also copied to row j+ms5 so the statistics loop can read the original values after
        // svd and svbksub have worked on xlin.
        for (int j=0; j<nn; j++) {
          CellValue yDat = desLin.getValue(2, j);
          if (!yDat.isNumber()) {
            setCellError(result, 3);
            break dispatch;
          }
          // For the exponential form y must be positive (error 6 otherwise) and is replaced in row
          // 2 by its natural log, so y = 1 becomes 0.
          if (cubeLinear) {
            if (yDat.m_nNumber<=0.0) {
              setCellError(result, 6);
              break dispatch;
            }
            yDat.m_nNumber = Math.log(yDat.m_nNumber);
          }
          CellValue[] xRow = xlin.getRow(j);
          CellValue[] copyRow = xlin.getRow(j + ms5);
          for (int k=0; k<ns; k++) {
            if (!xRow[k].isNumber()) {
              setCellError(result, 3);
              break dispatch;
            }
            copyRow[k].copy(xRow[k]);
          }
        }

        // Create Aij matrix and get the svd.
        if (NumericUtils.svd(xlin)!=0) {
          // A nonzero return from the decomposition ends the function with error 6 in a 1x1 array.
          setCellError(result, 6);
          break;
        }

        // Check singular eigenvalues.
        double wmax = 0.0;
        // wmax is the largest absolute singular value found in row nn.
        CellValue[] xLinRow = xlin.getRow(nn);
        for (int j=0; j<ns; j++) {
          double dd = Math.abs(xLinRow[j].m_nNumber);
          if (dd>wmax)
            wmax = dd;
        }

        // Set it to zero.
        double eps = wmax*1.0E-12;
        // Singular values below wmax*1e-12 are set to zero, e.g. anything under 3e-12 when wmax is
        // 3; the covariance sum below skips zeroed values instead of dividing by a tiny number.
        for (int j=0; j<ns; j++)
          if (Math.abs(xLinRow[j].m_nNumber)<eps)
            xLinRow[j].m_nNumber = 0.0;

        // Solve for XLin
        NumericUtils.svbksub(xlin, desLin);

        // Deal with simple cases first
        if (!exact) {
          // Without statistics the output is a single row; when the constant was dropped ns grows
          // by one so a zero intercept can be appended as the last value.
          if (!cube)
            ns++;  
          desLin.setSize(1, ns);
          if (!cube)
            desLin.getValue(0, ns - 1).setValue(0.0);

          // Reverse Output Matrix. 
          CellValue[] desLin_0_Row = desLin.getRow(0);
          // Only the first ns-1 entries are reversed, so the intercept stays last and the slopes
          // come out with the last x variable first: [a, b, c, k] becomes [c, b, a, k].
          for(int i=0, j=ns-2; i<j; j--, i++) {
            CellValue t = desLin_0_Row[j];
            desLin_0_Row[j] = desLin_0_Row[i];
            desLin_0_Row[i] = t;
          }
          // For the exponential form every coefficient, intercept included, is exponentiated; a
          // dropped constant's 0 becomes 1.
          if (cubeLinear)
            for (int i=0; i<ns; i++) {
              CellValue coefficient = desLin.getValue(0, i);
              coefficient.m_nNumber = Math.exp(coefficient.m_nNumber);
            }
          break;
        }

        // Sums for the statistics
        double ymean = 0.0;
        double xmean = 0.0;
        double ymeanTemp = 0.0;
        double ymeanSq = 0.0;
        double xmeanSq = 0.0;
        double rsqr = 0.0;			

        CellValue[] desLinRow2 = desLin.getRow(2);
        CellValue[] desLinRow0 = desLin.getRow(0);
        // For each observation the fitted value xirow is the saved design row at ms5+i dotted with
        // the coefficients in row 0, and ymsum is the y value from row 2, already logged for the
        // exponential form.
        for (int i=0; i<nn; i++) {
          double xirow = 0.0;
          double ymsum = desLinRow2[i].m_nNumber;
          CellValue[] desLinRow = xlin.getRow(ms5 + i);
          for (int j=0; j<ns; j++) 
            xirow += desLinRow[j].m_nNumber * desLinRow0[j].m_nNumber;  
          ymean += ymsum*xirow;
          // ymeanTemp collects the sum of y and ymeanSq the sum of y squared; together they give
          // the corrected total sum of squares below.
          ymeanTemp += ymsum;  
          ymeanSq += ymsum*ymsum;      
          xmean += xirow;
          xmeanSq += xirow*xirow;
          // rsqr is the residual sum of squares: y 5 against a fitted 4.5 adds 0.25.
          double residual = ymsum-xirow;
          rsqr += residual*residual;
        }

        // Five output rows: coefficients, their standard errors, then R squared with the standard
        // error of the estimate, F with the degrees of freedom, and the regression with the
        // residual sum of squares.
        desLin.setSize(5, ns);
        // Covariance matrix from the singular value decomposition.
        int i = nn + 1;
        // Covariance factors: entry (j, k) is the sum over m of V(j,m)V(k,m)/w(m)^2, V taken from
        // rows nn+1 onward and w from row nn, skipping zeroed singular values. Only k <= j is
        // computed and the value is mirrored into both (j, k) and (k, j) of xlin's top-left
        // square, whose diagonal is read for the standard errors.
        for (int j=0; j<ns; j++)
          for (int k=0; k<=j; k++) {
            double eVal = 0.0;
            for (int m=0; m<ns; m++) {
              if (xLinRow[m].m_nNumber != 0.0)
                eVal += xlin.getValue(i+j, m).m_nNumber*
                xlin.getValue(i+k, m).m_nNumber/(xLinRow[m].m_nNumber*xLinRow[m].m_nNumber);
            }
            CellValue aj = xlin.getValue(j, k);
            xlin.getValue(k, j).m_nNumber = eVal;
            aj.m_nNumber = eVal;
          }    

        // At least two columns are kept because the statistics rows use column 1 even with a
        // single coefficient.
        if (ns<2)
          desLin.setSize(5, 2);

        // Standard Error of the estimate.
        double seEst = Math.sqrt(rsqr/(nn-ns));

        // The standard error of the estimate is sqrt(SSres/(nn-ns)): SSres 8 with 10 observations
        // and 2 coefficients gives 1. Each coefficient's error below is sqrt of its covariance
        // diagonal times this value.
        desLin.getValue(2, 1).setValue(seEst);      
        // SE of coefficients
        for (int j=0; j<ns; j++) 
          desLin.getValue(1, j).setValue(Math.sqrt(xlin.getValue(j,j).m_nNumber)*seEst);  
        // Degrees of freedom
        desLin.getValue(3, 1).setValue(nn-ns);  
        // Corrected sums
        double correctSums = ymeanSq - ymeanTemp*ymeanTemp/nn;
        // correctSums is the total sum of squares about the mean, sum y^2 - (sum y)^2/nn, so y =
        // 1, 2, 3 gives 14 - 36/3 = 2; column 0 gets the part explained by the fit and column 1
        // the residual part.
        desLin.getValue(4, 0).setValue(correctSums - rsqr);
        desLin.getValue(4, 1).setValue(rsqr);

        // RSQ and F Value.
        double rSquared = 1.0 - rsqr/correctSums;
        // R squared is 1 - SSres/SStot; when all y are equal SStot is 0, the division gives
        // infinity or NaN, and 1 is reported instead.
        if ((Double.isInfinite(rSquared)) || (Double.isNaN(rSquared)))
          rSquared = 1.0;
        desLin.getValue(2, 0).setValue(rSquared);
        // F is (R^2 / regression df) / ((1 - R^2) / residual df), the regression df being ns less
        // one for the constant: R^2 0.8, ns 2 with a constant and nn 10 give 0.8 / (0.2/8) = 32.
        // Within 1e-12 of R^2 = 1 the denominator vanishes, so error 6 is stored.
        if (Math.abs(1.0-rSquared)>1.0E-12) {
          double f = rSquared/(ns-(cube ? 1 : 0));
          f = f/((1.0-rSquared)/(nn-ns));
          desLin.getValue(3, 0).setValue(f);
        } else {  
          desLin.getValue(3, 0).setError((short)6);
        }

        // Output a zero y-intercept when there is no constant term
        if (!cube) {
          // A zero intercept column is appended only after the statistics, so the counts above use
          // the real number of fitted coefficients; its standard-error cell holds error 7.
          ns++;  
          desLin.setSize(5, ns);
          desLin.getValue(0, ns-1).setValue(0.0);
          desLin.getValue(1, ns-1).setError((short)7);
        }  

        // Reverse Output Matrix. 
        CellValue[] coefficientRow = desLin.getRow(0);
        CellValue[] errorRow = desLin.getRow(1);
        // The coefficient and standard-error rows reverse their first ns-1 entries together,
        // keeping each error under its coefficient and the intercept last.
        for(int j1=0, k1=ns-2; j1<k1; k1--, j1++) {
          CellValue t = coefficientRow[k1];
          coefficientRow[k1] = coefficientRow[j1];
          coefficientRow[j1] = t;
          CellValue t1 = errorRow[k1];
          errorRow[k1] = errorRow[j1];
          errorRow[j1] = t1;
        }
        if (cubeLinear)
          for (int j=0; j<ns; j++) {
            CellValue coefficient = desLin.getValue(0, j);
            coefficient.m_nNumber = Math.exp(coefficient.m_nNumber);
          }

        // Rows 2 to 4 carry values only in columns 0 and 1; every further column gets error 7.
        for (int j=2; j<ns; j++) {
          desLin.getValue(2,j).setError((short)7);
          desLin.getValue(3,j).setError((short)7);
          desLin.getValue(4,j).setError((short)7);
        }
      }
    } break; 
    
    // Index 3 is the exponential forecast: it sets cubeLinear and shares the linear forecast's
    // code, which then multiplies powers of the coefficients instead of summing products.
    case 3:
      cubeLinear = true;

      // ForecastLinear
    case 1: {
      // stack[sp] holds known y and becomes the output, stack[sp+1] known x, stack[sp+2] new x and
      // stack[sp+3] the constant flag.
      CalcValue result = stack[sp];
      CalcValue paramSSXY = stack[sp + 1];
      CalcValue paramSSXX = stack[sp + 2];
      CalcValue paramCubeRE = stack[sp + 3];

      if (result.checkRWArray() && (paramCount < 4
          || paramCubeRE.checkLogicalWithDefaultValue(evaluator, true, true)
          || paramCubeRE.checkLogicalWithDefaultValue(evaluator, false, false))) {

        CellValueArray ssxy = result.m_rwArray;
        int rowCountSSXY = ssxy.getRowCount();
        int colCountSSXY = ssxy.getColCount();

        // Known x-values, defaulting to 1,2,3 ...
        int rowCountSSXX = 0;
        int colCountSSXX = 0;
        if (paramCount >= 2 && !paramSSXY.isEmpty()) {
          if (!paramSSXY.checkRWArray())
            break;
          rowCountSSXX = paramSSXY.m_rwArray.getRowCount();
          colCountSSXX = paramSSXY.m_rwArray.getColCount();
        }
        CellValueArray ssxx = paramSSXY.m_rwArray;
        // Missing or empty known x is replaced by 1, 2, 3, ... in the shape of y, row by row, so
        // in a 2x3 y cell (1, 2) gets 1*3 + 2 + 1 = 6.
        if (rowCountSSXX == 0) {
          ssxx = paramSSXY.makeRWArray(rowCountSSXY, colCountSSXY);
          for (int i=0; i<rowCountSSXY; i++) {
            CellValue[] row = ssxx.getRow(i);
            for (int j=0; j<colCountSSXY; j++)
              row[j].setValue(i * colCountSSXY + j + 1);
          }
          rowCountSSXX = rowCountSSXY;
          colCountSSXX = colCountSSXY;
        }

        // New x-values, defaulting to the known x-values
        int rowCountSSXX2 = 0;
        int colCountSSXX2 = 0;
        if (paramCount >= 3 && !paramSSXX.isEmpty()) {
          if (!paramSSXX.checkRWArray())
            break;
          rowCountSSXX2 = paramSSXX.m_rwArray.getRowCount();
          colCountSSXX2 = paramSSXX.m_rwArray.getColCount();
        }
        // Missing or empty new x becomes a copy of the known x, so the forecast then returns the
        // fitted values at the known points.
        if (rowCountSSXX2 == 0) {
          CellValueArray newX = paramSSXX.makeRWArray(rowCountSSXX, colCountSSXX);
          for (int i=0; i<rowCountSSXX; i++) {
            CellValue[] row = newX.getRow(i);
            CellValue[] knownRow = ssxx.getRow(i);
            for (int j=0; j<colCountSSXX; j++)
              row[j].copy(knownRow[j]);
          }
          rowCountSSXX2 = rowCountSSXX;
          colCountSSXX2 = colCountSSXX;
        }
        // ssxx2 is captured here because paramSSXX.m_rwArray is cleared below to free that slot
        // for the regression's flag argument.
        CellValueArray ssxx2 = paramSSXX.m_rwArray;

        // A y row needs new x with as many rows as known x and known x with as many columns as y;
        // a y column needs matching column counts and as many known-x rows as y rows; a 2D y needs
        // the same number of known-x values. Any mismatch gives error 4.
        if (rowCountSSXY == 1 && (rowCountSSXX2 != rowCountSSXX || colCountSSXX != colCountSSXY)
            || colCountSSXY == 1 && (colCountSSXX2 != colCountSSXX || rowCountSSXX != rowCountSSXY)
            || rowCountSSXY > 1 && colCountSSXY > 1 && colCountSSXY*rowCountSSXY != colCountSSXX*rowCountSSXX) {
          setCellError(result, 4);
          break;
        }

        // Every new x value must be numeric, else error 6.
        for (int i=0; i<rowCountSSXX2; i++) {
          CellValue[] row = ssxx2.getRow(i);
          for (int j=0; j<colCountSSXX2; j++)
            if (!row[j].isNumber()) {
              setCellError(result, 6);
              break dispatch;
            }  
        }

        // Slot sp+2 is emptied; with four arguments the constant flag moves into it as a boolean
        // and the count drops to 3, with three it drops to 2, giving the regression's layout of y,
        // known x and optional constant flag.
        paramSSXX.m_rwArray = null;  
        paramSSXX.clear();           

        if (paramCount==4) {
          paramSSXX.setValue(paramCubeRE.m_nNumber!=0.0);
          paramCount = 3;
        } else if (paramCount==3)
          paramCount = 2;

        // Re-enters this method as the regression (index 0) or its logarithmic form (index 2),
        // then restores functionId. With at most three arguments the regression takes its
        // coefficient-only path, leaving one row in result: slopes in reversed order, intercept
        // last, already exponentiated for the exponential form.
        byte oldCubeLinear = functionId;
        functionId = (byte)(cubeLinear ? 2 : 0);
        evaluate(evaluator, stack, sp, paramCount);
        functionId = oldCubeLinear;

        // The forecast goes on only if the regression left neither a plain error nor a 1x1 array
        // whose first cell is an error, which is the form setCellError produces.
        if (!result.isError() && (!result.isEitherArray() || !result.getEitherArray().getValue(0, 0).isError())) {
          // The coefficient array is parked in paramSSXY's slot, so result can be rebuilt as the
          // output array by makeRWArray without losing fk.
          CellValueArray fk = result.m_rwArray; 
          result.m_rwArray = paramSSXY.m_rwArray;
          paramSSXY.m_rwArray = fk;  
          // Along each axis where y has more than one cell the output takes new x's size,
          // elsewhere 1: a y column with 5 new x rows gives a 5x1 result.
          int outRows = (rowCountSSXY != 1) ? rowCountSSXX2 : 1;
          int outCols = (colCountSSXY != 1) ? colCountSSXX2 : 1;  
          CellValueArray output = result.makeRWArray(outRows, outCols);
          boolean is2D = (rowCountSSXY > 1 && colCountSSXY > 1);
          CellValue[] line1 = fk.getRow(0);
          // sxxrowm1 is the intercept's index and also the number of slopes.
          int sxxrowm1 = fk.getColCount() - 1;

          for (int i=0; i<outRows; i++) {
            for (int j=0; j<outCols; j++) {
              double temp = 0.0;
              double forecast;
              // Exponential form: intercept times the product of coefficient^x; with a 2D y there
              // is a single slope, so it is line1[0]^x * line1[1].
              if (cubeLinear) {
                double product = 1.0;
                if (is2D) {  
                  forecast = Math.pow(line1[0].m_nNumber, ssxx2.getValue(i, j).m_nNumber)
                      * line1[1].m_nNumber;
                } else {
                  // Because slopes are stored in reverse, variable k pairs with
                  // line1[sxxrowm1-(k+1)]; for a y column the variables of point i lie along row i
                  // of new x, for a y row along column j.
                  if (colCountSSXY==1) {  
                    for (int k=0; k<sxxrowm1; k++)
                      product *= Math.pow(line1[sxxrowm1 - (k+1)].m_nNumber, ssxx2.getValue(i, k).m_nNumber);
                  } else {            
                    for (int k=0; k<sxxrowm1; k++)
                      product *= Math.pow(line1[sxxrowm1 - (k+1)].m_nNumber, ssxx2.getValue(k, j).m_nNumber);
                  }
                  forecast = product * line1[sxxrowm1].m_nNumber;
                }  
              } else if (is2D) {
                // Linear 2D case: one slope times x plus the intercept.
                forecast = line1[0].m_nNumber*ssxx2.getValue(i, j).m_nNumber + line1[1].m_nNumber;
              } else {
                // Coefficients [m2, m1, b] with x values (4, 5) give m1*4 + m2*5 + b.
                if (colCountSSXY==1) {
                  for (int k=0; k<sxxrowm1; k++)
                    temp += line1[sxxrowm1 - (k+1)].m_nNumber*ssxx2.getValue(i, k).m_nNumber;
                } else {
                  for (int k=0; k<sxxrowm1; k++)           
                    temp += line1[sxxrowm1 - (k+1)].m_nNumber*ssxx2.getValue(k, j).m_nNumber;
                }
                forecast = temp + line1[sxxrowm1].m_nNumber;
              }            
              output.getValue(i, j).setValue(forecast);
            }
          }
        }
      }
    } break;
        
    case 4: {
      // Rank
      if (evaluator.refEnumerator1==null)
        evaluator.refEnumerator1 = new ArrayEvaluator();

      // stack[sp] holds the number or array of numbers to rank and receives the ranks, stack[sp+1]
      // the list ranked against, and stack[sp+2] an optional order argument whose nonzero value
      // sets descending.
      CalcValue result = stack[sp];
      CalcValue value = stack[sp + 1];
      CalcValue rkOrder = stack[sp + 2];

      boolean descending = false;
      if (paramCount == 3) {
        // A non-numeric order argument propagates the argument errors.
        if (!rkOrder.checkNumber(evaluator)) {
          evaluator.propagateError(paramCount);
          break;
        }
        descending = rkOrder.m_nNumber != 0.0;
      }

      value.checkArrayRange();

      // When the value to rank is an array, each of its cells is ranked in place and that array is
      // the result.
      boolean arrayValue = result.isROArray() || result.isRWArray();
      CellValueArray m_rwArray = null;
      if (!arrayValue && !result.checkNumber(evaluator)) {
        if (!result.checkNumber(evaluator)) {
          evaluator.propagateError(paramCount);
          break;
        }
      } else if (arrayValue) {
        if (result.isROArray()) {
          // A read-only array gets a writable copy; a new CellValueArray is made when there is
          // none or when both fields refer to the same array, so the ranks are written into the
          // copy.
          if ((result.m_roArray==result.m_rwArray)||(result.m_rwArray==null))
            result.m_rwArray = new CellValueArray();
          result.m_rwArray.copy(result.m_roArray);
        }
        m_rwArray = result.m_rwArray;

        // Any non-numeric cell gives error 6 before any ranking starts.
        for (int i=0; i<m_rwArray.getRowCount(); i++)
          for (int j=0; j<m_rwArray.getColCount(); j++)
            if (!m_rwArray.getValue(i,j).checkNumber(evaluator.m_sheet.getBook().getGroup())) {       // Check all for non numbers first.
              result.setError((short)6);
              break dispatch;
            }
        result.m_eType = 10;        
      } else if (!result.isNumber()) {
        result.setError((short)7);
        break;
      }

      ((ArrayEvaluator)evaluator.refEnumerator1).evaluate(evaluator, stack, sp + 1, 1);

      // The list went through the shared ArrayEvaluator as one argument starting at sp+1; an error
      // it left in value is passed to the result, using value's number as the code.
      if (value.isError()) {
        result.setError((short)value.m_nNumber);
        break;
      }

      // elementCount comes from the ArrayEvaluator, and the collected numbers are read from row 0
      // of value's array.
      int elementCount = ((ArrayEvaluator)evaluator.refEnumerator1).elementCount;
      if (elementCount > 0) {
        CellValue[] line_0 = value.m_rwArray.getRow(0);
        // The direction flag passed to shellSort is the negation of descending.
        shellSort(line_0, elementCount, (!descending));

        // For a scalar the loop conditions are always true, so the break dispatch after the first
        // cell ends the loops; for an array every cell is visited.
        for (int i=0; !arrayValue || i<m_rwArray.getRowCount(); i++) {
          for (int j=0; !arrayValue || j<m_rwArray.getColCount(); j++) {
            CellValue cval = arrayValue ? m_rwArray.getValue(i,j) : result;
            int index = 0;                                // Note that the result will be INDEX+1.
            double val = cval.m_nNumber;
            // Linear search for the first equal entry in the sorted list: in [2, 5, 5, 9] the
            // value 5 is found at index 1 and gets rank 2, so ties share the best rank. A value
            // not in the list gets error 7; in an array only that cell holds it.
            while (index<elementCount) {
              if (line_0[index].m_nNumber == val)
                break;
              index++;
            }
            if (index>=elementCount) {
              cval.setError((short)7);
              if (!arrayValue) 
                break dispatch;                   // Single value only
            } else {
              cval.setValue(index+1);      // Add one
              if (!arrayValue) 
                break dispatch;                   // Single value only
            }            
          }  
        }
        break;
      }
      // An empty list gives value's error if it has one, otherwise error 3.
      if (value.isError()) {
        result.setError((short)value.m_nNumber);
        break;
      }      

      result.setError((short)3);
    } break;        
    
    case 5: {
      // Probability
      CalcValue result = stack[sp];
      // stack[sp] holds the x values, stack[sp+1] their probabilities, stack[sp+2] the lower bound
      // and optional stack[sp+3] the upper bound.
      CalcValue destArray = stack[sp + 1];
      CalcValue formlin = stack[sp + 2];
      CalcValue xcount = stack[sp + 3];

      if (!result.checkRWArray() || !destArray.checkRWArray()|| !formlin.checkNumber(evaluator)||
        (paramCount>=4 && !xcount.checkNumber(evaluator))) {

        evaluator.propagateErrors(paramCount, sp);
        break;
      }  

      CellValueArray ss = result.m_rwArray;
      CellValueArray tt = destArray.m_rwArray;
      int ns = ss.getRowCount();
      int tsrows = tt.getRowCount();
      int nscols = ss.getColCount();
      int tscols = tt.getColCount();

      // Only the cell counts must match; both ranges are walked row by row with separate indices,
      // so a 1x4 range can pair with a 2x2 one.
      if (ns * nscols != tsrows * tscols)  {
        result.setError((short)7);
        break;
      }  

      double ff = formlin.m_nNumber;
      // Without an upper bound it equals the lower one, giving the probability of exactly that x.
      double ft = (paramCount != 4) ? formlin.m_nNumber : xcount.m_nNumber;
      int i = 0;
      int j = 0;
      int fsi = 0;
      int fsj = 0;

      double propabilitySum = 0.0;
      double probability = 0.0;

      while(true) {
        CellValue sVal = ss.getValue(i,j);
        CellValue fsVal = tt.getValue(fsi,fsj);

        // A non-numeric x or probability, or a probability outside (0, 1], stops the walk and
        // gives error 6.
        if ((!sVal.isNumber()) || (!fsVal.isNumber()) || (fsVal.m_nNumber<=0.0) || (fsVal.m_nNumber>1.0))
          break;

        double bit = tt.getValue(fsi,fsj).m_nNumber;
        propabilitySum += bit;
        double x = sVal.m_nNumber;
        // Probabilities of x within [ff, ft] are summed: x 1, 2, 3 with 0.2, 0.3, 0.5 and bounds 2
        // and 3 give 0.8.
        if (x>=ff) {
          if (x<=ft) {
            probability += bit;
          }
        }

        // After the last x the total of all probabilities must lie within about 1e-14 of 1,
        // otherwise error 6.
        if (++j>=nscols) {
          j=0;
          if (++i>=ns) {
            if (!(propabilitySum<0.99999999999999) && !(propabilitySum>1.00000000000001)) {
              result.setValue(probability);
              break dispatch;
            }
            result.setError((short)6);
            break dispatch;
          }
        }
        // The probability indices advance within their own row width, independently of the x
        // indices.
        if (++fsj>=tscols) { fsj=0; fsi++; }
      }    

      result.setError((short)6);
    } break;        
        
    case 6: {
      // Mode

      if (evaluator.modeEnumerator==null)
        evaluator.modeEnumerator = new RangeEvaluator();

      // RangeEvaluator receives all arguments; afterwards the collected numbers are read from row
      // 0 of cVal's array and their count from its column count.
      CalcValue cVal = stack[sp];
      CalcValue cVal2 = stack[sp + 1];
      ((RangeEvaluator) evaluator.modeEnumerator).evaluate(evaluator, stack, sp, paramCount);

      if (cVal.isError())
        break;

      int numCount = cVal.m_rwArray.getColCount();
      if (numCount > 0)
      {
        // Sorting a copy held in stack[sp+1] keeps the original order in cVal for breaking ties.
        cVal2.makeRWArray().copy(cVal.m_rwArray);                    

        CellValue[] line_0 = cVal2.m_rwArray.getRow(0);
        shellSort(line_0, numCount, false);

        // modeMax starts at 1 so only repeated values count, and modeCounter is how many distinct
        // values reach modeMax: in sorted [1, 1, 2, 2, 3] both 1 and 2 reach 2, so modeCounter is
        // 2.
        int modeCounter=0;
        int run=0;
        int modeMax = 1;                // Max number of repeats of a single number
        double modeValue = 0.0;
        for (int i=0; i<numCount; i++) {
          if ( (i!=0) && (line_0[i].m_nNumber == line_0[i-1].m_nNumber) ) {
            if (++run == modeMax) {
              ++modeCounter;
            } else if (run > modeMax) {
              modeMax = run;
              modeCounter = 1;
              modeValue = line_0[i].m_nNumber;
            }
          } else {
            run = 1;
          }
        }

        // A single most frequent value is the result; no repeats at all fall through to error 7.
        if (modeMax>1) {
          if (modeCounter==1) {
            cVal.setValue(modeValue);
            break;        
          }
          // Several values share the highest count: pick the one appearing first
          CellValue[] line_orig = cVal.m_rwArray.getRow(0);

          // On a tie the second pass re-counts runs in the sorted copy and, for each value whose
          // run reaches modeMax, finds its first position in the original order; the smallest
          // position wins. Original [2, 1, 2, 1, 3] gives 2, first seen at index 0.
          int lowest = numCount-1;
          for (int i=0; i<numCount; i++) {
            if ( (i!=0) && (line_0[i].m_nNumber == modeValue) ) {
              if (++run == modeMax) {
                for (int j=0; j<numCount; j++) {
                  if (line_orig[j].m_nNumber == modeValue) {
                    if (j<lowest) 
                      lowest = j;
                    break;
                  }
                }    
              }
            } else {
              modeValue = line_0[i].m_nNumber;
              run = 1;
            }
          } 

          cVal.setValue(cVal.m_rwArray.getValue(0, lowest).m_nNumber);
          break;
        }
      }
      cVal.setError((short)7);
    } break;
    
    // Each delegating case creates its aggregate on first use, stores it in an evaluator field and
    // reuses it afterwards; the two MeanAggregate instances differ only in their constructor flag,
    // so each has its own field.
    case 7: {
      if (evaluator.refEnumerator6 == null) evaluator.refEnumerator6 = new MeanAggregate(false);
      ((MeanAggregate) evaluator.refEnumerator6).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    case 8: {
      if (evaluator.refEnumerator7 == null) evaluator.refEnumerator7 = new MeanAggregate(true);
      ((MeanAggregate) evaluator.refEnumerator7).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    case 9: {
      if (evaluator.refEnumerator5 == null) evaluator.refEnumerator5 = new KurtosisAggregate();
      ((KurtosisAggregate) evaluator.refEnumerator5).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    case 10: {
      if (evaluator.refEnumerator4 == null) evaluator.refEnumerator4 = new SkewAggregate();
      ((SkewAggregate) evaluator.refEnumerator4).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    case 11:  {
      // MedianFunction
      if (evaluator.refEnumerator1==null)
        evaluator.refEnumerator1 = new ArrayEvaluator();

      CalcValue cVal = stack[sp];
      ((ArrayEvaluator) evaluator.refEnumerator1).evaluate(evaluator, stack, sp, paramCount);
      // ArrayEvaluator gathers the numbers of all arguments into row 0 of cVal's array.
      if (!cVal.isError()) {
        int valueCount = cVal.m_rwArray.getColCount();
        if (valueCount > 0) {
          shellSort(cVal.m_rwArray.getRow(0), valueCount, false);
          // An odd count takes the middle element at count/2; an even count averages the two
          // middle ones, so [1, 3, 5, 9] gives (3 + 5) / 2 = 4.
          if ((valueCount & 1) == 1) {
            cVal.setValue(cVal.m_rwArray.getValue(0, valueCount / 2).m_nNumber);
            break;
          }
          int half = valueCount / 2;
          cVal.setValue((cVal.m_rwArray.getValue(0, half).m_nNumber + 
            cVal.m_rwArray.getValue(0, half - 1).m_nNumber) / 2.0);
          break; 
        }
        // No numbers at all give error 6.
        if (!cVal.isError()) 
          cVal.setError((short)6);
      }
    }  break;
        
    case 12: {
      if (evaluator.maxAEnumerator == null) evaluator.maxAEnumerator = new ExtremeAAggregate(true);
      ((ExtremeAAggregate) evaluator.maxAEnumerator).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    case 13: {
      if (evaluator.minAEnumerator == null) evaluator.minAEnumerator = new ExtremeAAggregate(false);
      ((ExtremeAAggregate) evaluator.minAEnumerator).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    case 14: {
      if (evaluator.refEnumerator2 == null) evaluator.refEnumerator2 = new AveDevAggregate();
      ((AveDevAggregate) evaluator.refEnumerator2).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    case 15: {
      if (evaluator.refEnumerator3 == null) evaluator.refEnumerator3 = new DevSqAggregate();
      ((DevSqAggregate) evaluator.refEnumerator3).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    case 16: {
      if (evaluator.averageAEnumerator == null) evaluator.averageAEnumerator = new AverageAAggregate();
      ((AverageAAggregate) evaluator.averageAEnumerator).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    // Indexes 17, 19 and 20 use VarianceAAggregate with different flag pairs, each instance cached
    // in its own field.
    case 17: {
      if (evaluator.stdevPAEnumerator == null) evaluator.stdevPAEnumerator = new VarianceAAggregate(true, true);
      ((VarianceAAggregate) evaluator.stdevPAEnumerator).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    case 18: {
      if (evaluator.stdevAEnumerator == null) evaluator.stdevAEnumerator = new StdDevAccumulator();
      ((StdDevAccumulator) evaluator.stdevAEnumerator).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    case 19: {
      if (evaluator.varPAEnumerator == null) evaluator.varPAEnumerator = new VarianceAAggregate(true, false);
      ((VarianceAAggregate) evaluator.varPAEnumerator).evaluate(evaluator, stack, sp, paramCount);
    } break;
        
    case 20: {
      if (evaluator.varAEnumerator == null) evaluator.varAEnumerator = new VarianceAAggregate(false, false);
      ((VarianceAAggregate) evaluator.varAEnumerator).evaluate(evaluator, stack, sp, paramCount);
    } break;
    
    case 21:
    {
      // PercentileRank
      if (evaluator.refEnumerator1==null)
        evaluator.refEnumerator1 = new ArrayEvaluator();

      // stack[sp] holds the data and receives the result, stack[sp+1] the value or array of values
      // to place, stack[sp+2] an optional number of digits.
      CalcValue prArray = stack[sp];
      CalcValue dLook = stack[sp + 1];  
      CalcValue sigDigs = stack[sp + 2];

      int digits = 3;
      if (paramCount == 3) {
        // An empty third argument keeps 3 digits, a non-numeric one gives error 3, and a number is
        // truncated to int.
        sigDigs.checkValue(evaluator);
        if (!sigDigs.isEmpty()) {
          if (sigDigs.checkNumber(evaluator))
            digits = (int)sigDigs.m_nNumber;
          else {
            prArray.setError((short)3);
            break;
          }
        }
      }

      prArray.checkArrayRange();

      // A scalar to place that is not a number gives error 3.
      boolean arrayValue = dLook.isROArray() || dLook.isRWArray();
      if (!arrayValue && !dLook.checkNumber(evaluator)) {
        prArray.setError((short)3);
        break;
      }

      CellValueArray m_rwArray = null;
      // A read-only array gets a writable copy as in the rank branch, and any non-numeric cell
      // gives error 6.
      if (arrayValue) {
        if (dLook.isROArray()) {
          if ((dLook.m_roArray==dLook.m_rwArray)||(dLook.m_rwArray==null))
            dLook.m_rwArray = new CellValueArray();
          dLook.m_rwArray.copy(dLook.m_roArray);
        }
        m_rwArray = dLook.m_rwArray;

        for (int i=0; i<m_rwArray.getRowCount(); i++)
          for (int j=0; j<m_rwArray.getColCount(); j++)
            if (!m_rwArray.getValue(i,j).checkNumber(evaluator.m_sheet.getBook().getGroup())) {       // Check all for non numbers first.
              prArray.setError((short)6);
              break dispatch;
            }
      }

      ((ArrayEvaluator)evaluator.refEnumerator1).evaluate(evaluator, stack, sp, 1);

      // An error left by gathering the data ends the branch.
      if (prArray.isError())
        break;      

      int elementCount = prArray.m_rwArray.getColCount();
      if (elementCount > 0) {
        CellValue[] line_0 = prArray.m_rwArray.getRow(0);
        // The search below relies on line_0 being in ascending order after this sort.
        shellSort(line_0, elementCount, false);

        for (int i=0; !arrayValue || i<m_rwArray.getRowCount(); i++) {
          for (int j=0; !arrayValue || j<m_rwArray.getColCount(); j++) {
            CellValue cval = arrayValue ? m_rwArray.getValue(i,j) : dLook;
            double val = cval.m_nNumber;

            // index becomes the first entry not below val; a value above the maximum or below the
            // minimum gives error 7 for the whole result.
            int index = 0;
            while ((index<elementCount) && (line_0[index].m_nNumber < val))
              index++;

            if ((index>=elementCount) || ((index==0)&&(line_0[index].m_nNumber > val))) {
              prArray.setError((short)7);
              break dispatch;
            }

            // Between two entries the position is interpolated: sorted [1, 2, 4, 8] and val 3 give
            // index 2 and rawVal 2 - (3 - 4)/(2 - 4) = 1.5. An exact match at index 0 never reads
            // entry index-1.
            double rawVal = index;
            if (line_0[index].m_nNumber != val)
              rawVal = index - ((val - line_0[index].m_nNumber) / (line_0[index-1].m_nNumber - line_0[index].m_nNumber));

            // The rank is the position over count-1, so 1.5/3 = 0.5 above; a single-entry list
            // gives 1.0.
            double fac;
            if (elementCount==1)
              fac=1.0;
            else
              fac = rawVal / (elementCount - 1);

            // digits is checked for each value: 0 or less gives error 6, 309 or more error 2, and
            // anything above 15 is capped at 15.
            if (digits<=0) {
              prArray.setError((short)6);
              break dispatch;
            }
            if (digits>=309) {
              prArray.setError((short)2);
              break dispatch;
            }
            if (digits>15)
              digits = 15;

            // Math.rint rounds halves to the even neighbour, so 0.12345 at 3 digits becomes 0.123.
            double mult = Math.pow(10.0,digits);
            double rounded = Math.rint(fac*mult)/mult;

            // Array results go into the cells of dLook's array and are copied into the result
            // after the loop; a scalar result ends the method at once.
            if (arrayValue)
              cval.setValue(rounded);
            else {              
              prArray.setValue(rounded);
              break dispatch;
            }              
          }
        }
        prArray.makeRWArray();
        prArray.m_rwArray.copy(m_rwArray);
        break;        
      }

      // An empty data set gives error 3 unless an error is already there.
      if (!prArray.isError())
        prArray.setError((short)3);  

    } break;

    default:
      break;
    }

  }

  /**
   * Functions dispatched without an argument count; indexes here name different functions than in
   * the other overload, and indexes 4 and 6 share one correlation aggregate.
   */
  @Override
  public void evaluate(FormulaEvaluator evaluator, CalcValue[] stack, int sp) {
    dispatch:
    switch(functionId) {
    case 0: {
      if (evaluator.valueEnumerator6 == null) evaluator.valueEnumerator6 = new InterceptAggregate();
      ((InterceptAggregate) evaluator.valueEnumerator6).evaluate(evaluator, stack, sp);
    } break;
        
    case 1: {
      if (evaluator.valueEnumerator5 == null) evaluator.valueEnumerator5 = new LinearFitAggregate();
      ((LinearFitAggregate) evaluator.valueEnumerator5).evaluate(evaluator, stack, sp);
    } break;
        
    case 2: {
      if (evaluator.valueEnumerator7 == null) evaluator.valueEnumerator7 = new TrendForecast();
      ((TrendForecast) evaluator.valueEnumerator7).evaluate(evaluator, stack, sp);
    } break;
        
    case 3: {
      if (evaluator.valueEnumerator10 == null) evaluator.valueEnumerator10 = new PairMoments(PairMoments.STEYX);
      ((PairMoments) evaluator.valueEnumerator10).evaluate(evaluator, stack, sp);
    } break;
        
    case 4:
    case 6: {
      if (evaluator.valueEnumerator8 == null) evaluator.valueEnumerator8 = new PairMoments(PairMoments.CORREL);
      ((PairMoments) evaluator.valueEnumerator8).evaluate(evaluator, stack, sp);
    } break;
        
    case 5: {
      if (evaluator.valueEnumerator4 == null) evaluator.valueEnumerator4 = new PairMoments(PairMoments.COVAR);
      ((PairMoments) evaluator.valueEnumerator4).evaluate(evaluator, stack, sp);
    } break;
        
    case 7: {
      if (evaluator.valueEnumerator9 == null) evaluator.valueEnumerator9 = new PairMoments(PairMoments.RSQ);
      ((PairMoments) evaluator.valueEnumerator9).evaluate(evaluator, stack, sp);
    } break;
        
    case 8: {
      if (evaluator.refEnumerator9 == null) evaluator.refEnumerator9 = new KthLargestFunction();
      ((KthLargestFunction) evaluator.refEnumerator9).evaluate(evaluator, stack, sp);
    } break;
        
    case 9: {
      if (evaluator.refEnumerator10 == null) evaluator.refEnumerator10 = new TopKAccumulator();
      ((TopKAccumulator) evaluator.refEnumerator10).evaluate(evaluator, stack, sp);
    } break;
        
    case 10:
    {
      // Trim mean
      if (evaluator.refEnumerator1==null)
        evaluator.refEnumerator1 = new ArrayEvaluator();

      // stack[sp] holds the data and receives the mean; stack[sp+1] the fraction of points to
      // exclude.
      CalcValue trimMeanArray = stack[sp];
      CalcValue trimMeanPercent = stack[sp + 1];

      ((ArrayEvaluator)evaluator.refEnumerator1).evaluate(evaluator, stack, sp, 1);

      if (!trimMeanArray.isError()) {

        if (trimMeanPercent.checkNumber(evaluator)) {
          double percent = trimMeanPercent.m_nNumber;
          int elementCount = trimMeanArray.m_rwArray.getColCount();

          // A fraction outside [0, 1] gives error 6.
          if ((percent<0.0)||(percent>1.0)){
            trimMeanArray.setError((short)6);
            break;
          } else if (elementCount > 0) {
            shellSort(trimMeanArray.m_rwArray.getRow(0), elementCount, false);

            // Half of the excluded share is dropped from each end, rounded down: 10 values with
            // 0.25 drop 1 at each end and average the middle 8.
            int lowerIndex = (int)(percent/2.0*elementCount);
            int upperIndex = elementCount - lowerIndex;
            double total = 0.0;
            CellValue[] line_0 = trimMeanArray.m_rwArray.getRow(0);
            for (int i=lowerIndex; i<upperIndex; i++)
              total += line_0[i].m_nNumber;
            int keptCount = upperIndex - lowerIndex;

            // Nothing left, as with a fraction of 1 on 10 values dropping 5 at each end, gives
            // error 2.
            if (keptCount<=0) 
              trimMeanArray.setError((short)2);
            else
              trimMeanArray.setValue(total/keptCount);
            break;
          } 
          // No data gives error 2.
          trimMeanArray.setError((short)2);
          break;
        } else {
          // A non-numeric fraction propagates the errors of both arguments.
          evaluator.propagateErrors(2, sp);
          break;
        }
      }  

      if (!trimMeanArray.isError())
        trimMeanArray.setError((short)6);
    }  break;

    case 11: {
      if (evaluator.refEnumerator1==null) evaluator.refEnumerator1 = 
        new ArrayEvaluator();
      // evaluatePercentile casts refEnumerator1 to ArrayEvaluator, so it must exist before the
      // call; this case and the quartile case both create it first.
      evaluatePercentile(evaluator, stack, sp);
    } break;
        
    case 12:
    {

      // Quartile

      if (evaluator.refEnumerator1==null)
        evaluator.refEnumerator1 = new ArrayEvaluator();

      CalcValue quartileMode = stack[sp + 1];

      if (quartileMode.checkNumber(evaluator)) {
        // The quartile number is floored and turned into a fraction: 3 becomes 0.75, 2.9 becomes
        // 0.5; numbers below 0 or at least 5 fall outside [0, 1] and evaluatePercentile rejects
        // them with error 6.
        quartileMode.m_nNumber = NumericUtils.floor(quartileMode.m_nNumber)*0.25;
        evaluatePercentile(evaluator, stack, sp); 
        break;
      } else {
        evaluator.propagateErrors(2, sp);
        break;
      }                
    }    
        
    case 13: {
      if (evaluator.refEnumerator8 == null) evaluator.refEnumerator8 = new FrequencyAggregate();
      ((FrequencyAggregate) evaluator.refEnumerator8).evaluate(evaluator, stack, sp);
    } break;
        
    case 14:
    {
      // Transpose
      CalcValue cVal = stack[sp];
      if (!cVal.checkRWArray())
        break;

      CellValueArray m_rwArray = cVal.m_rwArray;
      int rc = m_rwArray.getRowCount();
      int cc = m_rwArray.getColCount();
      // After resizing to cc rows of rc columns, the array is transposed in place by swapping (j,
      // i) with (i, j) above the diagonal for the first min rows across max columns: a 2x3 range
      // swaps (0, 2) with (2, 0).
      m_rwArray.setSize(cc, rc);

      int max = (cc > rc) ? cc:rc;
      int min = (cc > rc) ? rc:cc;

      for (int j=0; j<min; j++) {
        CellValue[] line_0 = m_rwArray.getRow(j);
        for (int i=j+1; i<max; i++) {
          CellValue ft = line_0[i];
          CellValue[] line = m_rwArray.getRow(i);                                
          line_0[i] = line[j];
          line[j] = ft;
        }
      } 
    } break;

    case 15: // Determinant
      {
        CalcValue m_value = stack[sp];
        CellValueArray ep = null;
        if (!m_value.checkRWArray())
          break;

        int ea = m_value.m_rwArray.getColCount();
        int eb = m_value.m_rwArray.getRowCount();
        // The matrix must be square (error 3) and fully numeric; a non-numeric cell passes on its
        // own code if it is an error, otherwise error 3.
        if (eb!=ea){
          m_value.setError((short)3);
          break;
        }  

        for (int j=0; j<eb; j++) {
          CellValue[] dd = m_value.m_rwArray.getRow(j);        
          for (int i=0; i<ea; i++) {
            if (!dd[i].isNumber()) {
              if (dd[i].isError())
                m_value.setError((short)dd[i].m_nNumber);
              else
                m_value.setError((short)3);
              break dispatch;
            }  
          } 
        }

        // With cmd -2 and eps 0, gaussJordan returns only the determinant, sign set by the pivot
        // order; a zero pivot gives 0.
        m_value.setValue(gaussJordan(evaluator, m_value.m_rwArray, ep, 0.0, -2));   
        break;      
      }

    case 16: // Inverse
      {
        CalcValue m_value = stack[sp];
        CellValueArray ep = null;
        if (!m_value.checkRWArray())
          break;

        int ea = m_value.m_rwArray.getColCount();
        int eb = m_value.m_rwArray.getRowCount();
        if (eb!=ea){
          m_value.setError((short)3);
          break;
        }  

        for (int j=0; j<eb; j++) {
          CellValue[] dd = m_value.m_rwArray.getRow(j);        
          for (int i=0; i<ea; i++) {
            if (!dd[i].isNumber()) {
              if (dd[i].isError())
                setCellError(m_value, (short)dd[i].m_nNumber);
              else
                setCellError(m_value, 3);
              break dispatch;
            }  
          } 
        }

        // cmd -1 inverts the matrix in place in m_value's array; a return of 0, from a pivot no
        // larger than 1e-307 or a product of pivots that reached zero, gives error 6.
        if (gaussJordan(evaluator, m_value.m_rwArray, ep, 1e-307, -1) == 0.0)
          setCellError(m_value, 6);
        break;      
      }

      case 17: // MATRIX MULTIPLY
        {
          CalcValue result = stack[sp];
          CalcValue value = stack[sp + 1];

          // Both operands must become arrays, otherwise their errors propagate.
          if (!result.checkRWArray() || !value.checkRWArray()) {
            evaluator.propagateErrors(2, sp);
            break;
          }  

          CellValueArray m_rwArray = result.m_rwArray;
          int i = m_rwArray.getRowCount();
          int j = m_rwArray.getColCount();
          CellValueArray w = value.m_rwArray; 

          // An i x j by j x k product needs j rows in the second operand; otherwise error 3.
          if (j!=w.getRowCount()) {
            setCellError(result, 3);
            break;
          }  

          int k = w.getColCount();
          // The product reuses the first operand's storage: it is sized to k columns with one
          // extra row, then set back to i rows, and that extra row i serves as scratch for one
          // product row.
          m_rwArray.setSize(i+1, k);
          m_rwArray.setSize(i, k);

          // Scratch row for the products of one row
          CellValue[] tempyRow = m_rwArray.getRow(i);
          for (int m=0; m<k; m++) 
            tempyRow[m].setValue(0.0);

          // The whole second operand is checked first, since every product row reads all of it.
          for (int m=0; m<j; m++) {
            CellValue[] line = w.getRow(m);
            for (int n=0; n<k; n++)
              if (!line[n].isNumber()) {
                if (line[n].isError())
                  setCellError(result, (short)line[n].m_nNumber);
                else
                  setCellError(result, 3);
                break dispatch;
              }
          }

          // Each row of the first operand is checked, multiplied into the scratch row and then
          // written back over itself, which works because product row m needs only row m of the
          // first operand: [1, 2] times the column [3, 4] gives 11.
          for (int m=0; m<i; m++) {
            CellValue[] line = m_rwArray.getRow(m);
            for (int n=0; n<j; n++)  
              if (!line[n].isNumber()) {
                if (line[n].isError())
                  setCellError(result, (short)line[n].m_nNumber);
                else
                  setCellError(result, 3);
                break dispatch;
              }

            for (int p=0; p<k; p++) {
              double tempy = 0.0;
              for (int q=0; q<j; q++)
                tempy += line[q].m_nNumber * w.getValue(q,p).m_nNumber;
              tempyRow[p].m_nNumber = tempy;
            }

            for (int p=0; p<k; p++)
              line[p].setValue(tempyRow[p].m_nNumber);
          }  
        } break;      

    case 18: {
      if (evaluator.valueEnumerator1 == null) evaluator.valueEnumerator1 = new SumSquareSum();
      ((SumSquareSum) evaluator.valueEnumerator1).evaluate(evaluator, stack, sp);
    } break;
        
    case 19: {
      if (evaluator.valueEnumerator2 == null) evaluator.valueEnumerator2 = new SumSquareDiff();
      ((SumSquareDiff) evaluator.valueEnumerator2).evaluate(evaluator, stack, sp);
    } break;
        
    case 20: {
      if (evaluator.valueEnumerator3 == null) evaluator.valueEnumerator3 = new SumDiffSquare();
      ((SumDiffSquare) evaluator.valueEnumerator3).evaluate(evaluator, stack, sp);
    } break;

    default:
      break;
    }

  }

  /**
   * Turns cv into a 1x1 array whose only cell holds the error, so functions that return arrays
   * still return one.
   */
  private static void setCellError(CalcValue cv, int err) {
    CellValueArray m_rwArray=cv.makeRWArray(1, 1);
    CellValue cVal2 = m_rwArray.getValue(0, 0);
    cVal2.setError(err);        
  }

  /**
   * Computes the percentile of the data in stack[sp] for the fraction or array of fractions in
   * stack[sp+1], writing the result into stack[sp]; evaluator.refEnumerator1 must already hold an
   * ArrayEvaluator.
   */
  private static void evaluatePercentile(FormulaEvaluator evaluator, CalcValue[] stack, int sp) {
    CalcValue rArray = stack[sp];
    rArray.checkArrayRange();

    CalcValue dLook = stack[sp + 1];  

    boolean arrayValue = dLook.isROArray() || dLook.isRWArray();
    CellValueArray m_rwArray = null;

    // A scalar fraction that is not a number propagates the errors of both arguments.
    if (!arrayValue && !dLook.checkNumber(evaluator))
      evaluator.propagateErrors(2, sp);
    else {
      if (arrayValue) {
        if (dLook.isROArray()) {
          if ((dLook.m_roArray==dLook.m_rwArray)||(dLook.m_rwArray==null))
            dLook.m_rwArray = new CellValueArray();
          dLook.m_rwArray.copy(dLook.m_roArray);
        }
        m_rwArray = dLook.m_rwArray;

        // Array fractions are all checked first: a number outside [0, 1] gives error 6, and a cell
        // failing the number check gives an error whose code is that cell's m_nNumber.
        for (int i=0; i<m_rwArray.getRowCount(); i++)
          for (int j=0; j<m_rwArray.getColCount(); j++) {
            CellValue cval = m_rwArray.getValue(i,j);
            if (cval.checkNumber(evaluator.m_sheet.getBook().getGroup())) {       // Check all for non numbers first.
              if ((cval.m_nNumber<0.0)||(cval.m_nNumber>1.0)) {
                rArray.setError((short)6);
                return;
              }
            } else {
              rArray.setError((short)cval.m_nNumber);
              return;
            }
          }

      } else {
        // A scalar fraction outside [0, 1] gives error 6.
        if ((dLook.m_nNumber<0.0)||(dLook.m_nNumber>1.0)) {
          rArray.setError((short)6);
          return;
        }        
      }

      ((ArrayEvaluator)evaluator.refEnumerator1).evaluate(evaluator, stack, sp, 1);

      // An error left by gathering the data ends the method.
      if (rArray.isError())
        return;      

      int nc = rArray.m_rwArray.getColCount();

      if (nc > 0) {
        CellValue[] dd = rArray.m_rwArray.getRow(0);
        shellSort(dd, nc, false);

        for (int i=0; !arrayValue || i<m_rwArray.getRowCount(); i++) {
          for (int j=0; !arrayValue || j<m_rwArray.getColCount(); j++) {
            CellValue cval = arrayValue ? m_rwArray.getValue(i,j) : dLook;
            // The position is k*(n-1) in the sorted data and its fractional part interpolates
            // toward the next entry: [10, 20, 40, 80] with k 0.5 gives 1.5, so 20 + 0.5*(40 - 20)
            // = 30. The next entry is read only when the fraction is positive, so k = 1 reads
            // dd[n-1] alone.
            double dVal2 = cval.m_nNumber * (nc-1);
            int ipart = (int) dVal2;
            double fpart = dVal2-ipart;
            if (!arrayValue) {
              rArray.setValue(dd[ipart].m_nNumber + 
                (fpart<=0.0 ? 0.0 : fpart * (dd[ipart + 1].m_nNumber - dd[ipart].m_nNumber)) );            
              return;
            } else {
              cval.setValue(dd[ipart].m_nNumber + 
                (fpart<=0.0 ? 0.0 : fpart * (dd[ipart + 1].m_nNumber - dd[ipart].m_nNumber)) );
            }
          }
        }    

        // Array results, written into dLook's cells, are copied into the result array.
        rArray.makeRWArray();
        rArray.m_rwArray.copy(m_rwArray);     
        return;
      }

      // No data gives error 6.
      rArray.setError((short)6);
    }
  }    

  /**
   * Gauss-Jordan elimination with full pivoting, done in place on a: cmd -1 inverts a square a and
   * -2 only returns its determinant, while 0 and 1 need one extra column holding the right-hand
   * side and put the solution in b or in row 0 of a. The return is the determinant, or 0 when the
   * sizes do not fit or a pivot is too small; pivot positions live in scratch arrays on the
   * evaluator.
   */
  private static double gaussJordan(FormulaEvaluator evaluator, CellValueArray a, CellValueArray b, double eps, int cmd) {
    int terms = a.getRowCount();
    int m = a.getColCount();

    int k1;
    int k2;
    // Essential integrity checking.
    if (((cmd >= 0) && (m != terms + 1)) || (cmd < 0 && m != terms)) 
      return 0.0;

    // The scratch index arrays are reallocated only when a larger matrix arrives; indexCounter
    // records their length.
    if (terms>evaluator.indexCounter) {
      evaluator.rowIndexes = new int[terms];
      evaluator.colIndexes = new int[terms];
      evaluator.countArray = new int [terms];

      evaluator.indexCounter = terms;
    }

    // Output matrix - only one column required.
    if (cmd==0)
      b.setSize(1, terms);

    CellValue[][] mm = a.m_rows;
    double det = 1.0;
    double amm;
    int index;

    // Each pass picks as pivot l the largest absolute entry whose row and column were not used by
    // an earlier pivot, recording its row and column.
    for (int l=0; l<terms ; l++) {
      // Search for the largest element outside the pivot rows and columns used so far
      double biga=0;
      for (int ij=0; ij<terms ; ij++) {
        search:
        for (int iv=0; iv<terms ; iv++) {
          if (l != 0) {
            for (int il=0; il<l; il++) {
              for (int ilx=0; ilx<l; ilx++) {
                if ((ij==evaluator.rowIndexes[il])||(iv==evaluator.colIndexes[ilx]))
                  continue search;
              }
            }
          }
          if (Math.abs(mm[ij][iv].m_nNumber)>Math.abs(biga)) {
            biga = mm[ij][iv].m_nNumber;
            evaluator.rowIndexes[l] = ij;
            evaluator.colIndexes[l] = iv;
          }
        }
      }

      // The determinant is the product of the pivots, with its sign fixed below; a pivot with
      // absolute value at most eps, or a product that has reached 0, ends with 0.
      det *= biga;
      if (Math.abs(biga)<=eps || det == 0.0)
        return 0.0;

      k1 = evaluator.rowIndexes[l];
      k2 = evaluator.colIndexes[l];
      // The pivot row is divided by the pivot and the pivot cell set to 1/pivot; every other row
      // subtracts its multiple of the pivot row, its pivot-column entry becoming -amm/pivot, which
      // builds the inverse inside a without extra storage.
      for (int ij=0; ij<m; ij++)
        mm[k1][ij].m_nNumber /= biga;

      mm[k1][k2].m_nNumber = 1.0/biga;

      for (int ix=0; ix<terms; ix++) {
        amm = mm[ix][k2].m_nNumber ;
        if (ix != k1) {
          mm[ix][k2].m_nNumber = -amm/biga;
          for (int il=0; il<m; il++) {
            if (il==k2)
              continue;
            mm[ix][il].m_nNumber -= amm*mm[k1][il].m_nNumber;
          }
        }
      }    
    }

    // Order solution.
    for (int ij=0; ij<terms; ij++) {
      // countArray maps each pivot row to its pivot column; cmd 0 and 1 take each solution value
      // from the last column of its pivot row.
      evaluator.countArray[evaluator.rowIndexes[ij]] = evaluator.colIndexes[ij];
      if (cmd == 0)
        b.getValue(0, evaluator.colIndexes[ij]).m_nNumber = mm[evaluator.rowIndexes[ij]][m-1].m_nNumber;
      else if (cmd==1)
        mm[0][evaluator.colIndexes[ij]].m_nNumber = mm[evaluator.rowIndexes[ij]][m-1].m_nNumber;
    }    

    // Count the interchanges to get the sign of the determinant
    index = 0;
    // Counts the exchanges a simple sort needs to order countArray, and an odd count flips the
    // sign: pivots at (0, 1) and (1, 0) give countArray [1, 0], one exchange, so the determinant
    // is negated.
    for (int ij=0; ij<terms-1; ij++)
      for (int iv=ij+1; iv<terms; iv++)
        if (evaluator.countArray[iv] < evaluator.countArray[ij]) {
          int swap = evaluator.countArray[iv];
          evaluator.countArray[iv] = evaluator.countArray[ij];
          evaluator.countArray[ij] = swap;
          ++index;
        }

    if ((index&1)==1)
      det*=-1.0;

    // Any cmd other than 0 and -1 stops here with the determinant.
    if ((cmd != 0) && (cmd != -1))
      return det;  

    // One extra column serves as scratch while the pivot permutation is undone: for each column,
    // row rowIndexes[iv] is moved to row colIndexes[iv]; then for each row, column colIndexes[iv]
    // is moved to column rowIndexes[iv]; the scratch column is dropped at the end.
    a.setSize(terms, terms+1);  
    // Unscramble the rows of the inverse.
    for (int kc=0; kc<terms; kc++) {
      for (int iv=0; iv<terms; iv++)
        mm[evaluator.colIndexes[iv]][terms].m_nNumber = mm[evaluator.rowIndexes[iv]][kc].m_nNumber;

      for (int iv=0; iv<terms; iv++)
        mm[iv][kc].m_nNumber = mm[iv][terms].m_nNumber;
    }

    // Unscramble the columns of the inverse.
    for (int l2=0; l2<terms; l2++)  {
      for (int iv=0; iv<terms; iv++)
        mm[evaluator.rowIndexes[iv]][terms].m_nNumber = mm[l2][evaluator.colIndexes[iv]].m_nNumber;

      for (int iv=0; iv<terms; iv++)
        mm[l2][iv].m_nNumber = mm[iv][terms].m_nNumber;
    }

    a.setSize(terms, terms);     
    return det;
  }

}

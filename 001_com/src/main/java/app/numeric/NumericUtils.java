package app.numeric;

import app.io.NumberUtils;

import com.mirafen.util.CellValue;
import com.mirafen.util.CellValueArray;

public class NumericUtils extends NumberUtils {
  //Returns the value bounded by the upper and lower bounds.
  public static int bound(int lowerBound, int var, int upperBound) {
    if (var < lowerBound)
      return lowerBound;
    else if (var > upperBound)
      return upperBound;
    return var;
  }
  //Returns the value bounded by the upper and lower bounds.
  public static double bound(double lowerBound, double var, double upperBound) {
    // Written as !(>=) so that NaN returns lowerBound instead of passing through.
    if (!(var >= lowerBound))
      return lowerBound;
    else if (!(var <= upperBound))
      return upperBound;
    return var;
  }
  //Returns the smallest (closest to negative infinity) 'double' value that is greater than or equal to d and equal to an integer value.
  public static double ceil(double d) {
    // Nudging down by half a 15th-digit unit keeps values like 2.0000000000000004 from ceiling to
    // 3.
    double result = fudgeDown(d);
    // result * result >= 0 is false only for NaN, so NaN maps to 0 before Math.ceil.
    if (!(result * result >= 0.0))
      result = 0.0;
    return Math.ceil(result);
  }
  //Compares two numbers, with a rounding factor applied first.
  public static int compare(double a, double b) {
    return (int)sign(fudgeRound(a) - fudgeRound(b));
  }
  //Calculates the cosine of an angle given in degrees.
  public static double cos(double angle) {
    return Math.cos(angle * Math.PI / 180.0);
  }
  //Substitutes for function Math.abs.
  public static double fabs(double a) {
    return (a >= 0) ? a : -a;
  }
  //Returns the position of the most significant digit that would occur when the value is written using scientific notation.
  public static int firstDigit(double value) {
    // Truncation toward zero makes this count digits before the point for values of 1 or more, and
    // leading zeros as a non-positive result below 1. Example: 0.05 gives k = -1.
    int k = (int)(Math.log(value) / logOf10);
    return value < 1.0 ? k : k + 1;
  }
  //Returns the largest (closest to positive infinity) 'double' value that is less than or equal to d and equal to an integer value.
  public static double floor(double d) {
    // Nudging up keeps values like 1.9999999999999998 from flooring to 1.
    double result = fudgeUp(d);
    if (!(result * result >= 0.0))
      result = 0.0;
    return Math.floor(result);
  }
  //Tests if a point is on a line, with a tolerance of 3 pixels (see below).
  public static boolean isPointOnLine(int x1, int y1, int x2, int y2, int x, int y) {
    return isPointOnLine(x1, y1, x2, y2, x, y, 3);  //tolerance
  }
  //Tests if a point is on a line.
  public static boolean isPointOnLine(int x1, int y1, int x2, int y2, int x, int y, int tolerance) {
    int y_min = y1, y_max = y2;
    if (y1 > y2) {
      y_min = y2;
      y_max = y1;
    }
    int x_min = x1, x_max = x2;
    if (x1 > x2) {
      x_min = x2;
      x_max = x1;
    }
    // The bounding box grown by tolerance rejects points beyond the ends. The divisions below are
    // safe because x1 != x2 and y1 != y2 there.
    if (x >= x_min - tolerance && x <= x_max + tolerance && y >= y_min - tolerance && y <= y_max + tolerance) {
      if (x1 == x2)
        return Math.abs(x - x1) <= tolerance;
      if (y1 == y2)
        return Math.abs(y - y1) <= tolerance;
      boolean result = false;
      if (y > y_max)
        y_max = y;
      // Distances are measured down from y_max. y_max is raised first when y lies above the
      // segment, which keeps c non-negative.
      int a = y_max - y1, b = y_max - y2, c = y_max - y;
      // Checks the horizontal distance at row y and the vertical distance at column x. Either one
      // within tolerance counts, so steep and shallow lines both get the full tolerance.
      if (Math.abs((double)((x2 - x1) * (c - a)) / (b - a) + x1 - x) <= tolerance)
        result = true;
      if (Math.abs((double)((b - a) * (x - x1)) / (x2 - x1) + a - c) <= tolerance)
        result = true;
      return result;
    }
    return false;
  }
  //Tests if a point is on or inside a polygon.
  public static boolean isPointOnPolygon(int[] x_array, int[] y_array, int n, int x, int y, boolean isPolygon) {
    return isPointOnPolygon(x_array, y_array, n, x, y, isPolygon, 3);
  }
  //Tests if a point is on the outline, or, when isPolygon is false and there are at least 3 points,
  //inside the closed shape.
  public static boolean isPointOnPolygon(
    int[] x_array,
    int[] y_array,
    int n_sides,
    int x,
    int y,
    boolean isPolygon,
    int tolerance
  ) {
    // Polygon mode, or fewer than 3 points, tests only the open polyline from the first to the
    // last point; no closing edge is tested.
    if (isPolygon || n_sides < 3) {
      int this_y, this_x, last_y = 0, last_x = 0;
      for (int i = 0; i < n_sides; i++) {
        this_x = x_array[i];
        this_y = y_array[i];
        if (i > 0 && isPointOnLine(this_x, this_y, last_x, last_y, x, y, tolerance))
          return true;
        last_x = this_x;
        last_y = this_y;
      }
    } else {
      int n_points = n_sides;
      //A closing point equal to the first one is not counted twice.
      if (x_array[n_points - 1] == x_array[0] && y_array[n_points - 1] == y_array[0])
        n_points--;
      int i = n_points - 1;
      int last_y = y_array[i];
      int last_x = x_array[i];
      int count = 0;
      for (i = 0; i < n_points; i++) {
        int this_x = x_array[i];
        int this_y = y_array[i];
        int direction_diff1 = sign(last_y - this_y);
        if (direction_diff1 != 0) {
          //Find the second different Y to this Y, ignoring points which
          //are between these now.
          int j = i;
          int direction_diff2;
          // Scans forward, wrapping, to the next vertex whose y differs from this_y. If all y
          // values are equal, no edge reaches this loop.
          do {
            j++;
            direction_diff2 = sign(this_y - y_array[j % n_points]);
          } while (direction_diff2 == 0);
          // When the edge keeps the same vertical direction into the next edge, its end point is
          // omitted so a shared vertex is not counted twice. A turning vertex counts on both
          // edges, which cancels in the parity.
          if (pointFromLine(last_x, this_x, last_y, this_y, x, y, direction_diff1 == direction_diff2)
                == 2)
            count++;
        }
        //Bump both pointers (subscripts in this case) up one step.
        last_x = this_x;
        last_y = this_y;
      }
      //If we crossed odd number of sides, it is inside.
      return (count & 1) != 0;
    }
    return false;
  }
  //Returns the minimum of the passed integers.
  public static int min(int a, int b, int c) {
    return min(min(a, b), c);
  }
  //Function for point - line intersection.
  //Returns 0 if y is outside the line's range, 2 if the point is right of the line, 1 if left of it.
  public static short pointFromLine(int x1, int x2, int y1, int y2, int x, int y, boolean omitEndPoint) {
    if (y1 < y2) {
      // For a rising edge, y must lie in [y1, y2], or in [y1, y2 - 1] when omitting the end.
      // Falling edges mirror this.
      if (y < y1 || y > y2 - (omitEndPoint ? 1 : 0))
        return 0;
    } else if (y > y1 || y < y2 + (omitEndPoint ? 1 : 0))
      return 0;
    // Compares x with the edge's x at row y, truncated to int. A point exactly on that x counts as
    // right.
    return (x >= (int)(x1 + (double)(y - y1) / (double)(y2 - y1) * (double)(x2 - x1))) ? (short)2 : (short)1;
  }
  //Returns condition of whether the double is perceived to be valid.
  public static boolean isValidNumber(double d) {
    return (d > Double.NEGATIVE_INFINITY && d < Double.POSITIVE_INFINITY);
  }
  public static final double logOf10 = Math.log(10.0);
  //Returns the big precision logarithm base 10 of the value.
  public static double log10(double d) {
    return Math.log(d) / logOf10;
  }
  //Returns the integer log base 10, except also return "infinity" between -0 and +0, inclusive.
  public static double roundedLog10(double d) {
    double r = log10(d);
    if (Double.isInfinite(r))
      return r;
    return (int)(r + 0.5);
  }
  //Powers of ten used by pow10 for exponents within the table's range.
  public static final double[] posTens = new double[] {
    1.0,
    10.0,
    100.0,
    1000.0,
    10000.0,
    100000.0,
    1000000.0,
    10000000.0,
    100000000.0,
    1000000000.0,
    10000000000.0,
    100000000000.0,
    1.0e12,
    1.0e13,
    1.0e14,
    1.0e15,
    1.0e16,
    1.0e17,
    1.0e18,
    1.0e19,
    1.0e20,
    1.0e21,
    1.0e22,
    1.0e23,
    1.0e24,
    1.0e25,
    1.0e26,
    1.0e27,
    1.0e28,
    1.0e29,
    1.0e30,
    1.0e31
  };
  public static final double[] negTens = new double[] {
    1.0,
    0.1,
    0.01,
    0.001,
    0.0001,
    1.0e-5,
    1.0e-6,
    1.0e-7,
    1.0e-8,
    1.0e-9,
    1.0e-10,
    1.0e-11,
    1.0e-12,
    1.0e-13,
    1.0e-14,
    1.0e-15,
    1.0e-16,
    1.0e-17,
    1.0e-18,
    1.0e-19,
    1.0e-20,
    1.0e-21,
    1.0e-22,
    1.0e-23,
    1.0e-24,
    1.0e-25,
    1.0e-26,
    1.0e-27,
    1.0e-28,
    1.0e-29,
    1.0e-30,
    1.0e-31
  };
  //Calculates ten raised to the power of the integer.
  public static double pow10(int i) {
    // Bit test: (i & ~31) is 0 only for 0..31, so posTens covers those; it equals ~31 only for
    // -32..-1, of which -31..-1 use negTens[-i]. Any other exponent falls back to Math.pow. Example: i = -3
    // gives ~31, so negTens[3] = 0.001.
    if ((i & ~31) != 0) {
      if ((i & ~31) != ~31 || i == -32)
        return Math.pow(10.0, i);
      else
        return negTens[-i];
    } else
      return posTens[i];
  }
  //Multiplies d by ten raised to the power of the integer.
  public static double pow10(double d, int i) {
    // Negative exponents divide by a positive power rather than multiply by a negative one, so
    // both cases go through the posTens table. Example: pow10(0.5, -3) = 0.5 / 1000 = 0.0005.
    return (i <= 0) ? (i != 0) ? d / pow10(-i) : d : d * pow10(i);
  }
  //Returns value rounded to "places" of decimal digits, for example for displaying in a cell on the screen.
  public static double round(double d, int places) {
    if (d == 0)
      return 0;
    boolean isNeg = (d < 0);
    if (isNeg)
      d = -d;
    // b shifts d so that it has about 15 integer digits before truncating to long. Example: d =
    // 123.456 gives roundedLog10 = 2 and b = 12, so l is near 1.23456e14.
    int b = 14 - (int)roundedLog10(d);
    int a = b - places;
    // a counts the digits to drop. More than 15 means every kept digit is beyond the value's
    // precision, so the result is 0.
    if (a > 15)
      return 0;
    long l = (long)(pow10(d, b) + 0.5);
    // With a < 0, fewer places are requested than b supplies, so places shrinks to match the
    // digits actually kept in l.
    if (a < 0)
      places += a;
    else if (a > 0)
      l = (l / (long)pow10(a - 1) + 5) / 10;
    return ((isNeg) ? -l : l) / pow10(places);
  }
  //Rounds towards zero.
  public static double roundDown(double d) {
    return (d >= 0) ? floor(d) : ceil(d);
  }
  //Rounds away from zero.
  public static double roundUp(double d) {
    return (d >= 0) ? ceil(d) : floor(d);
  }
  //Calculates the value rounded up or down to the specified number of decimal places.
  public static double roundUpDown(double value, int decimalPlaces, boolean isRoundUp) {
    if (decimalPlaces > 0) {
      double rounding = pow10(decimalPlaces);
      return (isRoundUp ? roundUp(value * rounding) : roundDown(value * rounding)) / rounding;
    } else if (decimalPlaces < 0) {
      double round = pow10(-decimalPlaces);
      return (isRoundUp ? roundUp(value / round) : roundDown(value / round)) * round;
    } else
      return (isRoundUp ? roundUp(value) : roundDown(value));
  }
  //Rounds to the nearest multiple of five.
  public static int round5(double d) {
    // Flooring rounds ties upward, so negative d rounds toward zero on ties, e.g. -7.5 gives
    // -5.
    return ((int)Math.floor(d / 5.0 + 0.5)) * 5;
  }
  //Calculates the sine of an angle given in degrees.
  public static double sin(double angle) {
    return Math.sin(angle * Math.PI / 180.0);
  }
  //Returns 1 if the double is positive, -1 if negative, 0 if zero.
  public static double sign(double d) {
    // NaN fails d >= 0 and yields -1.
    return (d >= 0) ? (d <= 0) ? 0 : 1 : -1;
  }
  //Returns 1 if the integer is positive, -1 if negative, 0 if zero.
  public static int sign(int i) {
    return (i >= 0) ? (i <= 0) ? 0 : 1 : -1;
  }
  //Singular Value Decomposition A = U•W•Vt of the m x n matrix held in the first m rows of a.
  //The matrix is resized to m + n + 2 rows; on return rows 0 to m - 1 hold U, row m holds the
  //singular values W, rows m + 1 to m + n hold V and row m + n + 1 holds intermediate values.
  //Return value:
  //    = 0 means the routine was successful.
  //    > 0 means the routine did not converge within the number of iterations (30).
  public static int svd(CellValueArray a) {
    int flag, i, its, j, jj = 0, k, l = 0, nm = 0;
    double anorm, c, f, g, h, s, scale, x, y, z;
    CellValue[] rv1_row = null;
    CellValue[] w_row = null;
    CellValue[][] a_rows;
    int m = a.getRowCount();
    int n = a.getColCount();
    // Both m and n must come from the original size. The new rows give U at rows 0..m-1, W at m, V
    // at m+1..m+n and rv1 at m+n+1.
    a.setSize(n + m + 2, n);
    //Get pre-existing array.
    a_rows = a.m_rows;
    w_row = a.getRow(m);
    //V occupies the rows following W.
    int v_offset = m + 1;
    rv1_row = a.getRow(n + m + 1);
    g = scale = anorm = 0.0; //Householder reduction to bidiagonal form:
    for (i = 0; i < n; i++) {
      jj = i + 1;
      rv1_row[i].setValue(scale * g);
      g = s = scale = 0.0;
      if (i < m) {
        for (k = i; k < m; k++)
          scale += Math.abs(a_rows[k][i].m_nNumber);
        if (scale != 0.0) {
          for (k = i; k < m; k++) {
            a_rows[k][i].m_nNumber /= scale;
            s += a_rows[k][i].m_nNumber * a_rows[k][i].m_nNumber;
          }
          f = a_rows[i][i].m_nNumber;
          g = Math.sqrt(s);
          if (f >= 0.0)
            g = -g;
          h = f * g - s;
          a_rows[i][i].m_nNumber = f - g;
          for (j = jj; j < n; j++) {
            for (s = 0.0, k = i; k < m; k++)
              s += a_rows[k][i].m_nNumber * a_rows[k][j].m_nNumber;
            f = s / h;
            for (k = i; k < m; k++)
              a_rows[k][j].m_nNumber += f * a_rows[k][i].m_nNumber;
          }
          for (k = i; k < m; k++)
            a_rows[k][i].m_nNumber *= scale;
        }
      }
      w_row[i].m_nNumber = scale * g;
      g = s = scale = 0.0;
      if (i < m && i != n - 1) {
        for (k = jj; k < n; k++)
          scale += Math.abs(a_rows[i][k].m_nNumber);
        if (scale != 0.0) {
          for (k = jj; k < n; k++) {
            a_rows[i][k].m_nNumber /= scale;
            s += a_rows[i][k].m_nNumber * a_rows[i][k].m_nNumber;
          }
          f = a_rows[i][jj].m_nNumber;
          g = Math.sqrt(s);
          if (f >= 0.0)
            g = -g;
          h = f * g - s;
          a_rows[i][jj].m_nNumber = f - g;
          for (k = jj; k < n; k++)
            rv1_row[k].m_nNumber = a_rows[i][k].m_nNumber / h;
          for (j = jj; j < m; j++) {
            for (s = 0.0, k = jj; k < n; k++)
              s += a_rows[j][k].m_nNumber * a_rows[i][k].m_nNumber;
            for (k = jj; k < n; k++)
              a_rows[j][k].m_nNumber += s * rv1_row[k].m_nNumber;
          }
          for (k = jj; k < n; k++)
            a_rows[i][k].m_nNumber *= scale;
        }
      }
      anorm = Math.max(anorm, (Math.abs(w_row[i].m_nNumber) + Math.abs(rv1_row[i].m_nNumber)));
    }
    //Accumulation of right-hand transformations:
    for (i = n - 1; i >= 0; i--) {
      if (i != n - 1) {
        if (g != 0.0) {
          //Double division to avoid possible underflow:
          for (j = jj; j < n; j++)
            a_rows[v_offset + j][i].m_nNumber = (a_rows[i][j].m_nNumber / a_rows[i][jj].m_nNumber) / g;
          for (j = jj; j < n; j++) {
            for (s = 0.0, k = jj; k < n; k++)
              s += a_rows[i][k].m_nNumber * a_rows[v_offset + k][j].m_nNumber;
            for (k = jj; k < n; k++)
              a_rows[v_offset + k][j].m_nNumber += s * a_rows[v_offset + k][i].m_nNumber;
          }
        }
        for (j = jj; j < n; j++)
          a_rows[v_offset + i][j].m_nNumber = a_rows[v_offset + j][i].m_nNumber = 0.0;
      }
      a_rows[v_offset + i][i].m_nNumber = 1.0;
      g = rv1_row[i].m_nNumber;
      jj = i;
    }
    //Accumulation of left-hand transformations.
    for (i = min(m, n) - 1; i >= 0; i--) {
      jj = i + 1;
      g = w_row[i].m_nNumber;
      for (j = jj; j < n; j++)
        a_rows[i][j].m_nNumber = 0.0;
      if (g != 0.0) {
        for (j = jj; j < n; j++) {
          for (s = 0.0, k = jj; k < m; k++)
            s += a_rows[k][i].m_nNumber * a_rows[k][j].m_nNumber;
          f = (s / a_rows[i][i].m_nNumber) / g;
          for (k = i; k < m; k++)
            a_rows[k][j].m_nNumber += f * a_rows[k][i].m_nNumber;
        }
        for (j = i; j < m; j++)
          a_rows[j][i].m_nNumber /= g;
      } else {
        for (j = i; j < m; j++)
          a_rows[j][i].m_nNumber = 0.0;
      }
      a_rows[i][i].m_nNumber = a_rows[i][i].m_nNumber + 1.0;
    }
    //Diagonalization of the bidiagonal form:
    //Loop over singular values.
    for (k = n - 1; k >= 0; k--) {
      //Loop over allowed iterations.
      for (its = 0; its <= 30; its++) {
        flag = 1;
        //Test for splitting.
        for (l = k; l >= 0; l--) {
          //Note that rv1_row[0] is always zero.
          nm = l - 1;
          // Comparing anorm + |v| with anorm treats v as zero relative to the matrix norm.
          // rv1_row[0] is zero from the first pass, so l = 0 always stops this loop before
          // w_row[-1] is read.
          if (anorm + Math.abs(rv1_row[l].m_nNumber) == anorm) {
            flag = 0;
            break;
          }
          if (anorm + Math.abs(w_row[nm].m_nNumber) == anorm)
            break;
        }
        if (flag != 0) {
          // Reached when w_row[nm] is negligible; rotations chase rv1_row[l] out so the block
          // splits at l.
          c = 0.0; //Cancellation of rv1_row[l], if l > 0:
          s = 1.0;
          for (i = l; i <= k; i++) {
            f = s * rv1_row[i].m_nNumber;
            rv1_row[i].m_nNumber *= c;
            if (anorm + Math.abs(f) == anorm)
              break;
            g = w_row[i].m_nNumber;
            h = pythag(f, g);
            w_row[i].m_nNumber = h;
            c = g / h;
            s = -f / h;
            for (j = 0; j < m; j++) {
              y = a_rows[j][nm].m_nNumber;
              z = a_rows[j][i].m_nNumber;
              a_rows[j][nm].m_nNumber = y * c + z * s;
              a_rows[j][i].m_nNumber = z * c - y * s;
            }
          }
        }
        z = w_row[k].m_nNumber;
        if (l == k) { //Convergence.
          // Written as !(>=) so that NaN also takes this branch. Negating a column of V keeps
          // U•W•Vt unchanged.
          if (!(z >= 0.0)) { //Singular value is made nonnegative.
            w_row[k].m_nNumber = -z;
            for (j = 0; j < n; j++)
              a_rows[v_offset + j][k].m_nNumber *= -1.0;
          }
          break;
        }
        if (its == 30) {
          // Returns the 1-based index of the singular value that failed. Entries above it are
          // already final.
          return k + 1; //"No convergence in 30 svd iterations";
        }
        x = w_row[l].m_nNumber; //Shift from bottom 2-by-2 minor:
        nm = k - 1;
        y = w_row[nm].m_nNumber;
        g = rv1_row[nm].m_nNumber;
        h = rv1_row[k].m_nNumber;
        f = 0.5 * ((g + z) / h * ((g - z) / y) + y / h - h / y);
        g = pythag(f, 1.0);
        // Wilkinson-style shift from the trailing 2x2 block to speed convergence.
        f = x - z / x * z + h / x * (y / (f + ((f < 0.0) ? -Math.abs(g) : Math.abs(g))) - h);
        c = s = 1.0; //Next QR transformation:
        for (j = l; j <= nm; j++) {
          i = j + 1;
          g = rv1_row[i].m_nNumber;
          y = w_row[i].m_nNumber;
          h = s * g;
          g *= c;
          z = pythag(f, h);
          rv1_row[j].m_nNumber = z;
          c = f / z;
          s = h / z;
          f = x * c + g * s;
          g = g * c - x * s;
          h = y * s;
          y *= c;
          for (jj = 0; jj < n; jj++) {
            x = a_rows[v_offset + jj][j].m_nNumber;
            z = a_rows[v_offset + jj][i].m_nNumber;
            a_rows[v_offset + jj][j].m_nNumber = x * c + z * s;
            a_rows[v_offset + jj][i].m_nNumber = z * c - x * s;
          }
          z = pythag(f, h);
          w_row[j].m_nNumber = z; //Rotation can be arbitrary if z = 0.
          if (z != 0.0) {
            c = f / z;
            s = h / z;
          }
          f = c * g + s * y;
          x = c * y - s * g;
          for (jj = 0; jj < m; jj++) {
            y = a_rows[jj][j].m_nNumber;
            z = a_rows[jj][i].m_nNumber;
            a_rows[jj][j].m_nNumber = y * c + z * s;
            a_rows[jj][i].m_nNumber = z * c - y * s;
          }
        }
        rv1_row[l].m_nNumber = 0.0;
        rv1_row[k].m_nNumber = f;
        w_row[k].m_nNumber = x;
      }
    }
    return 0;
  }
  //Computes sqrt(x*x + y*y) without destructive underflow or overflow.
  public static double pythag(double near_a, double near_b) {
    double absa = Math.abs(near_a), absb = Math.abs(near_b);
    // Divides by the larger magnitude so the squared ratio is at most 1, which avoids overflow.
    // Two zeros give 0.
    if (absa > absb)
      return absa * Math.sqrt(1.0 + (near_b / near_a) * (near_b / near_a));
    else
      return (absb > 0.0) ? absb * Math.sqrt(1.0 + (near_a / near_b) * (near_a / near_b)) : 0.0;
  }
  //Computes the solution
  //    X = V•Diag[1/w]•Ut•B
  //from the decomposition stored in a by svd.
  //Row 2 of b holds B; on return row 0 of b holds X and row 1 holds intermediate values.
  public static void svbksub(CellValueArray a, CellValueArray b) {
    int jj, j, i;
    double s;
    // m is taken from B's column count and must equal the m used in svd, because W and V are
    // located from it.
    int m = b.getColCount();
    int n = a.getColCount();
    b.setSize(2, n);
    CellValue[][] a_rows = a.m_rows;
    CellValue[] w_row = a.getRow(m);
    //V occupies the rows following W.
    int v_offset = m + 1;
    CellValue[] u_row = b.getRow(2);
    CellValue[] x_row = b.getRow(0);
    CellValue[] tmp = b.getRow(1);
    //Calculate Diag[1/w]•Ut•B
    for (j = 0; j < n; j++) {
      s = 0.0;
      // Zero singular values contribute 0 instead of dividing by zero, which gives the
      // pseudo-inverse solution.
      if (w_row[j].m_nNumber != 0.0) {
        for (i = 0; i < m; i++)
          s += a_rows[i][j].m_nNumber * u_row[i].m_nNumber;
        s /= w_row[j].m_nNumber;
      }
      tmp[j].setValue(s);
    }
    //Calculate V•tmp
    for (j = 0; j < n; j++) {
      s = 0.0;
      for (jj = 0; jj < n; jj++)
        s += a_rows[v_offset + j][jj].m_nNumber * tmp[jj].m_nNumber;
      x_row[j].setValue(s);
    }
  }
  //Returns the value nudged up by half a unit of its 15th significant digit.
  public static double fudgeUp(double d) {
    return fudgeUp(d, 15);
  }
  //Returns the value nudged up by half a unit of the last of the given number of significant digits.
  public static double fudgeUp(double value, int decimalPlaces) {
    double log10 = roundedLog10(Math.abs(value));
    if (Double.isInfinite(log10))
      return value;
    // At least one digit is always added after the magnitude, so large values still get a nudge.
    // Example: value 1000 gives log 3 and power 12, so 0.5e-12 is added.
    return value + pow10(0.5, -max(decimalPlaces - (int)log10, 1));
  }
  //Returns the value nudged down by half a unit of its 15th significant digit.
  public static double fudgeDown(double d) {
    return fudgeDown(d, 15);
  }
  //Returns the value nudged down by half a unit of the last of the given number of significant digits.
  public static double fudgeDown(double value, int decimalPlaces) {
    double log10 = roundedLog10(Math.abs(value));
    if (Double.isInfinite(log10))
      return value;
    return value - pow10(0.5, -max(decimalPlaces - (int)log10, 1));
  }
  //Returns the value rounded to 15 significant digits.
  public static double fudgeRound(double d) {
    return fudgeRound(d, 15);
  }
  //Returns the value rounded to the specified number of significant digits.
  //Used in comparisons to declutter round off errors.
  public static double fudgeRound(double value, int decimalPlaces) {
    boolean isNeg = (value < 0.0);
    double add = isNeg ? -0.5 : 0.5;
    // Zero gives an infinite log and is returned unchanged.
    double roundedLog10 = roundedLog10(Math.abs(isNeg ? -value : value));
    if (Double.isInfinite(roundedLog10))
      return value;
    int power = max(decimalPlaces - (int)roundedLog10, 1);
    // The long cast truncates toward zero. add carries the sign, so halves round away from zero.
    // Values over about 9.2e18 after scaling clamp to Long.MAX_VALUE.
    double d = (double)((long)(pow10(value, power) + add));
    return pow10(d, -power);
  }
  //Returns the value rounded to the specified number of decimal places.
  //Used in comparisons to declutter round off errors.
  //Slow version of value-based fudge_round function.
  public static double fudgeSlow(double value, int decimalPlaces) {
    if (value == 0)
      return value;
    boolean isNegative = (value < 0.0);
    if (isNegative)
      value *= -1.0;
    int power = max(decimalPlaces - (int)roundedLog10(value), 1);
    // Without a long cast this adds 0.5 but does not discard the fraction.
    double returnValue = pow10(pow10(value, power) + 0.5, -power);
    if (isNegative)
      returnValue *= -1.0;
    return returnValue;
  }
}

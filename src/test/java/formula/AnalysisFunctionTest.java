package formula;

import static org.junit.Assert.assertEquals;

import com.mirafen.ss.SSView;
import com.mirafen.util.CellValueArray;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.XView;

import org.junit.Test;

/** The analysis functions evaluated on the evaluator's stack. */
public class AnalysisFunctionTest {

	private static FormulaEvaluator evaluator() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		return new FormulaEvaluator((FormulaRefFixer) ((SSView) view.getView()).getBook().getCalcEngine());
	}

	/** SERIESSUM given an error as its coefficients returns that error. */
	@Test
	public void seriesSumOfErrorCoefficientsIsThatError() throws Exception {
		FormulaEvaluator fe = evaluator();
		fe.m_vals[0].setValue(2.0);
		fe.m_vals[1].setValue(0.0);
		fe.m_vals[2].setValue(1.0);
		fe.m_vals[3].setError((short) 2);
		fe.m_val = fe.m_vals[0];

		new AnalysisFunction((byte) 26, "SeriesSum", 1073742163, 4, 4).evaluate(fe, 4);
		assertEquals(2, fe.m_vals[0].getError());
	}

	/** SERIESSUM sums coefficients given as a computed array. */
	@Test
	public void seriesSumOfComputedCoefficients() throws Exception {
		FormulaEvaluator fe = evaluator();
		fe.m_vals[0].setValue(2.0);
		fe.m_vals[1].setValue(0.0);
		fe.m_vals[2].setValue(1.0);
		CellValueArray coefficients = fe.m_vals[3].makeRWArray(1, 2);
		coefficients.getValue(0, 0).setValue(1.0);
		coefficients.getValue(0, 1).setValue(1.0);
		fe.m_val = fe.m_vals[0];

		new AnalysisFunction((byte) 26, "SeriesSum", 1073742163, 4, 4).evaluate(fe, 4);
		assertEquals(3.0, fe.m_vals[0].m_nNumber, 0.0);
	}

	/** XIRR reads payments and dates given as computed arrays. */
	@Test
	public void xirrOfComputedArrays() throws Exception {
		FormulaEvaluator fe = evaluator();
		CellValueArray payments = fe.m_vals[0].makeRWArray(1, 2);
		payments.getValue(0, 0).setValue(-1.0);
		payments.getValue(0, 1).setValue(2.0);
		CellValueArray dates = fe.m_vals[1].makeRWArray(1, 2);
		dates.getValue(0, 0).setValue(40000.0);
		dates.getValue(0, 1).setValue(40365.0);
		fe.m_val = fe.m_vals[0];

		new AnalysisFunction((byte) 30, "Xirr", 1073742149, 2, 3).evaluate(fe, 2);
		assertEquals(1.0, fe.m_vals[0].m_nNumber, 1e-6);
	}
}

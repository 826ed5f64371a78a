package formula;

import static org.junit.Assert.assertEquals;

import com.mirafen.ss.SSView;
import com.zalvorio.ClientServer.Data.CapitalPlan.FundManager.XView;

import org.junit.Test;

/** The analysis functions evaluated on the evaluator's stack. */
public class AnalysisFunctionTest {

	/** SERIESSUM given an error as its coefficients returns that error. */
	@Test
	public void seriesSumOfErrorCoefficientsIsThatError() throws Exception {
		XView view = new XView();
		view.initWorkbook();
		FormulaEvaluator fe = new FormulaEvaluator(
				(FormulaRefFixer) ((SSView) view.getView()).getBook().getCalcEngine());
		fe.m_vals[0].setValue(2.0);
		fe.m_vals[1].setValue(0.0);
		fe.m_vals[2].setValue(1.0);
		fe.m_vals[3].setError((short) 2);
		fe.m_val = fe.m_vals[0];

		new AnalysisFunction((byte) 26, "SeriesSum", 1073742163, 4, 4).evaluate(fe, 4);
		assertEquals(2, fe.m_vals[0].getError());
	}
}

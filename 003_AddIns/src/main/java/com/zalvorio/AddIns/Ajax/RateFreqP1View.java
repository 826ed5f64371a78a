/*
 * Applies the same defaulting as RateFreqView, but to class columns 12 and 14.
 */
package com.zalvorio.AddIns.Ajax;

import java.util.Arrays;
import java.util.List;

public class RateFreqP1View extends RateFreqView {

	@Override
	protected List<Integer> getColumns() {
		return Arrays.asList(12, 14);
	}

}

package com.zalvorio.AddIns.Common.CapitalShift;

import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AddInRoutineRunTimeParams;

import java.util.ArrayList;
import java.util.List;

/**
 * What one capital shift run moves: the projects, the range of columns (fromCol to toCol, the
 * physical column numbers plus one, with the years they stand for) and the number of columns the
 * amounts are shifted by.
 */
public class CapitalShiftRunTimeParams implements AddInRoutineRunTimeParams {

	private List<ElementItem> projects = new ArrayList<ElementItem>();
	private int fromCol;
	private int toCol;
	private String fromYear;
	private String toYear;
	private int shiftBy = 0;

	public List<ElementItem> getProjects() {
		return projects;
	}

	public int getFromCol() {
		return fromCol;
	}

	public void setFromCol(int fromCol) {
		this.fromCol = fromCol;
	}

	public int getToCol() {
		return toCol;
	}

	public void setToCol(int toCol) {
		this.toCol = toCol;
	}

	public String getFromYear() {
		return fromYear;
	}

	public void setFromYear(String fromYear) {
		this.fromYear = fromYear;
	}

	public String getToYear() {
		return toYear;
	}

	public void setToYear(String toYear) {
		this.toYear = toYear;
	}

	public int getShiftBy() {
		return shiftBy;
	}

	public void setShiftBy(int shiftBy) {
		this.shiftBy = shiftBy;
	}
}

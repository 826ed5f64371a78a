package com.mirafen.ss;

class DefinedNameList extends com.mirafen.util.Array
{
	public DefinedNameList(int size)
	{
		super(DefinedName.class);
		growSize(size);
	}

	public DefinedNameList()
	{
		super(DefinedName.class);
	}
	
	DefinedName getDefinedName(int i)
	{
		return (DefinedName)getObject(i);
	}

	@Override
	protected com.mirafen.util.CloneableNode sharedNewInstance(com.mirafen.util.CopyContext context)
	{
		return new DefinedNameList();
	}

	/**
	 * Updates the names scoped to the source sheet from their counterparts in the
	 * target book (dropping those without one), then adds clones of the target
	 * book's names scoped to the target sheet.
	 */
	void copySheetNames(Sheet sheetTarget, Sheet sheetSrc, SheetCopyInfo sheetCopyInfo)
	{
		if (sheetCopyInfo == null)
			sheetCopyInfo = new SheetCopyInfo(sheetSrc, sheetTarget);
		// Walks backwards so that delete(i, 1) does not shift entries not yet visited.
		for (int i=getSize(); i-->0; ) {
			DefinedName definedName = getDefinedName(i);
			// The dirty flag is cleared on every name so that afterwards it marks only names
			// removed by this call.
			definedName.dirty = false;
			if (definedName.m_sheet == sheetSrc) {
				DefinedName cloned = sheetTarget.m_book.findDefinedName(definedName.getName(), sheetTarget);
				if (cloned == null) {
					definedName.dirty = true;
					delete(i, 1);
					// Removing the name first lets the calc engine fix up formulas that still
					// refer to it.
					sheetSrc.m_book.getCalcEngine().fixupRefsTo(definedName);
				}
				else {
					Formula formula = cloned.getFormula();
					definedName.setFormula(formula == null ? null 
							: formula.clone(sheetCopyInfo));
				}
			}
		}
		// Each target-sheet name is cloned through sheetCopyInfo so that its references are
		// remapped.
		for (int i=sheetTarget.m_book.definedNames.getSize(); i-->0; ) {
			DefinedName definedName = sheetTarget.m_book.definedNames.getDefinedName(i);
			if (definedName.m_sheet == sheetTarget)
				add(definedName.clone(sheetCopyInfo));
		}
	}

}

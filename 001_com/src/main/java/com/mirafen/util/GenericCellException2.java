package com.mirafen.util;

import com.mirafen.CellException;

public class GenericCellException2 extends BaseCellException {

    public GenericCellException2(CellException.EType type) {
        super(type);
    }

    public GenericCellException2() {
        this(eGeneric);
    }

    public static final CellException.EType eGeneric = new CellException.EType(LocaleResources.class, 1073741849, (short) 1);

}

/*
 * Defines the workbook file formats as fixed constants, each with a type code and a flag word
 * whose bits the query methods test. Every constructor links the new instance onto the front of a
 * static list, and fromTypeCode walks that list to map a stored type code back to a constant.
 */
package com.mirafen.ss;

/**
 * This class is needed to define all currently supported <CODE>Workbook</CODE> formats.
 */
public final class FileFormat {
	// Newest-first list of all formats; new entries are linked in under a lock on FileFormat.class.
	private static FileFormat registry = null;

    /**
     * Static initializers run in textual order, so registry must stay declared above the
     * constants. Moved below them, its = null would drop every format already linked.
     */
    public static final FileFormat EXCEL_97_WORKBOOK = new FileFormat((short) 11, "", 0x83A);

    /**
     * Refers to the same object as EXCEL_97_WORKBOOK, so an identity comparison with either name
     * matches.
     */
    public static final FileFormat CURRENT_FORMAT = EXCEL_97_WORKBOOK;


    public static final FileFormat TABBED_TEXT = new FileFormat((short) 3, ".txt", 0x840),
						           TABBED_TEXT_VALUES_ONLY = new FileFormat((short) 6, ".txt", 0x940),
						           UNICODE_TEXT = new FileFormat((short) 15, ".txt", 0x8C0),
					             UNICODE_TEXT_VALUES_ONLY = new FileFormat((short) 16, ".txt", 0x9C0);

    private final short typeCode;
    private final FileFormat next;
    private final int flags;

    public boolean isSpreadsheet() {
      return (flags & 0x2) != 0;
    }

    public boolean supportsPasswordProtection() {
      return (flags & 0x8) != 0;
    }

    public boolean isExcelSpreadsheet() {
      return isSpreadsheet() && (biffVersion() == 8);
    }

    int biffVersion() {
      // Bit 0x20 selects version 8, and a clear bit gives 5. isExcelSpreadsheet therefore needs
      // both 0x2 and 0x20.
      return ((flags & 0x20) == 0) ? 5 : 8;
    }

    boolean isTextBased() {
      return ((flags & 0x40) != 0);
    }

    boolean hasFlag0x80() {
      return ((flags & 0x80) != 0);
    }

    boolean hasFlag0x100() {
		return ((flags & 0x100) != 0);
    }

    private FileFormat(final short code, final String ext, final int flags) {
		this(code, new String[] {ext}, flags);
    }

    private FileFormat(final short typeCode, final String[] exts, final int flags) {
		super();
		this.typeCode = typeCode;
		this.flags = flags;

	    synchronized(FileFormat.class) {
    		this.next = registry;
    		registry = this;
		}
    }

    short getTypeCode() {
		return typeCode;
    }

    static FileFormat fromTypeCode(final short typeCode) {
		FileFormat matched = null;

		for (FileFormat node = registry; node != null; node = node.next) {
		    if (node.getTypeCode() == typeCode) {
				// The walk starts at the newest entry and keeps the first match. A later-visited
				// match replaces it only if that match has bit 0x800 set, so the oldest match
				// carrying 0x800 wins. An unknown code returns null.
				if ((matched == null) || ((node.flags & 0x800) != 0)) {
		    		matched = node;
				}
		    }
		}

		return matched;
	}
}

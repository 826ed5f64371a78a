-- The Operating module's journals on an open view (ViewJournalPanel/JournalPanel): a journal is
-- created (CreateJournalRequest: OperatingMethodsJournals.createJournal -> JOURNAL_GET, then the
-- save), saved (UpdateJournalRequest: updateJournal deletes the journal whole and inserts its
-- header, lines, the lines' key elements and cells), listed (GetJournalsRequest: getJournals),
-- read with its lines (GetJournalLinesRequest: getJournalHeader, getJournalLines) and posted
-- (PostJournalRequest: postJournal reloads it, writes the balance and one line item per journal
-- line into operating.sql's cell_keys/cells through updateOperatingTransactions, numbering the
-- line items from CELL_KEY_NEXT_ITEM, then marks the journal posted).
-- A journal is keyed by version, class, year and its ID in upper case; the ID as typed is kept
-- beside it.

-- The journal headers (JOURNAL_INSERT order = the fields JOURNAL_GET_HEADER(S) read, 0..21).
CREATE TABLE IF NOT EXISTS journals (
    version             varchar(255)   NOT NULL,
    class               varchar(255)   NOT NULL,
    year                varchar(64)    NOT NULL,
    journal_key         varchar(255)   NOT NULL,
    journal_id          varchar(255)   NOT NULL,
    description         varchar(2000),
    primary_col_no      integer        NOT NULL DEFAULT 0,
    posted              char(1)           NOT NULL DEFAULT 'N',
    originator          varchar(40),
    when_originated     timestamp,
    last_updated_by     varchar(40),
    when_last_updated   timestamp,
    posted_by           varchar(40),
    when_posted         timestamp,
    routed_to           varchar(40),
    is_reversing        char(1)           NOT NULL DEFAULT 'N',
    rev_journal_id      varchar(255),
    rev_year            varchar(64),
    rev_col_no          integer        NOT NULL DEFAULT 0,
    rev_post_immediate  char(1)           NOT NULL DEFAULT 'N',
    rev_extra_cols      char(1)           NOT NULL DEFAULT 'N',
    no_lines            integer        NOT NULL DEFAULT 0,
    PRIMARY KEY (version, class, year, journal_key)
);

-- The lines of a journal (JOURNAL_INSERT_LINE order; JOURNAL_GET_LINES reads 4..7).
CREATE TABLE IF NOT EXISTS journal_lines (
    version_id        varchar(255)   NOT NULL,
    class_id          varchar(255)   NOT NULL,
    year              varchar(64)    NOT NULL,
    journal_key       varchar(255)   NOT NULL,
    line_no           integer        NOT NULL,
    key_id            varchar(255)   NOT NULL,
    line_description  varchar(2000),
    status            integer        NOT NULL DEFAULT 0,
    PRIMARY KEY (version_id, class_id, year, journal_key, line_no)
);

-- The key segment items of each line (JOURNAL_INSERT_LINE_ELEMENT order; read 4, 6, 7).
CREATE TABLE IF NOT EXISTS journal_line_elements (
    version_id    varchar(255)   NOT NULL,
    class_id      varchar(255)   NOT NULL,
    year          varchar(64)    NOT NULL,
    journal_key   varchar(255)   NOT NULL,
    line_no       integer        NOT NULL,
    key_id        varchar(255)   NOT NULL,
    element_id    varchar(255)   NOT NULL,
    element_item  varchar(255)   NOT NULL,
    PRIMARY KEY (version_id, class_id, year, journal_key, line_no, element_id)
);

-- The main cell and extra cells of each line (JOURNAL_INSERT_LINE_CELL order; read 4, 6..11;
-- col_no is the class's physical column as the journal holds it, not + 1 as in cells).
CREATE TABLE IF NOT EXISTS journal_line_cells (
    version_id   varchar(255)      NOT NULL,
    class_id     varchar(255)      NOT NULL,
    year         varchar(64)       NOT NULL,
    journal_key  varchar(255)      NOT NULL,
    line_no      integer           NOT NULL,
    key_id       varchar(255)      NOT NULL,
    col_no       integer           NOT NULL,
    amount       double precision  NOT NULL DEFAULT 0,
    cell_date    timestamp,
    cell_text    text,
    cell_blob    bytea,
    cell_note    text,
    PRIMARY KEY (version_id, class_id, year, journal_key, line_no, col_no)
);

INSERT INTO system_executable_objects VALUES
-- Whether a journal exists (version, class, year, ID in upper case).
 (0, 'JOURNAL_GET', 0, 0, 4, 'N', 1, 0,
  'select * from journals where version = ? and class = ? and year = ? and journal_key = ?', ''),
-- A journal is deleted whole: its cells, elements, lines and header (version, class, year, ID).
 (0, 'JOURNAL_DELETE', 0, 1, 4, 'N', 0, 0,
  'with p as (select cast(? as varchar) as v, cast(? as varchar) as c, cast(? as varchar) as y, cast(? as varchar) as j), lc as (delete from journal_line_cells x using p where x.version_id = p.v and x.class_id = p.c and x.year = p.y and x.journal_key = p.j), le as (delete from journal_line_elements x using p where x.version_id = p.v and x.class_id = p.c and x.year = p.y and x.journal_key = p.j), l as (delete from journal_lines x using p where x.version_id = p.v and x.class_id = p.c and x.year = p.y and x.journal_key = p.j) delete from journals x using p where x.version = p.v and x.class = p.c and x.year = p.y and x.journal_key = p.j', ''),
-- The header (version, class, year, ID upper, ID, description, primary column, posted,
-- originator, when, last updated by, when, posted by, when, routed to, reversing, reversing ID,
-- year, column, post immediately, extra columns, number of lines).
 (0, 'JOURNAL_INSERT', 0, 1, 22, 'N', 0, 0,
  'insert into journals (version, class, year, journal_key, journal_id, description, primary_col_no, posted, originator, when_originated, last_updated_by, when_last_updated, posted_by, when_posted, routed_to, is_reversing, rev_journal_id, rev_year, rev_col_no, rev_post_immediate, rev_extra_cols, no_lines) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'JOURNAL_INSERT_LINE', 0, 1, 8, 'N', 0, 0,
  'insert into journal_lines (version_id, class_id, year, journal_key, line_no, key_id, line_description, status) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'JOURNAL_INSERT_LINE_ELEMENT', 0, 1, 8, 'N', 0, 0,
  'insert into journal_line_elements (version_id, class_id, year, journal_key, line_no, key_id, element_id, element_item) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'JOURNAL_INSERT_LINE_CELL', 0, 1, 12, 'N', 0, 0,
  'insert into journal_line_cells (version_id, class_id, year, journal_key, line_no, key_id, col_no, amount, cell_date, cell_text, cell_blob, cell_note) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
-- The journals of a class, all versions and years (getJournals filters them).
 (0, 'JOURNAL_GET_HEADERS', 0, 0, 1, 'N', 1, 0,
  'select * from journals where class = ? order by version, year, journal_key', ''),
 (0, 'JOURNAL_GET_HEADER', 0, 0, 4, 'N', 1, 0,
  'select * from journals where version = ? and class = ? and year = ? and journal_key = ?', ''),
 (0, 'JOURNAL_GET_LINES', 0, 0, 4, 'N', 1, 0,
  'select * from journal_lines where version_id = ? and class_id = ? and year = ? and journal_key = ? order by line_no', ''),
 (0, 'JOURNAL_GET_LINE_ELEMENTS', 0, 0, 4, 'N', 1, 0,
  'select * from journal_line_elements where version_id = ? and class_id = ? and year = ? and journal_key = ? order by line_no, element_id', ''),
 (0, 'JOURNAL_GET_LINE_CELLS', 0, 0, 4, 'N', 1, 0,
  'select * from journal_line_cells where version_id = ? and class_id = ? and year = ? and journal_key = ? order by line_no, col_no', ''),
-- Posted (posted, by, when; version, class, year, ID).
 (0, 'JOURNAL_UPDATE_POSTED', 0, 1, 7, 'N', 0, 0,
  'update journals set posted = ?, posted_by = ?, when_posted = ? where version = ? and class = ? and year = ? and journal_key = ?', ''),
-- The next free item number of a key (version, class, year, key; field 4; always one row).
 (0, 'CELL_KEY_NEXT_ITEM', 0, 0, 4, 'N', 1, 0,
  'select max(version_id), max(class_id), max(year), max(key_id), coalesce(max(item_no), 0) + 1 from cell_keys where version_id = ? and class_id = ? and year = ? and key_id = ?', '')
ON CONFLICT (exobj_key) DO NOTHING;

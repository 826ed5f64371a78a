-- The deletes of a version's data that Model admin runs (DeleteVersionDataRequest, sent by the
-- client before a version holding data is deleted with DeleteVersionRequest, since
-- ModelVersionMethods.deleteVersion skips a full delete while data stands). deleteVersionData
-- runs both statements for each version-class-year, with the version id, the class id and the
-- year as parameters: first the stored data (cells, cell keys with their elements, notes and
-- history, workflow submissions and their tracking), then the journals with their lines.
-- Before them deleteVersionData reads the version's counts per version-class-year (VERSION_GET_STATS,
-- also run by GetVersionStatsRequest): version, class, year, the kind and the number, where
-- balances are the cells and keys of item 0 and line items those of the other items; then
-- OperationsUtilities.getElementItemSecurity reads the element items that the keys and journal
-- lines of each version-class-year use (CELL_RELATED_ELEMENT_ITEMS_ALL: element, item, then the
-- item's description, natural account type, display order and disabled flag, which
-- OperatingMethodsRetrieve.getCellDataForElementItems reads for a whole year, as the Capital
-- Planning rollover does). The tables are those of the files already loaded; none is changed here.

INSERT INTO system_executable_objects VALUES
 (0, 'VERSION_GET_STATS', 0, 0, 1, 'N', 1, 0,
  'with p as (select cast(? as varchar) as v) select version, class, year, ''BalanceCells'', count(*) from cells, p where version = p.v and item_no = 0 group by version, class, year union all select version_id, class_id, year, ''BalanceKeys'', count(*) from cell_keys, p where version_id = p.v and item_no = 0 group by version_id, class_id, year union all select version, class, year, ''LineItemCells'', count(*) from cells, p where version = p.v and item_no <> 0 group by version, class, year union all select version_id, class_id, year, ''LineItemKeys'', count(*) from cell_keys, p where version_id = p.v and item_no <> 0 group by version_id, class_id, year union all select version, class, year, ''Journals'', count(*) from journals, p where version = p.v group by version, class, year union all select version_id, class_id, year, ''JournalLines'', count(*) from journal_lines, p where version_id = p.v group by version_id, class_id, year', ''),
 (0, 'CELL_RELATED_ELEMENT_ITEMS_ALL', 0, 0, 3, 'N', 1, 0,
  'with p as (select cast(? as varchar) as v, cast(? as varchar) as c, cast(? as varchar) as y), u as (select element_id, element_item from cell_key_elements t, p where t.version_id = p.v and t.class_id = p.c and t.year = p.y union select element_id, element_item from journal_line_elements t, p where t.version_id = p.v and t.class_id = p.c and t.year = p.y) select u.element_id, u.element_item, i.element_item_description, i.nat_account_type, i.display_order, i.is_disabled from u left join element_items i on i.element_id = u.element_id and i.element_item = u.element_item order by 1, 2', ''),
 (0, 'VERSION_DELETE_DATA', 0, 1, 3, 'N', 0, 0,
  'with p as (select cast(? as varchar) as v, cast(? as varchar) as c, cast(? as varchar) as y), a as (delete from cells t using p where t.version = p.v and t.class = p.c and t.year = p.y), b as (delete from cell_key_elements t using p where t.version_id = p.v and t.class_id = p.c and t.year = p.y), n as (delete from cell_key_notes t using p where t.version_id = p.v and t.class_id = p.c and t.year = p.y), h as (delete from cell_history t using p where t.version_id = p.v and t.class_id = p.c and t.year = p.y), w as (delete from workflow_submissions t using p where t.version_id = p.v and t.class_id = p.c and t.year = p.y), s as (delete from workflow_submission_tracking t using p where t.version_id = p.v and t.class_id = p.c and t.year = p.y) delete from cell_keys t using p where t.version_id = p.v and t.class_id = p.c and t.year = p.y', ''),
 (0, 'VERSION_DELETE_JOURNALS', 0, 1, 3, 'N', 0, 0,
  'with p as (select cast(? as varchar) as v, cast(? as varchar) as c, cast(? as varchar) as y), a as (delete from journal_line_cells t using p where t.version_id = p.v and t.class_id = p.c and t.year = p.y), b as (delete from journal_line_elements t using p where t.version_id = p.v and t.class_id = p.c and t.year = p.y), l as (delete from journal_lines t using p where t.version_id = p.v and t.class_id = p.c and t.year = p.y) delete from journals t using p where t.version = p.v and t.class = p.c and t.year = p.y', '')
ON CONFLICT (exobj_key) DO NOTHING;

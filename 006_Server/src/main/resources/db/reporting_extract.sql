-- Running a report (ExtractReportDataRequest: ExtractReportDataResponder -> ReportingMethodsExtract.
-- extractReportDataOnLine -> extractReportData). The saved definition is read again
-- (ReportExtract.getReportDefinition -> ReportingMethodsDesigner.getReportDefinition: one REPORT_*_GET
-- per part of the definition, each given the report id and read by position, the columns in the order
-- of reporting.sql's tables and their inserts), then the pages' element items, their security and the
-- class's cells are read with the statements of model_admin.sql, model_admin_updates.sql and
-- operating.sql, which are used as they are. Each step of the run is written to its process record
-- (PROCESSES_INSERT_REPORT_ROW), and a run asked to be stored is stored (report_sched).

-- The data of a run stored for a user (ReportExtract.storeReportData, when the run asks to store it
-- or a scheduled run does): extract type (0 on line, 1 scheduled), report, target user, run date, the
-- run-time version, year and physical column number, and the serialized ReportData; the columns in
-- the order REPORT_SCHED_INSERT gives them and ReportingMethodsExtract.getStoredReportList /
-- ReportExtract.getStoredReport read them.
CREATE TABLE IF NOT EXISTS report_sched (
    extract_type  integer       NOT NULL,
    report_id     varchar(255)  NOT NULL,
    user_name     varchar(40)   NOT NULL,
    run_date      timestamp     NOT NULL,
    version_id    varchar(255)  NOT NULL DEFAULT '',
    year          varchar(20)   NOT NULL DEFAULT '',
    col_no        integer       NOT NULL DEFAULT 0,
    report_data   bytea,
    PRIMARY KEY (extract_type, report_id, user_name, run_date)
);

INSERT INTO system_executable_objects VALUES
 (0, 'REPORT_CONTROL_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, negatives_as_brackets, vertical_grid, horizontal_grid, rounding, rounding_factor, rounding_no_decimals, column_source_type, column_source_class_id, column_source_view_class_id, column_source_view_id, last_date_run, font_name, font_style, font_size, bg_red, bg_green, bg_blue, text_red, text_green, text_blue, override_default_font_color, drop_empty_rows from report_control where report_id = ?', ''),
 (0, 'REPORT_PAGE_LAYOUT_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, header_height, footer_height, display_notes, all_notes_years, run_time_notes_year, notes_year, run_time_notes_version, notes_version_id, display_notes_above, page_title_option, title_mask, page_break_for_notes, display_charts, display_charts_above, page_break_for_charts, chart_width, chart_height, no_charts_per_row, chart_to_excel_as_images, no_fixed_columns from report_page_layout where report_id = ?', ''),
 (0, 'REPORT_PAGE_COL_HDRS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, hdr_no, height from report_page_col_hdrs where report_id = ? order by hdr_no', ''),
 (0, 'REPORT_PAGE_PRINTING_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, page_break_option, fit_width_to_page, fit_height_to_page, default_orientation, print_automatically, distribute_automatically, margin_unit, margin_top, margin_left, margin_bottom, margin_right, horz_alignment, stretch_notes_across_page from report_page_printing where report_id = ?', ''),
 (0, 'REPORT_PAGE_HDR_FTRS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, seq_no, location, element_type, position_x, position_y, horizontal_alignment, element_text, graphic, graphic_scale, font_name, font_style, font_size, bg_red, bg_green, bg_blue, text_red, text_green, text_blue from report_page_hdr_ftrs where report_id = ? order by seq_no', ''),
 (0, 'REPORT_PAGE_SELECTION_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, run_time_selection, selection_type, element_id, limit_element_range, base_element_id, related_element_id, tree_element_id, tree_id, show_only_nodes, show_only_viewable_nodes, show_one_level_only, show_tree_level_only, allow_selections_below_level_only, allow_selection_below_level, initial_expand_state from report_page_selection where report_id = ?', ''),
 (0, 'REPORT_PAGE_SELECTION_ELEMENT_RGS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, seq_no, wild_card, from_range, to_range, nat_account_type from report_page_selection_element_rgs where report_id = ? order by seq_no', ''),
 (0, 'REPORT_PAGE_SELECTION_ST_ELE_ITEMS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, element_id, element_item from report_page_selection_st_ele_items where report_id = ? order by element_id, element_item', ''),
 (0, 'REPORT_PAGE_SELECTION_ST_REL_ELE_ITEMS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, element_id, element_item from report_page_selection_st_rel_ele_items where report_id = ? order by element_id, element_item', ''),
 (0, 'REPORT_PAGE_SELECTION_ST_NODES_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, tree_id, node_unique_id, is_element_item, element_id, element_item from report_page_selection_st_nodes where report_id = ? order by tree_id, node_unique_id, element_id, element_item', ''),
 (0, 'REPORT_LEVELS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, seq_no, level_type, element_id, tree_id, tree_level_no, base_element_id, pivot, reverse_displayed_sign, display_zeros, auto_total, auto_expand, single_row, title_sort_option, mask, title_alignment, limit_range, limit_operation, font_from_column, font_color_from_column, background_color_from_column, font_name, font_style, font_size, bg_red, bg_green, bg_blue, text_red, text_green, text_blue, no_decimals_from_column, no_decimals, curr_symbol_from_column, currency_symbol, level_height from report_levels where report_id = ? order by seq_no', ''),
 (0, 'REPORT_LEVEL_RANGES_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, level_seq_no, seq_no, wild_card, from_range, to_range, nat_account_type from report_level_ranges where report_id = ? order by level_seq_no, seq_no', ''),
 (0, 'REPORT_ROWS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, level_seq_no, seq_no, row_type, limit_range, limit_operation, override_col_formula, formula, row_title, mask, title_alignment, font_from_column, font_color_from_column, background_color_from_column, font_name, font_style, font_size, bg_red, bg_green, bg_blue, text_red, text_green, text_blue, no_decimals_from_column, no_decimals, curr_symbol_from_column, currency_symbol, reverse_displayed_sign, underscore, overscore, double_underscore, row_height, page_break_option, limited from report_rows where report_id = ? order by level_seq_no, seq_no', ''),
 (0, 'REPORT_ROW_RANGES_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, level_seq_no, row_seq_no, seq_no, wild_card, from_range, to_range, nat_account_type from report_row_ranges where report_id = ? order by level_seq_no, row_seq_no, seq_no', ''),
 (0, 'REPORT_ROW_LIMITS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, level_seq_no, row_seq_no, limit_seq_no, limit_type, element_id, base_element_id, tree_id, tree_level_no from report_row_limits where report_id = ? order by level_seq_no, row_seq_no, limit_seq_no', ''),
 (0, 'REPORT_ROW_LIMIT_RANGES_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, level_seq_no, row_seq_no, limit_seq_no, seq_no, wild_card, from_range, to_range, nat_account_type from report_row_limit_ranges where report_id = ? order by level_seq_no, row_seq_no, limit_seq_no, seq_no', ''),
 (0, 'REPORT_COLUMNS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, seq_no, column_type, version_id, run_time_version, year, run_time_year, year_offset, view_class_id, view_id, view_column_seq_no, class_id, physical_col_no, run_time_period, year_to_date, rollup, rollup_tree_id, rollup_node_unique_id, period_offset, use_alternative_class, alternative_class_id, formula, vertical_percentage, base_level_seq_no, base_row_seq_no, lookup_type, lookup_class_id, lookup_element_id, lookup_col_class_id, lookup_physical_col_no, lookup_run_time_version, lookup_version_id, lookup_run_time_year, lookup_year_offset, lookup_year, tree_element_relationship_id, relationship_tree_id, lowest_level, relationship_tree_level_no, base_element_id, related_element_id, limited, limit_operation, header_flags, column_width, display_currency_symbol, currency_symbol, currency_symbol_first_line_only, override_class_decimals, no_decimals, override_standard_formatting, font_name, font_style, font_size, bg_red, bg_green, bg_blue, text_red, text_green, text_blue, rollup_and_subtotal, balance_from_lines, calc_apply_to_balance, calc_balance_from_lines, calc_apply_to_summary, calc_rollup_and_subtotal, calc_override_auto_subtotals from report_columns where report_id = ? order by seq_no', ''),
 (0, 'REPORT_COLUMN_HEADERS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, column_seq_no, hdr_seq_no, description from report_column_headers where report_id = ? order by column_seq_no, hdr_seq_no', ''),
 (0, 'REPORT_COLUMN_LIMITS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, column_seq_no, limit_seq_no, limit_type, element_id, base_element_id, tree_id, tree_level_no from report_column_limits where report_id = ? order by column_seq_no, limit_seq_no', ''),
 (0, 'REPORT_COLUMN_LIMIT_RANGES_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, column_seq_no, limit_seq_no, seq_no, wild_card, from_range, to_range, nat_account_type from report_column_limit_ranges where report_id = ? order by column_seq_no, limit_seq_no, seq_no', ''),
 (0, 'REPORT_CELLS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, seq_no, level_seq_no, row_seq_no, column_seq_no, condition, cell_value, action, font_name, font_style, font_size, bg_red, bg_green, bg_blue, text_red, text_green, text_blue from report_cells where report_id = ? order by seq_no', ''),
 (0, 'REPORT_DISTRIBUTIONS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, note, base_file_location, format_fww, format_xml, format_fwo, format_xls, format_pdf, format_printer, spare_flag_1, spare_flag_2 from report_distributions where report_id = ?', ''),
 (0, 'REPORT_DISTRIBUTION_PAGES_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, seq_no, page_type, tree_id, node_unique_id, is_element_item, element_id, element_item from report_distribution_pages where report_id = ? order by seq_no', ''),
 (0, 'REPORT_DISTRIBUTION_TARGETS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, page_seq_no, user_name, user_long_name, email, file_location, note, printer from report_distribution_targets where report_id = ? order by page_seq_no, user_name', ''),
 (0, 'REPORT_CHARTS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, seq_no, chart_type, title, title_font_name, title_font_style, title_font_size, title_bg_red, title_bg_green, title_bg_blue, title_text_red, title_text_green, title_text_blue, series_in_column, use_default_series_color, x_label, y_label, label_font_name, label_font_style, label_font_size, label_bg_red, label_bg_green, label_bg_blue, label_text_red, label_text_green, label_text_blue, width, height from report_charts where report_id = ? order by seq_no', ''),
 (0, 'REPORT_CHART_ROWS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, chart_seq_no, level_seq_no, row_seq_no, seq_no, row_selected, explode_row, use_default_row_name, row_name, reverse_series_sign, series_red, series_green, series_blue from report_chart_rows where report_id = ? order by chart_seq_no, seq_no', ''),
 (0, 'REPORT_CHART_COLUMNS_GET', 0, 0, 1, 'N', 1, 0,
  'select report_id, chart_seq_no, column_seq_no, seq_no, column_selected, use_default_column_name, column_name, reverse_series_sign, series_red, series_green, series_blue from report_chart_columns where report_id = ? order by chart_seq_no, seq_no', ''),

-- ProcessMonitorMethods.updateProcessRecord (replace), run by every step the extract reports
-- (ReportExtract.updateProcessRecord): the record's messages as rows of its report (row 0 the
-- column widths, row 1 the headers, then one row a message), ten columns as PROCESSES_GETALL_REPORTS
-- reads them; the header is scheduler.sql's PROCESSES_INSERT_HEADER.
 (0, 'PROCESSES_INSERT_REPORT_ROW', 0, 1, 12, 'N', 0, 0,
  'insert into process_report_rows (unique_id, row_no, col0, col1, col2, col3, col4, col5, col6, col7, col8, col9) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),

-- ReportExtract.storeReportData: the earlier stored runs of the type, report and user (when asked to
-- overwrite them), then the run.
 (0, 'REPORT_SCHED_DELETE_BY_TYPE_USER_REPORT', 0, 1, 3, 'N', 0, 0,
  'delete from report_sched where extract_type = ? and report_id = ? and user_name = ?', ''),
 (0, 'REPORT_SCHED_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into report_sched (extract_type, report_id, user_name, run_date, version_id, year, col_no, report_data) values (?, ?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

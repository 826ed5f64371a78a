-- Free-form reports as System admin saves them and the modules run them
-- (FreeFormReportMethods: getFreeFormReports, upateFreeFormReports, loadFreeFormReportTemplates).
-- The reports stand in free_form_reports (capital.sql); their templates, the compiled JasperReports
-- designs (a serialized .jasper file) that a report adds to or puts in place of its default
-- ones, stand here. A template is read back as report_id, template_id, transform (Y/N),
-- template_data; a template saved without a design keeps empty data. Deleting a report drops
-- its templates.
CREATE TABLE IF NOT EXISTS free_form_report_templates (
    report_id      varchar(255)  NOT NULL REFERENCES free_form_reports (report_id) ON DELETE CASCADE,
    template_id    varchar(255)  NOT NULL,
    transform      char(1)       NOT NULL DEFAULT 'N',
    template_data  bytea         NOT NULL DEFAULT ''::bytea,
    PRIMARY KEY (report_id, template_id)
);

INSERT INTO system_executable_objects VALUES
 (0, 'FREE_FORM_REPORTS_GETALL', 0, 0, 0, 'N', 1, 100,
  'select report_id, seq_no, description, report_type, data_source_factory, ui_manager from free_form_reports order by report_type, seq_no, report_id', ''),
 (0, 'FREE_FORM_REPORT_TEMPLATES_GETALL', 0, 0, 0, 'N', 1, 100,
  'select report_id, template_id, transform, template_data from free_form_report_templates order by report_id, template_id', ''),
 (0, 'FREE_FORM_REPORT_TEMPLATES_GET', 0, 0, 1, 'N', 1, 100,
  'select report_id, template_id, transform, template_data from free_form_report_templates where report_id = ? order by template_id', ''),
 (0, 'FREE_FORM_REPORT_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from free_form_reports where report_id = ?', ''),
 (0, 'FREE_FORM_REPORT_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into free_form_reports (report_id, seq_no, description, report_type, data_source_factory, ui_manager) values (?, ?, coalesce(?, ''''), ?, coalesce(?, ''''), coalesce(?, ''''))', ''),
 (0, 'FREE_FORM_REPORT_TEMPLATE_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into free_form_report_templates (report_id, template_id, transform, template_data) values (?, ?, ?, coalesce(?, ''''::bytea))', ''),
 (0, 'FREE_FORM_REPORT_SEQ_UPDATE', 0, 1, 2, 'N', 0, 0,
  'update free_form_reports set seq_no = ? where report_id = ?', '')
ON CONFLICT (exobj_key) DO NOTHING;

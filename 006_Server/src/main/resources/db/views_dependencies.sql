-- What each object of the model depends on and what uses it, read by DEPENDENCIES_GET and
-- DEPENDENCIES_GET_BY_TYPE (model_admin.sql) for Model admin's Dependencies tabs and the delete
-- guards (isCriticalDependencies of elements, trees, versions and classes): a view over the tables
-- that relate the objects, so it holds what the saves wrote. Direction 0: the object depends on the
-- other; direction 1: the other uses the object, and a critical use prevents its deletion (a
-- use that the object's delete removes with it is not critical). A class view's id is its class id
-- joined to its view id, as ModelClassViewMethods asks for it. This file loads after the files
-- whose tables it reads (model_admin.sql, operations*.sql, reporting.sql): create.sh loads the
-- files in name order.
CREATE OR REPLACE VIEW dependencies AS
WITH uses (object_type, object_id, object_name, dep_object_type, dep_object_id, dep_object_name, is_critical) AS (
    -- a class: its key elements and its versions
    SELECT 'Class', class_id, class_id, 'Element', element_id, element_id, 'Y' FROM class_keys
    UNION SELECT 'Class', class_id, class_id, 'Version', version_id, version_id, 'N' FROM class_version_rels
    -- a view: its class (a class's delete removes its views), its versions and its selection's tree
    UNION SELECT 'View', class_id || view_id, view_id, 'Class', class_id, class_id, 'N' FROM views
    UNION SELECT 'View', class_id || view_id, view_id, 'Version', version_id, version_id, 'N' FROM view_version_rels
    UNION SELECT 'View', class_id || view_id, view_id, 'Tree', tree_id, tree_id, 'Y' FROM view_selections WHERE tree_id <> ''
    -- a tree: its elements; an element: the elements it is related to
    UNION SELECT 'Tree', tree_id, tree_id, 'Element', element_id, element_id, 'N' FROM element_tree_rels
    UNION SELECT 'Element', element_id, element_id, 'Element', rel_element_id, rel_element_id, 'Y' FROM element_elem_rels
    -- a report: the views its columns come from
    UNION SELECT 'Report', report_id, report_id, 'View', view_class_id || view_id, view_id, 'Y' FROM report_columns WHERE view_id <> ''
    UNION SELECT 'Report', report_id, report_id, 'View', column_source_view_class_id || column_source_view_id, column_source_view_id, 'Y'
      FROM report_control WHERE column_source_view_id <> ''
    -- the operations, imports and exports: the versions, classes and trees they read and write
    UNION SELECT 'Calculation', calculation_id, calculation_id, d.t, d.i, d.i, 'Y' FROM calculations,
      LATERAL (VALUES ('Version', source_version_id), ('Version', target_version_id), ('Class', source_class_id)) d(t, i) WHERE d.i <> ''
    UNION SELECT 'Calculation', calculation_id, calculation_id, d.t, d.i, d.i, 'Y' FROM calculation_lines,
      LATERAL (VALUES ('Version', version_id), ('Class', class_id), ('Tree', tree_id)) d(t, i) WHERE d.i <> ''
    UNION SELECT 'Allocation', allocation_id, allocation_id, d.t, d.i, d.i, 'Y' FROM allocations,
      LATERAL (VALUES ('Version', source_version_id), ('Version', target_version_id), ('Version', lookup_version_id),
        ('Class', source_class_id), ('Class', lookup_class_id), ('Tree', tree_id)) d(t, i) WHERE d.i <> ''
    UNION SELECT 'Reforecast', reforecast_id, reforecast_id, d.t, d.i, d.i, 'Y' FROM reforecasts,
      LATERAL (VALUES ('Version', from_version_id), ('Version', from_date_version_id), ('Version', to_version_id),
        ('Class', class_id), ('Tree', tree_id)) d(t, i) WHERE d.i <> ''
    UNION SELECT 'Add-in Routine', addin_routine_id, addin_routine_id, d.t, d.i, d.i, 'Y' FROM addin_routines,
      LATERAL (VALUES ('Version', version_id), ('Class', class_id), ('Tree', tree_id)) d(t, i) WHERE d.i <> ''
    UNION SELECT 'Import', import_id, import_id, d.t, d.i, d.i, 'Y' FROM imports,
      LATERAL (VALUES ('Version', version_id), ('Class', class_id)) d(t, i) WHERE d.i <> ''
    UNION SELECT 'Export', export_id, export_id, d.t, d.i, d.i, 'Y' FROM exports,
      LATERAL (VALUES ('Version', version_id), ('Class', class_id)) d(t, i) WHERE d.i <> ''
)
SELECT object_type, object_id, 0 AS dependency_direction, dep_object_type, dep_object_name AS dep_object_id, is_critical FROM uses
UNION ALL
SELECT dep_object_type, dep_object_id, 1, object_type, object_name, is_critical FROM uses;

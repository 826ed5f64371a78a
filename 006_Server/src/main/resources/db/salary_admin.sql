-- Compensation (Salary) Planning's administration saves as the client runs them, each read back
-- by the module's load (LoadModelRequest: SystemAdminMethods.getModelDataSet, whose statements
-- are in salary.sql). The System Administration tab: UpdateOrganizationRequest
-- (SystemAdminMethods.updateOrganization), UpdateYearsRequest (updateYears), UpdateUsersRequest
-- (updateUsers), UpdateVersionsRequest (updateVersions, with each version's user access per year),
-- UpdateElementMappingRequest (updateElementMapping, with the item ranges of a limited element)
-- and UpdateDepartmentAccessRequest (updateDepartmentAccess). The Model Administration tab:
-- UpdateBenefitsRequest, UpdateCompTypesRequest and UpdatePayCyclesRequest
-- (ModelAdminMethods.updateBenefits, updateCompTypes with each type's excluded benefits,
-- updatePayCycles with the periods and work days of a cycle whose periods changed). The
-- Employees tab's picture of an employee: LoadEmployeePictureRequest and
-- UpdateEmployeePictureRequest (EmployeePositionAdminMethods.loadEmployeePicture,
-- updateEmployeePicture). The tables are salary.sql's, but for the pictures'; each save deletes
-- the rows it replaces, then inserts them again with the values in the columns' order.

-- The organization (one row, replaced as a whole: the delete takes no parameters), the settings
-- of a year (year), the module's users (user name). Y/N flags come bound as 'Y' or 'N'.
INSERT INTO system_executable_objects VALUES
 (0, 'SP_ORGANIZATION_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from sp_organization', ''),
 (0, 'SP_ORGANIZATION_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into sp_organization (org_name, org_description, year_end, currency, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_YEAR_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from sp_years where year = ?', ''),
 (0, 'SP_YEAR_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into sp_years (year, is_current, lock_planners, lock_hr_administrators, lock_model_administrators, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_USER_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from sp_users where user_name = ?', ''),
 (0, 'SP_USER_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into sp_users (user_name, user_long_name, plan_user_type, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- A version's settings and all its user access rows are deleted by version, then the version is
-- inserted with an access row per year and user (version, year, user, access level).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_VERSION_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from sp_versions where version_id = ?', ''),
 (0, 'SP_VERSION_YEAR_ACCESS_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from sp_version_year_access where version_id = ?', ''),
 (0, 'SP_VERSION_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into sp_versions (version_id, version_description, is_default, lock_planners, lock_hr_administrators, lock_model_administrators, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_VERSION_YEAR_ACCESS_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into sp_version_year_access (version_id, year, user_name, access_level, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The element mapping (one row, replaced as a whole) and the ranges of a limited element (year,
-- version, element; inserted numbered from 0 in the list's order); a user's access to a
-- department (year, version, department item, user; inserted with the two access levels).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_ELEMENT_MAPPING_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from sp_element_mapping', ''),
 (0, 'SP_ELEMENT_MAPPING_INSERT', 0, 1, 4, 'N', 0, 0,
  'insert into sp_element_mapping (dept_element_id, dept_limited, acct_element_id, acct_limited) values (?, ?, ?, ?)', ''),
 (0, 'SP_ELEMENT_ITEM_RANGE_DELETE', 0, 1, 3, 'N', 0, 0,
  'delete from sp_element_item_ranges where year = ? and version_id = ? and element_id = ?', ''),
 (0, 'SP_ELEMENT_ITEM_RANGE_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into sp_element_item_ranges (year, version_id, element_id, seq_no, wild_card, from_range, to_range, nat_account_type) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_DEPT_ACCESS_DELETE', 0, 1, 4, 'N', 0, 0,
  'delete from sp_dept_access where year = ? and version_id = ? and dept_item = ? and user_name = ?', ''),
 (0, 'SP_DEPT_ACCESS_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into sp_dept_access (year, version_id, dept_item, user_name, emp_pos_access, distribution_access, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The model of a year and version. Benefits are replaced as a whole (year, version): the five
-- percent / maximum compensation pairs come interleaved. Compensation types likewise, with the
-- benefits they exclude (a type's own exclusions are deleted by year, version, type before they
-- are inserted again; the types' delete also takes those of types no longer listed). Pay cycles
-- are replaced as a whole, but their periods and work days only for a cycle whose periods
-- changed (year, version, cycle), so the cycles' delete leaves them; periods are numbered from 1.
INSERT INTO system_executable_objects VALUES
 (0, 'SP_BENEFIT_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from sp_benefits where year = ? and version_id = ?', ''),
 (0, 'SP_BENEFIT_INSERT', 0, 1, 20, 'N', 0, 0,
  'insert into sp_benefits (year, version_id, benefit_id, description, percent_1, max_comp_1, percent_2, max_comp_2, percent_3, max_comp_3, percent_4, max_comp_4, percent_5, max_comp_5, overall_max, overall_min, flat_amt_per_pp, posting_account, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_COMP_TYPE_DELETE', 0, 1, 2, 'N', 0, 0,
  'with k as (select ?::varchar as year, ?::varchar as version_id),
   x as (delete from sp_comp_type_excl_benefits e using k where e.year = k.year and e.version_id = k.version_id)
   delete from sp_comp_types c using k where c.year = k.year and c.version_id = k.version_id', ''),
 (0, 'SP_COMP_TYPE_INSERT', 0, 1, 9, 'N', 0, 0,
  'insert into sp_comp_types (year, version_id, comp_type_id, update_level, posting_account, calc_code, collapse_comp_type_id, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_COMP_TYPE_EXCL_BENEFITS_DELETE', 0, 1, 3, 'N', 0, 0,
  'delete from sp_comp_type_excl_benefits where year = ? and version_id = ? and comp_type_id = ?', ''),
 (0, 'SP_COMP_TYPE_EXCL_BENEFITS_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into sp_comp_type_excl_benefits (year, version_id, comp_type_id, benefit_id, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_PAY_CYCLE_DELETE', 0, 1, 2, 'N', 0, 0,
  'delete from sp_pay_cycles where year = ? and version_id = ?', ''),
 (0, 'SP_PAY_CYCLE_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into sp_pay_cycles (year, version_id, pay_cycle_id, description, use_calendar_for_work_days, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_PAY_CYCLE_PERIOD_DELETE', 0, 1, 3, 'N', 0, 0,
  'delete from sp_pay_cycle_periods where year = ? and version_id = ? and pay_cycle_id = ?', ''),
 (0, 'SP_PAY_CYCLE_WORK_DAY_DELETE', 0, 1, 3, 'N', 0, 0,
  'delete from sp_pay_cycle_work_days where year = ? and version_id = ? and pay_cycle_id = ?', ''),
 (0, 'SP_PAY_CYCLE_PERIOD_INSERT', 0, 1, 11, 'N', 0, 0,
  'insert into sp_pay_cycle_periods (year, version_id, pay_cycle_id, period_no, period_description, last_work_day, pay_day, budget_period, no_work_days, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_PAY_CYCLE_WORK_DAY_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into sp_pay_cycle_work_days (year, version_id, pay_cycle_id, period_no, work_day, is_work_day, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- An employee's picture, one per employee id whatever the year and version: read back as
-- employee id, image; replaced by a delete (employee id) and, unless the picture is empty, an
-- insert (employee id, image bytes).
CREATE TABLE IF NOT EXISTS sp_employee_pictures (
    employee_id  varchar(255)  NOT NULL PRIMARY KEY,
    image        bytea         NOT NULL
);
INSERT INTO system_executable_objects VALUES
 (0, 'SP_EMPLOYEE_PICTURE_GET', 0, 0, 1, 'N', 1, 0,
  'select employee_id, image from sp_employee_pictures where employee_id = ?', ''),
 (0, 'SP_EMPLOYEE_PICTURE_DELETE', 0, 1, 1, 'N', 0, 0,
  'delete from sp_employee_pictures where employee_id = ?', ''),
 (0, 'SP_EMPLOYEE_PICTURE_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into sp_employee_pictures (employee_id, image) values (?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

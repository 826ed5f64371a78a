-- Compensation (Salary) Planning's central job as the client runs it: entering the module
-- (GetDefaultVersionYearRequest: SystemAdminMethods.getDefaultVersionYear; LoadModelRequest:
-- getModelDataSet reads the module's users, organization, years, versions and their user access,
-- the element mapping with its item ranges, the department access, compensation types, benefits,
-- pay cycles with their periods and work days, groups with their compensation types and benefits);
-- the Positions tab (LoadPositionsRequest by department, IsPositionExistingRequest, and
-- UpdatePositionsRequest: a changed position is deleted with its steps, then inserted again with
-- them); the Employees tab (LoadEmployeesRequest by department, IsEmployeeExistingRequest,
-- UpdateEmployeesRequest); and the Salary Planning tab's plan of a department
-- (LoadEmployeePositionStepsForEmpPosRequest: its employees, the positions, the employees' links to
-- position steps and their cost splits; UpdateEmployeePositionStepsForEmpPosRequest). The model
-- tables (years, versions, elements, element items) are those of model_admin.sql. Columns are in
-- the order in which the readers take them by position and the inserts give them; Y/N columns hold
-- 'Y' or 'N' (DBStatement binds a boolean so); year and version are the first two columns of every
-- per year/version table.

-- The organization (one row): name, description, year end, currency.
CREATE TABLE IF NOT EXISTS sp_organization (
    org_name           varchar(255)   NOT NULL DEFAULT '',
    org_description    varchar(2000)  NOT NULL DEFAULT '',
    year_end           varchar(64)    NOT NULL DEFAULT '',
    currency           varchar(16)    NOT NULL DEFAULT '',
    who_last_updated   varchar(40)    NOT NULL DEFAULT '',
    when_last_updated  timestamp
);

-- The module's users and their plan user type (0 system administrator, 1 model administrator,
-- 2 HR administrator, 3 planner); a user without a row is inactive.
CREATE TABLE IF NOT EXISTS sp_users (
    user_name          varchar(40)    NOT NULL PRIMARY KEY,
    user_long_name     varchar(255)   NOT NULL DEFAULT '',
    plan_user_type     integer        NOT NULL DEFAULT 3,
    who_last_updated   varchar(40)    NOT NULL DEFAULT '',
    when_last_updated  timestamp
);
-- The first user administers the module: only type 0 reaches the System Administration tab,
-- where the users are given their types, so without this row nobody could give any.
INSERT INTO sp_users VALUES ('ADMIN', 'Administrator', 0, 'ADMIN', now()) ON CONFLICT DO NOTHING;

-- The module's settings of a year (the years are model_admin.sql's).
CREATE TABLE IF NOT EXISTS sp_years (
    year                       varchar(64)  NOT NULL PRIMARY KEY,
    is_current                 char(1)      NOT NULL DEFAULT 'N',
    lock_planners              char(1)      NOT NULL DEFAULT 'N',
    lock_hr_administrators     char(1)      NOT NULL DEFAULT 'N',
    lock_model_administrators  char(1)      NOT NULL DEFAULT 'N',
    who_last_updated           varchar(40)  NOT NULL DEFAULT '',
    when_last_updated          timestamp
);

-- The module's settings of a version, and each user's access level to a version and year.
CREATE TABLE IF NOT EXISTS sp_versions (
    version_id                 varchar(255)   NOT NULL PRIMARY KEY,
    version_description        varchar(2000)  NOT NULL DEFAULT '',
    is_default                 char(1)        NOT NULL DEFAULT 'N',
    lock_planners              char(1)        NOT NULL DEFAULT 'N',
    lock_hr_administrators     char(1)        NOT NULL DEFAULT 'N',
    lock_model_administrators  char(1)        NOT NULL DEFAULT 'N',
    who_last_updated           varchar(40)    NOT NULL DEFAULT '',
    when_last_updated          timestamp
);
CREATE TABLE IF NOT EXISTS sp_version_year_access (
    version_id         varchar(255)  NOT NULL,
    year               varchar(64)   NOT NULL,
    user_name          varchar(40)   NOT NULL,
    access_level       integer       NOT NULL DEFAULT 0,
    who_last_updated   varchar(40)   NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (version_id, year, user_name)
);

-- The element mapping (one row): the department and the account element, each with its "limit
-- to ranges" flag, and the ranges of a limited element per year and version.
CREATE TABLE IF NOT EXISTS sp_element_mapping (
    dept_element_id  varchar(255)  NOT NULL,
    dept_limited     char(1)       NOT NULL DEFAULT 'N',
    acct_element_id  varchar(255)  NOT NULL,
    acct_limited     char(1)       NOT NULL DEFAULT 'N'
);
CREATE TABLE IF NOT EXISTS sp_element_item_ranges (
    year              varchar(64)   NOT NULL,
    version_id        varchar(255)  NOT NULL,
    element_id        varchar(255)  NOT NULL,
    seq_no            integer       NOT NULL,
    wild_card         varchar(255)  NOT NULL DEFAULT '',
    from_range        varchar(255)  NOT NULL DEFAULT '',
    to_range          varchar(255)  NOT NULL DEFAULT '',
    nat_account_type  varchar(64)   NOT NULL DEFAULT '',
    PRIMARY KEY (year, version_id, element_id, seq_no)
);

-- A user's access to a department's employees/positions and to its distributions.
CREATE TABLE IF NOT EXISTS sp_dept_access (
    year                 varchar(64)   NOT NULL,
    version_id           varchar(255)  NOT NULL,
    dept_item            varchar(255)  NOT NULL,
    user_name            varchar(40)   NOT NULL,
    emp_pos_access       integer       NOT NULL DEFAULT 0,
    distribution_access  integer       NOT NULL DEFAULT 0,
    who_last_updated     varchar(40)   NOT NULL DEFAULT '',
    when_last_updated    timestamp,
    PRIMARY KEY (year, version_id, dept_item, user_name)
);

-- Compensation types: update level, posting account, the benefits/FTE code (Y, N, A, B) and the
-- compensation type it collapses into at rollover; and the benefits each one excludes.
CREATE TABLE IF NOT EXISTS sp_comp_types (
    year                   varchar(64)   NOT NULL,
    version_id             varchar(255)  NOT NULL,
    comp_type_id           varchar(255)  NOT NULL,
    update_level           varchar(64)   NOT NULL DEFAULT '',
    posting_account        varchar(255)  NOT NULL DEFAULT '',
    calc_code              char(1)       NOT NULL DEFAULT 'Y',
    collapse_comp_type_id  varchar(255)  NOT NULL DEFAULT '',
    who_last_updated       varchar(40)   NOT NULL DEFAULT '',
    when_last_updated      timestamp,
    PRIMARY KEY (year, version_id, comp_type_id)
);
CREATE TABLE IF NOT EXISTS sp_comp_type_excl_benefits (
    year               varchar(64)   NOT NULL,
    version_id         varchar(255)  NOT NULL,
    comp_type_id       varchar(255)  NOT NULL,
    benefit_id         varchar(255)  NOT NULL,
    who_last_updated   varchar(40)   NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (year, version_id, comp_type_id, benefit_id)
);

-- Benefits: five percent / maximum compensation tiers, overall maximum and minimum, flat amount
-- per pay period, posting account.
CREATE TABLE IF NOT EXISTS sp_benefits (
    year               varchar(64)       NOT NULL,
    version_id         varchar(255)      NOT NULL,
    benefit_id         varchar(255)      NOT NULL,
    description        varchar(2000)     NOT NULL DEFAULT '',
    percent_1  double precision NOT NULL DEFAULT 0, max_comp_1 double precision NOT NULL DEFAULT 0,
    percent_2  double precision NOT NULL DEFAULT 0, max_comp_2 double precision NOT NULL DEFAULT 0,
    percent_3  double precision NOT NULL DEFAULT 0, max_comp_3 double precision NOT NULL DEFAULT 0,
    percent_4  double precision NOT NULL DEFAULT 0, max_comp_4 double precision NOT NULL DEFAULT 0,
    percent_5  double precision NOT NULL DEFAULT 0, max_comp_5 double precision NOT NULL DEFAULT 0,
    overall_max        double precision  NOT NULL DEFAULT 0,
    overall_min        double precision  NOT NULL DEFAULT 0,
    flat_amt_per_pp    double precision  NOT NULL DEFAULT 0,
    posting_account    varchar(255)      NOT NULL DEFAULT '',
    who_last_updated   varchar(40)       NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (year, version_id, benefit_id)
);

-- Pay cycles, their periods (numbered from 1) and the work days of a period.
CREATE TABLE IF NOT EXISTS sp_pay_cycles (
    year                        varchar(64)    NOT NULL,
    version_id                  varchar(255)   NOT NULL,
    pay_cycle_id                varchar(255)   NOT NULL,
    description                 varchar(2000)  NOT NULL DEFAULT '',
    use_calendar_for_work_days  char(1)        NOT NULL DEFAULT 'N',
    who_last_updated            varchar(40)    NOT NULL DEFAULT '',
    when_last_updated           timestamp,
    PRIMARY KEY (year, version_id, pay_cycle_id)
);
CREATE TABLE IF NOT EXISTS sp_pay_cycle_periods (
    year                varchar(64)   NOT NULL,
    version_id          varchar(255)  NOT NULL,
    pay_cycle_id        varchar(255)  NOT NULL,
    period_no           integer       NOT NULL,
    period_description  varchar(255)  NOT NULL DEFAULT '',
    last_work_day       timestamp,
    pay_day             timestamp,
    budget_period       varchar(255)  NOT NULL DEFAULT '',
    no_work_days        integer       NOT NULL DEFAULT 0,
    who_last_updated    varchar(40)   NOT NULL DEFAULT '',
    when_last_updated   timestamp,
    PRIMARY KEY (year, version_id, pay_cycle_id, period_no)
);
CREATE TABLE IF NOT EXISTS sp_pay_cycle_work_days (
    year               varchar(64)   NOT NULL,
    version_id         varchar(255)  NOT NULL,
    pay_cycle_id       varchar(255)  NOT NULL,
    period_no          integer       NOT NULL,
    work_day           timestamp     NOT NULL,
    is_work_day        char(1)       NOT NULL DEFAULT 'Y',
    who_last_updated   varchar(40)   NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (year, version_id, pay_cycle_id, period_no, work_day)
);

-- Groups (default pay cycle and standard hours), their compensation types (effective date) and
-- their benefits.
CREATE TABLE IF NOT EXISTS sp_groups (
    year                  varchar(64)       NOT NULL,
    version_id            varchar(255)      NOT NULL,
    group_id              varchar(255)      NOT NULL,
    description           varchar(2000)     NOT NULL DEFAULT '',
    default_pay_cycle_id  varchar(255)      NOT NULL DEFAULT '',
    default_std_hrs       double precision  NOT NULL DEFAULT 0,
    who_last_updated      varchar(40)       NOT NULL DEFAULT '',
    when_last_updated     timestamp,
    PRIMARY KEY (year, version_id, group_id)
);
CREATE TABLE IF NOT EXISTS sp_group_comp_types (
    year               varchar(64)   NOT NULL,
    version_id         varchar(255)  NOT NULL,
    group_id           varchar(255)  NOT NULL,
    comp_type_id       varchar(255)  NOT NULL,
    effective_date     timestamp,
    who_last_updated   varchar(40)   NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (year, version_id, group_id, comp_type_id)
);
CREATE TABLE IF NOT EXISTS sp_group_benefits (
    year               varchar(64)   NOT NULL,
    version_id         varchar(255)  NOT NULL,
    group_id           varchar(255)  NOT NULL,
    benefit_id         varchar(255)  NOT NULL,
    who_last_updated   varchar(40)   NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (year, version_id, group_id, benefit_id)
);

-- Positions: home department (an item of the mapped department element), current group, "Salary"
-- or "Hourly", the pay cycle, home group and standard hours that may override the group's, the
-- three override flags, an unused text (given as ''), classification, status, include in FTE.
CREATE TABLE IF NOT EXISTS sp_positions (
    year                   varchar(64)       NOT NULL,
    version_id             varchar(255)      NOT NULL,
    position_id            varchar(255)      NOT NULL,
    description            varchar(2000)     NOT NULL DEFAULT '',
    home_dept              varchar(255)      NOT NULL DEFAULT '',
    current_group_id       varchar(255)      NOT NULL DEFAULT '',
    hrly_or_salary         varchar(16)       NOT NULL DEFAULT 'Salary',
    pay_cycle_override_id  varchar(255)      NOT NULL DEFAULT '',
    home_group_id          varchar(255)      NOT NULL DEFAULT '',
    std_hrs_override       double precision  NOT NULL DEFAULT 0,
    override_pay_cycle     char(1)           NOT NULL DEFAULT 'N',
    override_home_group    char(1)           NOT NULL DEFAULT 'N',
    override_std_hrs       char(1)           NOT NULL DEFAULT 'N',
    who_last_updated       varchar(40)       NOT NULL DEFAULT '',
    when_last_updated      timestamp,
    extra                  varchar(255)      NOT NULL DEFAULT '',
    classification         varchar(64)       NOT NULL DEFAULT '',
    status                 varchar(64)       NOT NULL DEFAULT '',
    include_fte            char(1)           NOT NULL DEFAULT 'Y',
    PRIMARY KEY (year, version_id, position_id)
);
-- A position's steps (maximum FTE, allotted hours, maximum annual and hourly pay), each step's
-- compensation per compensation type (annual and hourly per FTE, effective date override and its
-- flag, apply maximum) and its spread over pay cycle periods (percentage per period).
CREATE TABLE IF NOT EXISTS sp_position_steps (
    year               varchar(64)       NOT NULL,
    version_id         varchar(255)      NOT NULL,
    position_id        varchar(255)      NOT NULL,
    step_id            varchar(255)      NOT NULL,
    step_description   varchar(2000)     NOT NULL DEFAULT '',
    max_fte            double precision  NOT NULL DEFAULT 0,
    allotted_hrs       double precision  NOT NULL DEFAULT 0,
    who_last_updated   varchar(40)       NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    max_annual         double precision  NOT NULL DEFAULT 0,
    max_hourly         double precision  NOT NULL DEFAULT 0,
    PRIMARY KEY (year, version_id, position_id, step_id)
);
CREATE TABLE IF NOT EXISTS sp_position_step_comps (
    year                     varchar(64)       NOT NULL,
    version_id               varchar(255)      NOT NULL,
    position_id              varchar(255)      NOT NULL,
    step_id                  varchar(255)      NOT NULL,
    comp_type_id             varchar(255)      NOT NULL,
    annual_comp_per_fte      double precision  NOT NULL DEFAULT 0,
    hrly_comp_per_fte        double precision  NOT NULL DEFAULT 0,
    effective_date_override  timestamp,
    override_effective_date  char(1)           NOT NULL DEFAULT 'N',
    who_last_updated         varchar(40)       NOT NULL DEFAULT '',
    when_last_updated        timestamp,
    apply_max                char(1)           NOT NULL DEFAULT 'N',
    PRIMARY KEY (year, version_id, position_id, step_id, comp_type_id)
);
CREATE TABLE IF NOT EXISTS sp_position_step_comp_pc (
    year                varchar(64)       NOT NULL,
    version_id          varchar(255)      NOT NULL,
    position_id         varchar(255)      NOT NULL,
    step_id             varchar(255)      NOT NULL,
    comp_type_id        varchar(255)      NOT NULL,
    pay_cycle_id        varchar(255)      NOT NULL,
    period_description  varchar(255)      NOT NULL,
    percentage          double precision  NOT NULL DEFAULT 0,
    who_last_updated    varchar(40)       NOT NULL DEFAULT '',
    when_last_updated   timestamp,
    PRIMARY KEY (year, version_id, position_id, step_id, comp_type_id, pay_cycle_id, period_description)
);

-- Entering the module: SystemAdminMethods.getDefaultVersionYear (getYears, getVersions) and
-- getModelDataSet (getUsers, getOrganization, getYears, getVersions, getVersionYearAccesses,
-- getElementMapping, getElementItemRanges, getDepartmentAccess, getCompensationTypes, getBenefits,
-- getPayCycles with getPayCyclePeriods and getPayCycleWorkDays, getCompTypeExclusionBenefits,
-- getGroups, getGroupCompTypes, getGroupBenefits). Per year/version readers take year, version.
INSERT INTO system_executable_objects VALUES
 (0, 'SP_USERS_GETALL', 0, 0, 0, 'N', 1, 0,
  'select user_name, user_long_name, plan_user_type from sp_users order by user_name', ''),
 (0, 'SP_USER_GET', 0, 0, 1, 'N', 1, 0,
  'select user_name, user_long_name, plan_user_type from sp_users where user_name = ?', ''),
 (0, 'SP_ORGANIZATION_GET', 0, 0, 0, 'N', 1, 0,
  'select org_name, org_description, year_end, currency from sp_organization', ''),
 (0, 'SP_YEARS_GETALL', 0, 0, 0, 'N', 1, 0,
  'select year, is_current, lock_planners, lock_hr_administrators, lock_model_administrators from sp_years order by year', ''),
 (0, 'SP_VERSIONS_GETALL', 0, 0, 0, 'N', 1, 0,
  'select version_id, version_description, is_default, lock_planners, lock_hr_administrators, lock_model_administrators from sp_versions order by version_id', ''),
 (0, 'SP_VERSION_YEAR_ACCESS_GETALL', 0, 0, 0, 'N', 1, 0,
  'select version_id, year, user_name, access_level from sp_version_year_access order by version_id, year, user_name', ''),
 (0, 'SP_ELEMENT_MAPPING_GET', 0, 0, 0, 'N', 1, 0,
  'select dept_element_id, dept_limited, acct_element_id, acct_limited from sp_element_mapping', ''),
 (0, 'SP_ELEMENT_ITEM_RANGES_GET', 0, 0, 3, 'N', 1, 0,
  'select year, version_id, element_id, seq_no, wild_card, from_range, to_range, nat_account_type from sp_element_item_ranges where year = ? and version_id = ? and element_id = ? order by seq_no', ''),
 (0, 'SP_DEPT_ACCESS_GET', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, dept_item, user_name, emp_pos_access, distribution_access from sp_dept_access where year = ? and version_id = ? order by dept_item, user_name', ''),
 (0, 'SP_DEPT_ACCESS_GET_BY_USER', 0, 0, 3, 'N', 1, 0,
  'select year, version_id, dept_item, user_name, emp_pos_access, distribution_access from sp_dept_access where year = ? and version_id = ? and user_name = ? order by dept_item', ''),
 (0, 'SP_COMP_TYPES_GET', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, comp_type_id, update_level, posting_account, calc_code, collapse_comp_type_id from sp_comp_types where year = ? and version_id = ? order by comp_type_id', ''),
 (0, 'SP_BENEFITS_GET', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, benefit_id, description, percent_1, max_comp_1, percent_2, max_comp_2, percent_3, max_comp_3, percent_4, max_comp_4, percent_5, max_comp_5, overall_max, overall_min, flat_amt_per_pp, posting_account from sp_benefits where year = ? and version_id = ? order by benefit_id', ''),
 (0, 'SP_PAY_CYCLES_GET', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, pay_cycle_id, description, use_calendar_for_work_days from sp_pay_cycles where year = ? and version_id = ? order by pay_cycle_id', ''),
 (0, 'SP_PAY_CYCLE_PERIODS_GET', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, pay_cycle_id, period_no, period_description, last_work_day, pay_day, budget_period, no_work_days from sp_pay_cycle_periods where year = ? and version_id = ? order by pay_cycle_id, period_no', ''),
 (0, 'SP_PAY_CYCLE_WORK_DAYS_GET', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, pay_cycle_id, period_no, work_day, is_work_day from sp_pay_cycle_work_days where year = ? and version_id = ? order by pay_cycle_id, period_no, work_day', ''),
 (0, 'SP_COMP_TYPE_EXCL_BENEFITS_GET', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, comp_type_id, benefit_id from sp_comp_type_excl_benefits where year = ? and version_id = ? order by comp_type_id, benefit_id', ''),
 (0, 'SP_GROUPS_GET', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, group_id, description, default_pay_cycle_id, default_std_hrs from sp_groups where year = ? and version_id = ? order by group_id', ''),
 (0, 'SP_GROUP_COMP_TYPES_GET', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, group_id, comp_type_id, effective_date from sp_group_comp_types where year = ? and version_id = ? order by group_id, comp_type_id', ''),
 (0, 'SP_GROUP_BENEFITS_GET', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, group_id, benefit_id from sp_group_benefits where year = ? and version_id = ? order by group_id, benefit_id', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The positions of a department (EmployeePositionAdminMethods.loadPositions, load type 1: year,
-- version, the department item), with their steps, step compensation and spreads; a position id's
-- existence (isPositionExisting: year, version, position).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_POSITIONS_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select year, version_id, position_id, description, home_dept, current_group_id, hrly_or_salary, pay_cycle_override_id, home_group_id, std_hrs_override, override_pay_cycle, override_home_group, override_std_hrs, who_last_updated, when_last_updated, extra, classification, status, include_fte from sp_positions where year = ? and version_id = ? and home_dept = ? order by position_id', ''),
 (0, 'SP_POSITION_STEPS_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.position_id, s.step_id, s.step_description, s.max_fte, s.allotted_hrs, s.who_last_updated, s.when_last_updated, s.max_annual, s.max_hourly from sp_position_steps s join sp_positions p on p.year = s.year and p.version_id = s.version_id and p.position_id = s.position_id where s.year = ? and s.version_id = ? and p.home_dept = ? order by s.position_id, s.step_id', ''),
 (0, 'SP_POSITION_STEP_COMPS_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated, c.apply_max from sp_position_step_comps c join sp_positions p on p.year = c.year and p.version_id = c.version_id and p.position_id = c.position_id where c.year = ? and c.version_id = ? and p.home_dept = ? order by c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_POSITION_STEP_COMP_PC_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_position_step_comp_pc c join sp_positions p on p.year = c.year and p.version_id = c.version_id and p.position_id = c.position_id where c.year = ? and c.version_id = ? and p.home_dept = ? order by c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_IS_POSITION_EXISTING', 0, 0, 3, 'N', 1, 0,
  'select position_id from sp_positions where year = ? and version_id = ? and position_id = ?', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- Saving positions (updatePositions): a changed position is deleted with its steps, their
-- compensation and spreads (year, version, position), then inserted again with them, in the
-- columns' order.
INSERT INTO system_executable_objects VALUES
 (0, 'SP_POSITION_DELETE', 0, 1, 3, 'N', 0, 0,
  'with k as (select ?::varchar as year, ?::varchar as version_id, ?::varchar as position_id),
   pc as (delete from sp_position_step_comp_pc x using k where x.year = k.year and x.version_id = k.version_id and x.position_id = k.position_id),
   c as (delete from sp_position_step_comps x using k where x.year = k.year and x.version_id = k.version_id and x.position_id = k.position_id),
   s as (delete from sp_position_steps x using k where x.year = k.year and x.version_id = k.version_id and x.position_id = k.position_id)
   delete from sp_positions x using k where x.year = k.year and x.version_id = k.version_id and x.position_id = k.position_id', ''),
 (0, 'SP_POSITION_INSERT', 0, 1, 19, 'N', 0, 0,
  'insert into sp_positions (year, version_id, position_id, description, home_dept, current_group_id, hrly_or_salary, pay_cycle_override_id, home_group_id, std_hrs_override, override_pay_cycle, override_home_group, override_std_hrs, who_last_updated, when_last_updated, extra, classification, status, include_fte) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_POSITION_STEP_INSERT', 0, 1, 11, 'N', 0, 0,
  'insert into sp_position_steps (year, version_id, position_id, step_id, step_description, max_fte, allotted_hrs, who_last_updated, when_last_updated, max_annual, max_hourly) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_POSITION_STEP_COMP_INSERT', 0, 1, 12, 'N', 0, 0,
  'insert into sp_position_step_comps (year, version_id, position_id, step_id, comp_type_id, annual_comp_per_fte, hrly_comp_per_fte, effective_date_override, override_effective_date, who_last_updated, when_last_updated, apply_max) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_POSITION_STEP_COMP_PC_INSERT', 0, 1, 10, 'N', 0, 0,
  'insert into sp_position_step_comp_pc (year, version_id, position_id, step_id, comp_type_id, pay_cycle_id, period_description, percentage, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- Employees (the Employees tab, and the employees of the employee/position links): names, hire
-- and termination dates, home department, comments, five "other information" texts, maximum FTE,
-- an unused text (given as ''), vacant (an unfilled employee), include in FTE, another unused text.
CREATE TABLE IF NOT EXISTS sp_employees (
    year               varchar(64)       NOT NULL,
    version            varchar(255)      NOT NULL,
    employee_id        varchar(255)      NOT NULL,
    first_name         varchar(255)      NOT NULL DEFAULT '',
    last_name          varchar(255)      NOT NULL DEFAULT '',
    hire_date          timestamp,
    termination_date   timestamp,
    home_dept          varchar(255)      NOT NULL DEFAULT '',
    comments           varchar(2000)     NOT NULL DEFAULT '',
    extra_info_1 varchar(2000) NOT NULL DEFAULT '', extra_info_2 varchar(2000) NOT NULL DEFAULT '',
    extra_info_3 varchar(2000) NOT NULL DEFAULT '', extra_info_4 varchar(2000) NOT NULL DEFAULT '',
    extra_info_5 varchar(2000) NOT NULL DEFAULT '',
    max_fte            double precision  NOT NULL DEFAULT 0,
    who_last_updated   varchar(40)       NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    extra_1            varchar(255)      NOT NULL DEFAULT '',
    is_vacant          char(1)           NOT NULL DEFAULT 'N',
    include_fte        char(1)           NOT NULL DEFAULT 'Y',
    extra_2            varchar(255)      NOT NULL DEFAULT '',
    PRIMARY KEY (year, version, employee_id)
);
-- An employee's own benefits (fixed amount override and its flag), benefit opening balances
-- (calendar based, balance), absences within the year (start, end) and days unavailable (type,
-- days).
CREATE TABLE IF NOT EXISTS sp_employee_benefits (
    year                 varchar(64)       NOT NULL,
    version_id           varchar(255)      NOT NULL,
    employee_id          varchar(255)      NOT NULL,
    benefit_id           varchar(255)      NOT NULL,
    override_fixed_amt   char(1)           NOT NULL DEFAULT 'N',
    fixed_amt_override   double precision  NOT NULL DEFAULT 0,
    who_last_updated     varchar(40)       NOT NULL DEFAULT '',
    when_last_updated    timestamp,
    PRIMARY KEY (year, version_id, employee_id, benefit_id)
);
CREATE TABLE IF NOT EXISTS sp_employee_benefits_obal (
    year               varchar(64)       NOT NULL,
    version_id         varchar(255)      NOT NULL,
    employee_id        varchar(255)      NOT NULL,
    benefit_id         varchar(255)      NOT NULL,
    calendar_based     char(1)           NOT NULL DEFAULT 'N',
    opening_bal        double precision  NOT NULL DEFAULT 0,
    who_last_updated   varchar(40)       NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    PRIMARY KEY (year, version_id, employee_id, benefit_id)
);
CREATE TABLE IF NOT EXISTS sp_employee_absences (
    year               varchar(64)   NOT NULL,
    version_id         varchar(255)  NOT NULL,
    employee_id        varchar(255)  NOT NULL,
    start_date         timestamp,
    end_date           timestamp,
    who_last_updated   varchar(40)   NOT NULL DEFAULT '',
    when_last_updated  timestamp
);
CREATE TABLE IF NOT EXISTS sp_employee_unavailable (
    year               varchar(64)       NOT NULL,
    version_id         varchar(255)      NOT NULL,
    employee_id        varchar(255)      NOT NULL,
    unavailable_type   varchar(255)      NOT NULL DEFAULT '',
    days               double precision  NOT NULL DEFAULT 0,
    who_last_updated   varchar(40)       NOT NULL DEFAULT '',
    when_last_updated  timestamp
);

-- The employee/position links: an employee in a position step (FTE over the full year, start and
-- end date, an unused text given as ''), the employee's own compensation in that step (as the
-- position's: annual and hourly per FTE, effective date override and its flag) with its pay period
-- spread, and the split of the employee's cost over positions and departments (percentage, split
-- type).
CREATE TABLE IF NOT EXISTS sp_employee_pos_steps (
    year               varchar(64)       NOT NULL,
    version_id         varchar(255)      NOT NULL,
    employee_id        varchar(255)      NOT NULL,
    position_id        varchar(255)      NOT NULL,
    step_id            varchar(255)      NOT NULL,
    fte_full_year      double precision  NOT NULL DEFAULT 0,
    start_date         timestamp,
    end_date           timestamp,
    who_last_updated   varchar(40)       NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    extra              varchar(255)      NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS sp_employee_pos_step_comps (
    year                     varchar(64)       NOT NULL,
    version_id               varchar(255)      NOT NULL,
    employee_id              varchar(255)      NOT NULL,
    position_id              varchar(255)      NOT NULL,
    step_id                  varchar(255)      NOT NULL,
    comp_type_id             varchar(255)      NOT NULL,
    annual_comp_per_fte      double precision  NOT NULL DEFAULT 0,
    hrly_comp_per_fte        double precision  NOT NULL DEFAULT 0,
    effective_date_override  timestamp,
    override_effective_date  char(1)           NOT NULL DEFAULT 'N',
    who_last_updated         varchar(40)       NOT NULL DEFAULT '',
    when_last_updated        timestamp
);
CREATE TABLE IF NOT EXISTS sp_employee_pos_step_comp_pc (
    year                varchar(64)       NOT NULL,
    version_id          varchar(255)      NOT NULL,
    employee_id         varchar(255)      NOT NULL,
    position_id         varchar(255)      NOT NULL,
    step_id             varchar(255)      NOT NULL,
    comp_type_id        varchar(255)      NOT NULL,
    pay_cycle_id        varchar(255)      NOT NULL,
    period_description  varchar(255)      NOT NULL,
    percentage          double precision  NOT NULL DEFAULT 0,
    who_last_updated    varchar(40)       NOT NULL DEFAULT '',
    when_last_updated   timestamp
);
CREATE TABLE IF NOT EXISTS sp_employee_pos_splits (
    year               varchar(64)       NOT NULL,
    version_id         varchar(255)      NOT NULL,
    employee_id        varchar(255)      NOT NULL,
    position_id        varchar(255)      NOT NULL,
    dept_item          varchar(255)      NOT NULL DEFAULT '',
    split_percentage   double precision  NOT NULL DEFAULT 0,
    who_last_updated   varchar(40)       NOT NULL DEFAULT '',
    when_last_updated  timestamp,
    split_type         varchar(64)       NOT NULL DEFAULT ''
);

-- The positions planned for a department's employees (load type 4, the Plan tab): the
-- department's own positions and those any of its employees is linked to.
CREATE OR REPLACE FUNCTION sp_emp_dept_positions(p_year varchar, p_version varchar, p_dept varchar)
RETURNS TABLE (position_id varchar) LANGUAGE sql STABLE AS $$
    select p.position_id from sp_positions p where p.year = p_year and p.version_id = p_version and p.home_dept = p_dept
    union
    select s.position_id from sp_employee_pos_steps s join sp_employees e on e.year = s.year and e.version = s.version_id
      and e.employee_id = s.employee_id where s.year = p_year and s.version_id = p_version and e.home_dept = p_dept
$$;

-- The employees' positions charged to a department (the by-split-department reads, load types 11
-- and 13): each position an employee's stored cost splits charge to it, and each link of an
-- employee to a position whose splits leave a remainder (100% less their sum) for its default
-- department, as the Plan's splits charge it (EmployeePosStepPayPeriodSplit.createSplit, the
-- client's SplitsTableModel): the position's home department, or the employee's when the
-- position's is the mapping's general department, '<General>'.
CREATE OR REPLACE FUNCTION sp_split_dept_links(p_year varchar, p_version varchar, p_dept varchar)
RETURNS TABLE (employee_id varchar, position_id varchar) LANGUAGE sql STABLE AS $$
    select z.employee_id, z.position_id from sp_employee_pos_splits z where z.year = p_year and z.version_id = p_version
      and z.dept_item = p_dept
    union
    select s.employee_id, s.position_id from sp_employee_pos_steps s join sp_employees e on e.year = s.year
      and e.version = s.version_id and e.employee_id = s.employee_id join sp_positions p on p.year = s.year
      and p.version_id = s.version_id and p.position_id = s.position_id where s.year = p_year and s.version_id = p_version
      and case when p.home_dept = '<General>' then e.home_dept else p.home_dept end = p_dept
      and coalesce((select sum(x.split_percentage) from sp_employee_pos_splits x where x.year = s.year
      and x.version_id = s.version_id and x.employee_id = s.employee_id and x.position_id = s.position_id), 0) <> 100
$$;

-- The employees of a department (loadEmployees, load type 1: year, version, department item)
-- with their benefits, opening balances, absences and days unavailable; an employee id's
-- existence (isEmployeeExisting).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_EMPLOYEES_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select year, version, employee_id, first_name, last_name, hire_date, termination_date, home_dept, comments, extra_info_1, extra_info_2, extra_info_3, extra_info_4, extra_info_5, max_fte, who_last_updated, when_last_updated, extra_1, is_vacant, include_fte, extra_2 from sp_employees where year = ? and version = ? and home_dept = ? order by employee_id', ''),
 (0, 'SP_EMPLOYEE_BENEFITS_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.override_fixed_amt, b.fixed_amt_override from sp_employee_benefits b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? and e.home_dept = ? order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_BENEFITS_OBAL_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.calendar_based, b.opening_bal from sp_employee_benefits_obal b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? and e.home_dept = ? order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_ABSENCES_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select a.year, a.version_id, a.employee_id, a.start_date, a.end_date from sp_employee_absences a join sp_employees e on e.year = a.year and e.version = a.version_id and e.employee_id = a.employee_id where a.year = ? and a.version_id = ? and e.home_dept = ? order by a.employee_id, a.start_date', ''),
 (0, 'SP_EMPLOYEE_UNAVAILABLE_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select u.year, u.version_id, u.employee_id, u.unavailable_type, u.days from sp_employee_unavailable u join sp_employees e on e.year = u.year and e.version = u.version_id and e.employee_id = u.employee_id where u.year = ? and u.version_id = ? and e.home_dept = ? order by u.employee_id, u.unavailable_type', ''),
 (0, 'SP_IS_EMPLOYEE_EXISTING', 0, 0, 3, 'N', 1, 0,
  'select employee_id from sp_employees where year = ? and version = ? and employee_id = ?', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- Saving employees (updateEmployees; also run by the links' save for changed employees): an
-- employee is deleted with its benefits, opening balances, absences and days unavailable (year,
-- version, employee), then inserted again with them; a deleted employee also loses its links
-- (SP_EMPLOYEE_POS_STEP_DELETE, SP_EMPLOYEE_POS_SPLIT_DELETE below).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_EMPLOYEE_DELETE', 0, 1, 3, 'N', 0, 0,
  'with k as (select ?::varchar as year, ?::varchar as version_id, ?::varchar as employee_id),
   b as (delete from sp_employee_benefits x using k where x.year = k.year and x.version_id = k.version_id and x.employee_id = k.employee_id),
   o as (delete from sp_employee_benefits_obal x using k where x.year = k.year and x.version_id = k.version_id and x.employee_id = k.employee_id),
   a as (delete from sp_employee_absences x using k where x.year = k.year and x.version_id = k.version_id and x.employee_id = k.employee_id),
   u as (delete from sp_employee_unavailable x using k where x.year = k.year and x.version_id = k.version_id and x.employee_id = k.employee_id)
   delete from sp_employees x using k where x.year = k.year and x.version = k.version_id and x.employee_id = k.employee_id', ''),
 (0, 'SP_EMPLOYEE_INSERT', 0, 1, 21, 'N', 0, 0,
  'insert into sp_employees (year, version, employee_id, first_name, last_name, hire_date, termination_date, home_dept, comments, extra_info_1, extra_info_2, extra_info_3, extra_info_4, extra_info_5, max_fte, who_last_updated, when_last_updated, extra_1, is_vacant, include_fte, extra_2) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_EMPLOYEE_BENEFIT_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into sp_employee_benefits (year, version_id, employee_id, benefit_id, override_fixed_amt, fixed_amt_override, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_EMPLOYEE_BENEFIT_OBAL_INSERT', 0, 1, 8, 'N', 0, 0,
  'insert into sp_employee_benefits_obal (year, version_id, employee_id, benefit_id, calendar_based, opening_bal, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_EMPLOYEE_ABSENCE_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into sp_employee_absences (year, version_id, employee_id, start_date, end_date, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_EMPLOYEE_UNAVAILABLE_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into sp_employee_unavailable (year, version_id, employee_id, unavailable_type, days, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The employee/position links of a department (loadEmployeePositionStepsForEmpPos: its employees
-- as above, all positions (load type 0, the Employee / Position links tab) or the positions planned
-- for its employees (load type 4, the Plan tab), then the links of its employees by department:
-- year, version, department item).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_POSITIONS_GETALL', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, position_id, description, home_dept, current_group_id, hrly_or_salary, pay_cycle_override_id, home_group_id, std_hrs_override, override_pay_cycle, override_home_group, override_std_hrs, who_last_updated, when_last_updated, extra, classification, status, include_fte from sp_positions where year = ? and version_id = ? order by position_id', ''),
 (0, 'SP_POSITION_STEPS_GETALL', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, position_id, step_id, step_description, max_fte, allotted_hrs, who_last_updated, when_last_updated, max_annual, max_hourly from sp_position_steps where year = ? and version_id = ? order by position_id, step_id', ''),
 (0, 'SP_POSITION_STEP_COMPS_GETALL', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, position_id, step_id, comp_type_id, annual_comp_per_fte, hrly_comp_per_fte, effective_date_override, override_effective_date, who_last_updated, when_last_updated, apply_max from sp_position_step_comps where year = ? and version_id = ? order by position_id, step_id, comp_type_id', ''),
 (0, 'SP_POSITION_STEP_COMP_PC_GETALL', 0, 0, 2, 'N', 1, 0,
  'select year, version_id, position_id, step_id, comp_type_id, pay_cycle_id, period_description, percentage from sp_position_step_comp_pc where year = ? and version_id = ? order by position_id, step_id, comp_type_id, pay_cycle_id, period_description', ''),
 (0, 'SP_POSITIONS_GET_BY_EMP_DEPT', 0, 0, 3, 'N', 1, 0,
  'select p.year, p.version_id, p.position_id, p.description, p.home_dept, p.current_group_id, p.hrly_or_salary, p.pay_cycle_override_id, p.home_group_id, p.std_hrs_override, p.override_pay_cycle, p.override_home_group, p.override_std_hrs, p.who_last_updated, p.when_last_updated, p.extra, p.classification, p.status, p.include_fte from sp_positions p where p.year = ? and p.version_id = ? and p.position_id in (select d.position_id from sp_emp_dept_positions(p.year, p.version_id, ?) d) order by p.position_id', ''),
 (0, 'SP_POSITION_STEPS_GET_BY_EMP_DEPT', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.position_id, s.step_id, s.step_description, s.max_fte, s.allotted_hrs, s.who_last_updated, s.when_last_updated, s.max_annual, s.max_hourly from sp_position_steps s where s.year = ? and s.version_id = ? and s.position_id in (select d.position_id from sp_emp_dept_positions(s.year, s.version_id, ?) d) order by s.position_id, s.step_id', ''),
 (0, 'SP_POSITION_STEP_COMPS_GET_BY_EMP_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated, c.apply_max from sp_position_step_comps c where c.year = ? and c.version_id = ? and c.position_id in (select d.position_id from sp_emp_dept_positions(c.year, c.version_id, ?) d) order by c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_POSITION_STEP_COMP_PC_GET_BY_EMP_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_position_step_comp_pc c where c.year = ? and c.version_id = ? and c.position_id in (select d.position_id from sp_emp_dept_positions(c.year, c.version_id, ?) d) order by c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_EMP_POS_STEPS_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.employee_id, s.position_id, s.step_id, s.fte_full_year, s.start_date, s.end_date, s.who_last_updated, s.when_last_updated, s.extra from sp_employee_pos_steps s join sp_employees e on e.year = s.year and e.version = s.version_id and e.employee_id = s.employee_id where s.year = ? and s.version_id = ? and e.home_dept = ? order by s.employee_id, s.position_id, s.step_id, s.start_date', ''),
 (0, 'SP_EMP_POS_STEP_COMPS_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated from sp_employee_pos_step_comps c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.home_dept = ? order by c.employee_id, c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_EMP_POS_STEP_COMP_PC_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_employee_pos_step_comp_pc c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.home_dept = ? order by c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_EMP_POS_SPLITS_GET_BY_DEPT', 0, 0, 3, 'N', 1, 0,
  'select x.year, x.version_id, x.employee_id, x.position_id, x.dept_item, x.split_percentage, x.who_last_updated, x.when_last_updated, x.split_type from sp_employee_pos_splits x join sp_employees e on e.year = x.year and e.version = x.version_id and e.employee_id = x.employee_id where x.year = ? and x.version_id = ? and e.home_dept = ? order by x.employee_id, x.position_id, x.dept_item', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- Saving the links (updateEmployeePositionStepsForEmpPos): an employee's step links are deleted
-- with their compensation and spreads (year, version, employee) and inserted again; its splits
-- likewise. A deleted position loses the links and splits that name it (year, version, position).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_EMPLOYEE_POS_STEP_DELETE', 0, 1, 3, 'N', 0, 0,
  'with k as (select ?::varchar as year, ?::varchar as version_id, ?::varchar as employee_id),
   pc as (delete from sp_employee_pos_step_comp_pc x using k where x.year = k.year and x.version_id = k.version_id and x.employee_id = k.employee_id),
   c as (delete from sp_employee_pos_step_comps x using k where x.year = k.year and x.version_id = k.version_id and x.employee_id = k.employee_id)
   delete from sp_employee_pos_steps x using k where x.year = k.year and x.version_id = k.version_id and x.employee_id = k.employee_id', ''),
 (0, 'SP_EMPLOYEE_POS_STEP_INSERT', 0, 1, 11, 'N', 0, 0,
  'insert into sp_employee_pos_steps (year, version_id, employee_id, position_id, step_id, fte_full_year, start_date, end_date, who_last_updated, when_last_updated, extra) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_EMPLOYEE_POS_STEP_COMP_INSERT', 0, 1, 12, 'N', 0, 0,
  'insert into sp_employee_pos_step_comps (year, version_id, employee_id, position_id, step_id, comp_type_id, annual_comp_per_fte, hrly_comp_per_fte, effective_date_override, override_effective_date, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_EMPLOYEE_POS_STEP_COMP_PC_INSERT', 0, 1, 11, 'N', 0, 0,
  'insert into sp_employee_pos_step_comp_pc (year, version_id, employee_id, position_id, step_id, comp_type_id, pay_cycle_id, period_description, percentage, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_EMPLOYEE_POS_SPLIT_DELETE', 0, 1, 3, 'N', 0, 0,
  'delete from sp_employee_pos_splits where year = ? and version_id = ? and employee_id = ?', ''),
 (0, 'SP_EMPLOYEE_POS_SPLIT_INSERT', 0, 1, 9, 'N', 0, 0,
  'insert into sp_employee_pos_splits (year, version_id, employee_id, position_id, dept_item, split_percentage, who_last_updated, when_last_updated, split_type) values (?, ?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'SP_POSITION_EMPLOYEE_STEP_DELETE', 0, 1, 3, 'N', 0, 0,
  'with k as (select ?::varchar as year, ?::varchar as version_id, ?::varchar as position_id),
   pc as (delete from sp_employee_pos_step_comp_pc x using k where x.year = k.year and x.version_id = k.version_id and x.position_id = k.position_id),
   c as (delete from sp_employee_pos_step_comps x using k where x.year = k.year and x.version_id = k.version_id and x.position_id = k.position_id)
   delete from sp_employee_pos_steps x using k where x.year = k.year and x.version_id = k.version_id and x.position_id = k.position_id', ''),
 (0, 'SP_POSITION_EMPLOYEE_SPLIT_DELETE', 0, 1, 3, 'N', 0, 0,
  'delete from sp_employee_pos_splits where year = ? and version_id = ? and position_id = ?', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The employees of the other load types (loadEmployees; year, version, then the selection for
-- every type but 0), with their benefits, opening balances, absences and days unavailable, in the
-- columns of the by-department reads: all of the year and version (0); one employee (2); those
-- with compensation of a type (6) or a benefit of their own (7); those linked to a position of a
-- group (9) or of a department (12).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_EMPLOYEES_GETALL', 0, 0, 2, 'N', 1, 0,
  'select year, version, employee_id, first_name, last_name, hire_date, termination_date, home_dept, comments, extra_info_1, extra_info_2, extra_info_3, extra_info_4, extra_info_5, max_fte, who_last_updated, when_last_updated, extra_1, is_vacant, include_fte, extra_2 from sp_employees e where e.year = ? and e.version = ? order by employee_id', ''),
 (0, 'SP_EMPLOYEE_BENEFITS_GETALL', 0, 0, 2, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.override_fixed_amt, b.fixed_amt_override from sp_employee_benefits b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_BENEFITS_OBAL_GETALL', 0, 0, 2, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.calendar_based, b.opening_bal from sp_employee_benefits_obal b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_ABSENCES_GETALL', 0, 0, 2, 'N', 1, 0,
  'select a.year, a.version_id, a.employee_id, a.start_date, a.end_date from sp_employee_absences a join sp_employees e on e.year = a.year and e.version = a.version_id and e.employee_id = a.employee_id where a.year = ? and a.version_id = ? order by a.employee_id, a.start_date', ''),
 (0, 'SP_EMPLOYEE_UNAVAILABLE_GETALL', 0, 0, 2, 'N', 1, 0,
  'select u.year, u.version_id, u.employee_id, u.unavailable_type, u.days from sp_employee_unavailable u join sp_employees e on e.year = u.year and e.version = u.version_id and e.employee_id = u.employee_id where u.year = ? and u.version_id = ? order by u.employee_id, u.unavailable_type', ''),
 (0, 'SP_EMPLOYEE_GET', 0, 0, 3, 'N', 1, 0,
  'select year, version, employee_id, first_name, last_name, hire_date, termination_date, home_dept, comments, extra_info_1, extra_info_2, extra_info_3, extra_info_4, extra_info_5, max_fte, who_last_updated, when_last_updated, extra_1, is_vacant, include_fte, extra_2 from sp_employees e where e.year = ? and e.version = ? and e.employee_id = ? order by employee_id', ''),
 (0, 'SP_EMPLOYEE_BENEFITS_GET', 0, 0, 3, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.override_fixed_amt, b.fixed_amt_override from sp_employee_benefits b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? and e.employee_id = ? order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_BENEFIT_OBAL_GET', 0, 0, 3, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.calendar_based, b.opening_bal from sp_employee_benefits_obal b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? and e.employee_id = ? order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_ABSENCES_GET', 0, 0, 3, 'N', 1, 0,
  'select a.year, a.version_id, a.employee_id, a.start_date, a.end_date from sp_employee_absences a join sp_employees e on e.year = a.year and e.version = a.version_id and e.employee_id = a.employee_id where a.year = ? and a.version_id = ? and e.employee_id = ? order by a.employee_id, a.start_date', ''),
 (0, 'SP_EMPLOYEE_UNAVAILABLES_GET', 0, 0, 3, 'N', 1, 0,
  'select u.year, u.version_id, u.employee_id, u.unavailable_type, u.days from sp_employee_unavailable u join sp_employees e on e.year = u.year and e.version = u.version_id and e.employee_id = u.employee_id where u.year = ? and u.version_id = ? and e.employee_id = ? order by u.employee_id, u.unavailable_type', ''),
 (0, 'SP_EMPLOYEES_GET_BY_COMP_TYPE', 0, 0, 3, 'N', 1, 0,
  'select year, version, employee_id, first_name, last_name, hire_date, termination_date, home_dept, comments, extra_info_1, extra_info_2, extra_info_3, extra_info_4, extra_info_5, max_fte, who_last_updated, when_last_updated, extra_1, is_vacant, include_fte, extra_2 from sp_employees e where e.year = ? and e.version = ? and e.employee_id in (select z.employee_id from sp_employee_pos_step_comps z where z.year = e.year and z.version_id = e.version and z.comp_type_id = ?) order by employee_id', ''),
 (0, 'SP_EMPLOYEES_GET_BY_BENEFIT', 0, 0, 3, 'N', 1, 0,
  'select year, version, employee_id, first_name, last_name, hire_date, termination_date, home_dept, comments, extra_info_1, extra_info_2, extra_info_3, extra_info_4, extra_info_5, max_fte, who_last_updated, when_last_updated, extra_1, is_vacant, include_fte, extra_2 from sp_employees e where e.year = ? and e.version = ? and e.employee_id in (select z.employee_id from sp_employee_benefits z where z.year = e.year and z.version_id = e.version and z.benefit_id = ?) order by employee_id', ''),
 (0, 'SP_EMPLOYEES_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select year, version, employee_id, first_name, last_name, hire_date, termination_date, home_dept, comments, extra_info_1, extra_info_2, extra_info_3, extra_info_4, extra_info_5, max_fte, who_last_updated, when_last_updated, extra_1, is_vacant, include_fte, extra_2 from sp_employees e where e.year = ? and e.version = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.current_group_id = ?) order by employee_id', ''),
 (0, 'SP_EMPLOYEE_BENEFITS_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.override_fixed_amt, b.fixed_amt_override from sp_employee_benefits b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.current_group_id = ?) order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_BENEFITS_OBAL_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.calendar_based, b.opening_bal from sp_employee_benefits_obal b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.current_group_id = ?) order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_ABSENCES_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select a.year, a.version_id, a.employee_id, a.start_date, a.end_date from sp_employee_absences a join sp_employees e on e.year = a.year and e.version = a.version_id and e.employee_id = a.employee_id where a.year = ? and a.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.current_group_id = ?) order by a.employee_id, a.start_date', ''),
 (0, 'SP_EMPLOYEE_UNAVAILABLE_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select u.year, u.version_id, u.employee_id, u.unavailable_type, u.days from sp_employee_unavailable u join sp_employees e on e.year = u.year and e.version = u.version_id and e.employee_id = u.employee_id where u.year = ? and u.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.current_group_id = ?) order by u.employee_id, u.unavailable_type', ''),
 (0, 'SP_EMPLOYEES_GET_BY_POS_DEPT', 0, 0, 3, 'N', 1, 0,
  'select year, version, employee_id, first_name, last_name, hire_date, termination_date, home_dept, comments, extra_info_1, extra_info_2, extra_info_3, extra_info_4, extra_info_5, max_fte, who_last_updated, when_last_updated, extra_1, is_vacant, include_fte, extra_2 from sp_employees e where e.year = ? and e.version = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.home_dept = ?) order by employee_id', ''),
 (0, 'SP_EMPLOYEE_BENEFITS_GET_BY_POS_DEPT', 0, 0, 3, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.override_fixed_amt, b.fixed_amt_override from sp_employee_benefits b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.home_dept = ?) order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_BENEFITS_OBAL_GET_BY_POS_DEPT', 0, 0, 3, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.calendar_based, b.opening_bal from sp_employee_benefits_obal b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.home_dept = ?) order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_ABSENCES_GET_BY_POS_DEPT', 0, 0, 3, 'N', 1, 0,
  'select a.year, a.version_id, a.employee_id, a.start_date, a.end_date from sp_employee_absences a join sp_employees e on e.year = a.year and e.version = a.version_id and e.employee_id = a.employee_id where a.year = ? and a.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.home_dept = ?) order by a.employee_id, a.start_date', ''),
 (0, 'SP_EMPLOYEE_UNAVAILABLE_GET_BY_POS_DEPT', 0, 0, 3, 'N', 1, 0,
  'select u.year, u.version_id, u.employee_id, u.unavailable_type, u.days from sp_employee_unavailable u join sp_employees e on e.year = u.year and e.version = u.version_id and e.employee_id = u.employee_id where u.year = ? and u.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.home_dept = ?) order by u.employee_id, u.unavailable_type', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The positions of the other load types (loadPositions), with their steps, step compensation and
-- spreads: one position (3); those an employee is linked to (2); those of a group (9), of a home
-- group (10) or paid in a pay cycle of their own (8); those through which an employee's cost is
-- charged to a department (11: sp_split_dept_links).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_POSITIONS_GET', 0, 0, 3, 'N', 1, 0,
  'select year, version_id, position_id, description, home_dept, current_group_id, hrly_or_salary, pay_cycle_override_id, home_group_id, std_hrs_override, override_pay_cycle, override_home_group, override_std_hrs, who_last_updated, when_last_updated, extra, classification, status, include_fte from sp_positions p where p.year = ? and p.version_id = ? and p.position_id = ? order by position_id', ''),
 (0, 'SP_POSITION_STEPS_GET', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.position_id, s.step_id, s.step_description, s.max_fte, s.allotted_hrs, s.who_last_updated, s.when_last_updated, s.max_annual, s.max_hourly from sp_position_steps s join sp_positions p on p.year = s.year and p.version_id = s.version_id and p.position_id = s.position_id where s.year = ? and s.version_id = ? and p.position_id = ? order by s.position_id, s.step_id', ''),
 (0, 'SP_POSITION_STEP_COMPS_GET', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated, c.apply_max from sp_position_step_comps c join sp_positions p on p.year = c.year and p.version_id = c.version_id and p.position_id = c.position_id where c.year = ? and c.version_id = ? and p.position_id = ? order by c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_POSITION_STEP_COMP_PC_GET', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_position_step_comp_pc c join sp_positions p on p.year = c.year and p.version_id = c.version_id and p.position_id = c.position_id where c.year = ? and c.version_id = ? and p.position_id = ? order by c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_POSITIONS_GET_BY_EMP', 0, 0, 3, 'N', 1, 0,
  'select year, version_id, position_id, description, home_dept, current_group_id, hrly_or_salary, pay_cycle_override_id, home_group_id, std_hrs_override, override_pay_cycle, override_home_group, override_std_hrs, who_last_updated, when_last_updated, extra, classification, status, include_fte from sp_positions p where p.year = ? and p.version_id = ? and p.position_id in (select z.position_id from sp_employee_pos_steps z where z.year = p.year and z.version_id = p.version_id and z.employee_id = ?) order by position_id', ''),
 (0, 'SP_POSITION_STEPS_GET_BY_EMP', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.position_id, s.step_id, s.step_description, s.max_fte, s.allotted_hrs, s.who_last_updated, s.when_last_updated, s.max_annual, s.max_hourly from sp_position_steps s join sp_positions p on p.year = s.year and p.version_id = s.version_id and p.position_id = s.position_id where s.year = ? and s.version_id = ? and p.position_id in (select z.position_id from sp_employee_pos_steps z where z.year = p.year and z.version_id = p.version_id and z.employee_id = ?) order by s.position_id, s.step_id', ''),
 (0, 'SP_POSITION_STEP_COMPS_GET_BY_EMP', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated, c.apply_max from sp_position_step_comps c join sp_positions p on p.year = c.year and p.version_id = c.version_id and p.position_id = c.position_id where c.year = ? and c.version_id = ? and p.position_id in (select z.position_id from sp_employee_pos_steps z where z.year = p.year and z.version_id = p.version_id and z.employee_id = ?) order by c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_POSITION_STEP_COMP_PC_GET_BY_EMP', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_position_step_comp_pc c join sp_positions p on p.year = c.year and p.version_id = c.version_id and p.position_id = c.position_id where c.year = ? and c.version_id = ? and p.position_id in (select z.position_id from sp_employee_pos_steps z where z.year = p.year and z.version_id = p.version_id and z.employee_id = ?) order by c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_POSITIONS_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select year, version_id, position_id, description, home_dept, current_group_id, hrly_or_salary, pay_cycle_override_id, home_group_id, std_hrs_override, override_pay_cycle, override_home_group, override_std_hrs, who_last_updated, when_last_updated, extra, classification, status, include_fte from sp_positions p where p.year = ? and p.version_id = ? and p.current_group_id = ? order by position_id', ''),
 (0, 'SP_POSITION_STEPS_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.position_id, s.step_id, s.step_description, s.max_fte, s.allotted_hrs, s.who_last_updated, s.when_last_updated, s.max_annual, s.max_hourly from sp_position_steps s join sp_positions p on p.year = s.year and p.version_id = s.version_id and p.position_id = s.position_id where s.year = ? and s.version_id = ? and p.current_group_id = ? order by s.position_id, s.step_id', ''),
 (0, 'SP_POSITION_STEP_COMPS_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated, c.apply_max from sp_position_step_comps c join sp_positions p on p.year = c.year and p.version_id = c.version_id and p.position_id = c.position_id where c.year = ? and c.version_id = ? and p.current_group_id = ? order by c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_POSITION_STEP_COMP_PC_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_position_step_comp_pc c join sp_positions p on p.year = c.year and p.version_id = c.version_id and p.position_id = c.position_id where c.year = ? and c.version_id = ? and p.current_group_id = ? order by c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_POSITIONS_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select year, version_id, position_id, description, home_dept, current_group_id, hrly_or_salary, pay_cycle_override_id, home_group_id, std_hrs_override, override_pay_cycle, override_home_group, override_std_hrs, who_last_updated, when_last_updated, extra, classification, status, include_fte from sp_positions p where p.year = ? and p.version_id = ? and p.position_id in (select d.position_id from sp_split_dept_links(p.year, p.version_id, ?) d) order by position_id', ''),
 (0, 'SP_POSITION_STEPS_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.position_id, s.step_id, s.step_description, s.max_fte, s.allotted_hrs, s.who_last_updated, s.when_last_updated, s.max_annual, s.max_hourly from sp_position_steps s join sp_positions p on p.year = s.year and p.version_id = s.version_id and p.position_id = s.position_id where s.year = ? and s.version_id = ? and p.position_id in (select d.position_id from sp_split_dept_links(p.year, p.version_id, ?) d) order by s.position_id, s.step_id', ''),
 (0, 'SP_POSITION_STEP_COMPS_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated, c.apply_max from sp_position_step_comps c join sp_positions p on p.year = c.year and p.version_id = c.version_id and p.position_id = c.position_id where c.year = ? and c.version_id = ? and p.position_id in (select d.position_id from sp_split_dept_links(p.year, p.version_id, ?) d) order by c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_POSITION_STEP_COMP_PC_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_position_step_comp_pc c join sp_positions p on p.year = c.year and p.version_id = c.version_id and p.position_id = c.position_id where c.year = ? and c.version_id = ? and p.position_id in (select d.position_id from sp_split_dept_links(p.year, p.version_id, ?) d) order by c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_POSITIONS_GET_BY_HOME_GROUP', 0, 0, 3, 'N', 1, 0,
  'select year, version_id, position_id, description, home_dept, current_group_id, hrly_or_salary, pay_cycle_override_id, home_group_id, std_hrs_override, override_pay_cycle, override_home_group, override_std_hrs, who_last_updated, when_last_updated, extra, classification, status, include_fte from sp_positions p where p.year = ? and p.version_id = ? and p.home_group_id = ? order by position_id', ''),
 (0, 'SP_POSITIONS_GET_BY_PAY_CYCLE', 0, 0, 3, 'N', 1, 0,
  'select year, version_id, position_id, description, home_dept, current_group_id, hrly_or_salary, pay_cycle_override_id, home_group_id, std_hrs_override, override_pay_cycle, override_home_group, override_std_hrs, who_last_updated, when_last_updated, extra, classification, status, include_fte from sp_positions p where p.year = ? and p.version_id = ? and p.pay_cycle_override_id = ? order by position_id', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The employee/position links, their compensation, spreads and cost splits of the other load
-- types (loadEmployeePositionSteps), by the employees of the reads above: all (0), one employee
-- (2), a group (9), a position's department (12), a split department (11).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_EMP_POS_STEPS_GETALL', 0, 0, 2, 'N', 1, 0,
  'select s.year, s.version_id, s.employee_id, s.position_id, s.step_id, s.fte_full_year, s.start_date, s.end_date, s.who_last_updated, s.when_last_updated, s.extra from sp_employee_pos_steps s join sp_employees e on e.year = s.year and e.version = s.version_id and e.employee_id = s.employee_id where s.year = ? and s.version_id = ? order by s.employee_id, s.position_id, s.step_id, s.start_date', ''),
 (0, 'SP_EMP_POS_STEP_COMPS_GETALL', 0, 0, 2, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated from sp_employee_pos_step_comps c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? order by c.employee_id, c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_EMP_POS_STEP_COMP_PC_GETALL', 0, 0, 2, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_employee_pos_step_comp_pc c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? order by c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_EMP_POS_SPLITS_GETALL', 0, 0, 2, 'N', 1, 0,
  'select x.year, x.version_id, x.employee_id, x.position_id, x.dept_item, x.split_percentage, x.who_last_updated, x.when_last_updated, x.split_type from sp_employee_pos_splits x join sp_employees e on e.year = x.year and e.version = x.version_id and e.employee_id = x.employee_id where x.year = ? and x.version_id = ? order by x.employee_id, x.position_id, x.dept_item', ''),
 (0, 'SP_EMP_POS_STEPS_GET_BY_EMP', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.employee_id, s.position_id, s.step_id, s.fte_full_year, s.start_date, s.end_date, s.who_last_updated, s.when_last_updated, s.extra from sp_employee_pos_steps s join sp_employees e on e.year = s.year and e.version = s.version_id and e.employee_id = s.employee_id where s.year = ? and s.version_id = ? and e.employee_id = ? order by s.employee_id, s.position_id, s.step_id, s.start_date', ''),
 (0, 'SP_EMP_POS_STEP_COMPS_GET_BY_EMP', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated from sp_employee_pos_step_comps c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.employee_id = ? order by c.employee_id, c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_EMP_POS_STEP_COMP_PC_GET_BY_EMP', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_employee_pos_step_comp_pc c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.employee_id = ? order by c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_EMP_POS_SPLITS_GET_BY_EMP', 0, 0, 3, 'N', 1, 0,
  'select x.year, x.version_id, x.employee_id, x.position_id, x.dept_item, x.split_percentage, x.who_last_updated, x.when_last_updated, x.split_type from sp_employee_pos_splits x join sp_employees e on e.year = x.year and e.version = x.version_id and e.employee_id = x.employee_id where x.year = ? and x.version_id = ? and e.employee_id = ? order by x.employee_id, x.position_id, x.dept_item', ''),
 (0, 'SP_EMP_POS_STEPS_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.employee_id, s.position_id, s.step_id, s.fte_full_year, s.start_date, s.end_date, s.who_last_updated, s.when_last_updated, s.extra from sp_employee_pos_steps s join sp_employees e on e.year = s.year and e.version = s.version_id and e.employee_id = s.employee_id where s.year = ? and s.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.current_group_id = ?) order by s.employee_id, s.position_id, s.step_id, s.start_date', ''),
 (0, 'SP_EMP_POS_STEP_COMPS_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated from sp_employee_pos_step_comps c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.current_group_id = ?) order by c.employee_id, c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_EMP_POS_STEP_COMP_PC_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_employee_pos_step_comp_pc c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.current_group_id = ?) order by c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_EMP_POS_SPLITS_GET_BY_GROUP', 0, 0, 3, 'N', 1, 0,
  'select x.year, x.version_id, x.employee_id, x.position_id, x.dept_item, x.split_percentage, x.who_last_updated, x.when_last_updated, x.split_type from sp_employee_pos_splits x join sp_employees e on e.year = x.year and e.version = x.version_id and e.employee_id = x.employee_id where x.year = ? and x.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.current_group_id = ?) order by x.employee_id, x.position_id, x.dept_item', ''),
 (0, 'SP_EMP_POS_STEPS_GET_BY_POS_DEPT', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.employee_id, s.position_id, s.step_id, s.fte_full_year, s.start_date, s.end_date, s.who_last_updated, s.when_last_updated, s.extra from sp_employee_pos_steps s join sp_employees e on e.year = s.year and e.version = s.version_id and e.employee_id = s.employee_id where s.year = ? and s.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.home_dept = ?) order by s.employee_id, s.position_id, s.step_id, s.start_date', ''),
 (0, 'SP_EMP_POS_STEP_COMPS_GET_BY_POS_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated from sp_employee_pos_step_comps c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.home_dept = ?) order by c.employee_id, c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_EMP_POS_STEP_COMP_PC_GET_BY_POS_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_employee_pos_step_comp_pc c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.home_dept = ?) order by c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_EMP_POS_SPLITS_GET_BY_POS_DEPT', 0, 0, 3, 'N', 1, 0,
  'select x.year, x.version_id, x.employee_id, x.position_id, x.dept_item, x.split_percentage, x.who_last_updated, x.when_last_updated, x.split_type from sp_employee_pos_splits x join sp_employees e on e.year = x.year and e.version = x.version_id and e.employee_id = x.employee_id where x.year = ? and x.version_id = ? and e.employee_id in (select z.employee_id from sp_employee_pos_steps z join sp_positions p on p.year = z.year and p.version_id = z.version_id and p.position_id = z.position_id where z.year = e.year and z.version_id = e.version and p.home_dept = ?) order by x.employee_id, x.position_id, x.dept_item', ''),
 (0, 'SP_EMP_POS_STEPS_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.employee_id, s.position_id, s.step_id, s.fte_full_year, s.start_date, s.end_date, s.who_last_updated, s.when_last_updated, s.extra from sp_employee_pos_steps s join sp_employees e on e.year = s.year and e.version = s.version_id and e.employee_id = s.employee_id where s.year = ? and s.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by s.employee_id, s.position_id, s.step_id, s.start_date', ''),
 (0, 'SP_EMP_POS_STEP_COMPS_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated from sp_employee_pos_step_comps c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by c.employee_id, c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_EMP_POS_STEP_COMP_PC_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_employee_pos_step_comp_pc c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_EMP_POS_SPLITS_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select x.year, x.version_id, x.employee_id, x.position_id, x.dept_item, x.split_percentage, x.who_last_updated, x.when_last_updated, x.split_type from sp_employee_pos_splits x join sp_employees e on e.year = x.year and e.version = x.version_id and e.employee_id = x.employee_id where x.year = ? and x.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by x.employee_id, x.position_id, x.dept_item', '')
ON CONFLICT (exobj_key) DO NOTHING;

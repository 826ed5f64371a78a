-- Salary Planning's report "Employees charged to Department" as the client runs it
-- (GetReportRequest with the report's name, year, version and the selected departments ->
-- GetReportResponder -> SalaryPlanReportMethods.getReport -> EmployeeschargedtoDepartment): per
-- department it loads the employees charged to that department (loadEmployees, load type 11:
-- salary.sql's sp_split_dept_links, by a stored cost split or their splits' remainder), the
-- positions those employees are linked to (loadPositions, load type 13) and the employees' links,
-- compensation, spreads and splits (loadEmployeePositionSteps, load type 13), then computes each
-- employee's compensation by pay period and split. The tables are those of salary.sql, unchanged;
-- the columns are those of its by-department statements, in the same order. Each statement takes
-- year, version and the department item.

-- The positions linked to the employees charged to a department.
CREATE OR REPLACE FUNCTION sp_emp_split_dept_positions(p_year varchar, p_version varchar, p_dept varchar)
RETURNS TABLE (position_id varchar) LANGUAGE sql STABLE AS $$
    select distinct s.position_id from sp_employee_pos_steps s where s.year = p_year and s.version_id = p_version
      and s.employee_id in (select d.employee_id from sp_split_dept_links(p_year, p_version, p_dept) d)
$$;

-- The employees charged to the department, with their benefits, opening balances,
-- absences and days unavailable (load type 11).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_EMPLOYEES_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select year, version, employee_id, first_name, last_name, hire_date, termination_date, home_dept, comments, extra_info_1, extra_info_2, extra_info_3, extra_info_4, extra_info_5, max_fte, who_last_updated, when_last_updated, extra_1, is_vacant, include_fte, extra_2 from sp_employees e where year = ? and version = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by employee_id', ''),
 (0, 'SP_EMPLOYEE_BENEFITS_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.override_fixed_amt, b.fixed_amt_override from sp_employee_benefits b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_BENEFITS_OBAL_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select b.year, b.version_id, b.employee_id, b.benefit_id, b.calendar_based, b.opening_bal from sp_employee_benefits_obal b join sp_employees e on e.year = b.year and e.version = b.version_id and e.employee_id = b.employee_id where b.year = ? and b.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by b.employee_id, b.benefit_id', ''),
 (0, 'SP_EMPLOYEE_ABSENCES_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select a.year, a.version_id, a.employee_id, a.start_date, a.end_date from sp_employee_absences a join sp_employees e on e.year = a.year and e.version = a.version_id and e.employee_id = a.employee_id where a.year = ? and a.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by a.employee_id, a.start_date', ''),
 (0, 'SP_EMPLOYEE_UNAVAILABLE_GET_BY_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select u.year, u.version_id, u.employee_id, u.unavailable_type, u.days from sp_employee_unavailable u join sp_employees e on e.year = u.year and e.version = u.version_id and e.employee_id = u.employee_id where u.year = ? and u.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by u.employee_id, u.unavailable_type', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The positions, steps, step compensation and spreads that those employees are linked to
-- (load type 13).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_POSITIONS_GET_BY_EMP_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select p.year, p.version_id, p.position_id, p.description, p.home_dept, p.current_group_id, p.hrly_or_salary, p.pay_cycle_override_id, p.home_group_id, p.std_hrs_override, p.override_pay_cycle, p.override_home_group, p.override_std_hrs, p.who_last_updated, p.when_last_updated, p.extra, p.classification, p.status, p.include_fte from sp_positions p where p.year = ? and p.version_id = ? and p.position_id in (select d.position_id from sp_emp_split_dept_positions(p.year, p.version_id, ?) d) order by p.position_id', ''),
 (0, 'SP_POSITION_STEPS_GET_BY_EMP_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.position_id, s.step_id, s.step_description, s.max_fte, s.allotted_hrs, s.who_last_updated, s.when_last_updated, s.max_annual, s.max_hourly from sp_position_steps s where s.year = ? and s.version_id = ? and s.position_id in (select d.position_id from sp_emp_split_dept_positions(s.year, s.version_id, ?) d) order by s.position_id, s.step_id', ''),
 (0, 'SP_POSITION_STEP_COMPS_GET_BY_EMP_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated, c.apply_max from sp_position_step_comps c where c.year = ? and c.version_id = ? and c.position_id in (select d.position_id from sp_emp_split_dept_positions(c.year, c.version_id, ?) d) order by c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_POSITION_STEP_COMP_PC_GET_BY_EMP_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_position_step_comp_pc c where c.year = ? and c.version_id = ? and c.position_id in (select d.position_id from sp_emp_split_dept_positions(c.year, c.version_id, ?) d) order by c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- Those employees' links to position steps, the links' compensation and spreads, and their
-- cost splits (load type 13).
INSERT INTO system_executable_objects VALUES
 (0, 'SP_EMP_POS_STEPS_GET_BY_EMP_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select s.year, s.version_id, s.employee_id, s.position_id, s.step_id, s.fte_full_year, s.start_date, s.end_date, s.who_last_updated, s.when_last_updated, s.extra from sp_employee_pos_steps s join sp_employees e on e.year = s.year and e.version = s.version_id and e.employee_id = s.employee_id where s.year = ? and s.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by s.employee_id, s.position_id, s.step_id, s.start_date', ''),
 (0, 'SP_EMP_POS_STEP_COMPS_GET_BY_EMP_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.annual_comp_per_fte, c.hrly_comp_per_fte, c.effective_date_override, c.override_effective_date, c.who_last_updated, c.when_last_updated from sp_employee_pos_step_comps c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by c.employee_id, c.position_id, c.step_id, c.comp_type_id', ''),
 (0, 'SP_EMP_POS_STEP_COMP_PC_GET_BY_EMP_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select c.year, c.version_id, c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description, c.percentage from sp_employee_pos_step_comp_pc c join sp_employees e on e.year = c.year and e.version = c.version_id and e.employee_id = c.employee_id where c.year = ? and c.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by c.employee_id, c.position_id, c.step_id, c.comp_type_id, c.pay_cycle_id, c.period_description', ''),
 (0, 'SP_EMP_POS_SPLITS_GET_BY_EMP_SPLIT_DEPT', 0, 0, 3, 'N', 1, 0,
  'select x.year, x.version_id, x.employee_id, x.position_id, x.dept_item, x.split_percentage, x.who_last_updated, x.when_last_updated, x.split_type from sp_employee_pos_splits x join sp_employees e on e.year = x.year and e.version = x.version_id and e.employee_id = x.employee_id where x.year = ? and x.version_id = ? and e.employee_id in (select d.employee_id from sp_split_dept_links(e.year, e.version, ?) d) order by x.employee_id, x.position_id, x.dept_item', '')
ON CONFLICT (exobj_key) DO NOTHING;

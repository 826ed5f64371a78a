-- The tables that the server's start-up and log-in read (the statements are in
-- system_start_statements.sql), with the columns that those statements use, and their first rows:
-- the database's version, the application modules, a first user and the server's error messages.
-- Y/N columns hold 'Y' or 'N' (CommonUtilities.YNToBoolean).

-- SYSTEM_GETMODULE: the second column must begin as the server's version does
-- (SoftwareVersionInfo.getVersion(); the first 4 characters are compared).
CREATE TABLE IF NOT EXISTS system_module (
    module_name  varchar(64)  NOT NULL PRIMARY KEY,
    version      varchar(20)  NOT NULL
);
INSERT INTO system_module VALUES ('FMW Web', '6.00.86') ON CONFLICT DO NOTHING;

-- The application modules (AppModule's numbers). A module is offered to a user only when the
-- installation's licence covers it.
CREATE TABLE IF NOT EXISTS system_available_apps (
    app_id        integer      NOT NULL PRIMARY KEY,
    app_name      varchar(64)  NOT NULL,
    is_available  char(1)      NOT NULL DEFAULT 'Y'
);
INSERT INTO system_available_apps VALUES
 (1, 'System Admin', 'Y'),
 (2, 'Security Admin', 'Y'),
 (3, 'Model Admin', 'Y'),
 (4, 'Operating', 'Y'),
 (5, 'Reporting', 'Y'),
 (6, 'Salary Planning', 'Y'),
 (7, 'Capital Planning', 'Y'),
 (8, 'Job Scheduler', 'Y'),
 (9, 'Process Monitor', 'Y'),
 (10, 'Requests', 'Y')
ON CONFLICT DO NOTHING;

-- The users. A password is stored as SystemAdminMethods.updateUser writes it: "(e)" and
-- PasswordUtil.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER"); one without "(e)" is taken as it is.
-- major_role: 0 system admin, 1 security admin, 2 model admin, 3 planner.
CREATE TABLE IF NOT EXISTS security_users (
    user_name              varchar(40)   NOT NULL PRIMARY KEY,
    password               varchar(255)  NOT NULL,
    password_last_updated  timestamp,
    is_active              char(1)       NOT NULL DEFAULT 'Y',
    major_role             integer       NOT NULL DEFAULT 3,
    user_long_name         varchar(100)  NOT NULL DEFAULT '',
    user_email             varchar(100)  NOT NULL DEFAULT ''
);
-- The first user: ADMIN, password admin.
INSERT INTO security_users VALUES
 ('ADMIN', '(e)WhdVmCoE107r/pDaJj9LTYdg6orK/IgbdzOS1x1WzYHO', now(), 'Y', 0, 'Administrator', '')
ON CONFLICT DO NOTHING;

-- The modules that each user may open.
CREATE TABLE IF NOT EXISTS security_user_apps (
    user_name  varchar(40)  NOT NULL REFERENCES security_users ON DELETE CASCADE,
    app_id     integer      NOT NULL REFERENCES system_available_apps,
    PRIMARY KEY (user_name, app_id)
);
INSERT INTO security_user_apps SELECT 'ADMIN', app_id FROM system_available_apps ON CONFLICT DO NOTHING;

-- The texts shown for keys, by language and country (LocaleManager).
CREATE TABLE IF NOT EXISTS system_messages (
    message_key        varchar(255)   NOT NULL,
    language           varchar(8)     NOT NULL,
    country            varchar(8)     NOT NULL DEFAULT '',
    local_string       varchar(2000)  NOT NULL,
    local_terminology  varchar(2000)  NOT NULL DEFAULT '',
    PRIMARY KEY (message_key, language, country)
);
-- The error keys that the server answers with (Dispatcher, SessionManager, the responders).
INSERT INTO system_messages VALUES
 ('ERR-S-0001', 'en', 'US', 'The server is not initialized - refer to the server log', ''),
 ('ERR-S-0002', 'en', 'US', 'Client and server versions differ', ''),
 ('ERR-S-0003', 'en', 'US', 'The session or its encryption key is not valid', ''),
 ('ERR-S-0004', 'en', 'US', 'User could not be authenticated', ''),
 ('ERR-S-0005', 'en', 'US', 'Licences exceeded', ''),
 ('ERR-S-0006', 'en', 'US', 'User already logged on', ''),
 ('ERR-S-0007', 'en', 'US', 'The request failed on the server', ''),
 ('ERR-S-0008', 'en', 'US', 'The server could not connect to the database', ''),
 ('ERR-S-0009', 'en', 'US', 'The user does not have the role that the request needs', ''),
 ('ERR-S-0010', 'en', 'US', 'The user is not active or may not use this module', ''),
 ('ERR-S-0011', 'en', 'US', 'The request does not match its responder', '')
ON CONFLICT DO NOTHING;

-- The Messenger's settings; with no row it is enabled and polls every 3 seconds.
CREATE TABLE IF NOT EXISTS messenger_params (
    is_enabled          char(1)  NOT NULL,
    poll_interval_secs  integer  NOT NULL
);

-- The Process Monitor: a record of each monitored process, the rows of its report (row 0 the
-- column widths, row 1 the headers, then the data), and its settings.
CREATE TABLE IF NOT EXISTS process_records (
    unique_id         integer        NOT NULL PRIMARY KEY,
    session_no        integer        NOT NULL,
    user_name         varchar(40)    NOT NULL,
    object_type       varchar(64),
    object_id         varchar(255),
    start_date        timestamp,
    end_date          timestamp,
    last_update       timestamp,
    message           varchar(2000),
    status            integer        NOT NULL DEFAULT 0,
    percent_complete  integer        NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS process_report_rows (
    unique_id  integer  NOT NULL REFERENCES process_records ON DELETE CASCADE,
    row_no     integer  NOT NULL,
    col0 varchar(255) NOT NULL, col1 varchar(255) NOT NULL, col2 varchar(255) NOT NULL,
    col3 varchar(255) NOT NULL, col4 varchar(255) NOT NULL, col5 varchar(255) NOT NULL,
    col6 varchar(255) NOT NULL, col7 varchar(255) NOT NULL, col8 varchar(255) NOT NULL,
    col9 varchar(255) NOT NULL,
    PRIMARY KEY (unique_id, row_no)
);
CREATE TABLE IF NOT EXISTS process_params (
    auto_clear  char(1)  NOT NULL,
    no_days     integer  NOT NULL
);

-- The job scheduler's schedules, kept beside the Quartz tables (also prefixed SCHED_, created
-- only when the scheduler is used): a schedule's details and frequency, its steps, the weekdays
-- and dates it skips, and who is told of its runs. sched_schedulables names the class that runs
-- each type of step.
CREATE TABLE IF NOT EXISTS sched_job_details_xtra (
    schedule_id          varchar(80)    NOT NULL,
    user_name            varchar(40)    NOT NULL,
    description          varchar(255),
    last_start           timestamp,
    last_finish          timestamp,
    next_scheduled       timestamp,
    last_run_successful  char(1)        NOT NULL DEFAULT 'N',
    current_status       integer        NOT NULL DEFAULT 0,
    submit_immediately   char(1)        NOT NULL DEFAULT 'N',
    PRIMARY KEY (schedule_id, user_name)
);
CREATE TABLE IF NOT EXISTS sched_job_frequency (
    schedule_id              varchar(80)  NOT NULL,
    user_name                varchar(40)  NOT NULL,
    frequency_type           integer      NOT NULL DEFAULT 0,
    every_x_seconds          integer      NOT NULL DEFAULT 0,
    start_immediately        char(1)      NOT NULL DEFAULT 'N',
    start_date               timestamp,
    cycle_indefinitely       char(1)      NOT NULL DEFAULT 'N',
    end_date                 timestamp,
    days_before_month_end    integer      NOT NULL DEFAULT 0,
    PRIMARY KEY (schedule_id, user_name)
);
CREATE TABLE IF NOT EXISTS sched_schedulables (
    object_type              varchar(64)   NOT NULL PRIMARY KEY,
    schedulable_class        varchar(255)  NOT NULL,
    allow_additional_params  char(1)       NOT NULL DEFAULT 'N',
    ui_class                 varchar(255)
);
CREATE TABLE IF NOT EXISTS sched_job_steps (
    seq_no                   integer       NOT NULL,
    schedule_id              varchar(80)   NOT NULL,
    user_name                varchar(40)   NOT NULL,
    object_type              varchar(64),
    object_id                varchar(255),
    override_version         varchar(64),
    override_class           varchar(64),
    override_year            varchar(64),
    output_user              varchar(40),
    replace_previous_output  char(1)       NOT NULL DEFAULT 'N',
    database_procedure       varchar(255),
    stop_on_failure          char(1)       NOT NULL DEFAULT 'N',
    last_start               timestamp,
    last_finish              timestamp,
    was_last_run_successful  char(1)       NOT NULL DEFAULT 'N',
    PRIMARY KEY (schedule_id, user_name, seq_no)
);
CREATE TABLE IF NOT EXISTS sched_job_excl_weekday (
    seq_no       integer      NOT NULL,
    schedule_id  varchar(80)  NOT NULL,
    user_name    varchar(40)  NOT NULL,
    weekday      integer      NOT NULL,
    PRIMARY KEY (schedule_id, user_name, seq_no)
);
CREATE TABLE IF NOT EXISTS sched_job_excl_day (
    seq_no        integer      NOT NULL,
    schedule_id   varchar(80)  NOT NULL,
    user_name     varchar(40)  NOT NULL,
    excluded_day  timestamp    NOT NULL,
    PRIMARY KEY (schedule_id, user_name, seq_no)
);
CREATE TABLE IF NOT EXISTS sched_job_notifications (
    schedule_id    varchar(80)    NOT NULL,
    user_name      varchar(40)    NOT NULL,
    seq_no         integer        NOT NULL,
    email_address  varchar(255)   NOT NULL,
    on_success     char(1)        NOT NULL DEFAULT 'N',
    on_failure     char(1)        NOT NULL DEFAULT 'N',
    message        varchar(2000),
    PRIMARY KEY (schedule_id, user_name, seq_no)
);

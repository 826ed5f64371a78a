-- Planning workflow (WorkflowMethods): the set-up that Model admin's workflow component saves
-- (UpdateWorkflowParamsRequest: routings, their levels and users, element-to-tree mappings and the
-- routing of their nodes, the version/class/year contexts), the submissions of the Operating
-- module (SubmitWorkflowRequest: promote, demote, remove) and the reads of their state
-- (attachWorkflowStatus for views and saves, GetWorkflowReportRequest). Reuses capital.sql's
-- workflow_routings, workflow_routing_levels, workflow_routing_level_users, workflow_mappings and
-- workflow_contexts, and model_admin.sql's tree_nodes.

-- The nodes of a mapped tree routed to a routing (a folder node, or an element item node), in the
-- order WORKFLOW_MAPPING_NODE_INSERT gives them and WORKFLOW_GET_MAPPINGS_NODES reads them.
CREATE TABLE IF NOT EXISTS workflow_mapping_nodes (
    element_id       varchar(255)  NOT NULL,
    tree_id          varchar(255)  NOT NULL,
    is_element_item  char(1)       NOT NULL DEFAULT 'N',
    node_unique_id   integer       NOT NULL,
    element_item     varchar(255)  NOT NULL DEFAULT '',
    routing_id       varchar(255)  NOT NULL,
    PRIMARY KEY (element_id, tree_id, is_element_item, node_unique_id, element_item)
);
-- The header of each submission of a version/class/year: its id, date, submitter, action
-- (0 promote, 1 demote, 2 remove from workflow) and comment.
CREATE TABLE IF NOT EXISTS workflow_submission_tracking (
    version_id          varchar(255)   NOT NULL,
    class_id            varchar(255)   NOT NULL,
    year                varchar(64)    NOT NULL,
    submission_id       float8         NOT NULL,
    submission_date     timestamp,
    submitted_by        varchar(40)    NOT NULL DEFAULT '',
    submission_action   integer        NOT NULL DEFAULT 0,
    submission_comment  varchar(4000)  NOT NULL DEFAULT '',
    PRIMARY KEY (version_id, class_id, year, submission_id)
);
-- The level each cell key reached by each submission: the key, the submission, the mapping node
-- that routed it, the routing and its level (0 = out of workflow), and whether the row is the
-- key's current one (a new row makes the key's earlier rows history, 'N').
CREATE TABLE IF NOT EXISTS workflow_submissions (
    version_id       varchar(255)  NOT NULL,
    class_id         varchar(255)  NOT NULL,
    year             varchar(64)   NOT NULL,
    key_id           varchar(255)  NOT NULL,
    submission_id    float8        NOT NULL,
    element_id       varchar(255)  NOT NULL DEFAULT '',
    tree_id          varchar(255)  NOT NULL DEFAULT '',
    is_element_item  char(1)       NOT NULL DEFAULT 'N',
    node_unique_id   integer       NOT NULL DEFAULT 0,
    element_item     varchar(255)  NOT NULL DEFAULT '',
    routing_id       varchar(255)  NOT NULL,
    level_no         integer       NOT NULL,
    is_current       char(1)       NOT NULL DEFAULT 'Y',
    PRIMARY KEY (version_id, class_id, year, key_id, routing_id, level_no)
);

INSERT INTO system_executable_objects VALUES
-- updateWorkflowParams (UpdateWorkflowParamsResponder). A routing is deleted with its levels and
-- users before it is written again; a mapping with its nodes; the contexts are all written again.
 (0, 'WORKFLOW_ROUTING_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select ?::varchar as routing_id), u as (delete from workflow_routing_level_users w using p where w.routing_id = p.routing_id), l as (delete from workflow_routing_levels w using p where w.routing_id = p.routing_id) delete from workflow_routings w using p where w.routing_id = p.routing_id', ''),
 (0, 'WORKFLOW_DELETE_SUBMISSIONS_FOR_ROUTING', 0, 1, 1, 'N', 0, 0,
  'delete from workflow_submissions where routing_id = ?', ''),
 (0, 'WORKFLOW_ROUTING_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into workflow_routings (routing_id, owner, routing_comment, who_last_updated, when_last_updated) values (?, ?, ?, ?, ?)', ''),
 (0, 'WORKFLOW_ROUTING_LEVEL_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into workflow_routing_levels (routing_id, level_no, primary_user, notify_email, notify_messenger, level_comment) values (?, ?, ?, ?, ?, ?)', ''),
 (0, 'WORKFLOW_ROUTING_LEVEL_USER_INSERT', 0, 1, 7, 'N', 0, 0,
  'insert into workflow_routing_level_users (routing_id, level_no, user_name, user_comment, allow_editing, notify_email, notify_messenger) values (?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'WORKFLOW_MAPPING_DELETE', 0, 1, 1, 'N', 0, 0,
  'with p as (select ?::varchar as element_id), n as (delete from workflow_mapping_nodes w using p where w.element_id = p.element_id) delete from workflow_mappings w using p where w.element_id = p.element_id', ''),
 (0, 'WORKFLOW_MAPPING_INSERT', 0, 1, 2, 'N', 0, 0,
  'insert into workflow_mappings (element_id, tree_id) values (?, ?)', ''),
 (0, 'WORKFLOW_MAPPING_NODE_INSERT', 0, 1, 6, 'N', 0, 0,
  'insert into workflow_mapping_nodes (element_id, tree_id, is_element_item, node_unique_id, element_item, routing_id) values (?, ?, ?, ?, ?, ?)', ''),
 (0, 'WORKFLOW_CONTEXTS_DELETE', 0, 1, 0, 'N', 0, 0,
  'delete from workflow_contexts', ''),
 (0, 'WORKFLOW_CONTEXT_INSERT', 0, 1, 5, 'N', 0, 0,
  'insert into workflow_contexts (version_id, class_id, year, element_id, is_enabled) values (?, ?, ?, ?, ?)', ''),
-- getWorkflowMappingNodes (GetWorkflowMappingNodesResponder, and the mapping of a context): the
-- routed nodes of an element's tree (fields 2 to 5: item node, unique id, item, routing).
 (0, 'WORKFLOW_GET_MAPPINGS_NODES', 0, 0, 2, 'N', 1, 100,
  'select element_id, tree_id, is_element_item, node_unique_id, element_item, routing_id from workflow_mapping_nodes where element_id = ? and tree_id = ? order by node_unique_id, element_item', ''),
-- The mapping of a context: the context's element and the tree it is mapped to.
 (0, 'WORKFLOW_GETMAPPING_CONTEXT', 0, 0, 3, 'N', 1, 0,
  'select m.element_id, m.tree_id from workflow_contexts c join workflow_mappings m on m.element_id = c.element_id where c.version_id = ? and c.class_id = ? and c.year = ?', ''),
-- The tree of a mapping with the nodes of the element's items (ModelTreeNodesMethods.getTreeNodes
-- with its element; the columns of model_admin.sql's TREE_NODES_GET_NODES_ONLY).
 (0, 'TREE_NODES_GET', 0, 0, 2, 'N', 1, 1000,
  'select tree, node_unique_id, is_element, element, element_item, node_item_id, node_description, level_no, seq_within_parent, parent_unique_id from tree_nodes where tree = ? and (is_element = ''N'' or element = ?) order by level_no, parent_unique_id, seq_within_parent', ''),
-- Whether a user may edit keys at a routing's level (routing, level, user): anyone at level 0
-- (not submitted), else the level's primary user or a level user allowed to edit.
 (0, 'WORKFLOW_CAN_EDIT_LEVEL', 0, 0, 3, 'N', 1, 0,
  'with p as (select ?::varchar as routing_id, ?::integer as level_no, ?::varchar as user_name) select p.routing_id from p where p.level_no = 0 or exists (select 1 from workflow_routing_levels l where l.routing_id = p.routing_id and l.level_no = p.level_no and l.primary_user = p.user_name) or exists (select 1 from workflow_routing_level_users u where u.routing_id = p.routing_id and u.level_no = p.level_no and u.user_name = p.user_name and u.allow_editing = ''Y'')', ''),
-- The keys of a version/class/year under a mapped element item, with their submission (current
-- = Y: the current row of each key): key, submission, element, tree, item node, unique id, item,
-- routing, level, current, then the submission's date, submitter, action and comment.
 (0, 'WORKFLOW_GET_CURR_SUBMISSION', 0, 0, 6, 'N', 1, 100,
  'select s.key_id, s.submission_id, s.element_id, s.tree_id, s.is_element_item, s.node_unique_id, s.element_item, s.routing_id, s.level_no, s.is_current, t.submission_date, coalesce(t.submitted_by, ''''), coalesce(t.submission_action, 0), coalesce(t.submission_comment, '''') from workflow_submissions s left join workflow_submission_tracking t on t.version_id = s.version_id and t.class_id = s.class_id and t.year = s.year and t.submission_id = s.submission_id where s.version_id = ? and s.class_id = ? and s.year = ? and s.element_id = ? and s.element_item = ? and s.is_current = ? order by s.key_id, s.level_no', ''),
-- submitWorkflow: the submission header (deleted, then inserted), the key's current row for the
-- routing (field 11: its level), the key's row at the new level (deleted, then inserted as the
-- current one, the key's earlier rows becoming history), and the users told of a level.
 (0, 'WORKFLOW_DELETE_SUBMISSION_TRACK', 0, 1, 4, 'N', 0, 0,
  'delete from workflow_submission_tracking where version_id = ? and class_id = ? and year = ? and submission_id = ?', ''),
 (0, 'WORKFLOW_INSERT_SUBMISSION_TRACK', 0, 1, 8, 'N', 0, 0,
  'insert into workflow_submission_tracking (version_id, class_id, year, submission_id, submission_date, submitted_by, submission_action, submission_comment) values (?, ?, ?, ?, ?, ?, ?, ?)', ''),
 (0, 'WORKFLOW_GET_SUBMISSION_CURRENT', 0, 0, 5, 'N', 1, 0,
  'select version_id, class_id, year, key_id, submission_id, element_id, tree_id, is_element_item, node_unique_id, element_item, routing_id, level_no, is_current from workflow_submissions where version_id = ? and class_id = ? and year = ? and key_id = ? and routing_id = ? and is_current = ''Y''', ''),
 (0, 'WORKFLOW_DELETE_SUBMISSION', 0, 1, 6, 'N', 0, 0,
  'delete from workflow_submissions where version_id = ? and class_id = ? and year = ? and key_id = ? and routing_id = ? and level_no = ?', ''),
 (0, 'WORKFLOW_INSERT_SUBMISSION', 0, 1, 13, 'N', 0, 0,
  'with p as (select ?::varchar as version_id, ?::varchar as class_id, ?::varchar as year, ?::varchar as key_id, ?::float8 as submission_id, ?::varchar as element_id, ?::varchar as tree_id, ?::char(1) as is_element_item, ?::integer as node_unique_id, ?::varchar as element_item, ?::varchar as routing_id, ?::integer as level_no, ?::char(1) as is_current), h as (update workflow_submissions s set is_current = ''N'' from p where s.version_id = p.version_id and s.class_id = p.class_id and s.year = p.year and s.key_id = p.key_id) insert into workflow_submissions (version_id, class_id, year, key_id, submission_id, element_id, tree_id, is_element_item, node_unique_id, element_item, routing_id, level_no, is_current) select * from p', ''),
 (0, 'WORKFLOW_GET_USERS_FOR_LEVEL', 0, 0, 2, 'N', 1, 100,
  'select user_name, user_comment, notify_email, notify_messenger from workflow_routing_level_users where routing_id = ? and level_no = ? order by user_name', ''),
-- getWorkflowReport: the submission headers of a version/class/year (fields 3 to 7), and every row
-- of its keys for a routing (the 13 columns; is_current Y for the current row, N for history).
 (0, 'WORKFLOW_GET_SUBMISSIONS_TRACKING', 0, 0, 3, 'N', 1, 100,
  'select version_id, class_id, year, submission_id, submission_date, submitted_by, submission_action, submission_comment from workflow_submission_tracking where version_id = ? and class_id = ? and year = ? order by submission_date, submission_id', ''),
 (0, 'WORKFLOW_GET_SUBMISSIONS', 0, 0, 4, 'N', 1, 100,
  'select version_id, class_id, year, key_id, submission_id, element_id, tree_id, is_element_item, node_unique_id, element_item, routing_id, level_no, is_current from workflow_submissions where version_id = ? and class_id = ? and year = ? and routing_id = ? order by key_id, is_current, level_no', '')
ON CONFLICT (exobj_key) DO NOTHING;

-- The Messenger: users send each other messages through the server (SendMessengerMessageRequest),
-- and each user's client polls for its own (GetMessengerMessagesRequest), which hands each message
-- over once and drops it from the queue. The queue is the server's Messenger, held in memory: no
-- message is stored here. Each poll answers with the Messenger's settings, read at start by
-- MESSENGER_GET_PARAMS (system_start_statements.sql) from messenger_params
-- (system_start_tables.sql), and saved from System admin's parameters (SetMessengerParamsRequest,
-- Messenger.setParams, MessengerMethods.updateMessengerParams): the row is deleted, then inserted.

--   (category, exobj_key, exobj_type, stmt_action, no_parameters, return_parameter,
--    no_result_sets, cache_size, std_statement, local_statement)
INSERT INTO system_executable_objects VALUES
-- MessengerMethods.updateMessengerParams: the saved row goes, then enabled (Y/N), poll interval
-- in seconds.
 (0, 'MESSENGER_DELETE_PARAMS', 0, 1, 0, 'N', 0, 0,
  'delete from messenger_params', ''),
 (0, 'MESSENGER_INSERT_PARAMS', 0, 1, 2, 'N', 0, 0,
  'insert into messenger_params (is_enabled, poll_interval_secs) values (?, ?)', '')
ON CONFLICT (exobj_key) DO NOTHING;

#!/bin/bash
# Creates the server's database afresh: drops and creates the database (fmw, or the name given
# as the first argument) on PostgreSQL at 127.0.0.1:5432 as user postgres, then loads the .sql
# files of this folder, stopping at the first error: the system_*.sql files first (the tables
# and statements of start-up that the modules' files build on), then the others, in name order,
# then the stand-ins for customers' own database procedures (stubs/db/*.sql).
set -euo pipefail
DB="${1:-fmw}"
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export PGOPTIONS="-c client_min_messages=warning"
PSQL=(psql -h 127.0.0.1 -p 5432 -U postgres -X -q -v ON_ERROR_STOP=1)
"${PSQL[@]}" -d postgres -c "DROP DATABASE IF EXISTS \"$DB\" WITH (FORCE)" -c "CREATE DATABASE \"$DB\""
export LC_ALL=C
STUBS="$DIR/../../../../../stubs/db"
for f in "$DIR"/system_*.sql $(ls "$DIR"/*.sql | grep -v '/system_[^/]*$') $(ls "$STUBS"/*.sql 2>/dev/null); do
  "${PSQL[@]}" -d "$DB" -f "$f"
done
echo "Database $DB created from $DIR"

#!/bin/sh
# Starts the local stand-in for the app's servers (see server.js): PostgreSQL 15, then server.js in
# the background (log: server.log, pid: server.pid). Runs as root from any directory.
set -e
cd "$(dirname "$0")"
DB_USER=ktheme DB_PASS=ktheme DB_NAME=ktheme

if ! command -v pg_ctlcluster >/dev/null 2>&1; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
pg_lsclusters -h | grep -q '^15 *main .*online' || pg_ctlcluster 15 main start
psql_pg() { (cd / && su postgres -c "psql -v ON_ERROR_STOP=1 -qtAc \"$1\""); }
[ "$(psql_pg "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" = 1 ] ||
  psql_pg "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'"
[ "$(psql_pg "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" = 1 ] ||
  psql_pg "CREATE DATABASE $DB_NAME OWNER $DB_USER"

[ -d node_modules ] || npm ci --no-audit --no-fund

if [ -f server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; then
  echo "already running (pid $(cat server.pid))"
else
  nohup node server.js >server.log 2>&1 &
  echo $! >server.pid
fi

for i in $(seq 60); do
  if curl -sf http://127.0.0.1:1337/parse/health >/dev/null &&
     curl -s -o /dev/null http://127.0.0.1:4569/ &&
     curl -s -o /dev/null http://127.0.0.1:4570/; then
    echo "started: Parse http://127.0.0.1:1337/parse, files http://127.0.0.1:1337/files/," \
      "S3 http://127.0.0.1:4569, Cognito http://127.0.0.1:4570/"
    exit 0
  fi
  kill -0 "$(cat server.pid)" 2>/dev/null || break
  sleep 1
done
echo "server did not start; see $(pwd)/server.log" >&2
tail -20 server.log >&2
exit 1

#!/bin/sh
# Stops the local stand-in server started by start.sh (PostgreSQL is left running).
cd "$(dirname "$0")"
[ -f server.pid ] || { echo "not running"; exit 0; }
kill "$(cat server.pid)" 2>/dev/null && echo "stopped (pid $(cat server.pid))"
rm -f server.pid

#!/bin/bash
# Stops the back-end stand-in (stubs/server) that start.sh started: the node server, then the
# private PostgreSQL cluster. Data is kept for the next start.
cd "$(dirname "$0")"
DIR=$(pwd)
PGDATA=/tmp/hmy-stand-in-pg-$(echo "$DIR" | md5sum | cut -c1-8)
if [ -f .data/server.pid ]; then
  kill "$(cat .data/server.pid)" 2>/dev/null || true
  rm -f .data/server.pid
fi
if [ -f "$PGDATA/postmaster.pid" ]; then
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast -w stop >/dev/null
  else /usr/lib/postgresql/15/bin/pg_ctl -D "$PGDATA" -m fast -w stop >/dev/null; fi
fi
echo "back-end stand-in stopped"

#!/bin/bash
# Starts the back-end stand-in (stubs/server): a private PostgreSQL 15 cluster with PostGIS on
# 127.0.0.1, then the node server (parse-server, endpoints, image store, IM relay) on 127.0.0.1:1337,
# then loads the seed data. Idempotent: what is already set up or running is left as it is.
set -euo pipefail
cd "$(dirname "$0")"
DIR=$(pwd)
PGBIN=/usr/lib/postgresql/15/bin
PGPORT=$(node -p "require('./settings.json').pgPort")
PORT=$(node -p "require('./settings.json').port")
# The cluster lives under /tmp (the postgres user can reach it from any checkout), one per checkout.
PGDATA=/tmp/hmy-stand-in-pg-$(echo "$DIR" | md5sum | cut -c1-8)
mkdir -p .data

[ -d node_modules ] || npm ci --no-audit --no-fund
if [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -qq postgresql-15-postgis-3 >/dev/null || { apt-get update -qq && apt-get install -y -qq postgresql-15-postgis-3 >/dev/null; }
fi

as_pg() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
if [ "$(id -u)" = 0 ] && ! id postgres >/dev/null 2>&1; then
  useradd --system --no-create-home --shell /usr/sbin/nologin postgres
fi
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA"
  [ "$(id -u)" = 0 ] && chown postgres "$PGDATA"
  as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -A trust -E UTF8 --locale=C.UTF-8 >/dev/null
fi
if ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
  as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -w -l "$PGDATA/server.log" \
    -o "-c listen_addresses=127.0.0.1 -p $PGPORT -c unix_socket_directories=''" start >/dev/null
fi
PGOPTIONS='-c client_min_messages=warning' "$PGBIN/psql" -q -h 127.0.0.1 -p "$PGPORT" -U postgres -d postgres -c 'CREATE EXTENSION IF NOT EXISTS postgis' >/dev/null

health() { curl -sf "http://127.0.0.1:$PORT/parse/health" >/dev/null 2>&1; }
if ! health; then
  nohup node index.js >>.data/server.log 2>&1 &
  echo $! >.data/server.pid
  for _ in $(seq 1 60); do health && break; sleep 1; done
  health || { tail -20 .data/server.log; echo "back-end stand-in did not start" >&2; exit 1; }
fi
node seed.js
echo "back-end stand-in up on http://127.0.0.1:$PORT"

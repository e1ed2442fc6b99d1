#!/usr/bin/env bash
# Starts a throwaway PostgreSQL server (Debian's postgresql package) on 127.0.0.1, for the
# database extract tools (utils.MemberIdFetcher, utils.rules.DbDumpUtil), which were written
# against an Oracle server that is not here. Trust authentication for user postgres.
# Usage: stubs/postgres/start.sh [port] [data dir]; returns at once when it already runs.
set -e
PORT=${1:-54329}
DIR=${2:-/tmp/perf-postgres}
BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
if [ -f "$DIR/postmaster.pid" ] && runuser -u postgres -- "$BIN/pg_ctl" -D "$DIR" status >/dev/null 2>&1; then
  exit 0
fi
if [ ! -f "$DIR/PG_VERSION" ]; then
  mkdir -p "$DIR"
  chown postgres "$DIR"
  runuser -u postgres -- "$BIN/initdb" -A trust -U postgres -D "$DIR" >/dev/null
fi
runuser -u postgres -- "$BIN/pg_ctl" -D "$DIR" -w -l "$DIR/server.log" \
  -o "-p $PORT -k $DIR -c listen_addresses=127.0.0.1" start >/dev/null

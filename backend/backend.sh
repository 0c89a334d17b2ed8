#!/usr/bin/env bash
# The local Parse backend: parse-server on PostgreSQL, both on 127.0.0.1.
# Usage: backend/backend.sh start|stop   (state and logs in backend/.run; as root, PostgreSQL's
#                                         in /tmp/mparking-postgres)
#        backend/backend.sh run COMMAND...   starts it, runs the command here, stops it, and
#                                            exits with the command's status
set -eu
if [ "${1:-}" = run ]; then
    shift
    "$0" start
    status=0
    "$@" || status=$?
    "$0" stop
    exit $status
fi
cd "$(dirname "$0")"
RUN=$PWD/.run
PG=/usr/lib/postgresql/15/bin
PORT=5433
HEALTH=http://127.0.0.1:1337/parse/health
# initdb and pg_ctl refuse root: as root, PostgreSQL runs as the postgres user, in a folder that
# this user can reach wherever the checkout is.
if [ "$(id -u)" = 0 ]; then
    SUPER=postgres PGRUN=/tmp/mparking-postgres
else
    SUPER=$(id -un) PGRUN=$RUN
fi
as_super() { if [ "$SUPER" = postgres ]; then (cd "$PGRUN" && runuser -u postgres -- "$@"); else "$@"; fi; }

case "${1:-}" in
start)
    [ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
    mkdir -p "$RUN" "$PGRUN"
    [ "$SUPER" != postgres ] || chown postgres "$PGRUN"
    if [ ! -d "$PGRUN/pg" ]; then
        as_super $PG/initdb -D "$PGRUN/pg" -U "$SUPER" --auth-local=peer --auth-host=scram-sha-256 \
            -E UTF8 --locale=C.UTF-8 >/dev/null
        NEW=1
    fi
    as_super $PG/pg_ctl -D "$PGRUN/pg" status >/dev/null ||
        as_super $PG/pg_ctl -D "$PGRUN/pg" -l "$PGRUN/pg.log" -w \
            -o "-p $PORT -c listen_addresses=127.0.0.1 -k $PGRUN" start >/dev/null
    if [ -n "${NEW:-}" ]; then
        as_super psql -q -h "$PGRUN" -p $PORT -U "$SUPER" -d postgres \
            -c "CREATE USER mparking PASSWORD 'mparking'" -c "CREATE DATABASE mparking OWNER mparking"
    fi
    if ! curl -sf $HEALTH >/dev/null; then
        PARSE_SERVER_LOGS_FOLDER="$RUN/logs" node node_modules/parse-server/bin/parse-server config.json >"$RUN/parse.log" 2>&1 &
        echo $! >"$RUN/parse.pid"
    fi
    for _ in $(seq 60); do
        curl -sf $HEALTH >/dev/null && exit 0
        sleep 1
    done
    echo "parse-server did not start: see $RUN/parse.log" >&2
    exit 1
    ;;
stop)
    if [ -f "$RUN/parse.pid" ]; then
        kill "$(cat "$RUN/parse.pid")" 2>/dev/null || true
        rm "$RUN/parse.pid"
    fi
    [ ! -d "$PGRUN/pg" ] || as_super $PG/pg_ctl -D "$PGRUN/pg" -m fast -w stop >/dev/null || true
    ;;
*)
    echo "usage: $0 start|stop|run COMMAND..." >&2
    exit 2
    ;;
esac

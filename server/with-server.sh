#!/usr/bin/env bash
# Runs a command with what the app's build and tests need on this machine: Debian's aapt,
# android-framework-res, unzip and PostgreSQL installed, PostgreSQL and the Parse Server
# (config.json beside this file) up. Stops afterwards what it started.
# Usage: bash server/with-server.sh COMMAND [ARG...]
set -u
here=$(cd "$(dirname "$0")" && pwd)
health=http://localhost:1337/parse/health

missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
command -v unzip >/dev/null || missing+=(unzip)
command -v pg_ctlcluster >/dev/null && ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || missing+=(postgresql)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null || exit 1
fi

started_pg= parse_pid=
stop() {
  [ -n "$parse_pid" ] && kill "$parse_pid" 2>/dev/null && wait "$parse_pid" 2>/dev/null
  [ -n "$started_pg" ] && pg_ctlcluster $started_pg stop
}
trap stop EXIT

if ! curl -fs "$health" >/dev/null; then
  read -r version cluster _ status _ < <(pg_lsclusters --no-header | head -n 1)
  if [ "$status" != online ]; then
    pg_ctlcluster "$version" "$cluster" start || exit 1
    started_pg="$version $cluster"
  fi
  su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname = 'scratchking'\"" | grep -q 1 ||
    su postgres -c "psql -qc \"CREATE ROLE scratchking LOGIN PASSWORD 'scratchking'\"" || exit 1
  su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname = 'scratchking'\"" | grep -q 1 ||
    su postgres -c "createdb -O scratchking scratchking" || exit 1
  [ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund --loglevel=error) || exit 1
  (cd "$here" && exec node_modules/.bin/parse-server config.json >"$here/parse-server.log" 2>&1) &
  parse_pid=$!
  for _ in $(seq 60); do curl -fs "$health" >/dev/null && break; sleep 1; done
  curl -fs "$health" >/dev/null || { echo "Parse Server did not start; see server/parse-server.log"; exit 1; }
fi

"$@"

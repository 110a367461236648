#!/usr/bin/env bash
# Runs CMD with the backend stand-in (server.py beside this file, standing in for the app's PHP server) up:
#   bash stubs/backend/with-backend.sh CMD ARGS...
# Starts server.py --fresh on ${BACKEND_HOST:-127.0.0.1}:80, waits until it answers, runs CMD, stops the
# server and exits with CMD's status. Server log: target/backend/server.log.
here=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$(dirname "$here")")
host=${BACKEND_HOST:-127.0.0.1}
log=$root/target/backend/server.log
mkdir -p "$(dirname "$log")"
python3 "$here/server.py" --fresh --host "$host" >"$log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
for _ in $(seq 100); do
  if ! kill -0 $pid 2>/dev/null; then echo "backend stand-in did not start:" >&2; cat "$log" >&2; exit 1; fi
  grep -q "backend stand-in on" "$log" && (exec 3<>"/dev/tcp/$host/80") 2>/dev/null && break
  sleep 0.1
done
grep -q "backend stand-in on" "$log" || { echo "backend stand-in not answering on $host:80" >&2; exit 1; }
"$@"

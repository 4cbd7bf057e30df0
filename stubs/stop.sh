#!/usr/bin/env bash
# Stops the stand-ins that stubs/start.sh and stubs/modem.sh started (their pids in stubs/run/).
here=$(cd "$(dirname "$0")" && pwd)
run="$here/run"
for pidfile in "$run"/modem-*.pid "$run"/cloud.pid "$run"/web.pid; do
    [ -f "$pidfile" ] || continue
    pid=$(cat "$pidfile")
    # Each was started with setsid, so its pid is also its process group: socat and its modem.
    kill -TERM -- -"$pid" 2>/dev/null || kill -TERM "$pid" 2>/dev/null || true
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -KILL -- -"$pid" 2>/dev/null || true
    rm -f "$pidfile"
done
exit 0

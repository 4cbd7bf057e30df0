#!/usr/bin/env bash
# Starts one modem stand-in (stubs/Modem.java) under socat on a pseudo-terminal linked as <link>.
#   stubs/modem.sh <link> <family> [options]      e.g. stubs/modem.sh /dev/ttyUSB2 r4-usb410 --no-applet
# Families and options: see the top of Modem.java. Waits until the modem is ready, then prints the
# pid of its socat (leader of the process group holding socat and the modem); the pid is kept in
# stubs/run/modem-<name>.pid and the modem's log in stubs/run/modem-<name>.log. Stop it with
# stubs/stop.sh, or kill -- -<pid>. A modem already running on that link is left as it is.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run="$here/run"
[ $# -ge 2 ] || { echo "usage: $0 <link> <family> [options]" >&2; exit 2; }
link=$1 family=$2
shift 2
name=$(basename "$link")
pidfile="$run/modem-$name.pid" logfile="$run/modem-$name.log"
mkdir -p "$run"

if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
    cat "$pidfile"
    exit 0
fi
# A link left behind by a modem that is gone would make socat fail.
if [ -L "$link" ]; then rm -f "$link"; fi

: > "$logfile"
command="java -Xmx96m $here/Modem.java $family --link $link --run-dir $run"
if [ $# -gt 0 ]; then command="$command $*"; fi
setsid socat pty,raw,echo=0,link="$link" EXEC:"$command" >> "$logfile" 2>&1 < /dev/null &
pid=$!
echo "$pid" > "$pidfile"

for _ in $(seq 1 300); do
    if grep -q "ready:" "$logfile"; then
        echo "$pid"
        exit 0
    fi
    if ! kill -0 "$pid" 2>/dev/null; then break; fi
    sleep 0.1
done
echo "modem on $link did not start; its log:" >&2
cat "$logfile" >&2
kill -- -"$pid" 2>/dev/null || true
rm -f "$pidfile"
exit 1

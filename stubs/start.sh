#!/usr/bin/env bash
# Starts the stand-ins in the background: the web stand-in (HTTPS 127.0.0.1:443, files in
# stubs/run/web), the cloud (UDP 127.0.0.1:9876 and :40003, log stubs/run/cloud.log) and three
# modems:
#   /dev/ttyUSB0  r4    IMEI 352753090123456
#   /dev/ttyUSB1  n2    IMEI 357518080000001
#   /dev/ttyACM0  desk  IMEI 352753090654321
# Idempotent: what already runs is left as it is. Returns once the links exist, the modems answer
# and the cloud listens. Pids and logs are in stubs/run/; stubs/stop.sh stops them.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run="$here/run"
mkdir -p "$run"

if ! { [ -f "$run/cloud.pid" ] && kill -0 "$(cat "$run/cloud.pid")" 2>/dev/null; }; then
    : > "$run/cloud.out"
    setsid java -Xmx64m "$here/Cloud.java" --log "$run/cloud.log" >> "$run/cloud.out" 2>&1 < /dev/null &
    echo $! > "$run/cloud.pid"
fi

if ! { [ -f "$run/web.pid" ] && kill -0 "$(cat "$run/web.pid")" 2>/dev/null; }; then
    mkdir -p "$run/web"
    : > "$run/web.out"
    setsid java -Xmx96m "$here/Web.java" "$run/web" >> "$run/web.out" 2>&1 < /dev/null &
    echo $! > "$run/web.pid"
fi

starters=()
"$here/modem.sh" /dev/ttyUSB0 r4 --imei 352753090123456 > /dev/null & starters+=($!)
"$here/modem.sh" /dev/ttyUSB1 n2 --imei 357518080000001 > /dev/null & starters+=($!)
"$here/modem.sh" /dev/ttyACM0 desk --imei 352753090654321 > /dev/null & starters+=($!)
failed=0
for starter in "${starters[@]}"; do wait "$starter" || failed=1; done

for _ in $(seq 1 300); do
    grep -q "cloud listening" "$run/cloud.out" && break
    sleep 0.1
done
grep -q "cloud listening" "$run/cloud.out" || { echo "cloud did not start:" >&2; cat "$run/cloud.out" >&2; failed=1; }
for _ in $(seq 1 300); do
    grep -q "Web stand-in on" "$run/web.out" && break
    sleep 0.1
done
grep -q "Web stand-in on" "$run/web.out" || { echo "web stand-in did not start:" >&2; cat "$run/web.out" >&2; failed=1; }
[ "$failed" = 0 ] || { echo "stand-ins not all started" >&2; exit 1; }
echo "stand-ins running: web $(cat "$run/web.pid"), cloud $(cat "$run/cloud.pid"), modems $(cat "$run"/modem-*.pid | tr '\n' ' ')"

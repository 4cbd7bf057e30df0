#!/usr/bin/env bash
# Starts the stand-ins, runs the tests under Xvfb against them, and stops the stand-ins again.
set -euo pipefail
cd "$(dirname "$0")/.."
trap 'bash stubs/stop.sh' EXIT
bash stubs/start.sh
rm -rf target/test-run stubs/run/browser.log
# Links go to the recording stand-in of stubs/bin instead of a browser.
export PATH="$PWD/stubs/bin:$PATH"
xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B -Pstubs test "$@"

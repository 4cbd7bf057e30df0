#!/usr/bin/env bash
# Starts the stand-ins and the program against them; stops the stand-ins when the program ends.
# Extra arguments go to Maven, e.g. bash stubs/run.sh -Dbranding=Vodafone
set -euo pipefail
cd "$(dirname "$0")/.."
trap 'bash stubs/stop.sh' EXIT
bash stubs/start.sh
mvn -q -Pstubs "$@" javafx:run

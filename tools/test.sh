#!/usr/bin/env bash
# Builds the app and runs all the tests, with the shop server's stand-in (stubs/) running meanwhile.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/start.sh
trap 'bash stubs/stop.sh' EXIT
mvn -B test "$@"

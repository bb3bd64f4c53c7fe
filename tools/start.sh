#!/usr/bin/env bash
# Starts the app with Robolectric as the host (src/test/java/galnora/audiobook/Start.java), the shop
# server's stand-in (stubs/) running meanwhile: prints the first screen's texts, saves its screenshot.
# Usage: tools/start.sh [screenshot.png]   (default target/start.png)
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/start.sh
trap 'bash stubs/stop.sh' EXIT
mvn -B -q test-compile exec:exec@start ${1:+"-Dscreenshot=$(realpath -m "$1")"}

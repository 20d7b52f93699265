#!/usr/bin/env bash
# The start: builds what is needed, starts the replacement server and launches the app from its
# launcher activity under Robolectric (src/test/java/com/miratix/rana567/AppLauncher.java).
# Usage: tools/start.sh [STEPS_FILE]   (the server listens on 127.0.0.1:${PORT:-8567} meanwhile)
set -euo pipefail
steps=""
[ $# -gt 0 ] && steps=$(realpath "$1")
cd "$(dirname "$0")/.."
bash tools/setup.sh
mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsteps="$steps" -Drana567.port="${PORT:-8567}" -DtrimStackTrace=false

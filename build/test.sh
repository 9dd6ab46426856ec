#!/usr/bin/env bash
# The test command: starts the back-end stand-in, builds the app and runs its tests, stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/start.sh
trap 'bash stubs/server/stop.sh' EXIT
if ! mvn -B test </dev/null; then
  # A short account at the end, where a cut log still shows it: the first test error's causes.
  grep -h -m 6 -e '^[a-z][A-Za-z.]*\(Error\|Exception\)' -e '^Caused by' target/surefire-reports/*.txt 2>/dev/null | head -12 || true
  exit 1
fi

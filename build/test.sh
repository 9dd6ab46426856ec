#!/usr/bin/env bash
# The test command: starts the back-end stand-in, builds the app and runs its tests, stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/start.sh
trap 'bash stubs/server/stop.sh' EXIT
mvn -B test

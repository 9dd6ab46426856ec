#!/usr/bin/env bash
# The start command: starts the back-end stand-in, then the app from its launcher under Robolectric
# (src/test/java/.../StartApp.java), and prints the screen it reaches and what that shows.
# Options (-D...) go to the app: -Dstart.signedIn=true starts it as a user who logged in before.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/start.sh
mvn -B -q test -Dtest=StartApp "$@"

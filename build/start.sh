#!/usr/bin/env bash
# The start command: starts the back-end stand-in, then the app from its launcher under Robolectric
# (src/test/java/.../StartApp.java), and prints the screen it reaches and what that shows.
# --signed-in starts it as a user who logged in before (signed up and logged in first).
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/server/start.sh
mvn -B -q test -Dtest=StartApp -Dstart.signedIn="$([ "${1:-}" = --signed-in ] && echo true || echo false)"

#!/usr/bin/env bash
# Starts the app: the server stand-in (stubs/server.py) on this machine, then the launcher Login
# in its host, Robolectric, against it (src/test/java/com/velvavio/school/AppLauncher.java).
# Usage: bash run.sh USERNAME PASSWORD [CHILD]   (CHILD: which sibling to pick, 1 = first)
set -euo pipefail
cd "$(dirname "$0")"
python3 stubs/server.py --port 8080 & SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
mvn -B test -Dtest=AppLauncher -Dlogin.username="$1" -Dlogin.password="$2" -Dlogin.child="${3:-1}"

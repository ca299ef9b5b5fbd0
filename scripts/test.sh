#!/usr/bin/env bash
# Builds the MIDlet and runs the tests, installing what is missing first (Maven dependencies,
# ejabberd from Debian). The tests log in against ejabberd, which this script starts and stops.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q dependency:resolve >/dev/null
bash scripts/ejabberd.sh start
trap 'bash scripts/ejabberd.sh stop >/dev/null 2>&1 || true' EXIT
mvn -B package

#!/usr/bin/env bash
# Builds the MIDlet and runs the tests, installing what is missing first.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q dependency:resolve >/dev/null
mvn -B package

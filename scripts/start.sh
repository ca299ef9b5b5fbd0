#!/usr/bin/env bash
# Builds the MIDlet, then starts it in MicroEmulator's window (a resizable 240x320 device).
# Every host name the code names resolves to 127.0.0.1 through stubs/hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests package
M2="${HOME}/.m2/repository/org/microemu"
CP="$M2/microemulator/2.0.4/microemulator-2.0.4.jar:$M2/microemu-jsr-75/2.0.4/microemu-jsr-75-2.0.4.jar"
exec java -Djdk.net.hosts.file=stubs/hosts -cp "$CP" org.microemu.app.Main \
  --resizableDevice 240 320 "$@" target/chat-1.9.jar

#!/usr/bin/env bash
# Starts the servers on this machine (ejabberd, the API stand-in on port 8080), then the MIDlet in
# MicroEmulator's window as a resizable 240x320 device. Every host name the code names resolves to
# 127.0.0.1 through stubs/hosts. The phone's own files (record stores and the JSR-75 file system,
# target/phone/.microemulator/filesystem) live under target/phone.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests package
bash scripts/ejabberd.sh start
java -cp target/test-classes chatstub.ApiServer 8080 target/api-data > target/api.log 2>&1 &
api=$!
trap 'kill $api 2>/dev/null; bash scripts/ejabberd.sh stop >/dev/null 2>&1 || true' EXIT
M2="${HOME}/.m2/repository/org/microemu"
CP="$M2/microemulator/2.0.4/microemulator-2.0.4.jar:$M2/microemu-jsr-75/2.0.4/microemu-jsr-75-2.0.4.jar:target/chat-1.9-sms.jar"
mkdir -p target/phone/.microemulator/filesystem/root1
java -Djdk.net.hosts.file=stubs/hosts -Duser.home=target/phone -cp "$CP" org.microemu.app.Main \
  --resizableDevice 240 320 --impl org.microemu.cldc.file.FileSystem --appclasspath target/chat-1.9.jar "$@" \
  com.tallerex.chat.ChatMidlet

#!/usr/bin/env bash
# Runs the project's XMPP server: Debian's ejabberd (installed with apt-get when missing) with the config in
# server/ejabberd/ and its own spool, logs, cookie and pid file under $EJABBERD_HOME (default target/ejabberd);
# /etc/ejabberd and /var/lib/ejabberd are not used. c2s on 127.0.0.1:5222; node distribution on
# 127.0.0.1:$EJABBERD_DIST_PORT (default 5210, no epmd).
#   scripts/ejabberd.sh start | stop | status
#   scripts/ejabberd.sh register USER PASSWORD   makes USER@chatpal.example
#   scripts/ejabberd.sh friends A B              puts A and B in each other's roster (group General, both)
#   scripts/ejabberd.sh ctl COMMAND [ARGS...]    any ejabberdctl command on this server
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
CONF="$ROOT/server/ejabberd"
export EJABBERD_HOME="${EJABBERD_HOME:-$ROOT/target/ejabberd}"
HOST=chatpal.example
ROOMS=conference.chatpal.example

if [ ! -x /usr/sbin/ejabberdctl ]; then
  apt-get update && apt-get install -y ejabberd
  # the package's own service would hold port 5222: only this script's server runs
  systemctl disable --now ejabberd 2>/dev/null || service ejabberd stop 2>/dev/null || true
fi
mkdir -p "$EJABBERD_HOME/spool" "$EJABBERD_HOME/logs"
[ -s "$EJABBERD_HOME/cookie" ] || (umask 077; od -An -N16 -tx1 /dev/urandom | tr -d ' \n' > "$EJABBERD_HOME/cookie")
CTL=(/usr/sbin/ejabberdctl)
if [ "$(id -u)" != 0 ]; then # Debian's ejabberdctl runs only as root or user ejabberd: drop its user switch
  sed 's/^INSTALLUSER=ejabberd$/INSTALLUSER=/' /usr/sbin/ejabberdctl > "$EJABBERD_HOME/ejabberdctl"
  CTL=(env SCRIPT=/usr/sbin/ejabberdctl bash "$EJABBERD_HOME/ejabberdctl")
fi
ctl() {
  "${CTL[@]}" --ctl-config "$CONF/ejabberdctl.cfg" --config-dir "$CONF" --config "$CONF/ejabberd.yml" \
    --spool "$EJABBERD_HOME/spool" --logs "$EJABBERD_HOME/logs" "$@"
}

case "${1:-}" in
  start)
    trap '[ $? = 0 ] || bash "$0" stop' EXIT # a failed start leaves no server running
    ctl status >/dev/null 2>&1 || ctl start
    for _ in $(seq 60); do
      ctl status >/dev/null 2>&1 && (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break
      sleep 1
    done
    ctl status >/dev/null 2>&1 || { tail -20 "$EJABBERD_HOME/logs/ejabberd.log" >&2; exit 1; }
    # one persistent public room, so the room list is not empty. It is stored, not started, and the first
    # change starts it and makes it persistent in one call: an empty temporary room closes after 30 s.
    echo "lobby@$ROOMS" > "$EJABBERD_HOME/rooms"
    ctl create_rooms_file "$EJABBERD_HOME/rooms" >/dev/null
    ctl change_room_option lobby "$ROOMS" persistent true
    ctl change_room_option lobby "$ROOMS" public true
    echo "ejabberd up: $HOST on 127.0.0.1:5222, room lobby@$ROOMS" ;;
  stop)
    ctl stop >/dev/null 2>&1 && ctl stopped >/dev/null 2>&1 || true
    pid="$(cat "$EJABBERD_HOME/ejabberd.pid" 2>/dev/null || true)"
    if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then kill "$pid"; sleep 1; kill -9 "$pid" 2>/dev/null || true; fi
    rm -f "$EJABBERD_HOME/ejabberd.pid" ;;
  status) out="$(ctl status 2>&1)" && echo "$out" || { echo "ejabberd is not running"; exit 3; } ;;
  register) ctl register "$2" "$HOST" "$3" ;;
  friends)
    ctl add_rosteritem "$2" "$HOST" "$3" "$HOST" "$3" General both
    ctl add_rosteritem "$3" "$HOST" "$2" "$HOST" "$2" General both ;;
  ctl) shift; ctl "$@" ;;
  *) sed -n '6,9s/^#//p' "$0" >&2; exit 2 ;;
esac

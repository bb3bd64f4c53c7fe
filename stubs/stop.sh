#!/bin/sh
# Stops the stand-in shop server that stubs/start.sh started (its pid is in stubs/run/server.pid).
cd "$(dirname "$0")/.."
PIDFILE=stubs/run/server.pid
[ -f "$PIDFILE" ] || { echo "stand-in shop server not running"; exit 0; }
PID=$(cat "$PIDFILE")
if kill "$PID" 2>/dev/null; then
  i=0
  while kill -0 "$PID" 2>/dev/null && [ $i -lt 50 ]; do sleep 0.1; i=$((i + 1)); done
  kill -9 "$PID" 2>/dev/null || true
  echo "stand-in shop server stopped (pid $PID)"
fi
rm -f "$PIDFILE"

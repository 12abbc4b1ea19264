#!/bin/bash
# Stops the stand-ins that stubs/start.sh started (by their pid files).
cd "$(dirname "$0")/certs" 2>/dev/null || exit 0
for p in kverkom mosquitto; do [ -f $p.pid ] && kill "$(cat $p.pid)" 2>/dev/null; rm -f $p.pid; done; true

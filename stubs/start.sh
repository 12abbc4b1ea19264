#!/bin/bash
# Starts the stand-ins once: mosquitto as the kverkom test MQTT broker (port 8883) and kverkom/KverkomServer.java
# (kverkom test APIs and licence server, port 443); makes the certificates first. Logs and pids in stubs/certs/.
set -e
cd "$(dirname "$0")/.."
bash stubs/certs.sh
C=stubs/certs
PORT=${KVERKOM_PORT:-443}
PAHO=$HOME/.m2/repository/org/eclipse/paho/org.eclipse.paho.client.mqttv3/1.2.5/org.eclipse.paho.client.mqttv3-1.2.5.jar
[ -f "$PAHO" ] || mvn -q dependency:get -Dartifact=org.eclipse.paho:org.eclipse.paho.client.mqttv3:1.2.5
running() { [ -f "$C/$1.pid" ] && kill -0 "$(cat "$C/$1.pid")" 2>/dev/null; }
running mosquitto || { mosquitto -c stubs/mosquitto.conf >"$C/mosquitto.log" 2>&1 & echo $! >"$C/mosquitto.pid"; }
running kverkom || { java -Djdk.net.hosts.file=stubs/hosts -cp "$PAHO" stubs/kverkom/KverkomServer.java "$PORT" \
    >"$C/kverkom.log" 2>&1 & echo $! >"$C/kverkom.pid"; }
for i in $(seq 120); do
    (exec 3<>/dev/tcp/localhost/8883) 2>/dev/null && (exec 3<>/dev/tcp/localhost/$PORT) 2>/dev/null && { echo "stand-ins up"; exit 0; }
    sleep 0.5
done
echo "stand-ins did not come up, see $C/mosquitto.log and $C/kverkom.log" >&2
exit 1

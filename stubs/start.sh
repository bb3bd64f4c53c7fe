#!/bin/sh
# Starts the stand-in shop server (stubs/ShopServer.java) in the background on 127.0.0.1 ports 80
# (http) and 443 (https). Once, under stubs/run/ (git-ignored), it makes a self-signed certificate for
# the shop's host names (keytool) and a trust store holding it; each time it writes a hosts file that
# maps those names to 127.0.0.1. A JVM reaches the stand-in with
#   -Djdk.net.hosts.file=stubs/run/hosts -Djavax.net.ssl.trustStore=stubs/run/truststore.jks
#   -Djavax.net.ssl.trustStorePassword=changeit
# (paths relative to the repository root). Stop it with stubs/stop.sh. Needs root for ports 80/443.
set -e
cd "$(dirname "$0")/.."
RUN=stubs/run
NAMES="audiobook.example www.audiobook.example audiobook-shop.example audiobook-store.example"
mkdir -p "$RUN"

if [ ! -f "$RUN/server.p12" ] || [ ! -f "$RUN/truststore.jks" ]; then
  rm -f "$RUN/server.p12" "$RUN/server.crt" "$RUN/truststore.jks"
  SAN="dns:localhost,ip:127.0.0.1"
  for n in $NAMES; do SAN="$SAN,dns:$n"; done
  keytool -genkeypair -alias shop -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=audiobook.example" \
    -ext "SAN=$SAN" -storetype PKCS12 -keystore "$RUN/server.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -rfc -alias shop -keystore "$RUN/server.p12" -storepass changeit -file "$RUN/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias shop -file "$RUN/server.crt" -storetype JKS \
    -keystore "$RUN/truststore.jks" -storepass changeit >/dev/null 2>&1
fi
echo "127.0.0.1 localhost $NAMES" > "$RUN/hosts"

if [ -f "$RUN/server.pid" ] && kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then
  echo "stand-in shop server already running (pid $(cat "$RUN/server.pid"))"
else
  : > "$RUN/server.log"
  java -Djava.awt.headless=true stubs/ShopServer.java stubs/data "$RUN/server.p12" changeit >>"$RUN/server.log" 2>&1 &
  echo $! > "$RUN/server.pid"
  i=0
  until grep -q "ShopServer ready" "$RUN/server.log"; do
    if ! kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null || [ $i -ge 120 ]; then
      echo "stand-in shop server did not start; see $RUN/server.log:" >&2
      cat "$RUN/server.log" >&2
      kill "$(cat "$RUN/server.pid")" 2>/dev/null || true
      rm -f "$RUN/server.pid"
      exit 1
    fi
    i=$((i + 1))
    sleep 0.5
  done
  echo "stand-in shop server started (pid $(cat "$RUN/server.pid")), log $RUN/server.log"
fi
echo "hosts file: $RUN/hosts"
echo "trust store: $RUN/truststore.jks (password changeit)"

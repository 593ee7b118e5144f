#!/usr/bin/env bash
# Runs the server stand-in (stubs/com/lorvelix/stubs/server) alone, as its own process, on
# 127.0.0.1:443 (HTTPS) and 127.0.0.2:443 (WSS); needs root for port 443 and the local Maven
# repository of a build (gson, Java-WebSocket). A JVM that runs the app reaches it with
#   -Djdk.net.hosts.file=target/tls/hosts -Djavax.net.ssl.trustStore=target/tls/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=changeit  (and -Dstubs.server.start=false for the tests)
# Extra arguments go to java (e.g. -Dstubs.server.port=8443).
set -euo pipefail
cd "$(dirname "$0")/.."
TLS=target/tls
OUT=target/stub-server
bash scripts/make-tls.sh "$TLS" >/dev/null
mvn -B -q -o -ntp dependency:build-classpath -Dmdep.outputFile="$OUT.classpath" \
    -DincludeArtifactIds=gson,Java-WebSocket,slf4j-api >/dev/null
mkdir -p "$OUT"
javac --release 8 -nowarn -d "$OUT" -cp "$(cat "$OUT.classpath")" stubs/com/lorvelix/stubs/server/*.java
exec java --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED \
    -Dstubs.server.keystore="$TLS/server.p12" -Dstubs.server.keystorePassword=changeit "$@" \
    -cp "$OUT:$(cat "$OUT.classpath")" com.lorvelix.stubs.server.LocalServer

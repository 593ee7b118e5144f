#!/usr/bin/env bash
# Makes, at build time, what the server stand-in (stubs/com/lorvelix/stubs/server) and the JVMs that
# talk to it need, so that nothing binary is committed:
#   OUT/server.p12      PKCS12 key store: one RSA key + self-signed certificate naming every host below
#   OUT/truststore.p12  PKCS12 trust store holding only that certificate
#   OUT/hosts           hosts file for -Djdk.net.hosts.file: the IM gateway on 127.0.0.2, the rest on 127.0.0.1
# usage: make-tls.sh OUTDIR [PASSWORD]
set -euo pipefail
OUT=$1
PASS=${2:-changeit}
# every host name the app uses (grep the sources for '\.example') and the object store's
# bucket.endpoint; no wildcard: the WebSocket client rejects one
NAMES="api.example sts.example sts-dev.example censor-api.example audit.example audit.service.example
 notice.example im.example im-api.example im-host.example im.service.example chat-api.example
 oss.example bigbang.oss.example cdn.example assets.example files.example app.example portal.example
 chat-gateway.example"
WS_NAMES="chat-gateway.example"

mkdir -p "$OUT"
# made again when this script changes; keytool refuses to overwrite an alias
if [ -f "$OUT/server.p12" ] && [ -f "$OUT/truststore.p12" ] && [ -f "$OUT/hosts" ] && [ "$OUT/server.p12" -nt "$0" ]; then
    exit 0
fi
rm -f "$OUT/server.p12" "$OUT/server.crt" "$OUT/truststore.p12" "$OUT/hosts"

san=""
for n in $NAMES; do san="${san}dns:$n,"; done
san="${san}dns:localhost,ip:127.0.0.1,ip:127.0.0.2"

keytool -genkeypair -alias local -keyalg RSA -keysize 2048 -sigalg SHA256withRSA \
    -validity 3650 -startdate -1d -dname "CN=server stand-in" -ext "SAN=$san" \
    -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" 2>/dev/null
keytool -exportcert -rfc -alias local -keystore "$OUT/server.p12" -storetype PKCS12 \
    -storepass "$PASS" -file "$OUT/server.crt" 2>/dev/null
keytool -importcert -noprompt -alias local -file "$OUT/server.crt" \
    -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass "$PASS" 2>/dev/null

{
    echo "# for -Djdk.net.hosts.file: names not listed here do not resolve at all (localhost always does)"
    # InetAddress.getLocalHost() looks up this machine's name
    echo "127.0.0.1 $(hostname)"
    for n in $NAMES; do
        case " $WS_NAMES " in
            *" $n "*) echo "127.0.0.2 $n" ;;
            *) echo "127.0.0.1 $n" ;;
        esac
    done
} > "$OUT/hosts"
echo "[make-tls] wrote $OUT/{server.p12,server.crt,truststore.p12,hosts}"

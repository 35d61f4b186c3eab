#!/bin/bash
# Build step (called by resources.sh): makes the TLS certificate the stand-in servers (stubs/standin) serve https
# with, for every host name in stubs/hosts, and a trust store holding only that certificate. Tests and the start
# command trust it through -Djavax.net.ssl.trustStore=target/standin-tls/truststore.p12 (surefire's argLine);
# the servers load target/standin-tls/standin.p12 (system property standin.keystore). Password: "standin".
set -e
base="$1"; target="$2"
out="$target/standin-tls"; hosts="$base/stubs/hosts"
mkdir -p "$out"
# Remade only when stubs/hosts changes.
if [ -f "$out/truststore.p12" ] && [ "$out/truststore.p12" -nt "$hosts" ]; then exit 0; fi
rm -f "$out/standin.p12" "$out/truststore.p12" "$out/standin.crt"
san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' "$hosts")
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stand-in servers" -ext "SAN=$san" \
  -keystore "$out/standin.p12" -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -noprompt -alias standin -keystore "$out/standin.p12" -storepass standin -file "$out/standin.crt"
keytool -importcert -noprompt -alias standin -file "$out/standin.crt" \
  -keystore "$out/truststore.p12" -storetype PKCS12 -storepass standin

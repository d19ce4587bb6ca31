#!/bin/bash
# Stands in for the app server's real TLS certificate: makes a self-signed one for
# app.service.example with the JDK's keytool.
#   stubs/server/server.p12      the stand-in server's key store (PKCS12, password "android")
#   src/main/res/raw/obtetia     the app's trust store: that certificate alone (PKCS12, "android")
# Run by hand from the repository root when the certificate must change; CI does not run it.
set -e
cd "$(dirname "$0")/../.."
rm -f stubs/server/server.p12 src/main/res/raw/obtetia /tmp/obtetia-server.crt
keytool -genkeypair -keystore stubs/server/server.p12 -storetype PKCS12 -storepass android \
  -alias server -keyalg RSA -keysize 2048 -validity 7300 \
  -dname "CN=app.service.example" -ext "SAN=dns:app.service.example"
keytool -exportcert -keystore stubs/server/server.p12 -storetype PKCS12 -storepass android \
  -alias server -file /tmp/obtetia-server.crt
mkdir -p src/main/res/raw
keytool -importcert -noprompt -keystore src/main/res/raw/obtetia -storetype PKCS12 -storepass android \
  -alias obtetia -file /tmp/obtetia-server.crt
rm -f /tmp/obtetia-server.crt

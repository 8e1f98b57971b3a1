#!/usr/bin/env bash
# Makes the stand-in backend's self-signed certificate (standin.p12) and the trust store the
# tests and the start command use (trust.p12). Run once; both files are committed.
set -e
cd "$(dirname "$0")"
rm -f standin.p12 trust.p12 standin.crt
SAN=dns:api.company.example,dns:api.example,dns:api.fleet-inspect.example,dns:app.example,dns:billing.example,dns:chat-assistant.example,dns:cmms.example,dns:company.example,dns:fcm.googleapis.com,dns:fleet-api.example,dns:fleet-service.example,dns:fleetcare.example,dns:help-docs.example,dns:logo-host.example,dns:maintapp.example,dns:maintenance-service.example,dns:portal.example,dns:query-service.example,dns:www.vendor.example,dns:localhost,ip:127.0.0.1
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -startdate "2020/01/01 00:00:00" -validity 36500 \
  -dname CN=standin -ext "SAN=$SAN" -storetype PKCS12 -keystore standin.p12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias standin -keystore standin.p12 -storepass changeit -file standin.crt
keytool -importcert -noprompt -alias standin -file standin.crt -storetype PKCS12 -keystore trust.p12 -storepass changeit
rm -f standin.crt

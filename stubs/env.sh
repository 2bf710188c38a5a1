#!/bin/bash
# Stand-in setup: makes the self-signed certificate of the stand-in server for downloads.example and
# reports.example when missing (server.p12 for the server, trust.p12 for the clients), then exports
# and prints JDK_JAVA_OPTIONS, which points Java programs (and the launcher's child) at this machine.
# Use: source stubs/env.sh
dir=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
if [ ! -f "$dir/server.p12" ] || [ ! -f "$dir/trust.p12" ]; then
	rm -f "$dir/server.p12" "$dir/trust.p12"
	keytool -genkeypair -keystore "$dir/server.p12" -storepass changeit -alias standin -keyalg RSA \
		-validity 3650 -dname CN=downloads.example -ext san=dns:downloads.example,dns:reports.example
	keytool -exportcert -keystore "$dir/server.p12" -storepass changeit -alias standin |
		keytool -importcert -noprompt -keystore "$dir/trust.p12" -storepass changeit -alias standin
fi
export JDK_JAVA_OPTIONS="-Djdk.net.hosts.file=$dir/hosts -Djavax.net.ssl.trustStore=$dir/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit"
echo "JDK_JAVA_OPTIONS=\"$JDK_JAVA_OPTIONS\""

#!/bin/bash
# Stand-in: builds and starts, in the background, the replacement server of the published 2D-Doc trust list,
# certificate files and CRLs (ports 80 and 443 on 127.0.77.1, as root), and waits until it is ready.
# It writes target/run/hosts and target/run/truststore.p12, which the JVM settings of the tests and of the
# start command read (jdk.net.hosts.file, javax.net.ssl.trustStore). Prints the server's process id.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q --no-transfer-progress package >&2
rm -f target/run/ready
nohup java -jar target/tslserver.jar > target/server.log 2>&1 &
pid=$!
for i in $(seq 90); do [ -f target/run/ready ] && break; sleep 1; done
[ -f target/run/ready ] || { cat target/server.log >&2; kill $pid; exit 1; }
echo $pid

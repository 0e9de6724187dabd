#!/bin/sh
# Replacement for the app's HTTP backend: compiles it into target/stubs-server and runs it alone.
# Usage (from anywhere): stubs/server/run.sh [port, default 8080; 0 = any free] [data dir, default stubs/server/data]
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/stubs-server
javac -d target/stubs-server $(find stubs/server/src/main/java -name '*.java')
exec java -cp target/stubs-server stubs.server.BackendServer "${1:-8080}" "${2:-stubs/server/data}"

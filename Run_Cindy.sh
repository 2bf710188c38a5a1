#!/bin/sh
# Starts the Cindy launcher from the runtime beside this script.
cd "$(dirname "$0")/binaries/bin" || exit 1
exec ./java -m Cindy/main.Launcher "$@"

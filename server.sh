#!/usr/bin/env bash
# Starts a dedicated server with both mods (build them first: bash build.sh): bash server.sh <port> [world file]
# Listens on 127.0.0.1:<port>; clients join it with bash start.sh <world file> <player name> <port>. Reads console
# commands on standard input (see README); the world is saved under ./run-server.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
if [ -z "${JAVA_HOME:-}" ] || ! "$JAVA_HOME/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
  JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-2[1-9]-jdk-* /usr/lib/jvm/temurin-[3-9][0-9]-jdk-* 2>/dev/null | tail -n 1 || true)
fi
port=$1
world=$(realpath "${2:-$root/sample-world.txt}")
cp="$root/stubs/target/stubs-1.0.0.jar:$root/002_selvevel/target/selvevel-1.0.0.jar"
cp="$cp:$root/001_norlario/target/norlario-1.0.0.jar:$root/001_norlario/target/lib/*"
# The optional mods Waystones and Emojiful, as stand-ins (their classes are in the stubs jar).
cp="$cp:$root/stubs/mods/waystones:$root/stubs/mods/emojiful"
mkdir -p "$root/run-server" && cd "$root/run-server"
exec "$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED -cp "$cp" host.Launcher server --world "$world" --port "$port"

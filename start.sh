#!/usr/bin/env bash
# Starts single player with both mods (build them first: bash build.sh): bash start.sh [world file] [player name] [port]
# With a port, joins the dedicated server there (bash server.sh <port>) instead, and game files go to ./run-<player name>.
# Reads console commands on standard input (see README); game files go to ./run. Under xvfb-run when it is installed
# (the client then has a hidden GL window), otherwise headless.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
if [ -z "${JAVA_HOME:-}" ] || ! "$JAVA_HOME/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
  JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-2[1-9]-jdk-* /usr/lib/jvm/temurin-[3-9][0-9]-jdk-* 2>/dev/null | tail -n 1 || true)
fi
world=$(realpath "${1:-$root/sample-world.txt}")
cp="$root/stubs/target/stubs-1.0.0.jar:$root/002_selvevel/target/selvevel-1.0.0.jar"
cp="$cp:$root/001_norlario/target/norlario-1.0.0.jar:$root/001_norlario/target/lib/*"
# The optional mods Waystones and Emojiful, as stand-ins (their classes are in the stubs jar).
cp="$cp:$root/stubs/mods/waystones:$root/stubs/mods/emojiful"
display=()
if command -v xvfb-run >/dev/null; then display=(xvfb-run -a); fi
run=run
join=()
if [ -n "${3:-}" ]; then run="run-${2:-Player}"; join=(--port "$3"); fi
mkdir -p "$root/$run" && cd "$root/$run"
exec "${display[@]}" "$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED -cp "$cp" \
  host.Launcher client --world "$world" --name "${2:-Player}" "${join[@]}"

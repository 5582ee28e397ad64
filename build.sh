#!/usr/bin/env bash
# Builds both mods with the stand-ins and runs every test: bash build.sh [extra Maven arguments]
set -euo pipefail
cd "$(dirname "$0")"
if [ -z "${JAVA_HOME:-}" ] || ! "$JAVA_HOME/bin/javac" -version 2>&1 | grep -qE 'javac (2[1-9]|[3-9][0-9])'; then
  JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-2[1-9]-jdk-* /usr/lib/jvm/temurin-[3-9][0-9]-jdk-* 2>/dev/null | tail -n 1 || true)
fi
export JAVA_HOME
# The mods call GL directly on screens and maps: with no display, run under a virtual one when it is installed.
if [ -z "${DISPLAY:-}" ] && command -v xvfb-run >/dev/null; then exec xvfb-run -a mvn -B -ntp install "$@"; fi
exec mvn -B -ntp install "$@"

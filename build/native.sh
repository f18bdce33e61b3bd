#!/usr/bin/env bash
# Builds the native "puzzles" library from stubs/puzzles/*.c for this machine (run by Maven).
set -euo pipefail
cd "$(dirname "$0")/.."
ls stubs/puzzles/*.c > /dev/null 2>&1 || exit 0
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o target/native/libpuzzles.so stubs/puzzles/*.c

#!/usr/bin/env bash
# Builds each stand-in C source stubs/<name>/*.c into <out>/lib<file name>.so.
set -euo pipefail
cd "$(dirname "$0")/.."
jdk="$1"; out="$2"
mkdir -p "$out"
for c in stubs/*/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$c" -o "$out/lib$(basename "$c" .c).so"
done

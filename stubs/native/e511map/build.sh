#!/usr/bin/env bash
# Builds the stand-in libE511Map.so (e511map.c) for the machine's own JVM (x86-64 or Arm).
# usage: stubs/native/e511map/build.sh OUTDIR   -> OUTDIR/libE511Map.so
# Tests load it through -Djava.library.path=OUTDIR.
set -euo pipefail
src=$(cd "$(dirname "$0")" && pwd)
out=$(realpath -m "${1:?usage: build.sh OUTDIR}")
java_home=${JAVA_HOME:-}
[ -f "$java_home/include/jni.h" ] || java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$out/libE511Map.so" "$src/e511map.c" -lm

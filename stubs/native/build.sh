#!/bin/sh
# Builds the stand-in native libraries (each *.c beside this file; see the comment at its top)
# into $1 (default target/native). Tests run with java.library.path pointing there.
set -e
out="${1:-target/native}"
mkdir -p "$out"
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
for c in "$(dirname "$0")"/*.c; do
  gcc -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$(basename "$c" .c).so" "$c"
done

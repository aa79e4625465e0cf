#!/bin/sh
# Builds the stand-in native libraries (see sc_sip.c) into $1 (default target/native).
set -e
out="${1:-target/native}"
mkdir -p "$out"
gcc -shared -fPIC -o "$out/libsc_sip.so" "$(dirname "$0")/sc_sip.c"
jh="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
gcc -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o "$out/libmp3lame.so" "$(dirname "$0")/mp3lame.c"

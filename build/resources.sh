#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt) and runs
# Debian's aapt once to make R for every R package the code names and the resource package.
# Usage: build/resources.sh TARGET_DIR
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p "$T/classes" "$T/aar-unpacked" "$T/generated-sources/r"
res_args=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 does not take <id name="x"/> in values files
    if [ -d "$dir/res" ]; then
      grep -rl '<id ' "$dir/res" --include='*.xml' | xargs -r sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g' || true
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# R packages the code imports, less those that ship a hand-written R.java
while read -r p; do pkgs+=("$p"); done < <(grep -v '^#' build/r-packages.txt | sed '/^$/d')
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
# stand-in native libraries (tests run with java.library.path pointing here)
[ -f stubs/native/build.sh ] && sh stubs/native/build.sh "$T/native"

#!/bin/bash
# Unpacks the Android libraries (AAR, apklib) that Maven copied to target/aar and target/test-aar,
# puts their classes on the class path and makes R for the app and every library with Debian's aapt.
set -e
cd "$(dirname "$0")"
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES=() PKGS=()
for f in $T/aar/*.aar $T/aar/*.apklib; do
  [ -e "$f" ] || continue
  name=$(basename "${f%.*}")
  case "$f" in *.apklib) dir=$T/pulltorefresh ;; *) dir=$T/aar/$name ;; esac
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$f" -d "$dir"
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
done
for f in $T/test-aar/*.aar; do
  [ -e "$f" ] || continue
  dir=$T/test-aar/$(basename "${f%.aar}"); rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$f" -d "$dir"
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d $T/test-classes -x 'META-INF/*' || [ $? -eq 11 ]; }
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx com.lorsavex.androidapp | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${RES[@]}" \
  -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/icard.ap_ --extra-packages "$EXTRA"

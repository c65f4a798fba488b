#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files: their classes go into
# target/classes (Maven puts no AAR on a class path), their res/ folders to aapt, which makes R for
# the app (betlic.fortis.yungo) and for every AAR with resources. Builds the stand-in native
# libraries of stubs/native. Writes the test_config.properties
# through which Robolectric finds the app's resources and manifest.
set -e
cd "$(dirname "$0")/.."
T="${1:-target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/empty-sourcepath" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$T"/aar-files/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$T/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
# src/main/assets (the font MainTextView loads) goes into the same package, where Robolectric reads assets.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" ${extra:+--extra-packages "$extra"}
# Stand-in native libraries of the SIP/media engine (see stubs/native/engine.c).
mkdir -p "$T/native"
for lib in stlport_shared jni_helpers webrtc_shared; do
  cc -shared -fPIC -o "$T/native/lib$lib.so" stubs/native/engine.c
done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$(cd "$T" && pwd)/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"

#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support AARs that maven-dependency-plugin copied
# to <build dir>/aars, puts their classes on the class path (<build dir>/classes), makes R for the
# app and every AAR with Debian's aapt, and tells Robolectric where the resources and manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$(realpath -m "${1:-target}")
root=$(pwd)
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes" -x "META-INF/*" >/dev/null
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
pkgs+=(com.pribebex.uct.ui.sdk)  # the app's library code (mediaupload, uct.update) imports this second R
extra=$(IFS=:; echo "${pkgs[*]}")
# Debian's aidl makes the binder Java (Stub/Proxy) of the app's .aidl interfaces
[ ! -d src/main/aidl ] || (cd src/main/aidl && find . -name 'I*.aidl' -exec aidl --lang=java -I. -o "$out/generated-sources/r" {} +)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
PROPS

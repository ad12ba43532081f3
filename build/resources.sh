#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (their classes onto the class path) and runs
# Debian's aapt to make R and the resources apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/unpacked $T/generated-sources/r
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "../../../$aar")
  fi
  case "$name" in
    com.android.support.*) out=$T/classes ;;
    *) out=$T/test-classes ;;
  esac
  [ -f "$dir/classes.jar" ] && (cd $out && jar xf "../unpacked/$name/classes.jar")
done
appcompat=$(ls -d $T/unpacked/com.android.support.appcompat-v7-*)
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:crystal.android.library \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$appcompat/res" \
  -I "$1" -J $T/generated-sources/r -F $T/resources.ap_

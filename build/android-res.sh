#!/usr/bin/env bash
# Unpacks the AAR dependencies into the class folders and runs Debian's aapt once: R.java for the
# app (package com.torneren.V3) and for every AAR with resources, and the resource APK that
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
base=$1; target=$2
fw=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/robolectric"
res_args=(); pkgs=()
for kind in main test; do
  out=$target/classes; [ $kind = test ] && out=$target/test-classes
  for aar in "$target"/aar/$kind/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=$unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
      done
    fi
    if [ $kind = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # androidx coordinatorlayout declares design's CoordinatorLayout attributes in other formats,
      # which aapt refuses: its R is made from design's
      [ "$(basename "$dir")" = coordinatorlayout ] || res_args+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$fw" -J "$target/generated-sources/r" \
  --custom-package com.torneren.V3 --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$target/robolectric/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/robolectric/resources.ap_
android_custom_package=com.torneren.V3
PROPS

#!/usr/bin/env bash
# Does for the Maven build what Android's own build does with the AARs: their classes go onto the
# class path, their res/ and the app's go through aapt, which writes R for the app and for every
# library package, and packs the resource APK that Robolectric reads.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/.." && pwd)
res=()
pkgs=()
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/assets" "$out/test-classes/com/android/tools"
for file in "$out"/aar/*.aar; do
  aar=${file%.aar}/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  if [ ! -f "$out/classes/.aars" ]; then
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$out/classes" && unzip -qo "$jar"); fi
    done
  fi
  if [ -d "$aar"res ]; then res+=(-S "$aar"res); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
if [ ! -f "$out/classes/.aars" ]; then
  # Kotlin module maps of newer compilers, which this Kotlin cannot read
  rm -f "$out"/classes/META-INF/*.kotlin_module
fi
touch "$out/classes/.aars"
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.fennevel.buy
PROPS

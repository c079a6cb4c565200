#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied
# the AARs to target/aar/main (compile/runtime scope) and target/aar/test (test scope).
#  1. unpacks each AAR; its classes.jar (+ libs/*.jar) goes into target/classes
#     (test AARs, e.g. androidx.test:monitor: into target/test-classes)
#  2. aapt: R.java for the app + every library with resources, and a resources apk
#  3. writes Robolectric's com/android/tools/test_config.properties (absolute paths)
set -eu
cd "$(dirname "$0")"
B=$PWD T=$PWD/target
res=(-S src/main/res) pkgs=()
unpack() { # $1 = aar, $2 = class output dir; sets $d
  d=${1%.aar}; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  rm -rf "$2/META-INF"   # AAR jars' *.kotlin_module files would confuse kotlinc 1.7
}
for aar in "$T"/aar/main/*.aar; do
  unpack "$aar" "$T/classes"
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
for aar in "$T"/aar/test/*.aar; do unpack "$aar" "$T/test-classes"; done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.eldevan.brandmarket
PROPS

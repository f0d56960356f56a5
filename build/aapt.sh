#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aar-files: its classes go to the build's output
# (Maven puts no AAR on a class path; the test-only ones go to the test output). Then generates
# R.java (the app's and each library's) and the resource apk that Robolectric loads, from
# src/main/res and the res/ of every AAR, with Debian's aapt.
# Usage: build/aapt.sh <project dir> <target dir>
set -euo pipefail
base=$1; target=$2
aars=$target/aars
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$aars/$name" ] && continue
  mkdir -p "$aars/$name"
  (cd "$aars/$name" && jar xf "$aar")
  case $name in androidx.test.*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  mkdir -p "$out"
  for jar in "$aars/$name"/classes.jar "$aars/$name"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
  done
  rm -rf "$out/META-INF"
done
gen=$target/generated-sources/r
apk=$target/resources.ap_
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$gen"; mkdir -p "$gen"
res_args=(-S "$base/src/main/res")
# The image picker's own layouts and drawables stand in stubs/res; its adapters use its own R.
packages=(com.nguyenhoanglam.imagepicker)
[ -d "$base/stubs/res" ] && res_args+=(-S "$base/stubs/res")
for dir in "$aars"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  -J "$gen" -F "$apk" ${extra:+--extra-packages "$extra"}
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.pelbevio.falijedan
PROPS

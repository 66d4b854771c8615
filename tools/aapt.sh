#!/usr/bin/env bash
# Build step run by the pom (generate-sources): puts the unpacked AARs' classes on the class path
# and has Debian's aapt make R.java (com.welvitor, com.welvitor.level1 and each AAR's package)
# and the resource package that Robolectric loads. The manifest's package is the app id
# (com.welvitor.govmrkt.dev.smart.river.chief, where WeChat sends its replies); the app's R stays
# com.welvitor.R.
set -euo pipefail
base=$1; target=$2
aars=$target/aar; gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen"
res=(-S "$base/src/main/res")
pkgs=com.welvitor.level1
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [ "$d" -nt "$a" ] || { rm -rf "$d"; unzip -o -q "$a" -d "$d"; }
  [ ! -f "$d/classes.jar" ] || unzip -o -q "$d/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
  for j in "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -o -q "$j" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --custom-package com.welvitor --extra-packages "$pkgs" -F "$target/resources.ap_"

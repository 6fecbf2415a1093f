#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven keeps AARs off the classpath, so this unpacks the
# classes of the AARs that dependency:copy-dependencies put in target/aar/{main,test} into
# target/classes and target/test-classes, and has aapt make R for the app and for each library
# with resources, and the resource package (resources.ap_) that Robolectric loads.
# Usage: bash build/aar.sh <target dir>
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
gen=$target/generated-sources/r
rm -rf "$aars/unpacked" "$gen"
mkdir -p "$target/classes" "$target/test-classes" "$gen"

unpack_classes() {  # $1: unpacked AAR, $2: classes folder
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

res_args=()
packages=()
for scope in main test; do
  for aar in "$aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$aars/unpacked/$scope/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ "$scope" = main ]; then
      unpack_classes "$dir" "$target/classes"
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
      fi
      if [ -d "$dir/res" ]; then
        # Debian's aapt (API 29) knows neither <id name> as a values element nor android:lStar.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
          -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
          -e '/<attr name="android:lStar"\s*\/>/d' {} +
        res_args+=(-S "$dir/res")
      fi
    else
      unpack_classes "$dir" "$target/test-classes"
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -S "$root/stubs/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.quanevo.cc5 --extra-packages "com.google.android.vending.expansion.downloader:$extra" \
  -J "$gen" -F "$target/resources.ap_"

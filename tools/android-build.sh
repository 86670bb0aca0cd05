#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to <target>/aar/{main,test}, puts their classes on
# the class paths, runs Debian's aapt over the app's and the libraries' resources (writing R classes
# and the resource apk Robolectric reads), and builds the native core stand-in with gcc.
# Usage: tools/android-build.sh <target dir> <framework-res.apk> <java.home>
set -euo pipefail
target=$1 framework=$2 jhome=$3
aars=$target/aar
res_args=() packages=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$aars/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      # aapt 1 knows no <id name="x"/> tag of aapt2; write it as an id item.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
gen=$target/generated-sources/r
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" -J "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" \
  -o "$target/native/libnativeJNI.so" stubs/nativeJNI/nativeJNI.c

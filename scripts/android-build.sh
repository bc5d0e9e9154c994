#!/usr/bin/env bash
# Android build steps Maven can't do by itself, called from exec-maven-plugin.
#
#   android-build.sh main BASEDIR BUILD_DIR
#       unpack every AAR copied to BUILD_DIR/aars/main-files (maven-dependency-plugin
#       copy-dependencies), unzip each AAR's classes.jar and libs/*.jar into
#       BUILD_DIR/classes, then run aapt over src/main/res + every AAR's res:
#       R.java for the app package and for each AAR package that has resources
#       (--extra-packages) into BUILD_DIR/generated-sources/r, and the resource apk
#       BUILD_DIR/iotnetswitcher-res.apk that Robolectric (binary resource mode) loads.
#   android-build.sh test BASEDIR BUILD_DIR
#       same unpacking for BUILD_DIR/aars/test-files (androidx.test AARs from
#       Robolectric), classes into BUILD_DIR/test-classes.
set -euo pipefail
MODE=${1:?main|test}
BASEDIR=${2:?basedir}
BUILD=${3:?build dir}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

case "$MODE" in
  main) CLASSES="$BUILD/classes" ;;
  test) CLASSES="$BUILD/test-classes" ;;
  *) echo "unknown mode $MODE" >&2; exit 2 ;;
esac
FILES="$BUILD/aars/$MODE-files"
AARS="$BUILD/aars/$MODE"

# 1. unpack each AAR into its own directory, and its jars into the class output dir
rm -rf "$AARS"; mkdir -p "$AARS" "$CLASSES"
shopt -s nullglob
for aar in "$FILES"/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$AARS/$name"
  for jar in "$AARS/$name/classes.jar" "$AARS/$name"/libs/*.jar; do
    # their META-INF holds only *.version / *.kotlin_module files (no MANIFEST.MF): keep them
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$CLASSES"; fi
  done
done
[ "$MODE" = main ] || exit 0

# 2. aapt
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
OUT_R="$BUILD/generated-sources/r"
OUT_APK="$BUILD/iotnetswitcher-res.apk"

res_args=(-S "$BASEDIR/src/main/res")   # leftmost -S wins: app first
pkgs=()
for dir in "$AARS"/*/; do
  dir=${dir%/}
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || { echo "no package in $dir/AndroidManifest.xml" >&2; exit 1; }
  res_args+=(-S "$dir/res")
  pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")

rm -rf "$OUT_R"; mkdir -p "$OUT_R"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$OUT_R" \
  --extra-packages "$extra" \
  -F "$OUT_APK"

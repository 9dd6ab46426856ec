#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes onto the class paths,
# makes R with Debian's aapt from src/main/res and the AARs' res, and writes Robolectric's test_config.
# Run with "classes" (process-test-classes), it only makes sure again that every AAR class is in place.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

all_there() { # $1 = entries, $2 = dir
  while read -r entry; do [ -e "$2/$entry" ] || return 1; done <<< "$1"
}

unpack() { # $1 = dir of AARs, $2 = class output dir
  mkdir -p "$2" "$T/aar"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ ! -e "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      touch "$dir/.done"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      classes=$(unzip -Z1 "$jar" | grep -v -e '^META-INF/' -e '/$' || true)
      [ -n "$classes" ] && ! all_there "$classes" "$2" || continue
      unzip -qo "$jar" -x 'META-INF/*' -d "$2"
      all_there "$classes" "$2" || { echo "android.sh: $jar was not wholly unpacked into $2" >&2; exit 1; }
    done
  done
}
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"
[ "${1:-}" != classes ] || exit 0

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/main/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$T/generated-sources/r" "$T/android" "$T/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${res_args[@]}" "${assets[@]}" \
  -J "$T/generated-sources/r" -F "$T/android/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

root=$(pwd)
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/android/resources.ap_
android_custom_package=com.ts.hongmenyan.user
PROPS

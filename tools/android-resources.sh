#!/usr/bin/env bash
# Run by the build in generate-sources: unpacks the AAR dependencies (their classes into
# target/classes, test-only ones into target/test-classes) and runs Debian's aapt once, making R
# for the app and every library and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r $t/android
res=(-S src/main/res)
pkgs=()
unpack() { # <aar> <classes dir>
  local d=$t/aar/$(awk -F/ '{print $(NF-3) "-" $NF}' <<< "$1")
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF'
  done
  [ "$2" = $t/classes ] || return 0
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
main=$(tr ':' '\n' < $t/aars-main.txt)
for a in $main; do unpack "$a" $t/classes; done
for a in $(tr ':' '\n' < $t/aars-test.txt); do
  grep -qxF "$a" <<< "$main" || unpack "$a" $t/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/android/resources.ap_

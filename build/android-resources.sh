#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied on the class path and writes R with Debian's aapt
# (apt-get install aapt android-framework-res). Called by Maven in generate-sources: $1 = build directory.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/aar"

# 1. unpack each AAR once; its classes go to classes (test-only AARs to test-classes)
libs=()
for aar in "$out"/aars/*.aar "$out"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dest=$out/classes
  case "$aar" in "$out"/test-aars/*) [ -e "$out/aars/$name.aar" ] && continue; dest=$out/test-classes ;; esac
  dir=$out/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    [ -d "$dir/res" ] && python3 "$base/build/android_r.py" fix-res "$dir/res"
  fi
  case "$aar" in "$out"/aars/*) [ -d "$dir/res" ] && libs+=("$dir") ;; esac
done
rm -rf "$out/aars" "$out/test-aars"

# 2. framework resources newer than Debian's framework-res.apk (API 30-35), ids read from android-all
if [ ! -e "$out/framework-extra.apk" ]; then
  python3 "$base/build/android_r.py" framework-extra "$out/android-all.jar" "$out/framework-extra"
  aapt package -f -x -M "$out/framework-extra/AndroidManifest.xml" -S "$out/framework-extra/res" -I "$fw" \
    -F "$out/framework-extra.apk" 2> >(grep -v "^ResourceType W" >&2)
fi

# 3. the app's resources and R, then an R for each library package with the app's ids
res=(-S "$base/src/main/res")
for dir in "${libs[@]}"; do res+=(-S "$dir/res"); done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r" "$out/r-txt"
aapt package -f --auto-add-overlay --no-version-vectors -m -M "$base/src/main/AndroidManifest.xml" \
  -I "$out/framework-extra.apk" -I "$fw" "${res[@]}" "${assets[@]}" \
  -J "$out/generated-sources/r" --output-text-symbols "$out/r-txt" -F "$out/resources.ap_" 2> >(grep -v "^ResourceType W" >&2)
python3 "$base/build/android_r.py" library-r "$out/r-txt/R.txt" "$out/generated-sources/r" "${libs[@]}"

#!/bin/bash
# Android resources with Debian's aapt (v1): unpacks the AARs that Maven copied to target/aars, makes
# their resources readable by aapt v1, generates the R classes and the resource APK that Robolectric
# loads, and puts the AARs' classes on the class path (target/classes; the test ones in target/test-classes).
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
out=$target/aar
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
# Packages whose R class is kept in src/main/java: aapt must not generate it.
kept=" androidx.drawerlayout androidx.lifecycle.runtime "
stamp=$target/aapt.stamp
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$aars" -newer "$stamp" -print -quit)" ]; then
  exit 0
fi
res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 does not read these AAPT2-era forms.
      find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
      find "$dir/res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#(<attr name="android:[A-Za-z_]+") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:[A-Za-z_]+")#<attr \1#g'
      find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
    fi
    classes=$target/classes
    case "$name" in monitor|espresso-idling-resource) classes=$target/test-classes ;; esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [[ "$kept" != *" $pkg "* ]] && [ -s "$dir/R.txt" ]; then
    packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --max-res-version 30 --extra-packages "$extra" \
  -I "$framework" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
touch "$stamp"

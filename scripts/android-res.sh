#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, generates R with aapt from src/main/res and the libraries'
# resources, and writes the classes.jar lists that the compiler and surefire read.
# Usage: android-res.sh <build dir> <android jar to link against>
set -euo pipefail
out=$1; android=$2
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
jars=(); res=(); pkgs=()
for f in "$out"/aar-files/*.aar; do
  d="$out/aar/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    # aapt2's short id form is unknown to aapt.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
  fi
  [ -f "$d/classes.jar" ] && jars+=("$d/classes.jar")
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --min-sdk-version 24 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -I "$android" -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out/generated-sources/r" -F "$out/resources.ap_"
{
  echo "aar.classes=$(IFS=:; echo "${jars[*]}")"
  echo "aar.classes.csv=$(IFS=,; echo "${jars[*]}")"
} > "$out/aar.properties"
echo "android_resource_apk=$(cd "$out" && pwd)/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"

#!/bin/bash
# Prepares what Maven's compilers and Robolectric take: the sources of the build (src/main/java less
# build/excluded-sources.txt), the AARs' classes and resources, the R classes and the resource apk (aapt).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Sources: every file of src/main/java that the list does not name.
rm -rf $T/included-sources && mkdir -p $T/included-sources
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > $T/all-sources.txt
grep -v '^\s*\(#\|$\)' build/excluded-sources.txt | sed 's/\s.*//' | sort -u > $T/excluded.txt || true
comm -23 $T/all-sources.txt $T/excluded.txt | (cd src/main/java && xargs -r cp --parents -t ../../../$T/included-sources)

# AARs: classes into the class folders, resources (made readable to aapt1) under target/aar-res.
mkdir -p $T/classes $T/test-classes $T/aar-res
tr ':' '\n' < $T/aars-compile.txt | grep . | sort > $T/aars-c.txt
tr ':' '\n' < $T/aars-test.txt | grep . | sort > $T/aars-t.txt
RES_ARGS=() PACKAGES=()
unpack() { # aar, class folder
  local aar=$1 out=$2 name tmp
  name=$(basename "$aar" .aar)
  tmp=$T/aar-unpacked/$name
  if [ ! -d "$tmp" ]; then
    mkdir -p "$tmp" && unzip -q -o "$aar" -d "$tmp"
    if [ -d "$tmp/res" ]; then
      find "$tmp/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|(<attr name="android:[^"]*")\s+format="[^"]*"|\1|g' \
        -e 's|<attr format="[^"]*"\s+(name="android:[^"]*")|<attr \1|g' {} +
      find "$tmp/res" -path '*/layout*/*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    fi
  fi
  [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  # Kotlin finds the top-level functions of the -ktx AARs (viewModels, bundleOf...) through these.
  [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" 'META-INF/*.kotlin_module' -d "$out" 2>/dev/null || true
  for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$tmp/res" ] && [ "$out" = "$T/classes" ]; then
    RES_ARGS+=(-S "$tmp/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
  fi
}
while read -r aar; do unpack "$aar" $T/classes; done < $T/aars-c.txt
comm -13 $T/aars-c.txt $T/aars-t.txt | while read -r aar; do unpack "$aar" $T/test-classes; done

# R classes and the resource apk.
EXTRA=$(printf '%s\n' com.tornelia.icedroidplus com.jallelor.sdk com.allatro.auth "${PACKAGES[@]}" | sort -u | paste -sd:)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  "${ASSETS[@]}" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.apk --extra-packages "$EXTRA"

# Robolectric's resources.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.tornelia.icedroidplus.core
PROPS

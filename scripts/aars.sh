#!/bin/bash
# Unpacks the AAR dependencies onto the class path and turns the app's and the libraries'
# resources into R classes and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars/x $T/generated-sources/r $T/aapt
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aapt $T/generated-test-resources/com/android/tools
res=(); pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aars/x/$(basename "$aar" .aar)
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d $out; fi
    done
    [ $kind = test ] && continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
    # the androidx resources clash with the support library's attributes: their R only
    case "$(basename "$aar")" in androidx.*) continue;; esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/aapt/resources.ap_
# the first commit holds this package's Manifest class
rm -f $T/generated-sources/r/com/zendetra/landlordmanage/Manifest.java
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_custom_package=com.zendetra.landlordmanage
PROPS

#!/bin/bash
# Unpacks the aar dependencies (classes into target/classes, res for aapt),
# compiles the resources with Debian's aapt into R classes and target/resources.ap_,
# and tells Robolectric where they are.
set -e
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES_ARGS=(-S src/main/res)
PKGS=com.lorretor.android.core:com.lorretor.android.pressstateviews:com.lorretor.android.typefaceviews:com.lorretor.android.blurview:com.lorretor.android.drawerlayout
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    # Android 10's aapt knows neither <id> tags nor attributes newer than API 29
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="\([^"]*\)">\s*</id>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d' {} +
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$PKGS" --custom-package com.jallafen.android.common \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.jallafen.android.common
PROPS

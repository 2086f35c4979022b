#!/bin/bash
# Unpacks the AARs, builds R classes and resources.ap_ with aapt 1, writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target S=() P=com.codesncoins.ff
for a in $t/aar/*.aar; do
  d=${a%.aar}; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $t/classes; done
  [ ! -d "$d/res" ] || S+=(-S "$d/res")
  P+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
find $t/aar -path '*/res/values*/*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
# The apk's manifest carries the applicationId that BuildConfig gives
A=$(grep -o 'APPLICATION_ID = "[^"]*"' src/main/java/com/ixritec/common/BuildConfig.java | cut -d'"' -f2)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${S[@]}" --extra-packages $P --rename-manifest-package $A -J $t/generated-sources/r -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/generated-sources/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ixritec.common\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties

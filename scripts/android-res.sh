#!/bin/bash
# Build step (run by Maven in generate-sources): puts the AARs' classes on the class path
# (target/classes), then runs Debian's aapt over src/main/res and the AARs' res/ to make R.java
# for the app and each library package, and the resource apk that Robolectric loads.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-res $T/generated-sources/r
if [ ! -f $T/aar-res/.unpacked ]; then
  for a in $T/aar/*.aar; do
    n=$(basename "$a" .aar); d=$T/aar-res/$n; mkdir -p $d
    unzip -q -o "$a" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d $d 2>/dev/null || true
    [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*' || true
    for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*' || true; done
  done
  touch $T/aar-res/.unpacked
fi
S=(-S src/main/res); PKGS=()
for d in $T/aar-res/*/; do
  if [ -d $d/res ] && [ -s $d/R.txt ]; then
    S+=(-S $d/res)
    PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I $FW -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dalvadex.shangm
P

#!/bin/bash
# Android resources for a plain-Maven build, with Debian's aapt (v1). Maven runs it in generate-sources,
# after maven-dependency-plugin has copied every AAR dependency (all scopes) to target/aar/.
# It unzips the AARs, puts their classes into target/classes, writes R.java for the app and for every
# library into target/generated-sources/r, and packages target/resources.ap_ (resources + assets), which
# Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
APP_R_PACKAGE=com.selsalor.tools.controlcenterOS      # package of the app's R; the manifest's package is the applicationId
FW=/usr/share/android-framework-res/framework-res.apk  # Android 10 (API 29) framework resources
T=target
command -v aapt >/dev/null && [ -f $FW ] || { echo "android-res.sh: needs 'apt-get install aapt android-framework-res'" >&2; exit 1; }
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else f=$(realpath "$1"); (cd "$2" && jar xf "$f"); fi; }

# 1. Unzip each AAR into target/aar/<name>/ and its classes (classes.jar, libs/*.jar) into target/classes.
mkdir -p $T/classes
for a in $T/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d" && unz "$a" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unz "$j" $T/classes; fi
  done
  # aapt v1 knows neither <id name=".."/> nor a format on a framework attr (android:..) in a styleable
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
  fi
done

# 2. A stub 'android' package holding the framework attributes newer than API 29 that the AARs use, under
#    their real ids, so that aapt v1 can link against them (androidx.core >= 1.7 uses android:lStar, API 31).
#    Another one: its id is  javap -constants -cp <android-all jar> 'android.R$attr' | grep ' NAME ='  in hex.
mkdir -p $T/android-stub/res/values
echo '<manifest package="android"/>' > $T/android-stub/AndroidManifest.xml
cat > $T/android-stub/res/values/attrs.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/> <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $T/android-stub/AndroidManifest.xml -S $T/android-stub/res -F $T/android-stub.apk

# 3. R.java for the app and for each library with resources (R.txt not empty), and the resources apk.
RES=() PKGS=()
for d in $T/aar/*/; do
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
APP=(); if [ -d src/main/res ]; then APP=(-S src/main/res); fi        # the app's own resources win over the AARs'
if [ -d src/main/assets ]; then APP+=(-A src/main/assets); fi
rm -rf $T/generated-sources/r $T/resources.ap_ && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I $FW -I $T/android-stub.apk \
  "${APP[@]}" "${RES[@]}" \
  --custom-package $APP_R_PACKAGE --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_ 2> >(grep -v '^ResourceType W' >&2)

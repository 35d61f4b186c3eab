#!/bin/bash
# Build step: puts each AAR's classes on the class path (target/classes) and runs aapt to make the R classes
# and the resource apk that Robolectric loads. Called by pom.xml (generate-sources).
set -e
base="$1"; target="$2"; kae="$3"
[ -f "$target/kotlin-android-extensions.jar" ] || python3 "$base/build/relocate_kae.py" "$kae" "$target/kotlin-android-extensions.jar"
aars="$target/aars"; gen="$target/generated-sources/r"; cfg="$target/test-config/com/android/tools"
mkdir -p "$target/classes" "$gen" "$cfg"
# R packages the code imports besides the app's own (one set of resources serves them all)
packages="com.hyphenate.easeui:com.iqiyi.passport.res:org.velreren.android.video.ui.account:com.iqiyi.psdk.base:com.iqiyi.psdk.res:com.renvaza.rtc:com.iqiyi.uikit:com.iqiyi.psdkbase.res:com.iqiyi.passport.ui:com.iqiyi.cola.passport:com.iqiyi.account.res:org.velreren.context:org.velreren.basecore.widget.res:com.iqiyi.psdk.ui:com.iqiyi.passport.resources:com.iqiyi.passport.resource:com.iqiyi.passport.base"
resargs=()
for a in "$aars"/*.aar; do
  d="${a%.aar}"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ ! -f "$d/.unpacked" ]; then
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes" -x 'META-INF/*'; done
    touch "$d/.unpacked"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resargs+=(-S "$d/res")
done
# The app's assets (placeholders for the Lottie animations and fonts the screens load) go into the apk too
[ -d "$base/src/main/assets" ] && resargs+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$packages" \
  -F "$target/resources.ap_"
python3 "$base/build/id_holders.py" "$gen"
cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.iqiyi.cola
PROPS
# TLS certificate and trust store for the stand-in servers
bash "$base/build/standin-tls.sh" "$base" "$target"

#!/bin/bash
# Unpacks the AARs (classes into target/classes), and runs aapt over src/main/res and every AAR's res:
# R.java for the app package, for each AAR package and for the project's own R packages, and the
# resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
out=target/generated-sources/r; mkdir -p $out target/test-classes/com/android/tools target/classes
for a in target/aar-files/*.aar; do
  d=target/aars/$(basename "$a" .aar); mkdir -p "$d"
  (cd "$d" && jar xf "$OLDPWD/$a")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "$OLDPWD/$d/classes.jar")
done
args=(); pkgs=(ru.cn.tv ru.renritec.rutubeplayer ru.dorvolio.peerstvuikit ru.dorvolio.reminder ru.cn.draggableview)
for d in target/aars/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" -o -f "$d/R.txt" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $out -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ru.onlain.tv.mobile.moe
P

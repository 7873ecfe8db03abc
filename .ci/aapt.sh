#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies and makes R for the app and for each library package with aapt.
set -e
S=''; P=''
for a in target/aar-files/*.aar target/aar-files/*.apklib; do
  [ -f "$a" ] || continue
  n=$(basename "$a"); n=${n%.*}
  d=target/apklib/$n; case "$a" in *.aar) d=target/aar/$n;; esac
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_

#!/usr/bin/env bash
# Run by the pom in target/: unpacks each AAR that Maven copied to aar/, puts its classes.jar on the
# class path (classes/, or test-classes/ for Robolectric's androidx.test library), and has Debian's
# aapt build R.java and the resource apk from src/main/res and every AAR's res.
set -e
res=''; pkgs=''
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -q "$a" -d "$d"
  out=classes; case $a in aar/androidx.test.*) out=test-classes;; esac
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  [ ! -d "$d/res" ] || res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_

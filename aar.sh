#!/bin/bash
# Run by pom.xml before compiling: puts the AARs' classes on the class path, makes R and the
# resource APK with aapt, and tells Robolectric where they are.
set -e
cd target
res= pkgs=
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -q $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && res="$res -S $d/res" && pkgs=$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
mkdir -p r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res --extra-packages ${pkgs#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $PWD/resources.ap_ ${PWD%/*}/src/main/AndroidManifest.xml \
  > test-classes/com/android/tools/test_config.properties

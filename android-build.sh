#!/usr/bin/env bash
# Gradle's work, before `mvn test`.
set -e
cd "$(dirname "$0")"
capacitor=$PWD/target/npm/node_modules/@capacitor/android/capacitor/src/main
[ -d "$capacitor" ] || npm install --prefix target/npm @capacitor/android@7.6.10

# Each library alone: Maven can't resolve androidx transitively. Groups not under org. are androidx's.
for coordinates in activity:activity:1.9.2 annotation:annotation-jvm:1.8.1:jar appcompat:appcompat:1.7.0 \
  appcompat:appcompat-resources:1.7.0 arch.core:core-common:2.2.0:jar arch.core:core-runtime:2.2.0 \
  collection:collection-jvm:1.4.2:jar coordinatorlayout:coordinatorlayout:1.2.0 core:core:1.15.0 \
  drawerlayout:drawerlayout:1.0.0 fragment:fragment:1.8.4 lifecycle:lifecycle-common:2.6.2:jar \
  lifecycle:lifecycle-runtime:2.6.2 lifecycle:lifecycle-viewmodel:2.6.1 lifecycle:lifecycle-viewmodel-savedstate:2.6.1 \
  savedstate:savedstate:1.2.1 vectordrawable:vectordrawable:1.1.0 webkit:webkit:1.12.1 test:monitor:1.8.0 \
  org.apache.cordova:framework:10.1.1 org.jetbrains.kotlin:kotlin-stdlib:1.8.22:jar; do
  IFS=: read -r group artifact version type <<< "$coordinates"
  [[ $group == org.* ]] || group=androidx.$group
  file=target/libraries/$artifact-$version.${type:-aar}
  [ -f "$file" ] || curl -sSf --create-dirs -o "$file" "https://repo1.maven.org/maven2/${group//.//}/$artifact/$version/${file##*/}"
  [ -n "$type" ] || { unzip -qo "$file" -d "${file%.aar}" && file=${file%.aar}/classes.jar; }
  unzip -qo "$file" -d target/classes
done

# aapt v1 knows neither <id name=".."/> tags nor API 31's android:lStar.
sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' \
  -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' target/libraries/*/res/values/values.xml

# The committed R.java's ids, for aapt.
mkdir -p target/public/values
sed -n -e '1i<resources>' -e '/class/h' -e '/static int/{G; s/.*int \(\w*\) = \(\w*\);\n.*class \(\w*\).*/<public type="\3" name="\1" id="\2"\/>/' \
  -e '/"style"/s/_/./g; p}' -e '$a</resources>' src/main/java/com/minelio/app/R.java > target/public/values/public.xml

rm -rf target/sources && mkdir target/sources && cp -rs "$PWD/src/main/java/." "$capacitor/java/." target/sources
aapt package -f -m -J target/sources -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S target/public -S "$capacitor/res" $(printf -- '-S %s ' target/libraries/*/res) \
  -A src/main/assets -A "$capacitor/assets" --auto-add-overlay --custom-package com.getcapacitor.android -F target/app.apk \
  --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' target/libraries/*/AndroidManifest.xml | paste -sd:)"

#!/usr/bin/env bash
# Run by Maven before compiling: Debian's aapt packages the manifest and res/ (R.java and the
# resource apk that Robolectric's binary resource mode reads), and gcc builds the native stand-in.
# Arguments: the build JDK's home and framework-res.apk.
set -euo pipefail
jdk=$1 framework=$2
mkdir -p target/generated-sources/r target/test-classes/com/android/tools target/native
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -I "$framework" \
  -J target/generated-sources/r -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=app.alvivan\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > target/test-classes/com/android/tools/test_config.properties
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
  stubs/native/alvivan_usb.c -o target/native/libalvivan_usb.so -lm

#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin would: puts the classes of the AARs (copied to
# target/aar by the pom) on the class paths, makes the libraries' R classes and the resources apk
# with Debian's aapt, and writes the test_config.properties through which Robolectric finds the app.
set -euo pipefail
t=target; x=$t/aar/x; rm -rf $x $t/gen; mkdir -p $x $t/gen $t/classes $t/test-classes/com/android/tools
res=(); packages=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  d=$x/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  out=$t/classes; [[ $aar == */test/* ]] && out=$t/test-classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's|<id name=|<item type="id" name=|g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
# The app's own R.java is the hand-written one in src/main/java.
rm $t/gen/com/renreria/mobile/R.java
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.renreria.mobile\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties

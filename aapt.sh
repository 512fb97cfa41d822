#!/bin/sh
# Run by Maven (generate-sources): puts each AAR's classes on the class path, makes R for the app
# and every AAR with aapt, and tells Robolectric where the manifest and the resources are.
set -e
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
S=""; P=""
for a in "$T"/aar/*.aar; do
	d=${a%.aar}; mkdir -p "$d"; (cd "$d" && jar xf "$a")
	[ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar")
	[ -d "$d/res" ] && S="$S -S $d/res"
	[ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" \
	-J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
	"$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"

#!/bin/bash
# Build step (generate-sources): puts the AARs' classes on the class paths, makes R with
# Debian's aapt, builds the empty stand-ins of the scan engine's native libraries and
# tells Robolectric where the manifest and the resources are.
set -e
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools" "$t/native"
res=() packages=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    # androidx.test AARs come with Robolectric: test class path only
    out=$t/classes
    case $name in monitor-*|espresso-*) out=$t/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ "$out" = "$t/classes" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
# aapt writes a Manifest.java for the declared <permission>; the app's own one is in src/main/java
find "$t/generated-sources/r" -name Manifest.java -delete
for lib in gnustl_shared opencv_java3 anylineCore; do
    gcc -shared -fPIC -x c /dev/null -o "$t/native/lib$lib.so"
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"

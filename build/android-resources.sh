#!/usr/bin/env bash
# Called by Maven (generate-sources) after the AARs were copied to <build dir>/aars.
# Unzips each AAR, puts its classes.jar (and libs/*.jar) into <build dir>/classes, then makes the
# app's R, the libraries' R classes and resources.ap_ with ONE aapt call (the app's res first),
# and writes the test_config.properties Robolectric looks for.
# Usage: android-resources.sh <build dir> <framework-res.apk>   (run from the project root)
set -euo pipefail
out=$1
framework=$2
root=$(pwd)
manifest=$root/src/main/AndroidManifest.xml
gen=$out/generated-sources/r
mkdir -p "$out/aar" "$out/classes" "$gen" "$out/test-classes/com/android/tools"

res_args=(-S "$root/src/main/res")
packages=()
for aar in "$out"/aars/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*'
        done
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    # Libraries whose R.txt lists entries get an R class in their own package.
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" -A "$root/src/main/assets" \
    -I "$framework" -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=com.obdetro.kavalansos
PROPS

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (classes onto the class path, res and assets for aapt),
# then compiles the app's resources with theirs: R for the app and each library package, and the resources .ap_
# that Robolectric loads.
set -euo pipefail
target=$1
work=$target/aars/unpacked
res=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
packages=()
for scope in main test; do
    out=$target/classes
    [ $scope = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target"/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$work/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ ! -e "$jar" ] || unzip -q -o "$jar" -d "$out"
        done
        [ $scope = test ] && continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
        [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

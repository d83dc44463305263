#!/usr/bin/env bash
# Build step run by maven-antrun (generate-sources): puts the classes of every AAR that Maven
# copied to target/aar (compile) and target/aar-test (test only) on the class path, and runs
# Debian's aapt over the app's and the AARs' resources to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

unpack() { # aar, class dir
    local name dir
    name=$(basename "$1" .aar)
    dir="$T/aar-x/$name"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # exit code 11: a jar that holds nothing but META-INF
        [ ! -f "$jar" ] || unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
    done
}

res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
    unpack "$aar" "$T/classes"
    dir="$T/aar-x/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "$T"/aar-test/*.aar; do
    [ -f "$T/aar/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" -A src/main/assets -A "$T/generated-assets" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$extra:android.support.v7.mediarouter"

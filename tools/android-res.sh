#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR in target/aars on the
# class path (target/classes) and makes R for the app and each library, and the resource APK
# (target/resources.ap_, assets included) that Robolectric reads, with Debian's aapt.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

res=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs+=("$pkg")
    # These two repeat support 28's attributes; their R still comes through --extra-packages.
    case "$name" in
        core-1.0.0|coordinatorlayout-1.0.0) ;;
        *) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;;
    esac
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

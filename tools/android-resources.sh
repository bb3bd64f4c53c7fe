#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path
# (target/classes) and runs Debian's aapt over the app's res and the AARs' res: it writes the
# R classes and target/resources.ap_, which Robolectric reads (test_config.properties).
# Usage: android-resources.sh <build dir> <R sources dir>
set -euo pipefail
target=$1
rdir=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$rdir"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    out="$target/aar/$name"
    if [ ! -d "$out" ]; then
        mkdir -p "$out"
        unzip -q -o "$aar" -d "$out"
    fi
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    # androidx.core is there for NumberPicker's classes only: its res clashes with support-compat's
    case "$name" in androidx.core.*) continue ;; esac
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_args+=(-S "$out/res")
    fi
    if [ -s "$out/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    fi
done

rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    -F "$target/resources.ap_" \
    -J "$rdir" \
    --extra-packages "$extra"

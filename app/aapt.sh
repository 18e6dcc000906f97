#!/bin/bash
# Runs aapt over the app's manifest, res/ and assets/ and over each AAR's res/ (unpacked by the
# libs module). Writes R for the app (com.vallalix.android.msense), for com.vallalix.android.m_sense
# and for each library package, and the resources apk that the tests' test_config.properties names.
# Usage: aapt.sh <project root> <unpacked AARs> <R output dir> <resources apk>
set -euo pipefail
root=$1; aars=$2; gen=$3; apk=$4
framework=/usr/share/android-framework-res/framework-res.apk
packages=com.vallalix.android.m_sense
args=()
for dir in "$aars"/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
mkdir -p "$gen" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${args[@]}" "${assets[@]}" -I "$framework" -F "$apk" --extra-packages "$packages"

#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes into target/classes, and has Debian's aapt compile the resources into target/resources.apk
# (read by Robolectric) and make the R classes of this project and of the AARs.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res=(-S src/main/res)
packages=com.setik.kampertee:com.itmovislab.eugamesceremonyar
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d target/classes; fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.apk

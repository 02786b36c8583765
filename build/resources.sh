#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes and compiles the app's resources with Debian's aapt:
# R.java for the app and for the library packages that use their own R, and the resource apk that
# Robolectric reads (target/test-classes/com/android/tools/test_config.properties points at it).
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
main="$base/src/main"
mkdir -p "$target/classes" "$target/aar-res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(-S "$main/res")
packages=()
for aar in "$target"/aar/*.aar; do
    name="$(basename "$aar" .aar)"
    out="$target/aar-res/$name"
    if [ ! -d "$out" ]; then
        mkdir -p "$out"
        unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$out" 2>/dev/null || true
        [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$target/classes" >/dev/null
        # This aapt knows ids only in their long form.
        find "$out" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    fi
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_args+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" "${res_args[@]}" -A "$main/assets" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
# The app keeps its own Manifest class (src/main/java); the library packages need none.
find "$target/generated-sources/r" -name Manifest.java -delete
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=com.aldatec.aldatec
android_merged_assets=$main/assets
PROPS

#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR, puts its classes into target/classes,
# patches the three things aapt v1 rejects in the AARs' resources, then links all resources with aapt
# into R classes (target/generated-sources/r) and target/android/resources.ap_ for Robolectric.
set -euo pipefail
t=target
mkdir -p "$t/aars" "$t/classes" "$t/generated-sources/r" "$t/android"
res=()
packages=()
for aar in $(tr ':' ' ' < "$t/aars.txt"); do
    dir="$t/aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
            find "$dir/res" -name '*.xml' ! -path '*/values*/*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/android/resources.ap_" \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -A src/main/assets

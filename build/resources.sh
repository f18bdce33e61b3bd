#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin at generate-sources).
# Unpacks the AARs that build-classpath listed, puts their classes on the class path, links
# src/main/res with their res/ through Debian's aapt, and writes R.java plus Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res-gen
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/res-gen

unpack() { # aar, classes dir -> prints the aar's unpacked folder
    local d=$T/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    echo "$d"
}

res_args=() packages=(com.fendebex.cn)
IFS=: read -ra main_aars < <(cat $T/aars.txt; echo)
for aar in "${main_aars[@]}"; do
    [ -n "$aar" ] || continue
    d=$(unpack "$aar" $T/classes)
    [ -d "$d/res" ] || continue
    # aapt 10 reads none of: <id name=".."/>, format on an android: attr, @id/ forward references
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$pkg" in androidx.cardview|androidx.recyclerview) ;; *) packages+=("$pkg") ;; esac
done
IFS=: read -ra test_aars < <(cat $T/test-aars.txt; echo)
for aar in "${test_aars[@]}"; do
    [ -n "$aar" ] && ! grep -qF "$aar" $T/aars.txt && unpack "$aar" $T/test-classes > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
assets=() && [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J $T/res-gen -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${res_args[@]}" \
    --auto-add-overlay --custom-package com.fendebex.puzzle --extra-packages "$extra" \
    "${assets[@]}" -F $T/resources.ap_
# aapt 10 needs attr at type 1; the committed R classes hold it at type 3
python3 build/swap_types.py $T/resources.ap_ $T/res-gen
rm -rf $T/generated-sources/r && cp -r $T/res-gen $T/generated-sources/r

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fendebex.puzzle
EOF

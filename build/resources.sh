#!/usr/bin/env bash
# Build step, run by Maven in generate-sources. It unpacks the AARs that Maven copied to
# target/aars (their classes onto the class paths, their res/ for aapt), copies the fonts that the
# app opens from a Debian font package, generates R.java for the app and every AAR with Debian's
# aapt, and packs the resource file that Robolectric loads (named in test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FONT=/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets/fonts
res=()
pkgs=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    case $name in
        monitor-*|espresso-*) dest=$T/test-classes ;;
        *) dest=$T/classes ;;
    esac
    if [ ! -f "$dir/.done" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
        done
        touch "$dir/.done"
    fi
    if [ "$dest" = $T/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for f in leiturasans_grot_1.otf leiturasans_grot_2.otf leiturasans-grot_3.otf leiturasans-grot_4.otf; do
    cp "$FONT" $T/assets/fonts/$f
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $T/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
top=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/$T/assets
android_resource_apk=$top/$T/resources.ap_
android_custom_package=com.lanbetra.mocak
PROPS

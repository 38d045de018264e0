#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and links
# the app's resources with theirs through Debian's aapt. Run by the pom in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/assets $T/classes $T/test-classes $T/generated-sources/r $T/generated-test-resources/com/android/tools

# Dependents come before their dependencies, so that their values win.
order="ccp material constraintlayout play-services-location play-services-base play-services-basement appcompat-1"
aars=$(for o in $order; do ls $T/aars/main/$o*.aar; done; ls $T/aars/main/*.aar | sort)
res_dirs=(-S src/main/res)
packages=()
for aar in $(echo "$aars" | awk '!seen[$0]++') $T/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    [ -d "$dir" ] && continue
    unzip -q -o "$aar" -d "$dir"
    case "$aar" in */test/*) classes=$T/test-classes ;; *) classes=$T/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
    if [ -d "$dir/res" ] && [ "$classes" = $T/classes ]; then
        # aapt 1 rejects a framework attribute re-declared with a format.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_dirs[@]}" -A $T/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_

# The app's own R.java, with its ids pinned in public.xml, is the one compiled.
rm $T/generated-sources/r/solutions/hubner/isa7/R.java

cat > $T/generated-test-resources/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=solutions.hubner.isa7
EOF

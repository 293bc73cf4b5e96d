#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied under target/aars, puts their classes on the class
# path, and runs Debian's aapt over the app's and the libraries' resources to make R and the
# resource apk that Robolectric loads. Called by the pom (maven-antrun-plugin) with target/ as $1.
set -euo pipefail
target=$1
app_package=com.elvalio.mobiledialer.speed.rocket
framework=/usr/share/android-framework-res/framework-res.apk
apk=$target/resources.ap_

if [ -f "$apk" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$target/aars" -newer "$apk" | head -1)" ]; then
    exit 0
fi

mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar" "$target/aar-test"
res_args=(-S src/main/res)
packages=com.karumi.dexter

unpack_classes() { # aar dir, class output dir
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -x 'module-info.class' 'META-INF/*' -d "$2"
    done
    return 0
}

for aar in "$target"/aars/main/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    unpack_classes "$dir" "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects these forms; each is rewritten to one it reads.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e '
            s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
            s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
            s/(<attr[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
            s/(<attr)\s+format="[^"]*"(\s+name="android:[^"]*")/$1$2/g;' {} +
        find "$dir/res" -name '*.xml' -path '*/layout*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
        res_args+=(-S "$dir/res")
        packages=$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    fi
done

for aar in "$target"/aars/test/*.aar; do
    [ -f "$aar" ] || continue
    dir=$target/aar-test/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    unpack_classes "$dir" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$apk"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(realpath "$apk")
android_custom_package=$app_package
EOF

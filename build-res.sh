#!/bin/sh
# Android resources for the Maven build (run by exec-maven-plugin in generate-sources).
# Each AAR in target/aar gives its classes to target/classes and its res/ to the link; Debian's
# aapt2 links them with src/main/res against framework-res.apk into target/app.ap_ (read by
# Robolectric) and writes R.java for the app, com.ai.face, com.ai.face.lib and every AAR package
# whose classes read their R. androidx.recyclerview keeps its first-commit R.java, so its ids are
# pinned by stable-ids.txt and no R is generated for it.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/res-flat $T/generated-sources/r
mkdir -p $T/aar-x $T/res-flat $T/generated-sources/r $T/classes
OVERLAYS=""
PACKAGES="com.ai.face:com.ai.face.lib"
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    done
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
        OVERLAYS="$OVERLAYS -R $T/res-flat/$name.zip"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    path=$(echo "$pkg" | tr . /)
    if [ "$pkg" != "androidx.recyclerview" ] && [ -f "$dir/classes.jar" ] \
            && unzip -p "$dir/classes.jar" | grep -a -q "$path/R\\$"; then
        PACKAGES="$PACKAGES:$pkg"
    fi
done
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
aapt2 link -o $T/app.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
    $OVERLAYS -R $T/res-flat/app.zip --auto-add-overlay \
    --stable-ids stable-ids.txt --java $T/generated-sources/r --extra-packages "$PACKAGES"

#!/usr/bin/env bash
# Run by Maven (generate-sources) after maven-dependency-plugin has copied the AARs to target/aar:
# unpacks their classes into target/classes, links their resources with the app's through Debian's
# aapt into target/app.ap_ (read by Robolectric), and compiles their R classes. The app's own R is
# the first commit's src/main/java/com/draviza/myapplication/R.java, so aapt's copy of it is dropped.
set -euo pipefail
aars=target/aar classes=target/classes gen=target/generated-r
rm -rf "$gen" && mkdir -p "$classes" "$gen"
res=() packages=()
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    # What aapt 1 rejects in these libraries' resources.
    rm -rf "$dir"/res/*-v3[1-9] "$dir"/res/*-v3[1-9]-* "$dir"/res/*-v[4-9][0-9]*
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' \
        -e 's/<id name=/<item type="id" name=/' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" name="\1">\2<\/item>/' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J "$gen" -F target/app.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm "$gen/com/draviza/myapplication/R.java"
find "$gen" -name R.java -print0 | xargs -0 javac -nowarn -d "$classes"

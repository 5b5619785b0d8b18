#!/usr/bin/env bash
# Run by Maven (generate-sources): lays out the sources that are compiled (src/main/java less
# build/excluded.txt), unpacks the AARs onto the class path, merges their manifests with the
# app's, and links the Android resources with Debian's aapt2, which also writes R for the app and
# for every library package.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/res $T/flat $T/generated-sources/r

# 1. The sources that are compiled.
rm -rf $T/src-main && mkdir -p $T/src-main
(cd src/main/java && find . -type f | sed 's|^\./||' | LC_ALL=C sort) > $T/all-sources.txt
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build/excluded.txt | LC_ALL=C sort -u > $T/excluded-sorted.txt
LC_ALL=C comm -23 $T/all-sources.txt $T/excluded-sorted.txt > $T/included.txt
(cd src/main/java && tar cf - -T ../../../$T/included.txt) | (cd $T/src-main && tar xf -)

# 2. AARs: classes onto the class path, resources compiled.
packages=()
libflats=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes; done
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
    flat=$T/flat/$name.zip
    if [ ! -f "$flat" ]; then
      rm -rf "$T/res/$name" && cp -r "$dir/res" "$T/res/$name"
      find "$T/res/$name" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
      { grep -rl 'android:lStar' "$T/res/$name" || true; } | xargs -r sed -i 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g'
      aapt2 compile --dir "$T/res/$name" -o "$flat"
    fi
    libflats+=(-R "$flat")
  fi
done

# 3. Assets, with the shipped database built from its SQL.
rm -rf $T/assets && mkdir -p $T/assets/databases
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
python3 -c 'import sqlite3,sys; c=sqlite3.connect(sys.argv[2]); c.executescript(open(sys.argv[1]).read()); c.commit()' \
  src/main/sql/diary.sql $T/assets/databases/diary.db

# 4. The app's own resources, linked over the libraries' with the merged manifest (the app's
#    and the shipped AARs', as a device build merges them). Debian's aapt2 (API 29) knows no
#    <queries> or <property>: it keeps them, with a warning.
python3 build/merge-manifest.py src/main/AndroidManifest.xml $T/aar pom.xml $T/AndroidManifest.xml
rm -f $T/flat/app.zip
if [ -d src/main/res ]; then aapt2 compile --dir src/main/res -o $T/flat/app.zip; fi
app=()
[ -f $T/flat/app.zip ] && app=(-R $T/flat/app.zip)
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.cyvavel.caloriecounter$' | sort -u | paste -sd: -)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt2 link -o $T/resources.ap_ -I $FW --manifest $T/AndroidManifest.xml --warn-manifest-validation --auto-add-overlay \
  "${libflats[@]}" "${app[@]}" --java $T/generated-sources/r --extra-packages "$extra" \
  --non-final-ids --stable-ids build/stable-ids.txt -A $T/assets

# 5. Robolectric reads the linked resources and assets from here.
mkdir -p $T/test-classes/com/android/tools
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/$T/AndroidManifest.xml
android_merged_assets=$root/$T/assets
android_custom_package=com.cyvavel.caloriecounter
EOF

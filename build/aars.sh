#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes
# (on the compile and test class paths), their res/ go to Debian's aapt, which makes R
# (target/gen) and the resource package that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
mkdir -p "$t/classes" "$t/gen" "$t/test-classes/com/android/tools"
framework=/usr/share/android-framework-res/framework-res.apk
resargs=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'; done
    # aapt 1 does not read <id name="..."/> in values
    [ -d "$dir/res" ] && grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resargs+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# AARs that only the tests use (Robolectric's): classes only
for aar in "$t"/test-aars/*.aar; do
  [ -f "$t/aars/$(basename "$aar")" ] && continue
  dir=$t/test-aar/$(basename "$aar" .aar)
  [ -d "$dir" ] && continue
  mkdir -p "$dir" "$t/test-classes"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$t/gen" -M src/main/AndroidManifest.xml \
  "${resargs[@]}" "${assets[@]}" -I "$framework" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.privilia.android.allmylocations
PROPS

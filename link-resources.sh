#!/usr/bin/env bash
# Build step that Maven runs (antrun) after copy-dependencies has put the AARs in target/aars:
# their classes go into target/classes, and Debian's aapt links the app's resources with theirs,
# making R for the app and for each library package, and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/target"
res=() pkgs=()
for aar in aars/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  if [ -d "$dir/res" ]; then
    # Debian's aapt rejects <id name="…"/>; <item type="id" …/> means the same.
    find "$dir/res" -name '*.xml' -exec sed -i 's#<id name=#<item type="id" name=#; s#</id>#</item>#' {} +
    res+=(-S "$dir/res")
  fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J generated-sources/r -F app.apk
echo "android_resource_apk=$PWD/app.apk" > test-classes/com/android/tools/test_config.properties

#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) as: bash aapt.sh ${project.build.directory}
# Needs Debian's aapt, android-framework-res and unzip.
#  1. unpacks the AARs that maven-dependency-plugin copied to $T/aar/main and $T/aar/test, and
#     puts the classes of its classes.jar (and libs/*.jar) into $T/classes (main) or
#     $T/test-classes (test), which javac and Surefire already have on their class paths;
#  2. runs aapt over src/main/res + every main AAR's res/: R.java for the app and for every
#     library package, and the compiled resource apk that Robolectric loads;
#  3. writes com/android/tools/test_config.properties, which points Robolectric at that apk.
set -euo pipefail
T=$1
pkg() { sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$1"; }
res=(-S src/main/res)
pkgs=("$(pkg src/main/AndroidManifest.xml)")
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ $scope = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      pkgs+=("$(pkg "$d/AndroidManifest.xml")")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)   # app package too: harmless

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"

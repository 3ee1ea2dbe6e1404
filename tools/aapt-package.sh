#!/usr/bin/env bash
# Android steps of the Maven build (run by maven-antrun-plugin in generate-sources):
#  1. extracts every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#     into a folder beside it (the folder name is the AAR's name without ".aar");
#  2. runs Debian's aapt (v1): packages AndroidManifest.xml + src/main/res (+ each main
#     AAR's res/ as an auto-added overlay) + src/main/assets into
#     target/android/resources.ap_, which Robolectric loads through
#     com/android/tools/test_config.properties, and writes R.java for the app package
#     and, via --extra-packages, for every AAR whose R.txt is non-empty (library classes
#     read e.g. android.support.v7.recyclerview.R at run time);
#  3. the same for the pull-to-refresh apklib copied to target/apklib (its src/ is a
#     source root of the build, its res/ is linked) and for stubs/res, whose R packages
#     are listed in stubs/r-packages.txt.
# Usage: aapt-package.sh <basedir> <build directory> <JDK home>
set -euo pipefail
basedir=$1
target=$2
jdk=$3
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$target/generated-sources/r
out=$target/android

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. extract the AARs (again only when the .aar is newer than its folder's stamp)
while IFS= read -r aar; do
  dir=${aar%.*}
  if [ ! -f "$dir/.extracted" ] || [ "$aar" -nt "$dir/.extracted" ] || [ "$basedir/tools/pulltorefresh.patch" -nt "$dir/.extracted" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && "$jdk/bin/jar" xf "$aar")
    # The served pull-to-refresh 2.1.1 lacks two things the app's refresh callbacks rely on:
    # isHeaderShown() (a pull-down reloads, a pull-up loads the next page) and setRefreshing()
    # calling the refresh listener (the screens start their first load that way).
    # tools/pulltorefresh.patch adds both to PullToRefreshBase.
    if [ -f "$dir/src/com/handmark/pulltorefresh/library/PullToRefreshBase.java" ]; then
      (cd "$dir" && patch -s -p0 < "$basedir/tools/pulltorefresh.patch")
    fi
    touch "$dir/.extracted"
  fi
done < <(find "$target/aar" "$target/apklib" \( -name '*.aar' -o -name '*.apklib' \) 2>/dev/null | sort)

# 2. aapt, skipped when nothing it reads changed since the last run (keeps R.java, so
#    maven-compiler-plugin need not recompile)
apk=$out/resources.ap_
if [ -f "$apk" ] && [ -d "$gen" ] && [ -z "$(find "$basedir/src/main/AndroidManifest.xml" \
      "$basedir/src/main/res" "$basedir/src/main/assets" "$target/aar/main" "$framework" \
      "$basedir/stubs/res" "$basedir/stubs/r-packages.txt" "$target/apklib" \
      "${BASH_SOURCE[0]}" -newer "$apk" -print -quit 2>/dev/null)" ]; then
  echo "aapt: $apk is up to date"
  exit 0
fi
args=(package -f -m --auto-add-overlay
      -M "$basedir/src/main/AndroidManifest.xml"
      -S "$basedir/src/main/res" -S "$basedir/stubs/res")
pkgs=()
while IFS= read -r stamp; do
  d=$(dirname "$stamp")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ] || [ -d "$d/src" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done < <(find "$target/aar/main" "$target/apklib" -name .extracted 2>/dev/null | sort)
while IFS= read -r p; do
  [ -n "$p" ] && pkgs+=("$p")
done < <(grep -v '^#' "$basedir/stubs/r-packages.txt")

if [ -d "$basedir/src/main/assets" ]; then
  args+=(-A "$basedir/src/main/assets")
fi
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
fi
rm -rf "$gen"
mkdir -p "$gen" "$out"
args+=(-I "$framework" -J "$gen" -F "$apk")
echo "aapt ${args[*]}"
aapt "${args[@]}"

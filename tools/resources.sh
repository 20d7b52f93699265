#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths and runs aapt once
# over the app's and the libraries' resources: R.java for every package, and resources.ap_ for
# Robolectric. Arguments: basedir, build directory, framework-res.apk, folder for R.java.
set -euo pipefail
base=$1 target=$2 framework=$3 rdir=$4
work=$target/aar-unpacked
rm -rf "$work" "$rdir" && mkdir -p "$work" "$rdir" "$target/classes" "$target/test-classes" "$target/aapt"

packages=com.miratix.rana567
res_args=()
unpack() { # $1 folder of AARs, $2 class folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != "$target/aar" ] && [ -e "$target/aar/$(basename "$aar")" ] && continue
    dir=$work/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ -d "$dir/res" ]; then
      # aapt1 knows neither <id name=".."/> nor a format on an android: attribute
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      packages=$packages:$pkg
    fi
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

# aapt1 rejects a forward @id/x: declare every id named in the app's and libraries' res
ids=$work/ids/values
mkdir -p "$ids"
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$base/src/main/res" "$work"/*/res 2>/dev/null \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$ids/ids.xml"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -S "$work/ids" "${assets[@]}" \
  -J "$rdir" --extra-packages "$packages" -F "$target/aapt/resources.ap_"

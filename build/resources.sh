#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (main) and target/aars-test (tests only):
# their classes go to target/classes or target/test-classes, their res/ into Debian's aapt, which
# writes the resource package that Robolectric loads and the R classes of this app and its
# libraries. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-$PWD/target}
unpacked=$target/aar-unpacked
# Nothing to do when the resource package is newer than everything it is made from.
if [[ -f $target/resources.ap_ && -z $(find src/main/res src/main/AndroidManifest.xml pom.xml build -newer "$target/resources.ap_") ]]; then
  exit 0
fi
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aars/*.aar "$target"/aars-test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$target/classes
  if [[ $aar == */aars-test/* ]]; then
    if [[ -e $target/aars/$name.aar ]]; then continue; fi
    dest=$target/test-classes
  fi
  dir=$unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [[ -f $jar ]]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$dest"; fi
  done
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    # aapt v1 does not know <id name="..."/>; the <item type="id"> form means the same.
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g'
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package sk.meldelor.qrpay_lib --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=sk.meldelor.qrpay
PROPS

#!/usr/bin/env bash
# Run by the app module at generate-sources: Debian's aapt makes R (the app's and each library's)
# and target/resources.ap_ from src/main/res and the unpacked AARs' res folders, then writes the
# test_config.properties through which Robolectric reads that resource package.
set -euo pipefail
cd "$(dirname "$0")"
gen=target/generated-sources/r
mkdir -p "$gen" target/aapt target/test-classes/com/android/tools
res=() pkgs=()
for d in target/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
# Debian's framework-res (API 29) lacks the later foreground service types and the back-callback
# opt-in; Robolectric reads the manifest itself, so aapt gets a copy without them.
sed -E -e 's/ android:foregroundServiceType="(microphone|shortService)"//' \
  -e '/android:enableOnBackInvokedCallback=/d' src/main/AndroidManifest.xml > target/aapt/AndroidManifest.xml
aapt package -f -m -J "$gen" -M target/aapt/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$extra" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=galrotix.quickreminder
PROPS

#!/usr/bin/env bash
# Links the app's resources with Debian's aapt against the Android framework: R.java for the app, for the
# project's other packages that read R and for every library, plus the resource apk and the
# test_config.properties through which Robolectric reads them.
# Usage: aapt.sh SRC_MAIN LIBS_AAR_DIR TARGET
set -euo pipefail
main=$(cd "$1" && pwd); libs=$2; target=$3
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.dalleria.oneaccessex
packages=com.dalleria.onepass.client:com.dalleria.oms:com.dalleria.pattern
res=(-S "$main/res")
for dir in "$libs"/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=":$pkg"
done
mkdir -p "$main/assets" "$target/generated-sources/r" "$target/resources-config/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -I "$framework" "${res[@]}" \
  -A "$main/assets" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/resources-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_custom_package=$app_package
PROPS

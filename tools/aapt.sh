#!/bin/bash
# Run by exec-maven-plugin (generate-sources) as: tools/aapt.sh <target dir>. Needs tools/prepare-aars.sh to have run.
# Writes R.java for com.calvevel.app and each own package whose R the code uses (full copies), an R.java for each AAR
# package with only the symbols of its R.txt (tools/lib-r.py), target/aapt/R.txt and target/resources.ap_ (Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
OWN=com.calvevel.mappygps:com.calvevel.mytrips:com.calvevel.calvevel_common_ui:com.calvevel.map:com.calvevel.panoramic:com.calvevel.utils:com.calvevel.events.viewer
S=(-S src/main/res)
while read -r d; do S+=(-S "build/res/aar/$d/res"); done < build/res/order.txt
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/aapt"
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --output-text-symbols "$T/aapt" --extra-packages "$OWN" -F "$T/resources.ap_"
python3 tools/lib-r.py "$T/aapt/R.txt" "$T/generated-sources/r" build/aar/*/x 2>/dev/null

#!/bin/bash
# Run once before mvn, and again whenever the AARs in pom.xml change.
#  1. copies every AAR of pom.xml's copy-aars execution to build/aar/<g>-<a>/<a>.aar (mvn dependency:copy@copy-aars)
#  2. extracts classes.jar (a system-scope dependency in pom.xml), res/, R.txt and AndroidManifest.xml
#  3. rewrites the AAR res/ folders for aapt v1 into build/res/aar/<g>-<a>/res (tools/fix-res.py)
#  4. writes build/res/order.txt (the -S folders after the app's, in pom.xml order: highest precedence first)
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
mvn -B -q dependency:copy@copy-aars
mkdir -p build/res
: > build/res/order.txt; args=()
for ga in $(grep -o '<artifactItem><groupId>[^<]*</groupId><artifactId>[^<]*</artifactId>' pom.xml | sed -E 's#<artifactItem><groupId>([^<]*)</groupId><artifactId>([^<]*)</artifactId>#\1-\2#'); do
  d=build/aar/$ga; a=$(basename "$(ls "$d"/*.aar)" .aar)
  rm -rf "$d/x"; mkdir -p "$d/x"
  (cd "$d/x" && unzip -qo "../$a.aar" classes.jar 'res/*' R.txt AndroidManifest.xml 2>/dev/null || true)
  [ -f "$d/x/classes.jar" ] || { echo "no classes.jar in $d/$a.aar" >&2; exit 1; }
  mv -f "$d/x/classes.jar" "$d/classes.jar"
  if [ -d "$d/x/res" ] && [ -n "$(find "$d/x/res" -type f | head -1)" ]; then
    echo "$ga" >> build/res/order.txt; args+=("$ga=$d/x/res")
  fi
done
# attrs the -I framework knows (Debian's framework-res.apk is API 29); others used in <declare-styleable> get a local stand-in
aapt dump resources "$FW" 2>/dev/null | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u > build/res/framework-attrs.txt
api=$(aapt dump badging "$FW" 2>/dev/null | sed -n "s/^sdkVersion:'\([0-9]*\)'/\1/p")
python3 tools/fix-res.py --max-api="$api" --framework-attrs=build/res/framework-attrs.txt build/res/aar "${args[@]}"
echo "prepare-aars: $(wc -l < build/res/order.txt) AARs with res"

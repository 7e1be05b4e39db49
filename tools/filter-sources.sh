#!/bin/bash
# Run by exec-maven-plugin (generate-sources) as: tools/filter-sources.sh <target dir>.
# Links src/main/java into <target>/main-src, less the files named in excluded-sources.txt (the one exclusion list).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}/main-src
rm -rf "$T"; mkdir -p "$T"
cp -al src/main/java/. "$T/"
{ grep -v '^\s*\(#\|$\)' excluded-sources.txt || true; } | sed 's/\s.*//' | while read -r f; do rm -f "$T/$f"; done

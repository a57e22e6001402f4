#!/usr/bin/env bash
# Unzips each AAR in $1 into its own folder beside it, and its classes.jar into $2.
set -euo pipefail
aars=$1 out=$2
mkdir -p "$out"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then (cd "$out" && jar xf "$dir/classes.jar"); fi
done
rm -rf "$out/META-INF"

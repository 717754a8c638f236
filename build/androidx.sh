#!/usr/bin/env bash
# Unzips each AAR of target/aar into target/aar/<name>/ and merges its classes (classes.jar and
# libs/*.jar) into target/classes, so the module's class folder holds all of AndroidX.
set -euo pipefail
target=$1
mkdir -p "$target/classes"
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
  done
done
true

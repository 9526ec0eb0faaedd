#!/usr/bin/env bash
# Unpacks each AAR (copied to target/aar by maven-dependency-plugin) into target/aar-x/<name>,
# puts its classes into target/classes and runs Debian's aapt once over the project's
# resources and those of every AAR: R classes into the generated folder, resources.ap_ beside the classes.
set -euo pipefail
base=$1 target=$2 rdir=$3 frameworkres=$4
classes=$target/classes
mkdir -p "$classes" "$rdir" "$target/aar-x"
res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && jar xf "$j")
    done
    rm -rf "$classes/META-INF"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "com.dallalix.widget:${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" --custom-package com.teldarix \
  -S "$base/src/main/res" "${res_args[@]}" -I "$frameworkres" \
  -J "$rdir" --extra-packages "$extra" -F "$classes/resources.ap_"

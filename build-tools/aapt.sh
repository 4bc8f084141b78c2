#!/usr/bin/env bash
# Called by pom.xml: unpacks the AARs that Maven copied into <build>/aars (classes into <build>/classes,
# res/ folders to aapt), then aapt writes the R classes and the resource package Robolectric loads.
set -euo pipefail
out=$1; framework=$2; base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar-res"
res=(-S "$base/src/main/res"); pkgs=com.jalnotia.library
for aar in "$out"/aars/*.aar; do
	name=$(basename "$aar" .aar); dir="$out/aar-res/$name"
	rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
	done
	pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
	# support-compat and androidx.core define the same attributes with other formats; androidx.core's serve both.
	case $name in support-compat-*) continue ;; esac
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
	-A "$base/src/main/assets" -I "$framework" -J "$out/generated-sources/r" \
	--extra-packages "$pkgs" -F "$out/resources.ap_"

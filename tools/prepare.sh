#!/usr/bin/env bash
# Build steps that Maven has no plugin for, run by pom.xml in generate-sources:
# R and the resource package (aapt), the game's native stand-in (gcc), and the classes of the AARs,
# as Maven puts no AAR on a class path.
# Usage: tools/prepare.sh <java.home> <main AARs, ':'-separated> <test AARs, ':'-separated>
set -euo pipefail
mkdir -p target/generated-sources/r target/native target/classes target/test-classes
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
	-I /usr/share/android-framework-res/framework-res.apk -F target/trgame.ap_
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o target/native/libcocos2dcpp.so stubs/native/game.c
unpack() {
	local aar
	IFS=: read -ra aars <<< "$1"
	for aar in "${aars[@]}"; do
		unzip -p "$aar" classes.jar > target/aar-classes.jar
		unzip -qo target/aar-classes.jar -d "$2"
	done
	rm -rf "$2/META-INF"
}
unpack "$2" target/classes
unpack "$3" target/test-classes

#!/bin/bash
# Makes what the update server hands out: the Cindy and launcher archives and their version files.
# Usage: ./dist.sh [output folder] [version]
set -e
cd "$(dirname "$0")"
out=$(realpath -m "${1:-target/dist}")
version=${2:-1.0}
mvn -q package -DskipTests
rm -rf target/image target/stage "$out"
mkdir -p "$out" target/stage/Cindy target/stage/launcher
jlink -p target/classes --add-modules Cindy,jdk.crypto.ec --strip-debug --no-header-files --no-man-pages --output target/image
cp -r res target/image/bin/
cp -r target/image target/stage/Cindy/binaries
cp -r target/image target/stage/launcher/binaries
cp Run_Cindy.sh target/stage/launcher/
echo "$version" > "$out/CindyVersion-Linux.txt"
echo "$version" > "$out/CindyLauncherVersion-Linux.txt"
cp "$out/CindyLauncherVersion-Linux.txt" target/stage/launcher/binaries/bin/
(cd target/stage && zip -qr "$out/Cindy-Linux.zip" Cindy)
(cd target/stage/launcher && zip -qr "$out/CindyLauncher-Linux.zip" binaries Run_Cindy.sh)

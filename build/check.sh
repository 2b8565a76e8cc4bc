#!/usr/bin/env bash
# Quick compile check for work in progress, without Maven's full build:
#   bash build/check.sh FILE.java [FILE.java ...]
# Makes R from src/main/res into a private folder, then compiles the given files with javac,
# finding the other sources they need through the source path (src/main/java, stubs, R, AIDL).
# Needs one full `mvn -q compile` (or generate-sources) run first for target/aar-classes and
# target/classpath.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
[ -f $t/classpath.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=$t/classpath.txt >/dev/null
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
mkdir -p "$work/r" "$work/out" "$work/aidl"
res_args=(); pk=()
for d in $t/aar/*/; do
  case "$d" in *androidx.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -J "$work/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pk[*]}")"
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r f; do aidl -Isrc/main/aidl -o"$work/aidl" "$f"; done
fi
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 2000 -implicit:none -d "$work/out" \
  -cp "$(cat $t/classpath.txt):$t/aar-classes" \
  -sourcepath "src/main/java:stubs:$work/r:$work/aidl" "$@" 2>&1 | grep -v '^warning: \[options\]' || true

#!/usr/bin/env bash
# Android build steps for plain Maven + Robolectric (no Android SDK, no Gradle).
# Needs a JDK (jar) and Debian's aapt + android-framework-res.
#  android-prep.sh <basedir> <builddir> [framework-res.apk]   (generate-sources)
#    unpacks the AARs in <builddir>/aar-files into <builddir>/classes, runs aapt over the app's
#    and the AARs' res (R.java for the app and each library package, resources.ap_) and writes
#    Robolectric's test_config.properties
#  android-prep.sh --test-aars <builddir>                        (generate-test-resources)
#    classes of test-only AARs (Robolectric's androidx.test ones) into <builddir>/test-classes
set -euo pipefail

extract_classes() { # <aar-dir> <dest-dir>
  local src=$1 dest=$2 j
  for j in "$src"/classes.jar "$src"/libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && jar xf "$j")
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}

if [ "${1:-}" = "--test-aars" ]; then
  OUT=$2; mkdir -p "$OUT/test-classes"
  for a in "$OUT"/test-aar-files/*.aar; do
    [ -f "$a" ] || continue
    [ -f "$OUT/aar-files/$(basename "$a")" ] && continue
    t=$(mktemp -d); (cd "$t" && jar xf "$a")
    extract_classes "$t" "$OUT/test-classes"; rm -rf "$t"
  done
  exit 0
fi

BASE=$(cd "$1" && pwd); OUT=$2; FW=${3:-/usr/share/android-framework-res/framework-res.apk}
AARS=$OUT/aars; CLASSES=$OUT/classes; RGEN=$OUT/generated-sources/r
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$CLASSES" "$OUT/test-classes/com/android/tools"

sig=$(cd "$OUT/aar-files" && ls -l --time-style=+%s *.aar | awk '{print $5, $6, $7}' | md5sum)
if [ "$(cat "$AARS/.sig" 2>/dev/null)" != "$sig" ]; then
  rm -rf "$AARS"; mkdir -p "$AARS"
  for a in "$OUT"/aar-files/*.aar; do
    d="$AARS/$(basename "$a" .aar)"; mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    extract_classes "$d" "$CLASSES"
  done
  echo "$sig" > "$AARS/.sig"
fi

# aapt -S: the first directory wins, so the app's res comes first
args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$AARS"/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then args+=(-S "${d}res"); fi
  if [ -s "${d}R.txt" ] && [ -f "${d}AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$RGEN"; mkdir -p "$RGEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FW" "${args[@]}" \
  -J "$RGEN" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
PROPS

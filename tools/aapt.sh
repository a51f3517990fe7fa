#!/usr/bin/env bash
# Builds target/resources.ap_ (resources and manifest for Robolectric) with Debian's aapt.
# Every resource gets the id the committed com/ixleto/cooke/R.java gives it: a first pass lists
# what res/ defines, public.xml pins those names to the committed ids, a second pass packs.
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
OUT=target/aapt
rm -rf "$OUT" && mkdir -p "$OUT/gen"
cp -r src/main/res "$OUT/res"
aapt package -f -m -M src/main/AndroidManifest.xml -S "$OUT/res" -I "$FW" -J "$OUT/gen"
# "type name" of every resource the first pass made
list() { awk '/static final class/ {t=$5} /static final int/ && !/\[\]/ {split($5, a, "="); n=a[1]; print t, n}' "$1"; }
# "type name id" from the committed R.java
awk '/static final class/ {t=$5} /static final int / && !/\[\]/ {gsub(";", "", $7); print t, $5, $7}' \
    src/main/java/com/ixleto/cooke/R.java > "$OUT/committed.txt"
list "$OUT/gen/com/ixleto/cooke/R.java" | grep -v '^styleable ' > "$OUT/made.txt"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  join -j1 <(awk '{print $1"/"$2}' "$OUT/made.txt" | sort) <(awk '{print $1"/"$2, $3}' "$OUT/committed.txt" | sort) |
  while read -r key id; do
    t=${key%%/*}; n=${key#*/}
    [ "$t" = id ] && echo "  <item type=\"id\" name=\"$n\"/>"
    printf '  <public type="%s" name="%s" id="0x%08x"/>\n' "$t" "$n" "$id"
  done
  echo '</resources>'
} > "$OUT/res/values/public.xml"
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -M src/main/AndroidManifest.xml -S "$OUT/res" "${ASSETS[@]}" -I "$FW" -F target/resources.ap_

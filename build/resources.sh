#!/usr/bin/env bash
# Links the app's resources with those of the AndroidX AARs (unpacked by build/androidx.sh) using
# Debian's aapt2. The ids of the given R.java files are kept through --stable-ids; R classes are
# generated for the library packages only. Writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aapt
gen=$target/generated-sources/r
manifest=$root/src/main/AndroidManifest.xml
rm -rf "$work" "$gen" "$target/resources.ap_" && mkdir -p "$work" "$gen"

res=() packages=()
for dir in "$root"/androidx/target/aar/*/; do
  [ -d "$dir/res" ] || continue
  name=$(basename "$dir")
  aapt2 compile --dir "$dir/res" -o "$work/$name.zip"
  res+=(-R "$work/$name.zip")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir "$root/src/main/res" -o "$work/app.zip"
res+=(-R "$work/app.zip")

link=(aapt2 link -I "$target/android-all.jar" --manifest "$manifest" --auto-add-overlay "${res[@]}")
"${link[@]}" -o "$work/pass1.ap_" --emit-ids "$work/ids1.txt" 2>&1 | grep -v "Unknown chunk type" || true

# One stable id per field of the given R classes whose resource exists (R has '_' for '.').
python3 - "$work/ids1.txt" "$work/stable.txt" "$root"/src/main/java/de/bellalin/wordclockwidget/R.java \
    "$root"/src/main/java/androidx/cardview/R.java <<'PY'
import re, sys
ids, out, sources = sys.argv[1], sys.argv[2], sys.argv[3:]
names = {}
for line in open(ids):
    name = line.split(" = ")[0]
    pkg, res = name.split(":", 1)
    names[res.replace(".", "_")] = name
stable = {}
for src in sources:
    kind = None
    for line in open(src):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"public static int (\w+) = (\d+);", line)
        if m and kind != "styleable" and f"{kind}/{m.group(1)}" in names:
            stable[names[f"{kind}/{m.group(1)}"]] = "0x%08x" % int(m.group(2))
with open(out, "w") as f:
    for name, value in stable.items():
        f.write(f"{name} = {value}\n")
PY

"${link[@]}" -o "$target/resources.ap_" --stable-ids "$work/stable.txt" --emit-ids "$work/ids.txt" \
  --java "$gen" --non-final-ids --extra-packages "$(IFS=:; echo "${packages[*]}")" 2>&1 \
  | grep -v "Unknown chunk type" || true
rm -f "$gen/de/bellalin/wordclockwidget/R.java" "$gen/androidx/cardview/R.java"
missing=$(grep -vxFf "$work/ids.txt" "$work/stable.txt" || true)
if [ -n "$missing" ]; then echo "ids not kept: $missing" >&2; exit 1; fi
[ -f "$target/resources.ap_" ]

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=de.bellalin.wordclockwidget
PROPS

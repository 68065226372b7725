#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven resolved (their classes into
# target/classes, test-only ones into target/test-classes), links their resources with the app's
# through Debian's aapt into R.java and a resources package, and writes Robolectric's test config.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk
aars="$t/aars"
rm -rf "$aars" "$t/generated-sources/r" "$t/generated-res"
mkdir -p "$aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-res/values" "$t/assets"

unpack() { # aar, destination of its classes
  local aar=$1 dest=$2 dir
  dir="$aars/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  echo "$dir"
}

res_args=() packages=()
IFS=: read -ra runtime <<<"$(cat "$t/aars-runtime.txt")"
IFS=: read -ra testing <<<"$(cat "$t/aars-test.txt")"
for aar in "${runtime[@]}"; do
  dir=$(unpack "$aar" "$t/classes")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -f "$dir/classes.jar" ]; then
    while read -r p; do packages+=("$p"); done < <(unzip -p "$dir/classes.jar" | grep -aoE '[a-z][a-z0-9_]*(/[a-z0-9_]+)+/R\$[a-z]+' | sed 's#/R\$.*##; s#/#.#g' | sort -u)
  fi
  if [ -d "$dir/res" ]; then
    # aapt v1 wants <item type="id"> for ids in values files and no format on android:* attrs.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    res_args+=(-S "$dir/res")
  fi
done
for aar in "${testing[@]}"; do
  case ":$(cat "$t/aars-runtime.txt"):" in *":$aar:"*) continue ;; esac
  unpack "$aar" "$t/test-classes" >/dev/null
done

# Every id the libraries' layouts refer to, declared once, so forward references link.
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  cat "$aars"/*/res/layout*/*.xml "$aars"/*/res/values*/*.xml 2>/dev/null | grep -oE '@\+?id/[A-Za-z0-9_]+' | sed -E 's#@\+?id/##' | sort -u |
    sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} >"$t/generated-res/values/ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.project.jjan.eggtalk$' | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -S "$t/generated-res" "${res_args[@]}" \
  -A "$t/assets" -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"

cat >"$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.project.jjan.eggtalk
EOF

#!/usr/bin/env bash
# Unpacks the AAR libraries that maven-dependency-plugin copied (target/aar-main, target/aar-test), puts
# their classes on the class paths and runs Debian's aapt over the app's and the libraries' resources:
# R classes for every package and the resource apk that Robolectric reads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
alvo=$PWD/target
pacotes=()
res=()
for escopo in main test; do
  if [ $escopo = main ]; then classes=$alvo/classes; else classes=$alvo/test-classes; fi
  mkdir -p "$classes"
  for aar in "$alvo"/aar-$escopo/*/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$classes"; fi
    done
    if [ -d "$d/res" ]; then
      # aapt v1 lê o framework-res da API 29: reescreve o atalho <id/> do aapt2 e o android:lStar da API 31
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
      res+=(-S "$d/res")
    fi
    pacotes+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
mkdir -p "$alvo/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$alvo/generated-sources/r" -F "$alvo/recursos.apk" \
  --extra-packages "$(printf '%s\n' "${pacotes[@]}" | sort -u | paste -sd:)"
config=$alvo/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<FIM
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$alvo/recursos.apk
android_custom_package=com.example.fieldmaps
FIM

#!/usr/bin/env bash
# Build step (generate-sources): aapt.sh <project.build.directory> <project.basedir>
# In:  target/aars/{main,test}/*.aar, copied there by maven-dependency-plugin.
# Out: target/generated-sources/r/**/R.java: the app's R and one R per AAR package with resources;
#      target/classes, target/test-classes: the AARs' classes, unzipped;
#      target/res/resources-<pkg>.ap_ and manifest-<pkg>/AndroidManifest.xml, one per app package,
#      so that Context.getPackageName() is that app's (the ids of R are the same in all of them).
set -euo pipefail
OUT=$1; BASE=$2
APPS="alodhaibitrading candygate eyupsaltan grandmanar lezzet shop smartshopping sweetmasterco taxiway"
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
EX=$OUT/aars/exploded GEN=$OUT/generated-sources/r RES=$OUT/res

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$EX" "$GEN" "$RES"; mkdir -p "$EX" "$GEN" "$RES" "$OUT/classes" "$OUT/test-classes"

uz() { unzip -qo "$@" 2>/dev/null || [ $? -eq 11 ] || { echo "unzip failed: $*" >&2; return 1; }; }  # 11: nothing matched

S_ARGS=() PKGS=()
for scope in main test; do
  cls=$OUT/classes; [ $scope = test ] && cls=$OUT/test-classes
  for aar in "$OUT"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$EX/$(basename "$aar" .aar)
    uz "$aar" AndroidManifest.xml R.txt classes.jar 'libs/*.jar' 'res/*' -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && uz "$j" -x 'META-INF/*' -d "$cls"
    done
    [ $scope = main ] || continue
    if [ -d "$d/res" ]; then
      # aapt2-only syntax that aapt 1 rejects
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]+)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' {} +
      S_ARGS+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

COMMON=(package -f --auto-add-overlay -S "$BASE/src/main/res" "${S_ARGS[@]}" -I "$FW")
aapt "${COMMON[@]}" -M "$MANIFEST" -m -J "$GEN" --extra-packages "$EXTRA"
for app in $APPS; do
  p=com.taldavik.$app m=$RES/manifest-$p; mkdir -p "$m"
  sed -e "s/package=\"$APP_PKG\"/package=\"$p\"/" -e "s/android:name=\"\./android:name=\"$APP_PKG./g" \
      "$MANIFEST" > "$m/AndroidManifest.xml"
  aapt "${COMMON[@]}" -M "$m/AndroidManifest.xml" -F "$RES/resources-$p.ap_"
done
rm -rf "$OUT/aars/main" "$OUT/aars/test"

#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Needs bash and Debian's aapt2 and
# framework-res.apk (apt-get install aapt android-framework-res).
#  1. explodes the AARs that maven-dependency-plugin copied to $ANDROID_BUILD_DIR/aars/{main,test}
#  2. puts their classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
#  3. compiles their res/ and the app's with aapt2 and links them: R.java for com.renlara.ddtnew and for every
#     AAR package that has resource symbols (never for the committed R packages), and a binary resources file
#     (.ap_) with manifest, resources and assets. tools/stable-ids.txt (made from the committed R.java files)
#     gives every resource that a committed R names its committed id.
#  4. writes com/android/tools/test_config.properties and robolectric-deps.properties for Robolectric
set -euo pipefail

: "${BASEDIR:?}" "${BUILD_DIR:?}" "${ANDROID_BUILD_DIR:?}" "${APP_PACKAGE:?}" "${FRAMEWORK_RES:?}"
: "${ANDROID_ALL_COORDS:?}" "${ANDROID_ALL_JAR:?}"
JAR_TOOL=${JAR_TOOL:-jar}
AAPT2=${AAPT2:-aapt2}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
STABLE_IDS=$BASEDIR/tools/stable-ids.txt
GEN_SRC=$BUILD_DIR/generated-sources/aapt
GEN_TEST_RES=$BUILD_DIR/generated-test-resources/android
FLAT=$ANDROID_BUILD_DIR/flat
AP_FILE=$ANDROID_BUILD_DIR/resources.ap_

command -v "$AAPT2" >/dev/null || { echo "android-resources: '$AAPT2' not found: apt-get install aapt" >&2; exit 1; }
[ -e "$FRAMEWORK_RES" ] || { echo "android-resources: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

extract() { # zip dest [entries...]
  local zip=$1 dest=$2; shift 2
  mkdir -p "$dest"
  if command -v unzip >/dev/null; then unzip -qo "$zip" "$@" -d "$dest"; else (cd "$dest" && "$JAR_TOOL" xf "$zip" "$@"); fi
}

rm -rf "$ANDROID_BUILD_DIR/exploded" "$FLAT" "$GEN_SRC" "$GEN_TEST_RES" "$BUILD_DIR/classes" "$BUILD_DIR/test-classes"
mkdir -p "$GEN_SRC" "$GEN_TEST_RES/com/android/tools" "$BUILD_DIR/classes" "$BUILD_DIR/test-classes" "$FLAT"

overlays=() packages=()
for scope in main test; do
  [ "$scope" = main ] && classes=$BUILD_DIR/classes || classes=$BUILD_DIR/test-classes
  for aar in "$ANDROID_BUILD_DIR/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar) dir=$ANDROID_BUILD_DIR/exploded/$scope/$(basename "$aar" .aar)
    extract "$aar" "$dir"
    [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$classes"
    for lib in "$dir"/libs/*.jar; do [ -e "$lib" ] && extract "$lib" "$classes"; done
    [ "$scope" = main ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && { [ ! -e "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; }; then packages+=("$pkg"); fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # Debian's framework table is API 29: androidx.core >= 1.7 declares <attr name="android:lStar"/> in a
      # styleable; a local attr named android_lStar keeps the field ColorStateListItem_android_lStar
      { grep -rlZ --include='*.xml' 'name="android:lStar"' "$dir/res" || true; } | xargs -0r sed -i -E 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g'
      "$AAPT2" compile --dir "$dir/res" -o "$FLAT/$name.zip"
      overlays+=(-R "$FLAT/$name.zip")
    fi
  done
done
rm -f "$BUILD_DIR"/classes/module-info.class "$BUILD_DIR"/test-classes/module-info.class

# the app's resources come last: the last overlay wins
if [ -d "$APP_RES" ]; then "$AAPT2" compile --dir "$APP_RES" -o "$FLAT/app.zip"; overlays+=(-R "$FLAT/app.zip"); fi
extra=$(IFS=:; echo "${packages[*]}")
# --warn-manifest-validation: this aapt2 (API 29) does not know <queries> (API 30), which the manifest needs
assets=(); [ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")
"$AAPT2" link -o "$AP_FILE" -I "$FRAMEWORK_RES" --manifest "$MANIFEST" --auto-add-overlay --warn-manifest-validation \
  --stable-ids "$STABLE_IDS" --java "$GEN_SRC" --extra-packages "$extra" "${assets[@]}" "${overlays[@]}"

cat > "$GEN_TEST_RES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_resources=$APP_RES
android_merged_assets=$APP_ASSETS
android_resource_apk=$AP_FILE
android_custom_package=$APP_PACKAGE
EOF
echo "${ANDROID_ALL_COORDS//:/\\:}=$ANDROID_ALL_JAR" > "$GEN_TEST_RES/robolectric-deps.properties"
echo "android-resources: $(find "$GEN_SRC" -name R.java | wc -l) R.java files, $AP_FILE ($(stat -c %s "$AP_FILE") bytes)"

#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml). Needs: aapt + android-framework-res (Debian).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}   $3 = app package
# Inputs written just before by maven-dependency-plugin:build-classpath:
#   target/aar-main.txt : ':'-separated .aar files of scope compile+runtime
#   target/aar-test.txt : ':'-separated .aar files of scope test (androidx.test:monitor, espresso-idling-resource)
# Does:
#   1. unzip every AAR into target/aar/<n>-<file>/ (fresh each build: no stale versions)
#   2. AAR classes.jar (+ libs/*.jar) contents -> target/classes (main) / target/test-classes (test)
#   3. aapt package: R.java for the app + --extra-packages (every AAR with a non-empty R.txt) into
#      target/generated-sources/r, and the binary resources apk target/resources.ap_
#   4. target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PACKAGE=$3
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "aapt or $FRAMEWORK_RES missing: apt-get update && apt-get install -y aapt android-framework-res" >&2; exit 1; }

unzip_to() { # jar/zip, destination dir, [members...]
  local zip=$1 dest=$2; shift 2
  if command -v unzip >/dev/null; then unzip -qo "$zip" "$@" -d "$dest" || [ $? -eq 11 ]   # 11 = no matching member
  else (cd "$dest" && jar xf "$zip"); fi   # fallback: extracts everything
}

rm -rf "$TARGET/aar"; mkdir -p "$TARGET/aar" "$TARGET/classes" "$TARGET/test-classes"
RES_ARGS=(-S "$BASEDIR/src/main/res")
PACKAGES=()
n=0
for scope in main test; do
  dest=$TARGET/classes; [ $scope = test ] && dest=$TARGET/test-classes
  aars=(); [ -s "$TARGET/aar-$scope.txt" ] && IFS=: read -r -a aars < "$TARGET/aar-$scope.txt" || true  # no trailing newline
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    n=$((n+1)); dir=$TARGET/aar/$(printf %02d $n)-$(basename "$aar" .aar)
    mkdir -p "$dir"; unzip_to "$aar" "$dir" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip_to "$jar" "$dest" -x 'META-INF/*' 2>/dev/null
    done
    [ $scope = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt2-only syntax in newer AARs that Debian's aapt (v1) rejects:
      #   <id name="x"/>                       (lifecycle 2.3, savedstate 1.1) -> <item type="id" name="x"/>
      #   <attr format="float" name="android:alpha"/> inside a styleable (constraintlayout 2.x) -> no format
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
        -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
      RES_ARGS+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      PACKAGES+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done

# aapt (v1) does not resolve forward references such as checkedButton="@id/x" when x is only created by a
# later "@+id/x" (material 1.4 time picker layouts): declare every @+id of every res dir up front.
IDS=$TARGET/aar/ids/res/values; mkdir -p "$IDS"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for ((i=1; i<${#RES_ARGS[@]}; i+=2)); do grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${RES_ARGS[$i]}" || true; done \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/aapt1_ids.xml"
RES_ARGS+=(-S "$TARGET/aar/ids/res")

GEN=$TARGET/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
CMD=(aapt package -f -m --auto-add-overlay
     -M "$BASEDIR/src/main/AndroidManifest.xml"
     -I "$FRAMEWORK_RES"
     "${RES_ARGS[@]}" "${ASSETS[@]}"
     -J "$GEN" --extra-packages "$EXTRA"
     -F "$TARGET/resources.ap_")
echo "${CMD[*]}" > "$TARGET/aapt-command.txt"
echo "[android-resources] $n AARs; R for $APP_PACKAGE + ${#PACKAGES[@]} library packages; aapt command in target/aapt-command.txt"
"${CMD[@]}"

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS

#!/usr/bin/env bash
# Android step of the Maven build (run by the pom, phase generate-sources):
# 1. unpacks every AAR that Maven resolved (target/aar-files/{main,test}) into target/aars/,
#    and its classes.jar and libs/*.jar into target/classes (main) or target/test-classes (test);
# 2. compiles src/main/res and the res/ of every main AAR with Debian's aapt into
#    target/generated-sources/r (R classes, final ids) and target/android (the resource apk,
#    the merged manifest and the test_config.properties that Robolectric reads).
set -euo pipefail
base=${1:-.}
cd "$base"
framework=/usr/share/android-framework-res/framework-res.apk
app_id=jp.ne.wi2.auwifiaccess
r_package=jp.ne.wi2.psa
aars=target/aars/main
out=target/android
gen=target/generated-sources/r
rm -rf "$gen" "$out"
mkdir -p "$gen" "$out" target/classes target/test-classes

for scope in main test; do
  [ "$scope" = main ] && classes=$PWD/target/classes || classes=$PWD/target/test-classes
  for aar in target/aar-files/$scope/*.aar; do
    [ -f "$aar" ] || continue
    [ "$scope" = test ] && [ -f "target/aar-files/main/$(basename "$aar")" ] && continue
    dir=target/aars/$scope/$(basename "$aar" .aar)
    [ "$dir" -nt "$aar" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    # Debian's aapt (the first one) reads an older form of three things newer AARs write:
    # <id name="x"/> as <item type="id" name="x"/>, framework attrs in a styleable without a format,
    # and an id that a layout names before any file declares it as @+id.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$classes" && jar xf "$OLDPWD/$jar" && rm -rf META-INF/*.SF META-INF/*.RSA META-INF/*.DSA module-info.class)
    done
  done
done

res_args=(-S src/main/res)
packages=()
for dir in "$aars"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

# The merged manifest: the app's own, under the application id, with relative class names made absolute.
sed -e "s/package=\"$r_package\"/package=\"$app_id\"/" \
    -e "s/android:name=\"\\./android:name=\"$r_package./g" \
    src/main/AndroidManifest.xml > "$out/AndroidManifest.xml"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" "${assets[@]}" \
  --custom-package "$r_package" ${extra:+--extra-packages "$extra"} \
  --rename-manifest-package "$app_id" \
  -J "$gen" -F "$out/resources.ap_"

cat > "$out/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$out/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$r_package
PROPS
mkdir -p target/test-classes/com/android/tools
cp "$out/test_config.properties" target/test-classes/com/android/tools/test_config.properties

#!/bin/sh
# Run by mvn (generate-sources) after maven-dependency-plugin has copied the AARs to target/aars and
# unpacked resources.arsc + AndroidManifest.xml of android-all 14 (API 34) to target/android-framework.
# Puts the AARs' classes into target/classes, links app + library res with Debian's aapt into
# target/resources.ap_, writes R.java for the app and each library, and points Robolectric at the apk.
set -e
T=$PWD/target R=$PWD/target/generated-sources/r
rm -rf "$T/aar" "$T/res" "$R"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$R"
S=
for f in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi; done
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
done
cp -r src/main/res "$T/res"
# aapt 1 (unlike aapt2) knows no res/navigation (moved to res/xml), no <id name=".."/>, no format on an
# android: attr, no % in <dimen>, and no @id/x before its @+id/x (made @+id/x outside values/)
if [ -d "$T/res/navigation" ]; then
  mkdir -p "$T/res/xml" && mv "$T"/res/navigation/* "$T/res/xml/" && rmdir "$T/res/navigation"
  grep -rl '@navigation/' "$T/res" | xargs -r sed -i 's#@navigation/#@xml/#g'
fi
find "$T/aar" -path '*/res/values*' -name '*.xml' | xargs -r sed -i \
  -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
  -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
find "$T/res" "$T/aar" -path '*/res/*' -name '*.xml' ! -path '*/res/values*' | xargs -r sed -i 's#"@id/#"@+id/#g'
A=; if [ -d src/main/assets ]; then A="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$T/res" $S $A \
  -I "$T/android-framework" -J "$R" --output-text-symbols "$T" -F "$T/resources.ap_"
# aapt writes no folder entries; without them Robolectric's AssetManager.list finds no folders
if [ -d src/main/assets ]; then (cd src/main && find assets -type d | sed 's#$#/#' | xargs zip -q "$T/resources.ap_"); fi
# each library's R class: the symbols its R.txt lists, with the ids of the table just linked
for d in "$T"/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$R/$(echo "$pkg" | tr . /)"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; t[k] = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    ($2 " " $3) in val && !(($2 " " $3) in seen) { k = $2 " " $3; seen[k] = 1
      body[$2] = body[$2] "    public static final " t[k] " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (c in body) print "  public static final class " c " {\n" body[c] "  }"; print "}" }
  ' "$T/R.txt" "$d/R.txt" > "$R/$(echo "$pkg" | tr . /)/R.java"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
PROPS

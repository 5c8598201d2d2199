#!/usr/bin/env bash
# Android build step for Maven (called by maven-antrun-plugin in generate-sources).
#  1. explodes every AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar)
#     into target/aars/<name>/ and target/test-aars/<name>/
#  2. extracts each AAR's classes.jar and libs/*.jar into target/classes (main) or
#     target/test-classes (test-only AARs such as androidx.test:monitor), so kotlinc, javac and
#     surefire all see them (META-INF/*.kotlin_module is kept: Kotlin needs it for top-level functions)
#  3. links src/main/res + every main AAR's res/ with Debian's aapt against framework-res.apk (API 29):
#       target/aapt/gen/**/R.java  R for the app package and, via --extra-packages, each AAR package
#       target/aapt/resources.ap_  binary resources for Robolectric (android_resource_apk)
#       target/aapt/R.txt
set -euo pipefail
TARGET="${1:?target dir}"
# 0. the staged build: src/main/java less the files named in left-out.txt (one path a line, below
#    src/main/java, then '  # why'), copied to target/staged/java, which kotlinc and javac compile
TARGET="$(cd "$TARGET" && pwd)"; STAGED="$TARGET/staged/java"
rm -rf "$STAGED"; mkdir -p "$STAGED" "$TARGET/generated/bindings"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$TARGET/staged/all.txt"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' left-out.txt | sort -u > "$TARGET/staged/out.txt"
comm -23 "$TARGET/staged/all.txt" "$TARGET/staged/out.txt" > "$TARGET/staged/in.txt"
(cd src/main/java && tar cf - -T "$TARGET/staged/in.txt") | (cd "$STAGED" && tar xf -)
FRAMEWORK_RES="${2:-/usr/share/android-framework-res/framework-res.apk}"
BASE="$(pwd)"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

explode() { # $1 = dir with .aar files, $2 = exploded dir, $3 = class output dir
  local src="$1" dst="$2" classes="$3" f name
  rm -rf "$dst"; mkdir -p "$dst" "$classes"
  [ -d "$src" ] || return 0
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    mkdir -p "$dst/$name"
    (cd "$dst/$name" && jar xf "$f")
    for j in "$dst/$name"/classes.jar "$dst/$name"/libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$classes" && jar xf "$j")
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
}
# start from empty class folders, so that no class of a file now left out survives from an earlier build
rm -rf "$TARGET/classes" "$TARGET/test-classes"
explode "$TARGET/aar-files/main" "$TARGET/aars" "$TARGET/classes"
explode "$TARGET/aar-files/test" "$TARGET/test-aars" "$TARGET/test-classes"

# aapt2-era syntax that aapt 1 rejects, rewritten in the exploded copies only:
#  <id name="x"/>                      -> <item type="id" name="x"/>
#  <attr format="..." name="android:y"/> (re-declaring a framework attr's format) -> <attr name="android:y"/>
# resources for API 31+ (android:lStar, system_* colours) can't link against API 29: dropped
find "$TARGET/aars" -path '*/res/*' -type d -regex '.*-v3[1-9]\(-.*\)?$' -prune -exec rm -rf {} +
# forward references (@id/x before the layout's @+id/x) that aapt2 allows
find "$TARGET/aars" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
find "$TARGET/aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -0777 -pi -e '
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
  s{(<attr\s+)format="[^"]*"\s+(name="android:[^"]+")}{$1$2}g;
  s{(<attr\s+name="android:[^"]+")\s+format="[^"]*"}{$1}g;
  s{\s*<attr\s+name="android:(lStar)"\s*/>}{}g;
  s{<dimen\s+name="([^"]+)">(\d+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
  s{\s*<item\s+name="android:(lStar)"[^>]*>[^<]*</item>}{}g;
'

# <macro name="m">value</macro> (aapt2 only, material 1.7+): expand every @macro/m in the AAR's res, then drop it
for res in "$TARGET"/aars/*/res; do
  grep -rqs '<macro ' "$res"/values* || continue
  find "$res" -name '*.xml' -print0 | xargs -0 perl -0777 -e '
    my (%m, @f) = ();
    for my $f (@ARGV) { local $/; open my $h, "<", $f or next; my $t = <$h>; push @f, [$f, $t];
      while ($t =~ m{<macro\s+name="([^"]+)"\s*>([^<]*)</macro>}g) { $m{$1} = $2; } }
    for (1..5) { for my $k (keys %m) { $m{$k} =~ s{\@macro/([\w.]+)}{$m{$1} // "\@macro/$1"}ge; } }
    for my $p (@f) { my ($f, $t) = @$p; my $o = $t;
      $t =~ s{\s*<macro\s+name="[^"]+"\s*>[^<]*</macro>}{}g;
      $t =~ s{\@macro/([\w.]+)}{$m{$1} // "\@macro/$1"}ge;
      if ($t ne $o) { open my $h, ">", $f or die; print $h $t; close $h; } }'
done

OUT="$TARGET/aapt"
rm -rf "$OUT"; mkdir -p "$OUT/gen"
app_pkg=$(tr '\n' ' ' < "$BASE/src/main/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
args=(-S "$BASE/src/main/res")   # app first: the first -S wins on duplicates
pkgs=()
for aar in $(ls -d "$TARGET"/aars/*/ 2>/dev/null | sort); do
  aar=${aar%/}
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$aar/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && pkgs+=("$pkg")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then args+=(-S "$aar/res"); fi
done
pkgs+=(cn.rallavex.pawfit com.rallavex.base)   # the two other R packages that the code imports
# The manifest as the app is installed: its package is the application id of BuildConfig (the process
# name that App.onCreate checks), while R keeps the namespace of the source manifest.
app_id=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' "$BASE/src/main/java/com/rallavex/pawfit/BuildConfig.java")
sed "s/package=\"$app_pkg\"/package=\"${app_id:-$app_pkg}\"/" "$BASE/src/main/AndroidManifest.xml" > "$OUT/AndroidManifest.xml"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$OUT/AndroidManifest.xml" --custom-package "$app_pkg" \
  -I "$FRAMEWORK_RES" \
  "${args[@]}" "${assets[@]}" \
  -J "$OUT/gen" \
  --extra-packages "$extra" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
python3 "$BASE/scripts/gen-bindings.py" "$BASE/src/main/res" "$TARGET/generated/bindings" "$STAGED" "$BASE/stubs" --all-sources "$BASE/src/main/java" --classes "$TARGET/classes"

# Fields that AAR code reads but that were dropped above (android:lStar, API 31): alias
# X_android_lStar to X_lStar (same meaning, app namespace) so getstatic does not fail.
for r in $(find "$OUT/gen" -name R.java); do
  perl -0777 -pi -e 's{(public static final int (\w+)_lStar = (\d+);)}{my $s=$1; (index($_, "$2_android_lStar =")>=0) ? $s : "$s\n        public static final int $2_android_lStar = $3;"}ge' "$r"
done

# No manifest merger: Robolectric gets the app manifest above (package = application id).
echo "android-prep: $(ls "$TARGET/aar-files/main" | wc -l) main AARs, $(( ${#args[@]} / 2 )) res dirs linked, $(find "$OUT/gen" -name R.java | wc -l) R.java"

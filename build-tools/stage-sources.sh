#!/usr/bin/env bash
# Copies the app's sources into the folder that kotlinc and javac compile, less the
# first-commit files that do not compile yet (pom.xml, property app.excludes), and adds the
# stand-ins for outside SDKs (stubs/sdk), which compile beside the app.
#
#   stage-sources.sh <src-dir> <out-dir> [<extra-src-dir>]   EXCLUDES: paths or globs under <src-dir>, one a line
set -euo pipefail
src=$1 out=$2 extra=${3:-}
rm -rf "$out"; mkdir -p "$out"
if [ -n "$extra" ] && [ -d "$extra" ]; then cp -rp "$extra"/. "$out"/; fi
(cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > "$out.list"
shopt -s extglob
count=0 left=0
while read -r f; do
  skip=
  while read -r pat; do
    pat=${pat//[[:space:]]/}
    [ -n "$pat" ] || continue
    # shellcheck disable=SC2053  # a glob on purpose: ** and * match across folders
    if [[ $f == $pat ]]; then skip=1; break; fi
  done <<< "${EXCLUDES:-}"
  if [ -n "$skip" ]; then left=$((left + 1)); continue; fi
  mkdir -p "$out/$(dirname "$f")"; cp -p "$src/$f" "$out/$f"; count=$((count + 1))
done < "$out.list"
rm -f "$out.list"
echo "stage-sources: $count files to compile, $left left out"

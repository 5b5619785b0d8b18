#!/usr/bin/env bash
# Compiles and starts the backend stand-in by itself: run.sh [port] [seed.json]
# (defaults 8089 and the seed.json beside this script). Needs a JDK 17+ and Maven for the jars.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
repo="${MAVEN_REPO:-$HOME/.m2/repository}"
artifacts=(
  com.google.code.gson:gson:2.10.1
  org.apache.pdfbox:pdfbox:3.0.3
  org.apache.pdfbox:pdfbox-io:3.0.3
  org.apache.pdfbox:fontbox:3.0.3
  commons-logging:commons-logging:1.3.3
)
cp=""
for a in "${artifacts[@]}"; do
  IFS=: read -r g id v <<<"$a"
  jar="$repo/${g//.//}/$id/$v/$id-$v.jar"
  [ -f "$jar" ] || mvn -q dependency:get -Dtransitive=false -Dartifact="$a" >&2
  cp="$cp:$jar"
done
out="${TMPDIR:-/tmp}/backend-standin-classes"
rm -rf "$out" && mkdir -p "$out"
javac -nowarn -d "$out" -cp "${cp#:}" "$here"/src/backend/standin/*.java
exec java -cp "$out$cp" backend.standin.BackendStandIn "${1:-8089}" "${2:-$here/seed.json}"

#!/usr/bin/env bash
# Starts the program: the server stand-in (in the JVM, by the Surefire listener) and the app under
# Robolectric as Android would (the manifest's Application and launcher activity), then prints the
# texts on the screen and writes a screenshot to target/start/screen.png. Run after a build
# (bash scripts/test.sh); extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
export MAVEN_OPTS="${MAVEN_OPTS:-} -XX:TieredStopAtLevel=4 -XX:+UseG1GC -Xmx4g"
mvn -B -q -ntp test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false \
    -Dsurefire.printSummary=false -DredirectTestOutputToFile=false "$@" \
    | grep -v "^\[\|^WARNING\|^Invalid ID" || true
test -f target/start/screen.png

#!/usr/bin/env bash
# Builds the app and runs every test: Debian's aapt + framework-res (installed when missing),
# then Maven: AARs -> classes, aapt -> R.java + resources.ap_, kotlinc (+ Android Extensions),
# javac, Robolectric tests. Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q >/dev/null
    apt-get install -y -q aapt android-framework-res >/dev/null
fi
# kotlinc runs inside Maven's JVM: C2 back on (MAVEN_OPTS may hold TieredStopAtLevel=1) and a fixed heap
export MAVEN_OPTS="${MAVEN_OPTS:-} -XX:TieredStopAtLevel=4 -XX:+UseG1GC -Xmx4g"
exec mvn -B -ntp test "$@"

#!/usr/bin/env bash
# Starts the app under Robolectric as the launcher does, then performs the steps given, e.g.
#   ./start.sh wait 2 tap "Get started"
# Steps: tap, longpress, type, swipe, drag, back, rotate, home, return, wait (README, StartApp).
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java $JAVA_OPTS -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=NATIVE -Djava.library.path=target/native \
  -cp "target/test-classes:target/classes:target/test-aar-classes:$(cat target/classpath.txt)" com.bravivel.rtipanel.start.StartApp "$@"

#!/bin/bash
# The start: builds, then runs the app under Robolectric (com.cocos.game.StartApp); the game's calls
# and the device lines come from standard input, one a line (see README, Start). Its arguments go to
# java ahead of the class (-Dstandin.road7.<switch>=..., -Dstandin.integration.activationRequired=true).
set -e
cd "$(dirname "$0")/.."
mvn -B -q -o test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED "$@" -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.cocos.game.StartApp

#!/usr/bin/env bash
# Starts the public-access log analysis (com.linkedin.performance.loganalysis.
# GenericPublicAccessLogProcessor2) from the jar beside this script, else from the project's
# target/ folder, with the arguments given, e.g.
#   bin/runLogAnalysis.sh -begin "2010/01/29 00:00:00" -duration 7200 -f <log folder> -mop -o <report folder>
DIR=$(cd "$(dirname "$0")" && pwd)
JAR="$DIR/performance-jar-with-dependencies.jar"
[ -f "$JAR" ] || JAR="$DIR/../target/performance-jar-with-dependencies.jar"
exec java -Djava.awt.headless=true -cp "$JAR" com.linkedin.performance.loganalysis.GenericPublicAccessLogProcessor2 "$@"

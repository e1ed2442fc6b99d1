#!/usr/bin/env bash
# Prepares this machine as the analysis grid GridLogProcessor works on (run as root, after
# stubs/sshd/start.sh): the svn host the runners check the analysis tools out of, and the grid's
# scripts where GridData looks for them.
#   stubs/grid/setup.sh <jar with dependencies | classpath to build it from>
# - svn-host.example resolves to 127.0.0.1 (/etc/hosts); tester's ssh reaches it with its key, so
#   svn+ssh://svn-host.example works for tester through the local sshd;
# - the svn repository /perfrepo holds trunk/utils/performance-perf-test-cmdline/bin with
#   runLogAnalysis.sh and the jar (the checkout in /export/home/tester/builds is removed, so the
#   next run checks it out anew);
# - untar.sh and agent.sh (stand-ins, beside this script) are copied to GridData's script paths;
# - the grid's Solaris df stand-in (installed to /usr/local/lib/perf-standin/grid) comes first on
#   tester's PATH.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
TESTER_HOME=/export/home/tester
SVN_HOST=svn-host.example
REPO=/perfrepo
PROJECT=trunk/utils/performance-perf-test-cmdline
SCRIPTS=/Users/perfuser/REPO/POST_LAUNCH_ANALYSIS_INPROGRESS/utils/LogAnalyzer/bin

"$ROOT/stubs/hosts/add-name.sh" "$SVN_HOST"

if ! grep -q "^Host $SVN_HOST" "$TESTER_HOME/.ssh/config"; then
  printf '\nHost %s\n  IdentityFile %s/.ssh/id_rsa\n  UserKnownHostsFile %s/.ssh/known_hosts\n  StrictHostKeyChecking yes\n  HostKeyAlgorithms +ssh-rsa\n  PubkeyAcceptedAlgorithms +ssh-rsa\n  BatchMode yes\n' \
    "$SVN_HOST" "$TESTER_HOME" "$TESTER_HOME" >> "$TESTER_HOME/.ssh/config"
fi
grep -q "^$SVN_HOST " "$TESTER_HOME/.ssh/known_hosts" || \
  echo "$SVN_HOST $(cut -d' ' -f1,2 /etc/ssh/ssh_host_rsa_key.pub)" >> "$TESTER_HOME/.ssh/known_hosts"
GRID_BIN=/usr/local/lib/perf-standin/grid
mkdir -p "$GRID_BIN"
install -m 755 "$HERE/df" "$GRID_BIN/"
grep -q "^PATH=$GRID_BIN:" "$TESTER_HOME/.ssh/environment" || sed -i "s|^PATH=|PATH=$GRID_BIN:|" "$TESTER_HOME/.ssh/environment"

# The analysis tools: the start script and the jar beside it.
TMP=$(mktemp -d)
mkdir -p "$TMP/import/bin"
cp "$ROOT/bin/runLogAnalysis.sh" "$TMP/import/bin/"
JAR="$TMP/import/bin/performance-jar-with-dependencies.jar"
if [ -f "$1" ]; then
  cp "$1" "$JAR"
else
  # Built from a classpath like a jar with dependencies: earlier entries win.
  mkdir "$TMP/cls"
  IFS=: read -ra ENTRIES <<< "$1"
  for (( i=${#ENTRIES[@]}-1; i>=0; i-- )); do
    e=${ENTRIES[$i]}
    if [ -d "$e" ]; then cp -r "$e"/. "$TMP/cls/"; elif [ -f "$e" ]; then (cd "$TMP/cls" && jar xf "$e"); fi
  done
  rm -f "$TMP"/cls/META-INF/*.SF "$TMP"/cls/META-INF/*.RSA "$TMP"/cls/META-INF/*.DSA
  jar cf "$JAR" -C "$TMP/cls" .
fi
rm -rf "$REPO" "$TESTER_HOME/builds/performance-perf-test-cmdline"
svnadmin create "$REPO"
svn import -q -m "analysis tools" "$TMP/import" "file://$REPO/$PROJECT"
chown -R tester:tester "$REPO"
mkdir -p "$TESTER_HOME/builds"
chown -R tester:tester "$TESTER_HOME"
rm -rf "$TMP"

mkdir -p "$SCRIPTS"
cp "$HERE/untar.sh" "$HERE/agent.sh" "$SCRIPTS/"

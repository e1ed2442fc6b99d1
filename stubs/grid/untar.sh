#!/usr/bin/env bash
# Stand-in for the grid's untar.sh (part of another tool): unpacks every .tgz file of the
# current folder (a grid host's log folder) into that folder.
for f in *.tgz; do
  [ -f "$f" ] && tar -xzf "$f"
done
exit 0

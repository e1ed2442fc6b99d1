#!/usr/bin/env bash
# Stand-in for the grid's agent.sh (part of another tool), run in a grid host's log folder after
# the logs and scripts were copied there: unpacks the logs with untar.sh beside it, then writes
# "done" into logfileprocess, which GridLogProcessor polls for.
cd "$(dirname "$0")"
./untar.sh
echo done > logfileprocess

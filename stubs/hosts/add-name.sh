#!/usr/bin/env bash
# Stand-in for the DNS names of remote log hosts: points NAME at 127.0.0.1 in /etc/hosts and
# lets root's ssh/scp reach the local sshd stand-in (stubs/sshd/start.sh) under that name without
# a host-key prompt. Run as root; a second run changes nothing.
# Usage: stubs/hosts/add-name.sh NAME
set -euo pipefail
NAME=${1:?usage: add-name.sh NAME}
awk -v n="$NAME" '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) if ($i == n) f = 1 } END { exit !f }' /etc/hosts \
  || echo "127.0.0.1 $NAME" >> /etc/hosts
mkdir -p /root/.ssh && chmod 700 /root/.ssh
touch /root/.ssh/known_hosts
for key in /etc/ssh/ssh_host_*_key.pub; do
  [ -e "$key" ] || continue
  line="$NAME $(cut -d' ' -f1,2 "$key")"
  grep -qxF "$line" /root/.ssh/known_hosts || echo "$line" >> /root/.ssh/known_hosts
done

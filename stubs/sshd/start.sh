#!/usr/bin/env bash
# Starts Debian's OpenSSH server (openssh-server) as the stand-in for the remote test hosts:
# 127.0.0.1:22, user tester / PASSWORD_PLACEHOLDER (the password GridData holds), home /export/home/tester, PEM RSA key pair
# /export/home/tester/.ssh/id_rsa(.pub) authorized for tester; root's ssh/scp reach
# tester@127.0.0.1 and tester@localhost with that key and no prompt. Run as root.
# A second run while the server is up returns at once.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
# stubs/bin is copied where tester can run it even when the checkout's folders are private.
BIN=/usr/local/lib/perf-standin/bin
USER_NAME=tester
USER_HOME=/export/home/tester
PIDFILE=/run/sshd-standin.pid

up() { [ -s "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/22) 2>/dev/null; }
if up; then exit 0; fi

# The user, its password and its key pair.
if ! id "$USER_NAME" >/dev/null 2>&1; then
  mkdir -p /export/home
  useradd -m -d "$USER_HOME" -s /bin/bash "$USER_NAME"
fi
echo "$USER_NAME:PASSWORD_PLACEHOLDER" | chpasswd
mkdir -p "$USER_HOME/.ssh"
if [ ! -f "$USER_HOME/.ssh/id_rsa" ]; then
  ssh-keygen -q -m PEM -t rsa -b 2048 -N "" -C "$USER_NAME@standin" -f "$USER_HOME/.ssh/id_rsa"
fi
cp "$USER_HOME/.ssh/id_rsa.pub" "$USER_HOME/.ssh/authorized_keys"
# Stand-ins for Solaris-only commands (stubs/bin) come first on tester's PATH; the monitors
# also call /usr/sbin/psrinfo and /usr/ucb/ps (BSD-style ps, as Linux's ps) by full path.
mkdir -p "$BIN"
install -m 755 "$HERE"/../bin/* "$BIN"/
echo "PATH=$BIN:/usr/local/bin:/usr/bin:/bin:/usr/sbin:/sbin" > "$USER_HOME/.ssh/environment"
ln -sf "$BIN/psrinfo" /usr/sbin/psrinfo
mkdir -p /usr/ucb
ln -sf /bin/ps /usr/ucb/ps

# Host keys, and the client config that lets root (and tester) log in without a prompt.
ssh-keygen -A >/dev/null
mkdir -p /run/sshd
KNOWN="$USER_HOME/.ssh/known_hosts"
HOSTKEY=$(cut -d' ' -f1,2 /etc/ssh/ssh_host_rsa_key.pub)
printf '127.0.0.1 %s\nlocalhost %s\n' "$HOSTKEY" "$HOSTKEY" > "$KNOWN"
CLIENT_CONF="Host 127.0.0.1 localhost
  IdentityFile $USER_HOME/.ssh/id_rsa
  UserKnownHostsFile $KNOWN
  StrictHostKeyChecking yes
  HostKeyAlgorithms +ssh-rsa
  PubkeyAcceptedAlgorithms +ssh-rsa
  BatchMode yes"
echo "$CLIENT_CONF" > "$USER_HOME/.ssh/config"
chown -R "$USER_NAME:$USER_NAME" "$USER_HOME"
chmod 700 "$USER_HOME/.ssh"
chmod 600 "$USER_HOME/.ssh/id_rsa" "$USER_HOME/.ssh/authorized_keys" "$USER_HOME/.ssh/config"
mkdir -p /root/.ssh && chmod 700 /root/.ssh
touch /root/.ssh/config
if ! grep -q "# tester stand-in" /root/.ssh/config; then
  { echo "# tester stand-in (stubs/sshd/start.sh)"; echo "$CLIENT_CONF"; echo; cat /root/.ssh/config; } > /root/.ssh/config.new
  mv /root/.ssh/config.new /root/.ssh/config
fi
chmod 600 /root/.ssh/config

/usr/sbin/sshd -f "$HERE/sshd_config"
for i in $(seq 1 50); do
  if up; then exit 0; fi
  sleep 0.1
done
echo "sshd stand-in did not come up" >&2
exit 1

#!/usr/bin/env bash
# The start: the chat server (stubs/xmpp) and the backend replacement on loopback, then the app in Robolectric from
# its launcher activity, following the steps given as arguments; each screen is printed, screenshots go to
# target/screens/. Example: ./start.sh 'wait:2000' 'shot:intro'
set -euo pipefail
cd "$(dirname "$0")"
steps=$(IFS=';'; echo "$*")
# Real pixels in screenshots need Robolectric's native graphics, which it ships for x86_64 Linux only.
mode=LEGACY; [ "$(uname -m)" = x86_64 ] && mode=NATIVE
# The chat server is started (and stopped again at the end) unless one already runs on 127.0.0.1:5222.
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
  stubs/xmpp/xmpp.sh start >/dev/null
  trap 'stubs/xmpp/xmpp.sh stop >/dev/null' EXIT
fi
mvn -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode \
  -Dsteps="$steps" -DtrimStackTrace=false 2>&1 | grep -v '^\(WARNING\|INFO\|DEBUG\): \|^\[Robolectric\] WARN\|^Invalid ID'

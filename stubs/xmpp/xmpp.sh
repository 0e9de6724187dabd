#!/bin/bash
# Stands in for the app's XMPP chat server: starts or stops Debian's Prosody with stubs/xmpp/prosody.cfg.lua
# on 127.0.0.1:5222 (domain "domainname"). Needs the Debian packages prosody, prosody-modules, openssl and a JDK.
# Runtime folder /tmp/liveshai-xmpp (outside target/, so "mvn clean" leaves it alone): data, pid, log, the
# self-signed certificate for "domainname", and the trust store that the JVM running the app needs:
#   -Djavax.net.ssl.trustStore=/tmp/liveshai-xmpp/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
# (the JDK's own CAs plus that certificate). A fresh start begins with no accounts but support_team_chat.example.
# Usage: stubs/xmpp/xmpp.sh start|stop
set -e
cd "$(dirname "$0")/../.."
CFG=$PWD/stubs/xmpp/prosody.cfg.lua
DIR=/tmp/liveshai-xmpp
PID=$DIR/prosody.pid

running() { [ -f $PID ] && kill -0 "$(cat $PID 2>/dev/null)" 2>/dev/null; }
port_open() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }

case "$1" in
start)
	mkdir -p $DIR
	if [ ! -f $DIR/truststore.jks ]; then
		openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=domainname \
			-addext subjectAltName=DNS:domainname,DNS:conference.domainname \
			-keyout $DIR/domainname.key -out $DIR/domainname.crt 2>/dev/null
		cp "$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/lib/security/cacerts" $DIR/truststore.jks || true
		chmod u+w $DIR/truststore.jks 2>/dev/null || true
		keytool -importcert -noprompt -alias domainname -file $DIR/domainname.crt \
			-keystore $DIR/truststore.jks -storepass changeit >/dev/null
	fi
	if ! running; then
		if port_open; then echo "127.0.0.1:5222 is taken by another server" >&2; exit 1; fi
		rm -rf $DIR/data $DIR/prosody.log
		mkdir -p $DIR/data
		prosody --config "$CFG" -D
	fi
	for i in $(seq 50); do port_open && break; sleep 0.2; done
	port_open || { echo "Prosody did not start:" >&2; tail -20 $DIR/prosody.log >&2; exit 1; }
	prosodyctl --config "$CFG" register support_team_chat.example domainname support
	;;
stop)
	if running; then
		kill "$(cat $PID)"
		for i in $(seq 50); do running || break; sleep 0.2; done
	fi
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac

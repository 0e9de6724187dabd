-- Stands in for the app's XMPP chat server (domain "domainname", rooms on "conference.domainname"):
-- Debian's Prosody 0.12 with prosody-modules (mod_privacy_lists), loopback only. Started by xmpp.sh,
-- which makes the runtime folder /tmp/liveshai-xmpp (data, pid, log, certificate for "domainname").

run_as_root = true -- CI runs as root; harmless for any other user
pidfile = "/tmp/liveshai-xmpp/prosody.pid"
data_path = "/tmp/liveshai-xmpp/data"
log = { info = "/tmp/liveshai-xmpp/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "register"; "offline";
	"carbons"; "ping"; "privacy_lists"; -- privacy_lists: prosody-modules (/usr/lib/prosody/modules)
	"privacy_jid_prep"; -- in this folder: privacy-list items name JIDs in their prepared form
}
plugin_paths = { (debug.getinfo(1, "S").source:match("^@(.*)/")) } -- this file's folder
modules_disabled = { "s2s" }

-- open in-band registration; mod_register_limits does not throttle 127.0.0.1 by default
allow_registration = true
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "internal"

certificates = "/tmp/liveshai-xmpp" -- domainname.crt and domainname.key, made by xmpp.sh

VirtualHost "domainname"

Component "conference.domainname" "muc"
	restrict_room_creation = false
	muc_room_locking = false
	muc_room_default_public = true
	muc_room_default_public_jids = true
	muc_room_default_persistent = false
	muc_room_default_history_length = 25

-- Part of the chat server stand-in; prosody.cfg.lua loads it from this folder. mod_privacy_lists (prosody-modules)
-- stores the value of a privacy-list item as the client sent it and compares it as a plain string with the prepared
-- JID of a stanza's sender or receiver: an item for "Bob@domainname" never matches the sender "bob@domainname/…",
-- so that user's messages still arrive. JIDs match in their prepared form (XEP-0016, RFC 6122): here each "jid"
-- item's value is prepared before mod_privacy_lists stores the list.
local jid_prep = require "util.jid".prep;

module:hook("iq/bare/jabber:iq:privacy:query", function (event)
	for _, list in ipairs(event.stanza.tags[1].tags) do
		for _, item in ipairs(list.tags) do
			if item.name == "item" and item.attr.type == "jid" and item.attr.value then
				item.attr.value = jid_prep(item.attr.value) or item.attr.value;
			end
		end
	end
end, 10);

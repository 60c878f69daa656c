-- Stand-in for what the app's own chat server adds to a plain XMPP server: accounts that the
-- stand-in networking server makes (POST /meg/account {user, password}), notices it sends
-- (POST /meg/message, a message stanza), and the message archive the app asks for on connect
-- (IQ get <query xmlns="urn:xmpp:mam:tmp"><start/></query>), kept in memory.
local st = require "util.stanza";
local xml = require "util.xml";
local json = require "util.json";
local jid_bare = require "util.jid".bare;
local datetime = require "util.datetime";
local usermanager = require "core.usermanager";

local archive = {};

local function store(event)
    local stanza = event.stanza;
    if stanza.attr.type == "chat" and stanza:get_child("message_info", "http://meg-xmpp-extensions") then
        local copy = st.clone(stanza);
        copy.attr.xmlns = "jabber:client";
        table.insert(archive, { time = os.time(), stanza = copy, from = jid_bare(stanza.attr.from), to = jid_bare(stanza.attr.to) });
    end
end
module:hook("message/bare", store, 1);
module:hook("message/full", store, 1);

module:hook("iq-get/self/urn:xmpp:mam:tmp:query", function(event)
    local origin, stanza = event.origin, event.stanza;
    local user = jid_bare(origin.full_jid);
    local start = datetime.parse(stanza.tags[1]:get_child_text("start") or "") or 0;
    for _, item in ipairs(archive) do
        if item.time >= start and (item.from == user or item.to == user) then
            origin.send(st.message({ to = origin.full_jid, from = user })
                :tag("result", { xmlns = "urn:xmpp:mam:tmp" })
                :tag("forwarded", { xmlns = "urn:xmpp:forward:0" })
                :tag("delay", { xmlns = "urn:xmpp:delay", stamp = datetime.datetime(item.time) }):up()
                :add_child(item.stanza));
        end
    end
    origin.send(st.reply(stanza));
    return true;
end);

module:depends("http");
module:provides("http", {
    route = {
        ["POST /account"] = function(event)
            local account = json.decode(event.request.body);
            if usermanager.user_exists(account.user, module.host) then
                usermanager.set_password(account.user, account.password, module.host);
            else
                usermanager.create_user(account.user, account.password, module.host);
            end
            return 200;
        end;
        ["POST /message"] = function(event)
            module:send(xml.parse(event.request.body));
            return 200;
        end;
    };
});

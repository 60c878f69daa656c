-- Settings of the chat server: Debian's prosody stands in for the app's XMPP host on loopback (domain
-- 127.0.0.1, the bundled configuration's xmpp_server_host). contentserver.ChatServer starts it with
-- MEG_XMPP_DIR (its certificate, log and pid) and MEG_XMPP_MODULES (this directory) set.
-- mod_meg.lua supplies the accounts, notices and archive the app's own server would.
plugin_paths = { ENV_MEG_XMPP_MODULES }
data_path = ENV_MEG_XMPP_DIR
pidfile = ENV_MEG_XMPP_DIR .. "/prosody.pid"
run_as_root = true
certificates = ENV_MEG_XMPP_DIR
log = { info = ENV_MEG_XMPP_DIR .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_interfaces = { "127.0.0.1" }
http_ports = { 5280 }
https_ports = { }
c2s_require_encryption = true
authentication = "internal_plain"
storage = "memory"
modules_enabled = { "saslauth", "tls", "roster", "disco", "ping", "time", "http", "meg" }

VirtualHost "127.0.0.1"
    ssl = { key = ENV_MEG_XMPP_DIR .. "/key.pem", certificate = ENV_MEG_XMPP_DIR .. "/cert.pem" }

/*
 * Splits a Jabber address of the form node@domain/resource into its three parts and keeps
 * per-contact state with them: presence, a status message, a nickname and a group that defaults to
 * "General". The bare and full addresses are rebuilt from the stored parts. The two static helpers
 * work on raw strings without building an object. Presence and status can be set together, but
 * setting presence alone clears the status message.
 */
package unnamed;

public final class JabberId {

    private String domain = null;
    private String node = null;
    private String resource = null;
    private String presence = null;
    public String nickname = null;
    public String statusMessage = "";
    public String group = "General";

    public JabberId(String str) {
        int node_e, domain_e;
        if ((domain_e = str.indexOf('/')) == -1) {
            node_e = str.lastIndexOf('@');
            domain = str.substring(node_e + 1);
            resource = null;
        } else {
            // Searching for '@' only up to the slash keeps an '@' inside the resource from being
            // taken as the node separator.
            node_e = str.lastIndexOf('@', domain_e);
            domain = str.substring(node_e + 1, domain_e);
            resource = str.substring(domain_e + 1);
        }
        if (node_e == -1)
            node = null;
        else
            node = str.substring(0, node_e);

        setPresence("offline");
    }

    /**
     * Parses str exactly as the one-argument constructor does. It keeps the given presence and
     * leaves statusMessage at its initial empty string instead of calling setPresence.
     */
    public JabberId(String str, String presence) {
        this.presence = presence;

        int node_e, domain_e;
        if ((domain_e = str.indexOf('/')) == -1) {
            node_e = str.lastIndexOf('@');
            domain = str.substring(node_e + 1);
            resource = null;
        } else {
            node_e = str.lastIndexOf('@', domain_e);
            domain = str.substring(node_e + 1, domain_e);
            resource = str.substring(domain_e + 1);
        }
        if (node_e == -1)
            node = null;
        else
            node = str.substring(0, node_e);
    }

    public final String getDomain() {
        return domain;
    }

    /**
     * Falls back to the domain when the address has no node, so a server address such as
     * "example.org" reports itself as its node.
     */
    public final String getNode() {
        if (node == null)
            return domain;
        else
            return node;
    }

    public final String getResource() {
        return resource;
    }

    public final String getPresence() {
        return presence;
    }

    /**
     * Resets the status message, so callers that want to keep a status text must use
     * setPresenceAndStatus.
     */
    public final void setPresence(String presence) {
        this.presence = presence;
        this.statusMessage = "";
    }

    public final void setPresenceAndStatus(String presence,
                                           String statusMsg) {
        this.presence = presence;
        this.statusMessage = statusMsg;
    }


    /**
     * Node and '@' are omitted when there is no node; the resource is never included.
     */
    public final String getBareJid() {
        String jid = "";
        if (node != null)
            jid = jid + node + "@";
        jid = jid + domain;
        return jid;
    }

    public final String getFullJid() {
        String jid = getBareJid();
        if (resource != null)
            jid = jid + "/" + resource;
        return jid;
    }

    /**
     * Cuts at the first '/', so "bob@host/res/x" becomes "bob@host"; a string without '/' is
     * returned unchanged.
     */
    public static String stripResource(String jid) {
        int idx = jid.indexOf('/');
        if (idx == -1)
            return jid;
        else
            return jid.substring(0, idx);
    }

    public static String extractNode(String jid) {
        int idx = jid.indexOf('/');
        // A JID with no node, such as a server domain, is its own node, as in getNode.
        if (jid.lastIndexOf('@', idx == -1 ? jid.length() : idx) == -1)
            return stripResource(jid);
        // Here an '@' exists before any slash, so the node is everything before the last such '@';
        // "bob@host/res" gives "bob".
        if (idx == -1)
            return jid.substring(0, jid.lastIndexOf('@'));
        else
            return jid.substring(0, jid.lastIndexOf('@', idx));
    }

}

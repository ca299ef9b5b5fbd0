package unnamed;

/**
 * Session action of the subscription dialog that has no other name in ConnectionHandler.
 */
public final class AppSettings {

	/** Accepts the contact's subscription request: it may now see the user's presence. */
	public static void acceptSubscription(JabberId contact) {
		// The from attribute is the user's full JID and to is the contact's bare JID. Both are
		// escaped for the attribute.
		ContactRegistry.writer.append("<presence from='" + XmlParser.escapeXml(ContactRegistry.ownJid.getFullJid())
				+ "' to='" + XmlParser.escapeXml(contact.getBareJid()) + "' type='subscribed'/>");
	}
}

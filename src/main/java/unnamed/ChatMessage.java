package unnamed;

public final class ChatMessage {
	public String subject = null;
	public String body = null;
	public String from = null;
	public String nick = null;
	private String type = null;

	/**
	 * Constructor for sent (outgoing) messages.
	 * 
	 * @param hasResource
	 *            do we have a valid resource
	 * @param body
	 *            actual message; text within message element
	 */
	public ChatMessage(boolean hasResource, String subject, String body,
			String resource) {
		this.subject = subject;
		this.body = body;
		if (hasResource) {
			this.from = resource;
			nick = resource.substring(resource.indexOf("/") + 1, resource
					.length());
		} else {
			from = resource;
			nick = "me";
		}
		// Nicks longer than 6 characters are cut to 6 and get "..", so "alexander" shows as
		// "alexan..".
		if (nick.length() > 6)
			nick = nick.substring(0, 6) + "..";

	}

	/**
	 * subject and body can be ""
	 */
	public ChatMessage(String subject, String body, String from) {
		this.subject = subject;
		this.body = body;
		this.from = from;
		if (from.equals(""))
			nick = "";
		else {
			// Reads ContactRegistry.ownJid, so that must be set before any message is
			// built here.
			if (from.equals(ContactRegistry.ownJid.getResource()))
				nick = "me";
			else {
				JabberId contact = null;
				// Lookup order: bare id (resource stripped) first, then the full "from" as a
				// label; a contact built here is not registered.
				if ((contact = (JabberId) ContactRegistry.contactsById
						.get(JabberId.stripResource(this.from))) == null) {
					// else try to lookup from label
					if ((contact = (JabberId) ContactRegistry.occupants
							.get(this.from)) == null) {

						// building up a contact if the contact doesn't already
						// exist
						contact = new JabberId(this.from);
						if (contact.getResource() == null)
							nick = "server";
						else
							nick = contact.getResource();
					} else
						nick = contact.nickname;
				} else
					nick = contact.nickname;

				if (nick.length() > 6)
					nick = nick.substring(0, 6) + "..";
				// Runs after the truncation, so a sender with no resource always shows "server"
				// even if nickname was set.
				if (contact != null && this.from.indexOf('/') == -1)
					nick = "server";

			}
		}
	}

	/**
	 * Builds a message from a received message stanza.
	 * 
	 * @param m
	 *            the received message
	 */
	public ChatMessage(ChatMessage2 m) {
		// Every field starts as "" so format() and the type check below never meet null when the
		// stanza lacks an element.
		subject = "";
		body = "";
		type = "";
		from = "";
		// The parser has already resolved the entities of element text.
		if (m.findChild("subject") != null)
			subject = m.findChild("subject").text;
		if (m.findChild("body") != null)
			body = m.findChild("body").text;
		if (m.getAttribute("type") != null) {
			type = XmlParser.unescapeXml(m.getAttribute("type"));
		}
		if (m.getAttribute("from") != null) {
			from = XmlParser.unescapeXml(m.getAttribute("from"));
			// Groupchat senders are never added to the registry; the nick comes from the resource
			// part of the room address.
			if (!type.toLowerCase().equals("groupchat")) {
				JabberId contact = null;
				// try to lookup contact from jabber id
				if ((contact = (JabberId) ContactRegistry.contactsById
						.get(JabberId.stripResource(from))) == null)

					// else try to lookup from label
					if ((contact = (JabberId) ContactRegistry.occupants
							.get(from)) == null) {

						// building up a contact if the contact doesn't already
						// exist
						contact = new JabberId(from);
						// With no resource, the node part is used as the nickname.
						if (contact.getResource() == null)
							contact.nickname = contact.getNode();
						else
							contact.nickname = contact.getResource();
						contact.group = "Private Message";
						// Registering the contact means later messages from the same sender are
						// found by the lookups above.
						ContactRegistry.addOccupant(contact);
					}
				nick = contact.nickname;
				if (nick.length() > 6)
					nick = nick.substring(0, 6) + "..";
			} else {
				JabberId contact = new JabberId(from);
				if (contact.getResource() == null)
					nick = "server";
				else
					nick = contact.getResource();
				if (nick.length() > 6)
					nick = nick.substring(0, 6) + "..";
				if (contact.getResource() == null)
					nick = "server";
			}
		}
	}

	/** The message's subject (if any) and body as child elements of an outgoing message stanza. */
	public final String toXmlString() {
		StringBuffer sb = new StringBuffer();
		if (subject != null && !subject.equals(""))
			sb.append("<subject>").append(XmlParser.escapeXml(subject)).append("</subject>");
		sb.append("<body>").append(XmlParser.escapeXml(body)).append("</body>");
		return sb.toString();
	}

	public final String format() {
		StringBuffer sb = new StringBuffer();
		// Only an empty subject gives a plain "nick>body" line; with a subject and no body there
		// is no trailing newline.
		if (subject.equals(""))
			sb.append(nick).append('>').append(body).append('\n');
		else if (body.equals(""))
			sb.append(nick).append('>').append(subject);
		else
			sb.append(nick).append('>').append(subject).append('\n').append(
					body).append('\n');
		return sb.toString();
	}
}

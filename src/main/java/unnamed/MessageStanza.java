/*
 * Sends and matches chat messages for one contact. onMessageAdded serialises a ChatMessage into a
 * message stanza addressed to the contact's full jid and queues it on ContactRegistry.writer.
 * isFromContact accepts an incoming stanza when its sender's bare jid matches the contact's.
 */
package unnamed;

public final class MessageStanza extends ChatView {

	/**
	 * Gives the full jid used as the stanza's address and the bare jid compared on receipt.
	 */
	private JabberId contactJid;
	
	public MessageStanza(JabberId contact, String type, String thread) {
		super(contact.getFullJid(), type, thread);
		contactJid = contact;
	}

	/**
	 * Builds and sends one message stanza; type and jid are escaped, and the thread element is
	 * added only when thread is non-empty.
	 */
	public final void onMessageAdded(ChatMessage message) {
		StringBuffer messageBuffer = new StringBuffer("<message type='").append(escapeXml(type)).append("' to ='");

		String jid = contactJid.getFullJid();
		int index;
		if(jid.indexOf("40") != -1) {
			if((index = jid.indexOf("40hotmail")) != -1)
				jid = new StringBuffer().append(jid.substring(0, index)).append(jid.substring(index, jid.length())).toString();
			else if((index = jid.indexOf("40yahoo")) != -1)
				jid = new StringBuffer().append(jid.substring(0, index)).append(jid.substring(index, jid.length())).toString();
			else if((index = jid.indexOf("40gmail")) != -1)
				jid = new StringBuffer().append(jid.substring(0, index)).append(jid.substring(index, jid.length())).toString();
		}

		messageBuffer.append(escapeXml(jid)).append("'>");
		messageBuffer.append(message.toXmlString());
		// thread must be non-null here, because equals is called on it.
		if(!thread.equals(""))
			messageBuffer.append("<thread>").append(escapeXml(thread)).append("</thread>");

		messageBuffer.append("</message>");
	
		// The whole stanza is handed to the writer in one call.
		ContactRegistry.writer.append(messageBuffer.toString());
	}

	/**
	 * Returns null for null input; for example "a'b" becomes "a&apos;b".
	 */
	private static String escapeXml(String value) {
		if(value == null)
			return value;
		StringBuffer buffer = new StringBuffer(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
			case '&': buffer.append("&amp;"); break;
			case '<': buffer.append("&lt;"); break;
			case '>': buffer.append("&gt;"); break;
			case '\'': buffer.append("&apos;"); break;
			case '"': buffer.append("&quot;"); break;
			default: buffer.append(c);
			}
		}
		return buffer.toString();
	}

	public final boolean isFromContact(ChatMessage2 message) {
		boolean result = false;
		String from = message.getAttribute("from");

		// The attribute is unescaped before the resource is stripped, so "u@h/phone" is compared
		// as "u@h".
		from = XmlParser.unescapeXml(from);

		from = JabberId.stripResource(from);
		
		if(from.equals(contactJid.getBareJid())){
			result = true;
		}

		return result;
	}
}

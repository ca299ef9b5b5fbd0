package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

import java.util.Vector;

/**
 * Handles each complete stanza the server sends (children of the stream root): the legacy login,
 * iq answers, presence, messages, room invitations and errors, passing each on to the midlet and
 * the canvas. Its static helpers send the session's roster, room and gateway requests.
 */
public final class ConnectionHandler {

	/**
	 * Namespace of the room extension in presence and messages. It carries statuses, items,
	 * invitations and declines.
	 */
	private static final String MUC_USER = "http://jabber.org/protocol/muc#user";
	/**
	 * The items query lists the services of a domain, or the public rooms of a room service.
	 */
	private static final String DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
	/**
	 * The info query tells what a service is; a conference identity marks the room service.
	 */
	private static final String DISCO_INFO = "http://jabber.org/protocol/disco#info";

	private ChatMidlet midlet;

	public ConnectionHandler(ChatMidlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Acts on one stanza and then removes it from the stream root, so the tree does not grow for
	 * the whole session. A failure is only logged, so the reader thread goes on.
	 */
	public final void handle(ChatMessage2 stanza) {
		try {
			if (stanza.name.equals("iq")) {
				handleIq(stanza);
			} else if (stanza.name.equals("presence")) {
				handlePresence(stanza);
			} else if (stanza.name.equals("message")) {
				handleMessage(stanza);
			} else if (stanza.name.equals("stream:error")) {
				midlet.unauthorizedEvent(errorText(stanza));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The stanza is removed even when handling threw, so a bad stanza never stays in the tree.
		stanza.parent.children.removeElement(stanza);
	}

	private void handleIq(ChatMessage2 iq) {
		String type = iq.getAttribute("type");
		String id = iq.getAttribute("id");
		String from = XmlParser.unescapeXml(iq.getAttribute("from"));
		ChatMessage2 query = iq.findChild("query");
		// The query is null for iqs without a query child, and xmlns is then null. The tests below
		// put the literal first to allow that.
		String xmlns = query == null ? null : query.getAttribute("xmlns");

		// An iq without a type throws here; handle catches and logs the exception.
		if (type.equals("set") && "jabber:iq:roster".equals(xmlns)) {
			// a roster push: its items were taken in XmppConnection.elementClosed
			ContactRegistry.writer.append("<iq type='result' id='" + XmlParser.escapeXml(id) + "'/>");
		} else if (type.equals("get") || type.equals("set")) {
			answerRequest(iq, from, id);
		} else if (type.equals("error")) {
			// s1 and s2 are the two steps of the legacy login.
			if ("s1".equals(id) || "s2".equals(id)) {
				// the login was refused: the notice leads back to the login screen
				midlet.unauthorizedEvent(errorText(iq));
			} else if ("hide_room".equals(id)) {
				// joining a room met by invitation sends the owner's form too: only the owner may set it
			} else if (from != null && (from.equals(Assets.roomService) || ContactRegistry.rooms.containsKey(JabberId.stripResource(from)))) {
				midlet.errorMessage(errorText(iq), (short) 3);
			} else if (!"c2s1".equals(id) && !"disco1".equals(id) && !"disco2".equals(id)) {
				midlet.errorMessage(errorText(iq), (short) 4);
			}
		} else if ("s1".equals(id)) {
			// the server asked for the auth fields: answer with the digest of stream id + password
			String digest = XmlParser.hexDigest(ContactRegistry.getStreamId() + Assets.password);
			// The resource matches the one in ownJid. The digest relies on the stream id being set
			// before this answer arrives.
			ContactRegistry.writer.append("<iq type='set' id='s2'><query xmlns='jabber:iq:auth'><username>"
					+ XmlParser.escapeXml(Assets.username) + "</username><digest>" + digest
					+ "</digest><resource>Mobile</resource></query></iq>");
		} else if ("s2".equals(id)) {
			// logged in: ask for the roster and the server's services, then go online
			ContactRegistry.writer.append("<iq type='get' id='roster'><query xmlns='jabber:iq:roster'/></iq>"
					+ "<iq type='get' id='disco1' to='" + XmlParser.escapeXml(ContactRegistry.ownJid.getDomain())
					+ "'><query xmlns='" + DISCO_ITEMS + "'/></iq><presence/>");
			// The user is marked online locally without waiting for the server.
			ContactRegistry.ownJid.setPresence("online");
		} else if ("jabber:iq:roster".equals(xmlns)) {
			// This reaches only a roster result (the get with id 'roster'), since roster pushes
			// were answered above.
			midlet.notifyRoster();
		} else if ("disco1".equals(id)) {
			// ask each service of the account domain what it is
			for (int i = 0; i < query.children.size(); i++) {
				ChatMessage2 item = (ChatMessage2) query.children.elementAt(i);
				ContactRegistry.writer.append("<iq type='get' id='disco2' to='" + item.getAttribute("jid")
						+ "'><query xmlns='" + DISCO_INFO + "'/></iq>");
			}
		} else if ("disco2".equals(id)) {
			ChatMessage2 identity = query.findChild("identity");
			// Each service that answers as a conference replaces Assets.roomService, so the last
			// such answer wins.
			if (identity != null && "conference".equals(identity.getAttribute("category"))) {
				Assets.roomService = from;
				refreshRooms(from);
			}
		} else if ("rooms".equals(id)) {
			showRooms(query);
		}
	}

	// Pings and version requests get their answer; any other request (get or set) is refused.
	private void answerRequest(ChatMessage2 iq, String from, String id) {
		// The request's id is echoed so the sender can match the reply.
		StringBuffer reply = new StringBuffer("<iq id='").append(XmlParser.escapeXml(id)).append("'");
		if (from != null) {
			reply.append(" to='").append(XmlParser.escapeXml(from)).append("'");
		}
		// Only the first child of the iq decides which request this is.
		ChatMessage2 child = iq.children.isEmpty() ? null : (ChatMessage2) iq.children.elementAt(0);
		String xmlns = child == null ? null : child.getAttribute("xmlns");
		if ("urn:xmpp:ping".equals(xmlns)) {
			reply.append(" type='result'/>");
		} else if ("jabber:iq:version".equals(xmlns)) {
			reply.append(" type='result'><query xmlns='jabber:iq:version'><name>ChatPal</name><version>V1.9</version></query></iq>");
		} else {
			// XMPP requires an answer to every get or set, so unknown ones get
			// service-unavailable.
			reply.append(" type='error'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
		}
		ContactRegistry.writer.append(reply.toString());
	}

	/**
	 * Fills the room list with the public rooms the room service listed: new rooms are added,
	 * rooms no longer listed are dropped. The list is shown if the user is waiting for it.
	 */
	private void showRooms(ChatMessage2 query) {
		AvatarScreen canvas = midlet.chatCanvas;
		canvas.ensureCollections();
		// The list is emptied first, so it holds only what this answer lists.
		ContactRegistry.publicRooms.removeAllElements();
		for (int i = 0; i < query.children.size(); i++) {
			ChatMessage2 item = (ChatMessage2) query.children.elementAt(i);
			// The resource is stripped, so the room is keyed by its bare JID like the rooms table.
			JabberId room = new JabberId(JabberId.stripResource(XmlParser.unescapeXml(item.getAttribute("jid"))));
			ContactRegistry.publicRooms.addElement(room.getBareJid());
			if (!ContactRegistry.rooms.containsKey(room.getBareJid())) {
				// A new room is shown under its node name.
				room.nickname = room.getNode();
				ContactRegistry.addRoom(room);
				canvas.addContact(room);
			}
		}
		canvas.pruneContacts();
		if (canvas.internalState == 21) {
			canvas.setScreen(Assets.backgroundImage, (short) 22, (short) 9, (short) 6);
		}
	}

	private void handlePresence(ChatMessage2 presence) {
		String from = XmlParser.unescapeXml(presence.getAttribute("from"));
		String type = presence.getAttribute("type");
		// Without a from, the presence cannot be matched to anyone.
		if (from == null) {
			return;
		}
		// Rooms are checked before the roster, because occupants' JIDs are room@service/nick.
		if (ContactRegistry.rooms.containsKey(JabberId.stripResource(from))) {
			handleRoomPresence(presence, from, type);
			return;
		}
		JabberId contact = new JabberId(from);
		if (type == null) {
			// available: away and xa both show as xa, no show or chat as online
			String show = childText(presence, "show");
			String status = childText(presence, "status");
			type = "online";
			if ("away".equals(show) || "xa".equals(show)) {
				type = "xa";
			} else if ("dnd".equals(show)) {
				type = "dnd";
			}
			// An available presence without a status gives an empty message, never null.
			contact.statusMessage = status == null ? "" : status;
		} else if (type.equals("error")) {
			midlet.notifyPresenceError(errorText(presence));
			return;
		}
		// Every other type (unavailable, subscribe and the rest) is passed on as it came.
		midlet.notifyPresence(contact, type);
	}

	/**
	 * Presence from room@service/nick: occupants joining and leaving, the user's own role, kicks,
	 * bans, a destroyed room, and a refused join.
	 */
	private void handleRoomPresence(ChatMessage2 presence, String from, String type) {
		AvatarScreen canvas = midlet.chatCanvas;
		// A presence from the bare room JID is the room itself, unless it is an error.
		if (from.indexOf('/') == -1 && !"error".equals(type)) {
			// the room's own presence, not an occupant's
			return;
		}
		if ("error".equals(type)) {
			canvas.disconnectUser(from);
			midlet.errorMessage(errorText(presence), (short) 2);
			return;
		}
		ChatMessage2 x = presence.findChildWithAttribute("x", "xmlns", MUC_USER);
		ChatMessage2 item = x == null ? null : x.findChild("item");
		// The value is "unknown" when the item carries no real JID.
		String realJid = item == null || item.getAttribute("jid") == null ? "unknown" : XmlParser.unescapeXml(item.getAttribute("jid"));
		// Status 110 marks the presence as the user's own.
		boolean self = hasStatus(x, "110");
		if ("unavailable".equals(type)) {
			// In the room protocol, 307 is a kick and 301 a ban. The last argument tells them
			// apart.
			if (hasStatus(x, "307") || hasStatus(x, "301")) {
				canvas.kickOrBanUser(from, !self, hasStatus(x, "307"));
			} else if (x != null && x.findChild("destroy") != null) {
				canvas.deleteUser(from);
			} else if (self) {
				canvas.removeUser(from);
			} else if (ContactRegistry.occupants.get(from) != null) {
				canvas.updateChatMembership(from, realJid, false);
				ContactRegistry.occupants.remove(from);
			}
		} else if (type == null) {
			if (self && item != null) {
				// The owner affiliation gives the server_owner role; any other affiliation gives
				// server.
				canvas.updateUserRole(from, "owner".equals(item.getAttribute("affiliation")) ? "server_owner" : "server");
			}
			// Only the first available presence adds the occupant; later status changes leave it
			// as it is.
			if (ContactRegistry.occupants.get(from) == null) {
				JabberId occupant = new JabberId(from);
				occupant.nickname = occupant.getResource();
				occupant.group = "Private Message";
				ContactRegistry.addOccupant(occupant);
				canvas.updateChatMembership(from, realJid, true);
			}
		}
	}

	private void handleMessage(ChatMessage2 stanza) {
		String from = XmlParser.unescapeXml(stanza.getAttribute("from"));
		String type = stanza.getAttribute("type");
		if (from == null) {
			return;
		}
		ChatMessage2 x = stanza.findChildWithAttribute("x", "xmlns", MUC_USER);
		// The stanza's from is the room. The invite's own from is the user who invited.
		if (x != null && x.findChild("invite") != null) {
			ChatMessage2 invite = x.findChild("invite");
			midlet.newInvitationEvent(XmlParser.unescapeXml(invite.getAttribute("from")), from, reason(invite));
			return;
		}
		if (x != null && x.findChild("decline") != null) {
			ChatMessage2 decline = x.findChild("decline");
			midlet.declineInvitationEvent(XmlParser.unescapeXml(decline.getAttribute("from")), from, reason(decline));
			return;
		}
		boolean group = "groupchat".equals(type);
		String bare = JabberId.stripResource(from);
		// a roster contact has one pane for all its resources; a room occupant has its own
		ChatPane pane = findPane(group ? bare : from);
		// A chat from a full JID falls back to the contact's bare-JID pane, but never for a room.
		if (pane == null && !group && !ContactRegistry.rooms.containsKey(bare)) {
			pane = findPane(bare);
		}
		if ("error".equals(type)) {
			// The pane may still be null here.
			midlet.notifyError(pane, new ChatMessage("", errorText(stanza), from));
			return;
		}
		// A message with neither body nor subject has nothing to show.
		if (stanza.findChild("body") == null && stanza.findChild("subject") == null) {
			return;
		}
		ChatMessage message = new ChatMessage(stanza);
		if (message.body.equals("") && message.subject.equals("")) {
			return;
		}
		// Room messages are shown only in an already open room pane, and the user's own echoes are
		// dropped.
		if (group && (pane == null || isOwnEcho(from))) {
			return;
		}
		boolean opened = pane == null;
		if (opened) {
			// Roster contacts are looked up by bare JID, other senders by full JID.
			JabberId contact = (JabberId) ContactRegistry.contactsById.get(bare);
			if (contact == null) {
				contact = (JabberId) ContactRegistry.occupants.get(from);
			}
			pane = new MessageStanza(contact, "chat", "");
			ContactRegistry.conversations.addElement(pane);
		}
		midlet.chatCanvas.addMessage(message);
		pane.addWrapped(message);
		if (opened) {
			midlet.newConversationEvent(pane);
		} else {
			midlet.newMessageEvent(pane);
		}
	}

	private static ChatPane findPane(String contact) {
		Vector panes = ContactRegistry.conversations;
		for (int i = 0; i < panes.size(); i++) {
			ChatPane pane = (ChatPane) panes.elementAt(i);
			// The match is exact, so a full JID finds only an occupant's pane.
			if (pane.contact.equals(contact)) {
				return pane;
			}
		}
		return null;
	}

	// The room sends the user's own messages back; the pane already shows them.
	private boolean isOwnEcho(String from) {
		AvatarScreen canvas = midlet.chatCanvas;
		// roomNicknames runs parallel to canvas.contacts by index.
		int index = canvas.contacts.indexOf(ContactRegistry.rooms.get(JabberId.stripResource(from)));
		// The echo is recognised by the user's nickname in that room, used as the resource.
		return index != -1 && from.endsWith("/" + canvas.roomNicknames.elementAt(index));
	}

	private static boolean hasStatus(ChatMessage2 x, String code) {
		return x != null && x.findChildWithAttribute("status", "code", code) != null;
	}

	private static String childText(ChatMessage2 element, String name) {
		ChatMessage2 child = element.findChild(name);
		return child == null ? null : child.text;
	}

	private static String reason(ChatMessage2 element) {
		String reason = childText(element, "reason");
		return reason == null ? "" : reason;
	}

	/** The error's text if the server gave one, else the name of its condition, else its code. */
	private static String errorText(ChatMessage2 stanza) {
		// A stream error is itself the error element; other stanzas carry an error child.
		ChatMessage2 error = stanza.name.equals("stream:error") ? stanza : stanza.findChild("error");
		if (error == null) {
			return "Error";
		}
		String text = childText(error, "text");
		if (text != null && !text.equals("")) {
			return text;
		}
		if (!error.children.isEmpty()) {
			// The first child is the condition, for example "item-not-found".
			return ((ChatMessage2) error.children.elementAt(0)).name;
		}
		// This is the last fallback: code 404 gives "Error 404".
		return "Error " + error.getAttribute("code");
	}

	/** Asks the room service for its public rooms; the answer fills the room list. */
	public static void refreshRooms(String service) {
		ContactRegistry.writer.append("<iq type='get' id='rooms' to='" + XmlParser.escapeXml(service)
				+ "'><query xmlns='" + DISCO_ITEMS + "'/></iq>");
	}

	/** Leaves the room: unavailable presence to it. */
	public static void leaveRoom(JabberId room) {
		leaveServerRoom(room.getBareJid());
	}

	public static void leaveServerRoom(String roomJid) {
		ContactRegistry.writer.append("<presence to='" + XmlParser.escapeXml(roomJid) + "' type='unavailable'/>");
	}

	/** Stores the contact's name and group in the server's roster. */
	public static void updateContact(JabberId contact) {
		ContactRegistry.writer.append("<iq from='" + XmlParser.escapeXml(ContactRegistry.ownJid.getFullJid())
				+ "' type='set' id='Set_roster'><query xmlns='jabber:iq:roster'><item jid='"
				+ XmlParser.escapeXml(contact.getBareJid()) + "' name='" + XmlParser.escapeXml(contact.nickname)
				+ "'><group>" + XmlParser.escapeXml(contact.group) + "</group></item></query></iq>");
	}

	/**
	 * Logs out of a gateway (MSN, Yahoo, GTalk) by dropping the subscription to it; the roster
	 * push that follows resets its menu entry.
	 */
	public static void logout(String gateway) {
		ContactRegistry.writer.append("<presence to='" + XmlParser.escapeXml(gateway) + "' type='unsubscribe'/>");
	}
}

package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The XMPP session's shared state: the user's own JID, the writer to the server, the stream id, the
 * open conversations and the contact, occupant and room tables.
 */
public final class ContactRegistry {

	/** The user's own full JID, name@domain/Mobile. */
	public static JabberId ownJid;

	/** The writer thread of the open connection. */
	public static Roster writer;

	/** The id of the server's stream header; the auth digest is computed from it. */
	private static String streamId;

	/** The open conversations and rooms, as ChatPane objects. */
	public static Vector conversations;

	/** Roster contacts by bare JID. */
	public static Hashtable contactsById;

	/** Room occupants and other senders outside the roster, by full JID. */
	public static Hashtable occupants;

	/** Chat rooms by bare JID. */
	public static Hashtable rooms;

	/** Bare JIDs of the public rooms the room service listed last. */
	public static Vector publicRooms;

	/** Display name for each presence the server sends: online, unavailable, xa, dnd. */
	public static Hashtable presenceByTag;

	/** Pictures of contacts; emptied with the session. */
	public static Hashtable avatarTable;

	/**
	 * This must run before any other method, since every table is null until then. Calling it
	 * again starts with empty tables.
	 */
	public static void init() {
		conversations = new Vector();
		contactsById = new Hashtable();
		occupants = new Hashtable();
		rooms = new Hashtable();
		publicRooms = new Vector();
		presenceByTag = new Hashtable();
		avatarTable = new Hashtable();
		// The keys are the presence types that ConnectionHandler passes on.
		presenceByTag.put("online", "online");
		presenceByTag.put("unavailable", "offline");
		presenceByTag.put("xa", "xa");
		presenceByTag.put("dnd", "dnd");
	}

	public static void setStreamId(String id) {
		streamId = id;
	}

	public static String getStreamId() {
		return streamId;
	}

	public static void addContact(JabberId contact) {
		// A later contact with the same bare JID replaces the earlier one.
		contactsById.put(contact.getBareJid(), contact);
	}

	public static void addOccupant(JabberId contact) {
		// Keyed by full JID, because the occupants of one room share a bare JID.
		occupants.put(contact.getFullJid(), contact);
	}

	public static void addRoom(JabberId room) {
		rooms.put(room.getBareJid(), room);
	}

	/** The roster contacts, in no particular order. */
	public static Vector getContacts() {
		// The Vector is new, but the JabberId objects in it are the table's own.
		Vector list = new Vector();
		Enumeration e = contactsById.elements();
		while (e.hasMoreElements()) {
			list.addElement(e.nextElement());
		}
		return list;
	}
}

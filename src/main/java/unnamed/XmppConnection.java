/*
 * Runs one XMPP client session over a socket. connect() starts a connector thread, which calls
 * onConnect with the open streams; that sets up a queued writer, sends the stream header and
 * starts a reader thread whose XML parser reports elements back to this class. The server's stream
 * header triggers the legacy auth query and the connected event, roster items are folded into the
 * contact list and the gateway menu labels, and other top-level stanzas go to the handler. A
 * closed server stream, an unexpected root element or disconnect() tears everything down through
 * closeStreams.
 */
package unnamed;

import com.tallerex.chat.Assets;
import com.tallerex.chat.ChatMidlet;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.StreamConnection;

public final class XmppConnection
  implements ErrorListener, MessageListener
{
  ChatMidlet midlet;
  StreamConnection connection;
  InputStream inputStream;
  OutputStream outputStream;
  private SocketConnector connectThread;
  StreamReaderThread readerThread;
  Roster writer;
  ConnectionHandler handler;
  int state;

  public XmppConnection(ChatMidlet midlet)
  {
    this.midlet = midlet;
  }

  /**
   * Only starts the connector thread and returns; nothing can be written until onConnect has
   * created the writer.
   */
  public final void connect(int token)
  {
    connectThread = new SocketConnector("im.chathub.example", (short)5222, this);
    state = 0;
    connectThread.start();
  }

  /**
   * Called by the connector thread once the socket is open: keeps the streams, starts the writer,
   * opens the stream to the account's domain and starts reading the server's side.
   */
  public final void onConnect(StreamConnection connection, InputStream inputStream, OutputStream outputStream)
  {
    this.connection = connection;
    this.inputStream = inputStream;
    this.outputStream = outputStream;
    // The writer is started before the header is appended, so the header is the first data queued
    // to it.
    writer = new Roster(outputStream, this);
    writer.start();
    // Published through ContactRegistry so other code can send on this session.
    ContactRegistry.writer = writer;
    // A fresh handler per connection receives the whole stanzas that elementClosed passes on.
    handler = new ConnectionHandler(midlet);
    // A legacy stream header (no version attribute), so the server offers jabber:iq:auth.
    writer.append("<?xml version='1.0'?><stream:stream to='" + XmlParser.escapeXml(ContactRegistry.ownJid.getDomain())
        + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");
    // This connection is passed as both of the parser's listeners, so parse events and errors
    // return to this class.
    readerThread = new StreamReaderThread(inputStream, new XmlParser(this, this), this);
    readerThread.start();
  }

  public final void disconnect()
  {
    // The closing tag is queued first so it is written before closeStreams shuts the writer and
    // streams.
    if (writer != null)
      writer.append("</stream:stream>");
    closeStreams();
  }

  private void closeStreams() {
    // Everything sits in one try: if one close throws, the resources after it are left as they are
    // and no error is reported.
    try {
      if (writer != null) {
        writer.close();
        // waits until what was queued, the closing tag included, has been written
        writer.join();
        writer = null;
      }

      if (inputStream != null) {
        inputStream.close();
        inputStream = null;
      }

      if (outputStream != null) {
        outputStream.close();
        outputStream = null;
      }

      if (connection != null) {
        connection.close();
        connection = null;
      }

      if (connectThread != null) {
        connectThread.closeConnection();
        connectThread = null;
      }

      if (readerThread != null) {
        readerThread.close();
        readerThread = null;
      }

      if (handler != null)
        handler = null;
    }
    catch (Exception e)
    {
    }
  }

  public final void elementOpened(ChatMessage2 message)
  {
    // Only root elements are handled here; the server's stream header is the root this code
    // expects.
    if (message.parent == null)
    {
      if (message.name.equals("stream:stream"))
      {
        ContactRegistry.setStreamId(message.getAttribute("id"));
        // First step of the legacy jabber:iq:auth login: asks the server, with id 's1', which auth
        // fields it wants for this username, after the stream id has been stored.
        writer.append("<iq id='s1' type='get'><query xmlns='jabber:iq:auth'><username>" + XmlParser.escapeXml(Assets.username) + "</username>" + "</query></iq>");

        this.midlet.connectedEvent();
      }
      else
      {
        // Any other root element means no stream was opened, so the session is torn down and
        // reported as disconnected.
        closeStreams();

        this.midlet.disconnectedEvent();
      }
    }
  }

  public final void elementClosed(ChatMessage2 message)
  {
    try
    {
      if (message.parent != null) {
        // Only children of a query with xmlns jabber:iq:roster are processed, so each roster item
        // is handled as soon as it closes.
        if ((message.parent.name != null) && (message.parent.name.equals("query")))
        {
          // Roster item: updates the gateway login entries and the contact list
          if ((message.parent.getAttribute("xmlns") != null) && (message.parent.getAttribute("xmlns").equals("jabber:iq:roster")))
          {
            try
            {
              Assets.midlet.chatCanvas.showConnecting();
              Assets.midlet.chatCanvas.statusText = "Reading contacts ...";
              // The group table is created by the first roster item.
              if (Assets.groupStates == null)
                Assets.groupStates = new Hashtable();
              String contactId = XmlParser.unescapeXml(message.getAttribute("jid"));

              // An entry whose jid is a gateway itself sets that gateway's menu slot: subscription
              // 'both' offers logout, 'none' with ask 'unsubscribe' offers login, and both mark
              // the gateway as in the roster; such an entry is never added as a contact.
              if ((Assets.msnGateway.equals(contactId)) && (message.getAttribute("subscription") != null) && (message.getAttribute("subscription").equals("both")))
              {
                // The menu offsets 8, 7 and 6 count back from the end of menuLabels, so adding
                // items at the end shifts these slots.
                Assets.midlet.chatCanvas.menuLabels[(Assets.midlet.chatCanvas.menuLabels.length - 8)] = "Logout MSN";
                Assets.msnInRoster = true;
              }
              else if ((Assets.msnGateway.equals(contactId)) && (message.getAttribute("subscription") != null) && (message.getAttribute("subscription").equals("none")) && (message.getAttribute("ask") != null) && (message.getAttribute("ask").equals("unsubscribe")))
              {
                Assets.midlet.chatCanvas.menuLabels[(Assets.midlet.chatCanvas.menuLabels.length - 8)] = "Login MSN";
                Assets.msnInRoster = true;
              }
              else if ((Assets.yahooGateway.equals(contactId)) && (message.getAttribute("subscription") != null) && (message.getAttribute("subscription").equals("both")))
              {
                Assets.midlet.chatCanvas.menuLabels[(Assets.midlet.chatCanvas.menuLabels.length - 7)] = "Logout Yahoo";
                Assets.yahooInRoster = true;
              }
              else if ((Assets.yahooGateway.equals(contactId)) && (message.getAttribute("subscription") != null) && (message.getAttribute("subscription").equals("none")) && (message.getAttribute("ask") != null) && (message.getAttribute("ask").equals("unsubscribe")))
              {
                Assets.midlet.chatCanvas.menuLabels[(Assets.midlet.chatCanvas.menuLabels.length - 7)] = "Login Yahoo";
                Assets.yahooInRoster = true;
              }
              else if ((Assets.gtalkGateway.equals(contactId)) && (message.getAttribute("subscription") != null) && (message.getAttribute("subscription").equals("both")))
              {
                Assets.midlet.chatCanvas.menuLabels[(Assets.midlet.chatCanvas.menuLabels.length - 6)] = "Logout GTalk";
                Assets.gtalkInRoster = true;
              }
              else if ((Assets.gtalkGateway.equals(contactId)) && (message.getAttribute("subscription") != null) && (message.getAttribute("subscription").equals("none")) && (message.getAttribute("ask") != null) && (message.getAttribute("ask").equals("unsubscribe")))
              {
                Assets.midlet.chatCanvas.menuLabels[(Assets.midlet.chatCanvas.menuLabels.length - 6)] = "Login GTalk";
                Assets.gtalkInRoster = true;
              }
              else
              {
                // For any other item, a jid whose domain equals a gateway with subscription 'to'
                // also sets that gateway's slot to logout, e.g. a contact under Assets.msnGateway
                // gives 'Logout MSN'; the contact is still processed below.
                JabberId contact = new JabberId(XmlParser.unescapeXml(message.getAttribute("jid")));
                if ((contact.getDomain().equals(Assets.msnGateway)) && (message.getAttribute("subscription") != null) && (message.getAttribute("subscription").equals("to")))
                {
                  Assets.midlet.chatCanvas.menuLabels[(Assets.midlet.chatCanvas.menuLabels.length - 8)] = "Logout MSN";
                  Assets.msnInRoster = true;
                }
                if ((contact.getDomain().equals(Assets.yahooGateway)) && (message.getAttribute("subscription") != null) && (message.getAttribute("subscription").equals("to")))
                {
                  Assets.midlet.chatCanvas.menuLabels[(Assets.midlet.chatCanvas.menuLabels.length - 7)] = "Logout Yahoo";
                  Assets.yahooInRoster = true;
                }
                if ((contact.getDomain().equals(Assets.gtalkGateway)) && (message.getAttribute("subscription") != null) && (message.getAttribute("subscription").equals("to")))
                {
                  Assets.midlet.chatCanvas.menuLabels[(Assets.midlet.chatCanvas.menuLabels.length - 6)] = "Logout GTalk";
                  Assets.gtalkInRoster = true;
                }
                // Items without a group element fall into 'General'.
                if (message.findChild("group") != null)
                  contact.group = XmlParser.unescapeXml(message.findChild("group").text);
                else
                  contact.group = "General";
                // A new group starts with the state '0'; a group already present keeps its state.
                if (Assets.groupStates.isEmpty()) {
                  Assets.groupStates.put(contact.group, "0");
                }
                else if (!Assets.groupStates.containsKey(contact.group)) {
                  Assets.groupStates.put(contact.group, "0");
                }

                // An absent or empty name attribute falls back to the jid's node as the nickname.
                if (message.attributes.get("name") != null)
                {
                  if (!message.attributes.get("name").equals(""))
                    contact.nickname = XmlParser.unescapeXml((String)message.attributes.get("name"));
                  else
                    contact.nickname = contact.getNode();
                }
                else {
                  contact.nickname = contact.getNode();
                }
                // Subscription 'from' skips the item; 'none' acts only with ask 'unsubscribe',
                // which reports the contact and lowers its group count; 'remove' deletes it and
                // rebuilds the rows.
                if ((message.getAttribute("subscription") == null) || (!message.getAttribute("subscription").equals("from")))
                {
                  if ((message.getAttribute("subscription") != null) && (message.getAttribute("subscription").equals("none")))
                  {
                    if ((message.getAttribute("ask") != null) && (message.getAttribute("ask").equals("unsubscribe")))
                    {
                      Assets.midlet.notifyRosterPublicIM(contact, true);
                      Assets.midlet.chatCanvas.adjustMemberCount(contact.group, false); } } else if ((message.getAttribute("subscription") != null) && (message.getAttribute("subscription").equals("remove")))
                  {
                    ContactRegistry.contactsById.remove(contact.getBareJid());
                    Assets.midlet.chatCanvas.rebuildRows();
                    Assets.midlet.chatCanvas.needsRedraw = true;
                  }
                  else if ((ContactRegistry.contactsById.get(contact.getBareJid()) == null) && (contact.getNode() != contact.getDomain()))
                  {
                    ContactRegistry.addContact(contact);

                    Assets.midlet.notifyRosterPublicIM(contact, false);
                    Assets.midlet.chatCanvas.adjustMemberCount(contact.group, true);
                  }
                }
              }
            }
            catch (Exception e) {
              e.printStackTrace();
            }
            try {
              // The processed item is detached from its query so the query's children do not pile
              // up while the roster is read.
              message.parent.children.removeElement(message);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Dispatch runs for every closed element: the server closing its stream ends the session, any
    // other closing root throws IllegalStateException on the reader thread, and a direct child of
    // the root, a whole stanza, goes to the handler; deeper elements such as roster items stop
    // here.
    if (message.parent == null)
    {
      if (message.name.equals("stream:stream"))
      {
        closeStreams();

        this.midlet.disconnectedEvent();
        return;
      }

      throw new IllegalStateException();
    }

    if (message.parent.parent == null)
    {
      this.handler.handle(message);
    }
  }

  // Sends an XMPP ping to keep the session alive
  public final void keepAlive()
  {
    // Any failure, such as a writer that is null before onConnect or after closeStreams, shows an
    // error on the canvas instead of throwing.
    try
    {
      this.midlet.chatCanvas.prepare();

      StringBuffer query = new StringBuffer();
      // The ping goes to the fixed server domain with the fixed id 'c2s1', so every ping reuses
      // the same id.
      query.append("<iq from='" + XmlParser.escapeXml(ContactRegistry.ownJid.getFullJid()) + "' id='c2s1' to='chathub.example'");

      query.append(" type='get'>");
      query.append("<ping xmlns='urn:xmpp:ping'/></iq>");
      this.writer.append(query.toString());
    }
    catch (Exception e) {
      this.midlet.chatCanvas.showError();
    }
  }

  public final void onError(Exception e)
  {
    // Errors are only logged; the session is not closed.
    System.err.println("Error Exception with Thread = " + e.getMessage());
  }

  public final void onUnauthorized(String message)
  {
    // Passes the message on to the midlet's unauthorized handling.
    this.midlet.unauthorizedEvent(message);
  }
}

package unnamed;

public final class Presence {

   /**
    * Available presence: online (or available) carries no show, dnd, xa and away go in show; the
    * status is added when there is one.
    */
   public static void sendPresence(String show, String status) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<presence from='").append(XmlParser.escapeXml(ContactRegistry.ownJid.getFullJid())).append("'>");
      if (!show.equals("online") && !show.equals("available")) {
         buffer.append("<show>").append(XmlParser.escapeXml(show)).append("</show>");
      }
      // An empty status leaves out the status element; a null show or status throws
      // NullPointerException.
      if (!status.equals("")) {
         buffer.append("<status>").append(XmlParser.escapeXml(status)).append("</status>");
      }
      ContactRegistry.writer.append(buffer.append("</presence>").toString());
   }

   /**
    * Any other type, such as unavailable, is sent as a typed presence with no show or status.
    */
   public static void sendPresenceType(String type) {
      // online, dnd and xa are shows of an available presence, not presence types
      if (type.equals("online") || type.equals("dnd") || type.equals("xa")) {
         sendPresence(type, "");
         return;
      }
      StringBuffer buffer = new StringBuffer();
      buffer.append("<presence from='").append(XmlParser.escapeXml(ContactRegistry.ownJid.getFullJid()));
      buffer.append("' type='").append(XmlParser.escapeXml(type));
      String stanza = buffer.append("'></presence>").toString();
      ContactRegistry.writer.append(stanza);
   }

   /**
    * Returns null for a tag that is not in presenceByTag.
    */
   public static String getPresenceText(String tag) {
      return (String)ContactRegistry.presenceByTag.get(tag);
   }
}

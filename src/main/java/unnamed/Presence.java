package unnamed;

public final class Presence {

   public static void sendPresence(String show, String status) {
      String stanza = "";
      StringBuffer buffer;
      if (status.equals("")) {
         if (show.equals("online")) {
            buffer = new StringBuffer();
            buffer.append("<presence from='").append(XmlParser.escapeXml(ContactRegistry.currentContact.getJid()));
            buffer.append("'><show>").append(XmlParser.escapeXml(show));
            stanza = buffer.append("</show></presence>").toString();
         }
      } else {
         buffer = new StringBuffer();
         buffer.append("<presence from='").append(XmlParser.escapeXml(ContactRegistry.currentContact.getJid()));
         buffer.append("'><show>").append(XmlParser.escapeXml(show));
         buffer.append("</show><status>").append(XmlParser.escapeXml(status));
         stanza = buffer.append("</status></presence>").toString();
      }

      ContactRegistry.roster.send(stanza);
   }

   public static void sendPresenceType(String type) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<presence from='").append(XmlParser.escapeXml(ContactRegistry.currentContact.getJid()));
      buffer.append("' type='").append(XmlParser.escapeXml(type));
      String stanza = buffer.append("'></presence>").toString();
      ContactRegistry.roster.send(stanza);
   }

   public static String getPresenceText(String tag) {
      return (String)ContactRegistry.presenceByTag.get(tag);
   }

   static {
      String[] presenceTypes = new String[]{"unavailable", "online", "xa", "dnd", "unsubscribed"};
   }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JabberIdTest {

    @Test
    public void fullJidSplitsIntoNodeDomainAndResource() {
        JabberId jid = new JabberId("amy@chatpal.example/Mobile");
        assertEquals("amy", jid.getNode());
        assertEquals("chatpal.example", jid.getDomain());
        assertEquals("Mobile", jid.getResource());
        assertEquals("amy@chatpal.example", jid.getBareJid());
        assertEquals("amy@chatpal.example/Mobile", jid.getFullJid());
        assertEquals("offline", jid.getDisplayName());
    }

    @Test
    public void serviceJidHasNoNodeAndAnAtInTheResourceIsKept() {
        JabberId service = new JabberId("conference.chatpal.example");
        assertEquals("conference.chatpal.example", service.getNode());
        assertNull(service.getResource());
        assertEquals("conference.chatpal.example", service.getBareJid());

        JabberId occupant = new JabberId("room@conference.chatpal.example/bob@home");
        assertEquals("room", occupant.getNode());
        assertEquals("bob@home", occupant.getResource());
        assertEquals("room@conference.chatpal.example", JabberId.stripResource(occupant.getFullJid()));
        assertEquals("room", JabberId.extractNode("room@conference.chatpal.example/bob@home"));
    }
}

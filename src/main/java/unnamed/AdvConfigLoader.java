/*
 * Fetches a link and a status text on its own thread and stores both in the shared ConfigLoader.
 * An empty reply or any exception sets a fixed fallback link. A reply that splits into fewer than
 * two parts leaves the loader unchanged.
 */
package unnamed;

import java.util.Vector;

final class AdvConfigLoader implements Runnable {
	private final ConfigLoader configLoader;
	
	AdvConfigLoader(ConfigLoader configLoader) {
		this.configLoader = configLoader;
	}
	
	public final void run() {	
		try {
			HttpRequest httpRequest = new HttpRequest("http://api.chatapp.example:8080/api/im/adv.php?ORIGIN=CHATAPP");
			String response = httpRequest.send();
			
			if(response == null || response.equals("")) {
				configLoader.setUrl("http://m.chatapp.example");
				configLoader.setStatus("ChatApp");
			} else {
				// The first part becomes the trimmed link and the second the status text; any
				// further parts are ignored.
				Vector stringVector = StringUtils.split(response, "[$%^]");
				if(stringVector != null && stringVector.size() >= 2) {
					configLoader.setUrl(((String)stringVector.elementAt(0)).trim());
					configLoader.setStatus((String)stringVector.elementAt(1));
				}
			}
		} catch(Exception ex) {
			configLoader.setUrl("http://m.chatapp.example");
			configLoader.setStatus("Error. Kindly check your settings");
		}
	}
}

package unnamed;

public final class ConfigLoader {

    private String url = null;
    private String status = null;
    
    /**
     * Starts loading in the background. Until a url arrives, the getters return defaults.
     */
    public ConfigLoader(){
        new Thread(new AdvConfigLoader(this)).start();
    }
    
    public final String getUrl(){
        if(url == null){
            return "http://m.chat.example";
        }
        
        return url;
    }
    
    public final String getStatus(){
        // Checks url, not status, so status may read as null after the url is set and before the
        // status is.
        if(url == null){
            return "Loading";
        }
        
        return status;
    }
    
    /**
     * Static package-level setters used by the loader thread. They return the value that was set.
     */
    static String setUrl(ConfigLoader loader, String url){
        loader.url = url;
        return url;
    }
    
    static String setStatus(ConfigLoader loader, String status){
        loader.status = status;
        return status;
    }

}

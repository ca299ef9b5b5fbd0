package unnamed;

public final class ConfigLoader {

    private volatile String url = null;
    private volatile String status = null;
    
    /**
     * Starts loading in the background. Until the url or the status arrives, its getter returns a
     * default.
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
        if(status == null){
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

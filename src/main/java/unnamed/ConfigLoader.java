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
     * Package-level setters used by the loader thread.
     */
    final void setUrl(String url){
        this.url = url;
    }
    
    final void setStatus(String status){
        this.status = status;
    }

}

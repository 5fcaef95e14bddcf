/*
 * Connects to an AssetRepository and forwards its data-change notices to at most one listener per
 * kind. connect registers this client with the repository and disconnect removes it; find reads
 * assets of a kind straight from the repository.
 */
package com.duanqu.qupai.asset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetRepositoryClient
{
    public interface Listener
    {
        public void onDataChange(AssetRepositoryClient client, AssetRepository.Kind cat);
    }

    public AssetRepositoryClient(AssetRepository repo){
        this._Repo = repo;
    }

    public void connect(){
        _Repo.attachClient(this);
    }

    public void disconnect(){
        _Repo.detachClient(this);
    }

    public List<? extends AssetInfo> find(AssetRepository.Kind cat){

        return _Repo.find(cat);
    }

    /**
     * A null or ALL kind notifies every registered listener with a null kind; any other kind
     * notifies only the listener stored for that kind.
     */
    public void onDataChange(AssetRepository.Kind kind){

        if(kind == null || kind==AssetRepository.Kind.ALL){
            for(Map.Entry<AssetRepository.Kind, Listener> i:_Listener.entrySet()){
                Listener listener=i.getValue();
                if(listener!=null)
                    listener.onDataChange(this,null);
            }
            return;
        }
        Listener listener=_Listener.get(kind);
        if(listener!=null)
            listener.onDataChange(this,kind);
    }

    /**
     * A second listener for the same kind replaces the first.
     */
    public void addListener(AssetRepository.Kind cat, Listener listener) {
        _Listener.put(cat,listener);
    }

    private final HashMap<AssetRepository.Kind, Listener> _Listener=new HashMap<AssetRepository.Kind, Listener>();

    private final AssetRepository _Repo;
}

/*
 * Identifies an asset by a type and an id, packs both into one long, and converts to and from an
 * asset URI string for Jackson JSON.
 */
package com.duanqu.qupai.asset;

import android.net.Uri;

import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.utils.UriUtil;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public final class AssetID implements Serializable
{
    public AssetID(final int _type, final int _id) {

        type = _type;
        id = _id;
    }

    public AssetID(AssetInfo asset){
        // The asset's long ID is cast to int, which drops its upper 32 bits.
        this(asset.getType(), (int) asset.getID());
    }

    /**
     * Type fills the high 32 bits; masking id stops a negative id from sign-extending into them,
     * e.g. type 2 with id -1 gives 0x00000002FFFFFFFF.
     */
    public long getUID() {

        long v = type;
        v <<= 32;
        v |= id & 0xFFFFFFFFL;
        return v;
    }

    @Override
    public int hashCode() {
        // Type and id bits can overlap, so distinct ids may share a hash, e.g. type 1 id 0 and
        // type 0 id 65536 both give 65536; equals still tells them apart.
        return type << 16|id;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof AssetID) {
            AssetID x = (AssetID) o;
            return x.id == id && x.type == type;
        }
        return false;
    }

    public final int type;
    public final int  id;

    @JsonCreator
    public static AssetID fromURI(String uri_str){
        Uri uri = Uri.parse(uri_str);
        int type = UriUtil.getQueryI(uri, "type", -1);
        int id = UriUtil.getQueryI(uri, "id", -1);
        return new AssetID(type, id);
    }

    @JsonValue
    public String getValue(){
        return ProjectUtil.formatAssetURI(type, id);
    }

}

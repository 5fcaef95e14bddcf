/*
 * Groups child actors with the shader passes and layers that render them, each kept in a list
 * created on first add. findActor checks the group and then its children depth-first. capture
 * creates an output layer and points every pass that has no target layer yet at it.
 */
package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.Iterator;

@JsonTypeName("ActorGroup")
public class ActorGroup extends Actor {
    public void setTimeRemmaper(TimeRemapper vRemapper) {
        this.vRemapper = vRemapper;
    }

    public TimeRemapper vRemapper;

    public ActorGroup addChild(final Actor actor) {
        if (vChild == null) {
            vChild = new ArrayList<Actor>();
        }
        vChild.add(actor);
        return this;
    }

    /**
     * Returns this group if its own name matches. Otherwise it returns the first match found by
     * recursing into the children in the order they were added, or null when nothing matches.
     */
    @Override
    public Actor findActor(final String id_) {
        Actor actor = super.findActor(id_);
        if (actor != null) {
            return actor;
        }
        if (vChild != null) {
            Iterator<Actor> iterator = vChild.iterator();
            while (iterator.hasNext()) {
                Actor node = iterator.next();
                actor = node.findActor(id_);
                if (actor != null) {
                    return actor;
                }
            }
            return null;
        }
        return null;
    }

    public ShaderPass addPass() {
        if (vPass == null) {
            vPass = new ArrayList<ShaderPass>();
        }
        final ShaderPass pass = new ShaderPass();
        vPass.add(pass);
        return pass;
    }

    public void addPass(ShaderPass pass) {
        if (vPass == null) {
            vPass = new ArrayList<ShaderPass>();
        }
        vPass.add(pass);
    }

    /**
     * Creates, sizes and appends a named layer, and returns it to the caller.
     */
    public ShaderLayer addLayer(final String name, final int width, final int height) {
        if (vLayer == null) {
            vLayer = new ArrayList<ShaderLayer>();
        }
        final ShaderLayer layer = new ShaderLayer();
        layer.name = name;
        layer.width = width;
        layer.height = height;
        vLayer.add(layer);
        return layer;
    }

    public void addLayer(ShaderLayer layer) {
        if (vLayer == null) {
            vLayer = new ArrayList<ShaderLayer>();
        }
        vLayer.add(layer);
    }

    /**
     * Scans the layers in insertion order and returns the first one whose name equals id_, or null
     * when there are no layers or none match.
     */
    public ShaderLayer findLayer(final String id_) {
        if (vLayer != null) {
            for (ShaderLayer layer: vLayer) {
                final ShaderLayer actor = layer.name.equals(id_) ? layer : null;
                if (actor != null) {
                    return actor;
                }
            }
            return null;
        }
        else {
            return null;
        }
    }

    public boolean hasLayer() {
        return vLayer != null && vLayer.size() > 0;
    }

    public boolean hasPass() {
        return vPass != null && vPass.size() > 0;
    }

    /**
     * @return layer captured color data
     */
    public ShaderLayer capture(final int width, final int height) {
        // Appends a layer named from its identity hash, then gives that name to each pass whose
        // layer is still null, so passes already aimed at another layer keep it; passes added
        // after this call are not touched.
        final ShaderLayer layer = new ShaderLayer();
        addLayer(layer);

        if (vPass != null) {
            for (ShaderPass pass : vPass) {
                if (pass.layer == null) {
                    pass.layer = layer.name;
                }
            }
        }
        layer.width = width;
        layer.height = height;
        return layer;
    }

    /**
     * Needs at least one layer; with a null or empty list this throws rather than returning null.
     */
    public ShaderLayer lastLayer() {
        return vLayer.get(vLayer.size() - 1);
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public ArrayList<ShaderPass> vPass;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public ArrayList<ShaderLayer> vLayer;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public ArrayList<Actor> vChild;
}

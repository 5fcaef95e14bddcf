package com.duanqu.qupai.stage.scene;

public class ActorTextureProvider extends TextureProvider {
    public static final String SCHEME_ACTOR = "actor";

    public String actor;
    public String layer;

    public ActorTextureProvider(final String actor_,
                                final String layer_) {
        actor = actor_;
        layer = layer_;
    }

    /**
     * Calls getName(), which gives an unnamed actor its fallback name.
     */
    public ActorTextureProvider(final Actor actor_,
                                final ShaderLayer layer_) {
        actor = actor_.getName();
        layer = layer_.name;
    }

    @Override
    public String getURL() {
        return SCHEME_ACTOR + "://" + actor + "/" + layer;
    }
}

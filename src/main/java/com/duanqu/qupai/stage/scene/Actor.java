/*
 * Describes a scene-graph node that Jackson writes and reads polymorphically, with a "kind"
 * property naming the concrete subclass. Each actor carries a name, visibility, size, an optional
 * transform, in and out points, and an animation list created on first add. findActor here matches
 * only the node's own name; subclasses such as ActorGroup extend it to search their children.
 */
package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;

@JsonSubTypes({
                @JsonSubTypes.Type(value = VideoView.class),
                @JsonSubTypes.Type(value = ActorGroup.class),
                @JsonSubTypes.Type(value = ImageView.class),
                @JsonSubTypes.Type(value = RGBAPlanarVideo.class),
})
@JsonTypeInfo(
                include = JsonTypeInfo.As.PROPERTY,
                property = "kind",
                use = JsonTypeInfo.Id.NAME
)
public abstract class Actor {
    @JsonProperty("name")
    public void setName(final String name_) {
        name = name_;
    }

    // With no name set, falls back to toString() and stores the result, so later calls and
    // serialization return that same value.
    @JsonProperty("name")
    public String getName() {
        if (name == null) {
            name = toString();
        }
        return name;
    }

    private String name;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public boolean visible = true;

    public void addAnimation(final Animation anime) {
        if (vAnimation == null) {
            vAnimation = new ArrayList<Animation>();
        }
        vAnimation.add(anime);
    }

    // Reads the stored field, not getName(), so an actor whose name was never set or read is never
    // matched.
    public Actor findActor(final String name_) {
        if (name != null) {
            return name.equals(name_) ? this : null;
        }
        else {
            return null;
        }
    }

    public void setSize(final float w, final float h) {
        width = w;
        height = h;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public float width;
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public float height;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public float[] transform;

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public double inPoint = Double.NEGATIVE_INFINITY;
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public double outPoint = Double.POSITIVE_INFINITY;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public ArrayList<Animation> vAnimation;
}

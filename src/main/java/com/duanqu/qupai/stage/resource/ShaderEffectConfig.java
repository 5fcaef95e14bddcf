/*
 * Wraps an actor in a group that captures it into a layer and renders that layer through a shader
 * pass copied from the template.
 */
package com.duanqu.qupai.stage.resource;

import com.duanqu.qupai.stage.scene.Actor;
import com.duanqu.qupai.stage.scene.ActorGroup;
import com.duanqu.qupai.stage.scene.ShaderLayer;
import com.duanqu.qupai.stage.scene.ShaderPass;

import java.net.URI;

public class ShaderEffectConfig implements Resource {
	
	public String name;
	public ShaderPass template;

	public ShaderEffectConfig() {
		super();
	}

	public ActorGroup wrap(Actor a) {
		final ActorGroup g = new ActorGroup();
		g.addChild(a);
		g.inPoint = a.inPoint;
		g.outPoint = a.outPoint;
		g.setSize(a.width, a.height);
		final ShaderLayer l = g.addLayer(
				"capture",
				Math.round(a.width), Math.round(a.height) );
		final ShaderPass e = g.addPass();
		e.vDefinition = template.vDefinition;
		e.vFragmentShader = template.vFragmentShader;
		e.vVertexShader = template.vVertexShader;
		// The captured layer is bound as sTexture before the template textures are copied in, so a
		// template entry under that name would replace it.
		e.addTexture("sTexture", g, l);
		if (template.vTexture != null) {
			e.vTexture.putAll(template.vTexture);
		}
		return g;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public void setURI(URI uri) {
		
	}

}

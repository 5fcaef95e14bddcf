/*
 * Collects what one render pass needs: vertex and fragment shader descriptions, blend mode,
 * optional geometry, target layer name, and a map from texture names to source URLs.
 */
package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;

public class ShaderPass {
	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	public MaterialBlendMode blendMode;

	public GenericShaderCreateInfo fs;
	public GenericShaderCreateInfo vs;

	public void addTexture(final String name, final TextureProvider provider) {
		addTexture(name, provider.getURL());
	}
	public void addTexture(final String name, final Actor a,
						   final ShaderLayer layer) {
		addTexture(name, new ActorTextureProvider(a.getName(), layer.name));
	}
	public void addTexture(final String name, final String value) {
		if (vTexture== null) {
			vTexture= new HashMap<String, String>();
		}
		vTexture.put(name, value);
	};

	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	public GeometryProvider geometry;

	@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
	public String layer;

	public HashMap<String, String> vTexture;
}

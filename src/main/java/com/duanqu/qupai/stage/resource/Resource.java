/*
 * Contract for a URI-addressed resource that can check its own validity.
 */
package com.duanqu.qupai.stage.resource;

import java.net.URI;

public interface Resource {
	public void setURI(URI uri_token);
	public boolean validate();
}

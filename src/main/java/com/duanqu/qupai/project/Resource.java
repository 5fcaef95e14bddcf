/*
 * Contract for project items that can check themselves and accept a base URI.
 */
package com.duanqu.qupai.project;

import java.net.URI;

public interface Resource {

    boolean validate();

    void setURI(URI base);

}

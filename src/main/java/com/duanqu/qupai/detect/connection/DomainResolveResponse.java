package com.duanqu.qupai.detect.connection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.List;

/**
 * Reply of the DNS resolve service: the addresses of each host asked for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DomainResolveResponse implements Serializable {

    private List<DomainInfo> dns;

    public List<DomainInfo> getDns() {
        return dns;
    }

    public void setDns(List<DomainInfo> dns) {
        this.dns = dns;
    }
}

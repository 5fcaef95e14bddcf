package com.duanqu.qupai.detect.connection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.List;

/**
 * The addresses of one host.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DomainInfo implements Serializable {

    private List<IpInfo> ips;

    public List<IpInfo> getIps() {
        return ips;
    }

    public void setIps(List<IpInfo> ips) {
        this.ips = ips;
    }
}

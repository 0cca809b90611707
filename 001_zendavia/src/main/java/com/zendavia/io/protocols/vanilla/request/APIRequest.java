package com.zendavia.io.protocols.vanilla.request;

import com.zendavia.io.request.RequestHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * One request line: its headers and the interface invocations of its body.
 */
public class APIRequest {

    private List<RequestHeader> headers = new ArrayList<RequestHeader>();
    private List<InterfaceInvocation> body = new ArrayList<InterfaceInvocation>();

    public List<RequestHeader> getHeaders() {
        return headers;
    }

    public void setHeaders(List<RequestHeader> headers) {
        this.headers = headers;
    }

    public List<InterfaceInvocation> getBody() {
        return body;
    }

    public void setBody(List<InterfaceInvocation> body) {
        this.body = body;
    }

    /**
     * Returns null when no header has this name.
     */
    public String getHeader(String name) {
        for (RequestHeader header : headers) {
            if (name.equals(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }
}

package com.welnelor.Utils;

/** HTTP methods of ServerRequest. */
public class ServerType {
    public enum ServerRequestType {
        GET, POST, PUT, DELETE
    }
}

// Small working replacement for the HTTP part of xUtils 2 (com.lidroid.xutils), which no registry here serves.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}

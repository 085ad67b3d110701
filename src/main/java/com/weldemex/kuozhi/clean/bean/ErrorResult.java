/*
 * Shape of a JSON error body: an error object holding its message.
 */
package com.weldemex.kuozhi.clean.bean;

public class ErrorResult {

    public Error error;

    public static class Error {
        public String message;
    }
}

/*
 * Captcha reply decoded from JSON: a token, the background image's URL and the jigsaw piece, with
 * getters only.
 */
package com.weldemex.kuozhi.clean.bean;

public class DragCaptcha {

    private String token;

    private String url;

    private String jigsaw;

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public String getJigsaw() {
        return jigsaw;
    }
}

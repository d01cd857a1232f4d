package com.seldarex.meme.http;

/**
 * A request for one window of a list; the server answers from the given offset.
 */
public abstract class ApiListModel extends ApiModel {

    public void setOffset(int offset) {
        // Stored as the "offset" parameter of the request.
        setParam("offset", offset);
    }
}

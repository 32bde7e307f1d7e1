/*
 * Checked exception carrying a failure message that the server sent back.
 */
package com.calverix.ttt.http;

public class ServerSideException extends Exception {
    private static final long serialVersionUID = 4717967550586117656L;

    public ServerSideException(String msg) {
        super(msg);
    }
}

package com.ning.http.client.ws;

import java.io.Closeable;

/**
 * A WebSocket client
 */
public interface WebSocket extends Closeable {

    /**
     * Send a text frame.
     *
     * @param payload the text frame.
     */
    WebSocket sendMessage(String payload);

    /**
     * Send binary frame.
     *
     * @param payload a binary frame
     */
    WebSocket sendMessage(byte[] payload);

    /**
     * Stream the fragmented UTF-8 message
     *
     * @param fragment a fragment
     * @param last     flag indicating whether or not this is the last fragement
     */
    WebSocket stream(String fragment, boolean last);

    /**
     * Stream a fragment of binary frame
     *
     * @param fragment a fragment
     * @param last     flag indicating whether or not this is the last fragement
     */
    WebSocket stream(byte[] fragment, boolean last);

    /**
     * Stream a fragment of binary frame
     *
     * @param fragment a fragment
     * @param offset current offset into the given array
     * @param len number of bytes to write from the given array
     * @param last     flag indicating whether or not this is the last fragement
     */
    WebSocket stream(byte[] fragment, int offset, int len, boolean last);

    /**
     * Send an un-solicited PONG
     *
     * @param payload the bytes of the pong message
     * @return this
     */
    WebSocket sendPong(byte[] payload);

    /**
     * Send an PING
     *
     * @param payload the bytes of the ping message
     * @return this
     */
    WebSocket sendPing(byte[] payload);

    /**
     * Add a {@link WebSocketListener}
     *
     * @param l a {@link WebSocketListener}
     * @return this
     */
    WebSocket addWebSocketListener(WebSocketListener l);

    /**
     * Remove a {@link WebSocketListener}
     *
     * @param l the listener to remove
     * @return this
     */
    WebSocket removeWebSocketListener(WebSocketListener l);

    /**
     * Close the WebSocket.
     */
    @Override
    void close();

    /**
     * Return <code>true</code> is the WebSocket is considered open.
     *
     * @return <code>true</code> if open.
     */
    boolean isOpen();
}

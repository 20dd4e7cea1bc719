package com.ning.http.client.ws;

/**
 * Listeners used to receive asynchronous WebSocket events. They are registered on a {@link WebSocket}
 */
public interface WebSocketListener {

  /**
   * Invoked when the webSocket has been opened.
   *
   * @param websocket a {@link WebSocket}
   */
  void onOpen(WebSocket websocket);

  /**
   * Invoked when the webSocket has been closed.
   *
   * @param websocket a {@link WebSocket}
   */
  void onClose(WebSocket websocket);

  /**
   * Invoked when an error occurs.
   *
   * @param t the cause
   */
  void onError(Throwable t);
}

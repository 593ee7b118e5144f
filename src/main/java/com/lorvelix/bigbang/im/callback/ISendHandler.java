/*
 * A message handler that also binds request listeners to packet ids.
 */
package com.lorvelix.bigbang.im.callback;

public interface ISendHandler extends IMessageHandler{
    public void setRequestHandler(String packetId, IRequestListener listener);
}

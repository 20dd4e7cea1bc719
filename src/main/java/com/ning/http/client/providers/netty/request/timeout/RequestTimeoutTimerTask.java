/*
 * Runs once when a request's overall timeout elapses. Unless another run already claimed the task
 * or the sender is closed, it cancels every timeout in the shared holder. If the response future
 * is still not done, it then expires the request with a message naming the remote address and the
 * limit.
 */
package com.ning.http.client.providers.netty.request.timeout;

import com.ning.http.client.providers.netty.future.NettyResponseFuture;
import com.ning.http.client.providers.netty.request.NettyRequestSender;
import com.ning.http.util.DateUtils;

import org.jboss.netty.util.Timeout;

public class RequestTimeoutTimerTask extends TimeoutTimerTask {

    private final long requestTimeout;

    public RequestTimeoutTimerTask(NettyResponseFuture<?> nettyResponseFuture, NettyRequestSender requestSender,
            TimeoutsHolder timeoutsHolder, long requestTimeout) {
        super(nettyResponseFuture, requestSender, timeoutsHolder);
        this.requestTimeout = requestTimeout;
    }

    @Override
    public void run(Timeout timeout) throws Exception {

        if (done.getAndSet(true) || requestSender.isClosed())
            return;

        // in any case, cancel possible readTimeout sibling
        timeoutsHolder.cancel();

        if (nettyResponseFuture.isDone())
            return;

        String message = "Request timed out to " + remoteAddress + " of " + requestTimeout + " ms";
        // Age is counted from the future's start, so it covers the whole request. For example, a
        // start of 1000 and now 6200 give 5200 ms.
        long age = DateUtils.millisTime() - nettyResponseFuture.getStart();
        expire(message, age);
    }
}

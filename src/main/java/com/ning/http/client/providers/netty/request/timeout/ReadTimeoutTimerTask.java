/*
 * Decides, when a read-timeout timer fires, whether an in-flight request has been idle too long,
 * measuring idleness from the response future's last-touch time. If the idle limit has passed, it
 * expires the request and cancels the sibling timeouts in the shared holder. Otherwise it
 * reschedules itself for the remaining gap, but only when that gap ends before the request's
 * overall deadline.
 */
package com.ning.http.client.providers.netty.request.timeout;

import com.ning.http.client.providers.netty.future.NettyResponseFuture;
import com.ning.http.client.providers.netty.request.NettyRequestSender;
import com.ning.http.util.DateUtils;

import org.jboss.netty.util.Timeout;

public class ReadTimeoutTimerTask extends TimeoutTimerTask {

    private final long readTimeout;
    private final long requestTimeoutInstant;

    public ReadTimeoutTimerTask(NettyResponseFuture<?> nettyResponseFuture, NettyRequestSender requestSender,
            TimeoutsHolder timeoutsHolder, long requestTimeout, long readTimeout) {
        super(nettyResponseFuture, requestSender, timeoutsHolder);
        this.readTimeout = readTimeout;
        // A negative requestTimeout means there is no overall deadline, and Long.MAX_VALUE makes
        // every read deadline compare as earlier. For example, start 1000 and requestTimeout 5000
        // give 6000.
        this.requestTimeoutInstant = requestTimeout >= 0 ? nettyResponseFuture.getStart() + requestTimeout : Long.MAX_VALUE;
    }

    @Override
    public void run(Timeout timeout) throws Exception {

        // getAndSet lets only the first run proceed, so a repeated run or a closed sender does
        // nothing.
        if (done.getAndSet(true) || requestSender.isClosed())
            return;

        if (nettyResponseFuture.isDone()) {
            timeoutsHolder.cancel();
            return;
        }

        long now = DateUtils.millisTime();
        // For example, readTimeout 2000, last touch 10000 and now 11500 give a deadline of 12000,
        // leaving 500 ms, so the task reschedules.
        long currentReadTimeoutInstant = readTimeout + nettyResponseFuture.getLastTouch();
        long durationBeforeCurrentReadTimeout = currentReadTimeoutInstant - now;
        if (durationBeforeCurrentReadTimeout <= 0) {
            // readTimeout reached
            String message = "Read timeout to " + remoteAddress + " of " + readTimeout + " ms";
            long durationSinceLastTouch = now - nettyResponseFuture.getLastTouch();
            expire(message, durationSinceLastTouch);
            // cancel request timeout sibling
            timeoutsHolder.cancel();

        } else if (currentReadTimeoutInstant < requestTimeoutInstant) {
            // reschedule
            done.set(false);
            // done is cleared first so the new run is not rejected by the guard above. The new
            // Timeout is stored in the holder so cancel() can reach it.
            timeoutsHolder.readTimeout = requestSender.newTimeout(this, durationBeforeCurrentReadTimeout);

        } else {
            // otherwise, no need to reschedule: requestTimeout will happen sooner
            timeoutsHolder.readTimeout = null;
        }
    }
}

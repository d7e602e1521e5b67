/*
 * Adapts the asynchronous OpenUDID sync callback to a Future: the constructor starts the sync with
 * itself as listener, and the callback puts the value into a one-slot queue that get blocks on.
 * Each get takes the value and puts it back, so later calls see it again.
 */
package com.garlano.agcrossselling2.openudid;

import android.content.Context;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OpenUDIDFuture implements Future<String>, OpenUDID_manager.OpenUDIDListener {

    private enum State {
        WAITING,
        DONE,
        CANCELLED
    }

    /**
     * Capacity one: put blocks while the slot is full.
     */
    private final BlockingQueue<String> openUDIDValue = new ArrayBlockingQueue<String>(1);
    private volatile State state;

    public OpenUDIDFuture(final Context context) {
        this.state = State.WAITING;
        OpenUDID_manager.sync(context, this);
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        // Cancelling only changes the reported state; it neither stops the sync nor wakes a
        // blocked get.
        this.state = State.CANCELLED;
        return true;
    }

    @Override
    public boolean isCancelled() {
        return this.state == State.CANCELLED;
    }

    @Override
    public boolean isDone() {
        return this.state == State.DONE;
    }

    @Override
    public String get() throws InterruptedException, ExecutionException {
        final String reply = this.openUDIDValue.take();
        this.openUDIDValue.offer(reply); // kept for the next get()
        return reply;
    }

    @Override
    public String get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        final String replyOrNull = this.openUDIDValue.poll(timeout, unit);
        if (replyOrNull == null) {
            throw new TimeoutException();
        }
        // Between the poll and this offer the slot is empty, so a concurrent get waits until it is
        // refilled.
        this.openUDIDValue.offer(replyOrNull); // kept for the next get()
        return replyOrNull;
    }

    @Override
    public void openUDIDInitialized(final String openUDID) {
        try {
            this.openUDIDValue.put(openUDID);
            // DONE is set only after the value is queued, so isDone becoming true means a value is
            // available.
            this.state = State.DONE;
        } catch (InterruptedException e) {
        }
    }
}

/*
 * Base for queued commands. start records the queue, hands the task to the transport and then runs
 * execute. Subclasses report through complete, which calls finish first, so the queue frees its
 * slot and schedules the next dispatch before the caller's callback runs.
 */
package com.zenlevex.connection.task;

import com.zenlevex.bluetooth.connection.CommandQueue;
import com.zenlevex.bluetooth.connection.Transport;
import com.zenlevex.connection.callback.CommandCallback;

public abstract class CommandTask implements CommandCallback {
    public CommandCallback callback;
    public int retryCount;
    public CommandQueue queue;
    public Transport transport;

    CommandTask(CommandCallback callback) {
        retryCount = 0;
        this.callback = callback;
    }

    void finish() {
        queue.finishCurrent();
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public void start(CommandQueue queue) {
        this.queue = queue;
        this.transport.send(this);
        execute();
    }

    public abstract void execute();
}

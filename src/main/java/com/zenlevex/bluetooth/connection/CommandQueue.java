/*
 * Runs command tasks one at a time on a dedicated HandlerThread. submit attaches the transport,
 * queues the task and posts a dispatch message. On the queue thread, dispatchNext starts the
 * oldest task, but only when no task is current. The running task must call finishCurrent when it
 * is done; that clears the slot and posts another dispatch, so a task that never finishes holds up
 * everything queued behind it.
 */
package com.zenlevex.bluetooth.connection;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlevex.connection.task.CommandTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommandQueue implements Handler.Callback {
    /**
     * Appended to each queue's thread name and then incremented, so the first queue's thread name
     * ends in 1 and the second's in 2.
     */
    private static int threadCounter = 1;
    private static final int MSG_DISPATCH_NEXT = 18;

    private List<CommandTask> pendingTasks;
    private CommandTask currentTask;
    private HandlerThread thread;
    private Handler handler;
    private Looper looper;

    public CommandQueue() {
        pendingTasks = Collections.synchronizedList(new LinkedList<>());
        thread = new HandlerThread(CommandQueue.class.getSimpleName() +
                threadCounter);
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper, this);
        ++threadCounter;
    }

    private void scheduleNext(long delayMills) {
        handler.sendEmptyMessageDelayed(MSG_DISPATCH_NEXT, delayMills);
    }

    private void dispatchNext() {
        // Returning while a task is current keeps at most one task in flight, so surplus dispatch
        // messages from repeated submits do nothing.
        if (null != currentTask)
            return;

        if (null == pendingTasks || 0 == pendingTasks.size())
            return;

        currentTask = pendingTasks.remove(0);
        currentTask.start(this);
    }

    public void finishCurrent() {
        currentTask = null;
        scheduleNext(10);
    }

    /**
     * Add the send task to the queue.
     */
    public void submit(CommandTask task, Transport transport) {
        task.setTransport(transport);
        // Callers submit from any thread while the queue thread takes tasks, so the list is
        // synchronized.
        pendingTasks.add(task);
        scheduleNext(10);
    }

    public void clearPending() {
        pendingTasks.clear();
    }

    public Looper getLooper() {
        return looper;
    }

    /**
     * Handle pending messages.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_DISPATCH_NEXT:
                dispatchNext();
                break;
        }

        return true;
    }
}

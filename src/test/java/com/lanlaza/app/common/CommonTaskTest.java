/*
 * Checks the event rules of Task and ResultTask through listeners that append what they hear to
 * one shared list. Each of SUCCESS, COMPLETE and FAIL fires once. Listeners added after an event
 * get it when they register. The first failure wins, and progress fires on every update. JUnit
 * creates a new instance for each test, so the heard list starts empty every time.
 */
package com.lanlaza.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlaza.app.common.async.Promise;
import com.lanlaza.app.common.async.TaskEvent;
import com.lanlaza.app.common.task.ResultTask;
import com.lanlaza.app.common.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The task events of common.task and their listeners. */
@RunWith(RobolectricTestRunner.class)
public class CommonTaskTest {
    private final List<String> heard = new ArrayList<String>();

    /**
     * Adds success, complete and failure listeners in that order. A finished task replays its
     * events to late listeners in this same order.
     */
    private Task listen(Task task) {
        return task.onSuccess((t, e) -> heard.add(e + "")).onComplete((t, e) -> heard.add(e + ""))
                .onFailure((t, e, error) -> heard.add(e + " " + error.getMessage()));
    }

    @Test
    public void eachEventReachesItsListenersOnceAndLateListenersAtOnce() {
        ResultTask<String> task = new ResultTask<String>();
        listen(task).onProgress((t, progress, max) -> heard.add(progress + "/" + max));
        // The result listener fires only after COMPLETE, behind the SUCCESS and COMPLETE entries,
        // even though sendResult ran before them.
        task.onComplete(result -> heard.add("result " + result));
        task.setProgress(25, 100);
        // A progress update alone marks the task running.
        assertTrue(task.isRunning());
        task.sendResult("done");
        // Both events are signalled in one call and are heard in argument order.
        task.signalEvent(Task.Event.SUCCESS, Task.Event.COMPLETE);
        assertEquals(Arrays.asList("25/100", "SUCCESS", "COMPLETE", "result done"), heard);
        assertTrue(task.isComplete());
        assertFalse(task.isRunning());

        heard.clear();
        // Listeners added after the task finished are called at once, with the events already
        // signalled and the last progress, in the order they are added.
        listen(task).onProgress((t, progress, max) -> heard.add(progress + "/" + max));
        task.onComplete(result -> heard.add("result " + result));
        assertEquals(Arrays.asList("SUCCESS", "COMPLETE", "25/100", "result done"), heard);
    }

    @Test
    public void aFailureAfterSuccessReachesTheFailListenersOnly() {
        Task login = listen(new Task());
        // A failure after SUCCESS still reaches the failure listener, but the second sendFailure
        // is ignored, so only "upload lost" is heard.
        login.signalEvent(Task.Event.SUCCESS);
        login.sendFailure(Task.makeTaskError(new IOException("upload lost")));
        login.sendFailure(Task.makeTaskError("again"));
        assertEquals(Arrays.asList("SUCCESS", "FAIL upload lost"), heard);
        assertTrue(login.didSignalEvent(Task.Event.FAIL));
        // After FAIL the task is neither complete nor running, even though SUCCESS came first.
        assertFalse(login.isComplete() || login.isRunning());

        ResultTask<String> failed = new ResultTask<String>();
        failed.onComplete(result -> heard.add("result " + result));
        // A failed ResultTask never calls its result listener, so the list keeps its two entries.
        failed.sendFailure(Task.makeTaskError("down"));
        assertEquals(2, heard.size());
    }

    @Test
    public void progressReachesEveryProgressListener() {
        Task upload = new Task();
        upload.onProgress((t, progress, max) -> heard.add("first " + progress + "/" + max));
        upload.setProgress(512, 2048);
        // A progress listener added mid-run hears the last progress at once (512/2048), then hears
        // every later update along with the first listener.
        upload.onProgress((t, progress, max) -> heard.add("second " + progress + "/" + max));
        upload.setProgress(2048, 2048);
        assertEquals(Arrays.asList("first 512/2048", "second 512/2048", "first 2048/2048", "second 2048/2048"), heard);
    }

    @Test
    public void aSignalledProgressReachesItsListenerEachTime() {
        Task upload = new Task();
        // An event-level listener from the async layer. Unlike the one-shot events, a PROGRESS
        // signal reaches it every time it is sent.
        upload.addListener(TaskEvent.PROGRESS, new Promise.ValueForwarder(null) {
            @Override
            public void forward(com.lanlaza.app.common.async.Task sender) {
                heard.add("progress");
            }
        });
        upload.signal(TaskEvent.PROGRESS);
        upload.signal(TaskEvent.PROGRESS);
        assertEquals(Arrays.asList("progress", "progress"), heard);
    }
}

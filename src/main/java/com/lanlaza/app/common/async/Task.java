/*
 * Records which lifecycle events have fired and runs the listeners registered for them. signal
 * dispatches each event in order. A non-PROGRESS event is recorded once and later repeats are
 * ignored; its listeners run and are then dropped. PROGRESS listeners stay registered for later
 * events. COMPLETE implies SUCCESS when neither SUCCESS nor FAIL has fired.
 */
package com.lanlaza.app.common.async;

import android.util.Pair;

import com.lanlaza.app.common.async.Promise.ValueForwarder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

public class Task {
	private static int instanceCount = 0;
	static {
		new ListItem() {};
	}

	private List<Pair<ValueForwarder,TaskEvent>> pendingListeners;
	private EnumSet<TaskEvent> firedEvents;
	
	public Task() {
		this.pendingListeners = new LinkedList<Pair<ValueForwarder,TaskEvent>>();
		this.firedEvents = EnumSet.noneOf(TaskEvent.class);
		int instance =  ++instanceCount;
		if (instance == 0) instance = ++instanceCount;
	}

	private static boolean isProgress(TaskEvent e) {
		return (e == TaskEvent.PROGRESS);
	}
	
	private void dispatch(TaskEvent event) {
		if (event == null) return;
		if(hasFired(event)) return;
		if(event == TaskEvent.COMPLETE) {
			// For example, signal(COMPLETE) on a fresh task records SUCCESS and runs its listeners
			// before COMPLETE is recorded.
			if(!hasFired(TaskEvent.SUCCESS) && !hasFired(TaskEvent.FAIL)) dispatch(TaskEvent.SUCCESS);
		}
		if (!isProgress(event)) {
			firedEvents.add(event);
		}
		// Matches are copied before removal and forwarding, so a listener that registers new
		// listeners does not change the list being iterated.
		List<Pair<ValueForwarder,TaskEvent>> fire = new ArrayList<Pair<ValueForwarder,TaskEvent>>(8);
		for(Pair<ValueForwarder,TaskEvent> p : pendingListeners) {
			if(p.second == event) fire.add(p);
		}
		// progress listeners stay registered for later progress events
		if (!isProgress(event)) {
			pendingListeners.removeAll(fire);
		}
		for(Pair<ValueForwarder,TaskEvent> p : fire) {
			p.first.forward(this);
		}
	}

	public final Task addListener(TaskEvent event, Promise.ValueForwarder forwarder) {
		if(event == null || forwarder == null) return this;
		// A recorded event never dispatches again, so a late listener is run at once; PROGRESS is
		// never recorded and always queues.
		if(hasFired(event)) forwarder.forward(this);
		else {
			pendingListeners.add(new Pair<ValueForwarder,TaskEvent>(forwarder,event));
		}
		return this;
	}

	public final void signal(TaskEvent... eventList) {
		for(TaskEvent e : eventList) {
			dispatch(e);
		}
	}

	public final boolean hasFired(TaskEvent t) {
		return firedEvents.contains(t);
	}
	
	public final void fail() {
		signal(TaskEvent.FAIL);
		signal(TaskEvent.FAIL);
	}
}

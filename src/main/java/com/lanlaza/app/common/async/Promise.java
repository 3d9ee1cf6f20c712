/*
 * Task subtype that holds one value and delivers it to callbacks. setValue stores the value and
 * then signals RESULT_AVAILABLE, SUCCESS and COMPLETE. onResultAvailable wraps each callback in a
 * ValueForwarder so that Task's dispatch can call it. A callback added after the value is set runs
 * at once.
 */
package com.lanlaza.app.common.async;

public final class Promise<T> extends Task{
	public static class ValueForwarder {
		private final ResultCallback callback;
		
		protected ValueForwarder(ResultCallback callback) {
			this.callback = callback;
		}
		
		@SuppressWarnings("unchecked")
		public void forward(Task sender) {
			Promise<?> promise = (Promise<?>) sender;
			callback.onResult(promise.getValue());
		}
	}
	
	private T value;
	
	public Promise() {
		super();
		value = null;
	}
	
	public final Promise<T> onResultAvailable(ResultCallback<T> callback) {
		addListener(TaskEvent.RESULT_AVAILABLE, new ValueForwarder(callback));
		return this;
	}
	
	public final T getValue() {
		// Availability follows the fired event rather than the value, so a null passed to setValue
		// is returned instead of throwing.
		if(hasFired(TaskEvent.RESULT_AVAILABLE)) return value;
		throw new RuntimeException("Result not available");
	}
	
	public final void setValue(T value) {
		this.value = value;
		signal(TaskEvent.RESULT_AVAILABLE);
		super.signal(TaskEvent.RESULT_AVAILABLE,TaskEvent.SUCCESS,TaskEvent.COMPLETE);
	}
}

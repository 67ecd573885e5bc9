package org.welrano.caf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Widget;
import org.welrano.adapters.ChangeCore;

/**
 * Reads and writes one value of a model. A set shows the new value in the widgets that follow
 * the adapter, reports the change of its owner's field to ChangeCore and calls the set callbacks.
 */
public abstract class AbstractAdapter<T> implements Comparable<AbstractAdapter<T>> {

	/** The callbacks, each with whether it also hears sets of proxy adapters. */
	private static final Map<ISetCallback, Boolean> CALLBACKS = new ConcurrentHashMap<>();

	private final Map<Widget, Consumer<? super T>> followers = new ConcurrentHashMap<>();
	private boolean proxy;
	private Object owner;
	private String field;

	protected abstract T getFromModel();

	protected void setModelTo(T value) {
	}

	public T get() {
		return getFromModel();
	}

	public void set(T value) {
		T old = get();
		setModelTo(value);
		show(value);
		if (owner != null) {
			ChangeCore.fire(ChangeCore.ELEMENT_CHANGED, field, owner);
		}
		for (Map.Entry<ISetCallback, Boolean> e : CALLBACKS.entrySet()) {
			if (!proxy || e.getValue()) {
				e.getKey().set(this, old, value);
			}
		}
	}

	/**
	 * Gives show the current value now, then, on the widget's UI thread, the value of each later
	 * set (and get() on FieldInfo.update), until the widget is disposed.
	 */
	public void follow(Widget widget, Consumer<? super T> show) {
		followers.put(widget, show);
		widget.addDisposeListener(e -> followers.remove(widget));
		show.accept(get());
	}

	void show(T value) {
		followers.forEach((widget, show) -> {
			if (widget.getDisplay().getThread() == Thread.currentThread()) {
				show.accept(value);
			} else {
				widget.getDisplay().asyncExec(() -> {
					if (!widget.isDisposed()) show.accept(value);
				});
			}
		});
	}

	/** Makes sets report changes of that owner's field. */
	void bind(Object anOwner, String aField) {
		owner = anOwner;
		field = aField;
	}

	/** Orders by the values' text. */
	@Override
	public int compareTo(AbstractAdapter<T> other) {
		return String.valueOf(get()).compareTo(String.valueOf(other.get()));
	}

	/** @return an adapter whose get and set go to the proxy's value of the field */
	public AbstractAdapter<T> createMultiProxy(String aField, IAccessProxy aProxy) {
		return new AbstractAdapter<T>() {
			@SuppressWarnings("unchecked")
			@Override
			protected T getFromModel() {
				return (T)aProxy.getValue(aField);
			}

			@Override
			protected void setModelTo(T value) {
				aProxy.setValue(aField, value);
			}
		};
	}

	/** Marks this as an adapter of a proxy, whose sets only the callbacks added with includeProxies hear. */
	public void setProxy() {
		proxy = true;
	}

	public boolean isProxy() {
		return proxy;
	}

	/** @param includeProxies whether the callback also hears sets of adapters marked by setProxy */
	public static void addSetCallback(ISetCallback callback, boolean includeProxies) {
		CALLBACKS.put(callback, includeProxies);
	}

	public static void removeSetCallback(ISetCallback callback) {
		CALLBACKS.remove(callback);
	}
}

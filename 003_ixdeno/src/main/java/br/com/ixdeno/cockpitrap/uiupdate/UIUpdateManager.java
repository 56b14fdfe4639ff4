/*
 * A registry keyed by an event class name. For each event type it records the Display, the control
 * to update and the class name of the UIUpdateAbstractThread that performs the update.
 * registerControl fills all three tables, and the find methods read them back. createThread builds
 * the task by reflection, handing it the event object and the control.
 */
package br.com.ixdeno.cockpitrap.uiupdate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import org.eclipse.swt.widgets.Display;

public class UIUpdateManager {
	private Hashtable<String, Display> displayTable;
	private Hashtable<String, Object> controlTable;
	private Hashtable<String, String> threadClass;

	public UIUpdateManager() {
		displayTable = new Hashtable<String, Display>();
		controlTable = new Hashtable<String, Object>();
		threadClass = new Hashtable<String, String>();
	}

	public Object findControl(String eventClass) {
		return controlTable.get(eventClass);
	}

	public Display findDisplay(String eventClass) {
		return displayTable.get(eventClass);
	}

	/**
	 * Registering the same eventClass again replaces all three earlier entries. Hashtable rejects
	 * null keys and values, so every argument must be non-null.
	 */
	public void registerControl(String eventClass, String threadClass,
			Display display, Object control) {
		displayTable.put(eventClass, display);
		controlTable.put(eventClass, control);
		this.threadClass.put(eventClass, threadClass);
	}

	/**
	 * Looks up a public constructor whose parameters are exactly estado's runtime class and
	 * Object. For example, UIUpdateCombo(ChangeModeOpEvent, Object) matches when estado is a
	 * ChangeModeOpEvent, but an instance of a subclass would not match. Every listed reflective
	 * failure is printed and null is returned.
	 */
	public UIUpdateAbstractThread createThread(String eventClass,
			Object estado, Object control) {
		String threadClass = this.threadClass.get(eventClass);

		UIUpdateAbstractThread instance = null;

		try {
			Class<?> tclass = Class.forName(threadClass);
			Constructor<?> cons = tclass.getConstructor(new Class[] {
					estado.getClass(), Object.class });
			instance = (UIUpdateAbstractThread) cons
					.newInstance(new Object[] { estado, control });
			return instance;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return instance;
	}

	public Object findControl(Display display) {
		return controlTable.get(display);
	}
}

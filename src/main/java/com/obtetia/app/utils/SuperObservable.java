/*
 * Extends java.util.Observable and also keeps its observers in a HashSet so they can be read back
 * through getObservers. The add and delete methods update both stores together. orderUpdate calls
 * setChanged first, because notifyObservers does nothing unless the object is marked changed.
 */
package com.obtetia.app.utils;

import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class SuperObservable extends Observable {
	Set<Observer> observers;

	public SuperObservable()
	{
		super();
		observers = new HashSet< Observer >();
	}
	
	@Override
	public void addObserver(Observer o) {
		super.addObserver(o);
		observers.add(o);
	}
	
	@Override
	public void deleteObserver(Observer o) {
		super.deleteObserver(o);
		observers.remove(o);
	}
	
	@Override
	public void deleteObservers() {
		super.deleteObservers();
		observers = new HashSet<Observer>();
	}
	
	public void addObservers(Set<Observer> observers) {
		for(Observer everyObserver : observers)
			addObserver(everyObserver);
	}

	public Set<Observer> getObservers() {
		return observers;
	}

	public void orderUpdate(Object data)
	{
		setChanged();
		notifyObservers(data);
	}
}

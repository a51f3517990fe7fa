/*
 * Mutable holder for one value of type T, null until it is set.
 */
package com.ixleto.cooke.base;

public class ValueObj<T> {
	
	private T _value;
	
	public T getValue() {
		return _value;
	}
	public void setValue(T val) 
	{
		_value = val;
	}
	
	public ValueObj(){
		
	}
	
	public ValueObj(T val){
		_value = val;
	}

}

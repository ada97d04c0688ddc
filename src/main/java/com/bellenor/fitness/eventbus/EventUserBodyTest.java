/*
 * An immutable event object carrying a type code and a file path, read only through its getters.
 */
package com.bellenor.fitness.eventbus;

public class EventUserBodyTest {

	private int type;
	private String path;
	
	public EventUserBodyTest(int type, String path){
		this.type = type;
		this.path = path;
	}
	
	public int getType(){
		return type;
	}
	
	public String getPath(){
		return path;
	}
	
}

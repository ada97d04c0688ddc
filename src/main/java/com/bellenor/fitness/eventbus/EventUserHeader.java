/*
 * Holds one path string, set in the constructor and only read afterwards.
 */
package com.bellenor.fitness.eventbus;

public class EventUserHeader {

	private String path;
	
	public EventUserHeader(String path){
		this.path = path;
	}
	
	public String getPath(){
		return path;
	}
	
}

/*
 * Holds one pane of gateway content: a title and tagline, an image URL, and a type with a resource
 * and its URL. The fields have no setters here, so only code in this package can assign them.
 */
package com.lanronex.freshclient;

public class GatewayPane extends FreshAPICall {

	private static final long serialVersionUID = -6521185821785148096L;

	String title;
	String tagline;
	String imageUrl;
	String type;
	String resource;
	String resourceUrl;
	
	public String getTitle(){
		return title;
	}
	
	public String getTagline(){
		return tagline;
	}
	
	public String getImageUrl(){
		return imageUrl;
	}
	
	public String getType(){
		return type;
	}
	
	public String getResource(){
		return resource;
	}
	
	public String getResourceUrl(){
		return resourceUrl;
	}
}

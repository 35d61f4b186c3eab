/*
 * Holds an app id and secret, a cache that starts null and its own Random; only the constructor
 * assigns them.
 */
package com.velreren.b.a.token;

import java.util.Random;

public class SignatureSeed {
	private String appId;
	private String secret;
	private String cache;
	private Random random;
	
	public SignatureSeed(String appId, String secret){
		this.appId = appId;
		this.secret = secret;
		this.cache = null;
		this.random = new Random();
	}
}

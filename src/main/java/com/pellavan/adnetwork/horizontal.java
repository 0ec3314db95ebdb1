package com.pellavan.adnetwork;

/** One item of the promotion feed. */
public class horizontal {
	public String id, Applink, iconlink;
}

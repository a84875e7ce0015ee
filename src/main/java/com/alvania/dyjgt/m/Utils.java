package com.alvania.dyjgt.m;

public class Utils {

	public static final String SITE_URL = "http://inspect.example";
}

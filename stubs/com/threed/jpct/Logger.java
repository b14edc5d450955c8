// Stand-in for the jPCT 3D engine's logger: it prints to the console.
package com.threed.jpct;

public class Logger {
	public static void log(String message, int type) {
		System.out.println("jPCT: " + message);
	}
}

/*
 * Sends each log line to standard output first, then to MainFrame's log area.
 */
package util;

import layout.MainFrame;

public class Logger {

	/**
	 * Writes the line to the console and to the log window, which must be built first.
	 */
	public static void log(String line) {
		System.out.println(line);
		MainFrame.addLog(line);
	}
	
}

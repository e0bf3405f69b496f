package layout;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class MainFrame extends JFrame {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Static so addLog needs no frame reference; calling addLog before a MainFrame is built throws
	 * NullPointerException.
	 */
	private static JTextArea log;
	
	public MainFrame(String title) {
		// Null layout means the setBounds calls below fix each component's position and size.
		setLayout(null);
	    //basic properties of frame
	    setTitle(title);
	    setSize(500, 650);
	    
	    //logs
	    JLabel logLabel = new JLabel("Log:");
	    logLabel.setBounds(10, 10, 480, 30);
	    add(logLabel);
	    
	    log = new JTextArea();
	    log.setBounds(10, 40, 480, 580);
	    log.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    add(log);
	    
	    //any others
	    setResizable(false);
	}
	
	public static void addLog(String line) {
		int logMaxLine = 20;
		String[] lines = log.getText().split(System.lineSeparator());
		int startIndex = 0;
		// Keeps the last 20 old lines plus the new one, e.g. 25 lines give startIndex 5, leaving
		// 21.
		if(lines.length >= logMaxLine) {
			startIndex = lines.length - logMaxLine;
		}
		StringBuilder newLogContent = new StringBuilder();
		for(int i = startIndex; i < lines.length; i++) {
			newLogContent.append(lines[i]);
			newLogContent.append(System.lineSeparator());
		}
		newLogContent.append(line);
		log.setText(newLogContent.toString());
	}
	
}

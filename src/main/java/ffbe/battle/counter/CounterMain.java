/*
 * Starts the counter in a 500 by 340 window and ends the whole program when that window is closed.
 */
package ffbe.battle.counter;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 카운터 메인 실행 클래스
 */
public class CounterMain {

	public static void main(String[] args) {
		Counter cn = new Counter("Counter 2.1");
		cn.setSize(500, 340);
		cn.setVisible(true);
		cn.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
	}
}

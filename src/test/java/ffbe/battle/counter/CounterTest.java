/*
 * Exercises the counter window end to end: each test launches it through CounterMain, finds its
 * components by walking the Swing tree, and acts on them on the event thread. start and close give
 * every test a fresh window, so no count, goal or log carries over between tests. Buttons are
 * found by their text, labels and fields by their position in the tree, and the log list is read
 * back as strings. File dialogs are driven from the test thread, which polls for the showing
 * dialog while the click that opened it is held up on the event thread.
 */
package ffbe.battle.counter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the window that CounterMain opens through its own buttons, field, labels and log list.
 */
class CounterTest {

	@TempDir
	Path dir;
	private Frame frame;

	@BeforeEach
	void start() throws Exception {
		CounterMain.main(new String[0]);
		// The empty task runs after everything main queued, so the frame exists before the lookup
		// below.
		SwingUtilities.invokeAndWait(() -> {});
		// Frames from earlier tests are disposed and no longer displayable, so this picks the
		// window just opened.
		frame = Arrays.stream(Frame.getFrames()).filter(Frame::isDisplayable).findFirst().get();
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	@Test
	void startLogsProgramStart() {
		assertTrue(log().get(0).startsWith("Program Start > "));
		assertEquals("카운터가 생성되었습니다.", label(2));
	}

	@Test
	void plusCountsUpToTheGoal() throws Exception {
		type("2");
		click("Set");
		click("+1");
		assertEquals("1", label(0));
		assertEquals("카운트 1 증가하였습니다.", label(2));
		click("+1");
		assertEquals("목표치에 도달했습니다.", label(2));
		// With the goal set to 2, the second click brings the count to 2 and switches the status
		// to the reached message.
		assertTrue(last().startsWith("Count +1 , Count reached > "));
	}

	@Test
	void minusStopsAtZero() throws Exception {
		click("+1");
		click("+1");
		click("-1");
		assertEquals("1", label(0));
		assertEquals("카운트 1 감소하였습니다.", label(2));
		click("-1");
		// Count goes 2, 1, 0, and the last -1 leaves it at 0 with its own message.
		click("-1");
		assertEquals("0", label(0));
		assertEquals("이미 카운트가 0입니다.", label(2));
		assertTrue(last().startsWith("Count -1 , Count is 0 > "));
	}

	@Test
	void resetReturnsToZero() throws Exception {
		click("+1");
		click("Reset");
		assertEquals("0", label(0));
		assertEquals("카운터가 초기화되었습니다.", label(2));
		assertTrue(last().startsWith("Counter Reset > "));
	}

	@Test
	void setTakesOnlyNumbersAndLeavesNothingForTheNextEntry() throws Exception {
		type("7");
		click("Set");
		assertEquals("7", label(1));
		assertEquals("목표 카운터 설정 : 7", label(2));
		assertTrue(last().startsWith("Goal : 7 > "));
		type("abc");
		click("Set");
		assertEquals("0", label(1));
		assertEquals("숫자를 설정하세요.", label(2));
		click("+1");
		// The double space shows that the failed Set leaves no goal text to be added to the next
		// entry.
		assertTrue(last().startsWith("Count +1  > "));
	}

	@Test
	void clearLeavesOnlyItsOwnEntry() throws Exception {
		click("+1");
		click("Clear");
		// Clear empties the list and then adds its own entry, so one entry remains.
		assertEquals(1, log().size());
		assertTrue(last().startsWith("Log Clear > "));
	}

	@Test
	void saveWritesEachEntryOnItsOwnLineAndAsksBeforeOverwriting() throws Exception {
		click("+1");
		// Captured before saving, because the save adds its own entry after writing.
		List<String> entries = log();
		Path file = dir.resolve("run.txt");
		choose("Save..", dir.resolve("run"), null);
		assertEquals(entries, Files.readAllLines(file));
		assertEquals("로그 저장 : " + file, label(2));
		assertTrue(last().startsWith("Log Saved : " + file + " > "));
		choose("Save..", dir.resolve("run"), JOptionPane.CANCEL_OPTION);
		assertEquals(entries, Files.readAllLines(file));
		choose("Save..", dir.resolve("run"), JOptionPane.YES_OPTION);
		List<String> now = log();
		// The overwrite writes the log as it stood before its own Log Saved entry was added.
		assertEquals(now.subList(0, now.size() - 1), Files.readAllLines(file));
		// A name that does not end in .txt gets .txt added to it.
		choose("Save..", dir.resolve("run.md"), null);
		assertTrue(Files.exists(dir.resolve("run.md.txt")));
		choose("Save..", dir.resolve("no").resolve("run"), null);
		assertEquals("로그 저장 실패 : " + dir.resolve("no").resolve("run.txt"), label(2));
		assertTrue(last().startsWith("Log Save Failed : "));
	}

	@Test
	void loadAddsTheLinesAfterTheEntriesInAFolderWithADot() throws Exception {
		// A dot in the folder name checks that the extension is judged on the file name alone.
		Path folder = Files.createDirectory(dir.resolve("dot.dir"));
		Path file = folder.resolve("run.txt");
		choose("Save..", folder.resolve("run"), null);
		List<String> saved = Files.readAllLines(file);
		choose("Load..", folder.resolve("run"), null);
		List<String> entries = log();
		// The loaded lines sit just before the final Log Loaded entry.
		assertEquals(saved, entries.subList(entries.size() - 1 - saved.size(), entries.size() - 1));
		assertEquals(file.toString(), label(2));
		assertTrue(last().startsWith("Log Loaded : " + file + " > "));
		Files.write(folder.resolve("notes"), List.of("note"));
		choose("Load..", folder.resolve("notes"), null);
		// An existing file without an extension is read under its own name, while the missing name
		// below is reported with .txt added.
		assertEquals("note", log().get(log().size() - 2));
		choose("Load..", folder.resolve("nope"), null);
		assertEquals("로그 불러오기 실패 : " + folder.resolve("nope.txt"), label(2));
	}

	@Test
	void countConstructorShowsTheStartingCount() throws Exception {
		frame.dispose();
		frame = new Counter(5);
		frame.setVisible(true);
		assertEquals("5", label(0));
	}

	private void click(String text) throws Exception {
		// invokeAndWait returns only after the click handler has finished, so the asserts that
		// follow see its result.
		SwingUtilities.invokeAndWait(() -> button(text).doClick());
	}

	private JButton button(String text) {
		return all(frame, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private void type(String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> all(frame, JTextField.class).get(0).setText(text));
	}

	/** 0 is the count, 1 the goal, 2 the status. */
	private String label(int index) {
		return all(frame, JLabel.class).get(index).getText();
	}

	private List<String> log() {
		ListModel<?> model = all(frame, JList.class).get(0).getModel();
		List<String> entries = new ArrayList<>();
		for(int i = 0; i < model.getSize(); i++){
			entries.add((String) model.getElementAt(i));
		}
		return entries;
	}

	private String last() {
		List<String> entries = log();
		return entries.get(entries.size() - 1);
	}

	/**
	 * Presses the button, picks the file under All Files in its modal chooser and answers the
	 * overwrite prompt, if any.
	 */
	private void choose(String button, Path file, Integer answer) throws Exception {
		// invokeLater, because the click opens a modal chooser and would not return until it
		// closes.
		SwingUtilities.invokeLater(() -> button(button).doClick());
		JFileChooser chooser = await(JFileChooser.class);
		SwingUtilities.invokeLater(() -> {
			// The accept-all filter keeps the chooser from rejecting names without .txt.
			chooser.setFileFilter(chooser.getAcceptAllFileFilter());
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
		if(answer != null){
			JOptionPane prompt = await(JOptionPane.class);
			// Setting the value closes the prompt with that answer.
			SwingUtilities.invokeLater(() -> prompt.setValue(answer));
		}
		// Waits until the chooser and any prompt have closed.
		while(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing())){
			Thread.sleep(20);
		}
		// Flushes the label and log updates queued after the dialogs closed.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static <T> T await(Class<T> type) throws InterruptedException {
		// Polls up to 500 times at 20 ms apart, about 10 seconds in all.
		for(int i = 0; i < 500; i++){
			for(Window w : Window.getWindows()){
				List<T> found = all(w, type);
				// Only showing dialogs count, so hidden leftover dialogs are skipped.
				if(w instanceof JDialog && w.isShowing() && !found.isEmpty()){
					return found.get(0);
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError(type.getSimpleName() + " did not show");
	}

	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first with each parent before its children; this order sets the indexes that label
		// and type rely on.
		for(Component c : root.getComponents()){
			if(type.isInstance(c)){
				found.add(type.cast(c));
			}
			if(c instanceof Container){
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}
}

/*
 * Runs a Swing window that tracks a count against a goal value and keeps a timestamped action log
 * that can be saved to or loaded from text files. Each constructor builds the widgets in init and
 * then wires the button handlers in eventInit. That order is needed because the handlers and the
 * first log entry use those widgets. All handlers share one StringBuilder as a message buffer:
 * each writes its log text into it and calls listAppend, which adds the time, pushes the entry to
 * the list model and empties the buffer for the next handler.
 */
package ffbe.battle.counter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 카운터<br>
 * 카운트 되는 수를 관찰하고 로그 기록을 저장/불러오기 할 수 있음.
 * @see JFrame
 */
public class Counter extends JFrame{
	
	private static final long serialVersionUID = 4961624429474525666L;
	/**
	 * count is the shown tally; check is the goal it is compared with after each +1 or -1.
	 */
	private int count, check;
	/**
	 * Shared scratch buffer; the +1, -1 and Reset handlers append without clearing it first, so
	 * they rely on listAppend having left it empty.
	 */
	private StringBuilder sb = new StringBuilder();
	private JPanel countButtonPanel, counterPanel, countListButtonPanel;
	private JTextField counterCheckField;
	private JButton countCheckSet, countPlus, countMinus, countReset, saveCountLog, loadCountLog, clearCountLog;
	private JLabel countLabel, countCheckLabel, countStatusLabel;
	private JList<String> countLogList;
	private DefaultListModel<String> listModel;
	/**
	 * One Calendar is reused to stamp every log entry with the current time.
	 */
	private Calendar nowTime; 
	private JScrollPane scroll;
	/**
	 * Holds each line while a log file is being read.
	 */
	private String line;

	/**
	 * 카운트와 함께 카운터 생성<br>
	 * 체크 카운트는 0
	 * @param count 초기 카운트
	 * @throws HeadlessException
	 */
	public Counter(int count) throws HeadlessException {
		// This constructor leaves the frame without a title.
		this.count = count;
		check = 0;
		init();
		eventInit();
	}
	
	/**
	 * 타이틀과 함께 카운터 생성<br>
	 * 카운트와 체크 카운트는 0
	 * @param title 타이틀
	 * @throws HeadlessException
	 */
	public Counter(String title) throws HeadlessException{
		super(title);
		count = 0;
		check = 0;
		init();
		eventInit();
	}
	
	// 화면을 초기화하는 메소드
	private void init(){
		countButtonPanel = new JPanel(new FlowLayout());
		// One row of four cells holding the count, the goal, the goal input field and the Set
		// button.
		counterPanel = new JPanel(new GridLayout(1, 4, 5, 0));
		countListButtonPanel = new JPanel(new FlowLayout());
		counterCheckField = new JTextField();
		countLabel = new JLabel(String.valueOf(count));
		countCheckLabel = new JLabel(String.valueOf(check));
		countStatusLabel = new JLabel("카운터가 생성되었습니다.");
		countStatusLabel.setHorizontalAlignment(JLabel.CENTER);
		countLabel.setHorizontalAlignment(JLabel.CENTER);
		countCheckLabel.setHorizontalAlignment(JLabel.CENTER);
		countCheckSet = new JButton("Set");
		countPlus = new JButton("+1");
		countMinus = new JButton("-1");
		countReset = new JButton("Reset");
		saveCountLog = new JButton("Save..");
		loadCountLog = new JButton("Load..");
		clearCountLog = new JButton("Clear");
		countLogList = new JList<>(new DefaultListModel<>());
		countLogList.setLayout(new BorderLayout());
		// The cast holds because the list was built on a DefaultListModel just above.
		listModel = (DefaultListModel<String>)countLogList.getModel();
		scroll = new JScrollPane();
		scroll.setViewportView(countLogList);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setWheelScrollingEnabled(true);
		scroll.getVerticalScrollBar().setUnitIncrement(7);
		scroll.setPreferredSize(new Dimension(250, 120));
		scroll.setBorder(new TitledBorder(new LineBorder(Color.WHITE, 1), "Log List"));
		nowTime = Calendar.getInstance();
		countListButtonPanel.setBorder(new TitledBorder(new LineBorder(Color.WHITE, 1), "Log Control"));
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		
		setLayout(gbl);
		// Column 0 stacks the counter, the counter buttons, the log buttons and the status in rows
		// 0 to 3. The log list takes column 1 across all four rows with weight 1, so it absorbs
		// any extra window space.
		addGrid(gbl, gbc, counterPanel, 0, 0, 1, 1, 0, 0);
		addGrid(gbl, gbc, countButtonPanel, 0, 1, 1, 1, 0, 0);
		addGrid(gbl, gbc, countStatusLabel, 0, 3, 1, 1, 0, 0);
		addGrid(gbl, gbc, scroll, 1, 0, 1, 4, 1, 1);
		addGrid(gbl, gbc, countListButtonPanel, 0, 2, 1, 1, 0, 0);
		
		countButtonPanel.add(countPlus);
		countButtonPanel.add(countMinus);
		countButtonPanel.add(countReset);
		countButtonPanel.setBorder(new TitledBorder(new LineBorder(Color.WHITE, 1), "Counter Control"));
		
		counterPanel.add(countLabel);
		counterPanel.add(countCheckLabel);
		counterPanel.add(counterCheckField);
		counterPanel.add(countCheckSet);
		counterPanel.setBorder(new TitledBorder(new LineBorder(Color.WHITE, 1), "Counter"));
		
		countListButtonPanel.add(saveCountLog);
		countListButtonPanel.add(loadCountLog);
		countListButtonPanel.add(clearCountLog);
		
		countStatusLabel.setFont(new Font("돋움", Font.PLAIN, 13));
		countLogList.setFont(new Font("Comic Sans MS", Font.PLAIN, 11));
	}
	
	// GridBagLayout을 설정하는 메소드
	private void addGrid(GridBagLayout gbl, GridBagConstraints gbc, Component c, int gridx, int gridy, int gridwidth, int gridheight, int weightx, int weighty){
		// One constraints object is reused for every component: each field that varies between
		// components is overwritten here, while fill stays BOTH as set in init.
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbl.setConstraints(c, gbc);
		add(c);
	}
	
	// 이벤트를 초기화하는 메소드
	private void eventInit(){
		// Holds the chosen path during one save or load and is emptied at its end, so the two
		// handlers can share it.
		final StringBuilder filePath = new StringBuilder();
		final JFileChooser chooser = new JFileChooser(){
			private static final long serialVersionUID = -3321988248317753316L;

			@Override
			public void approveSelection() {
				File txtFile = new File(getSelectedFile() + ".txt");
				File selectedFile = getSelectedFile();
				if(txtFile.exists() && getDialogType() == SAVE_DIALOG){
					int result = JOptionPane.showConfirmDialog(this, "같은 이름의 파일이 존재합니다. 덮어씌우겠습니까?", "Existing file", JOptionPane.YES_NO_CANCEL_OPTION);
					switch(result){
						case JOptionPane.YES_OPTION:
							super.approveSelection();
							return;
						case JOptionPane.CANCEL_OPTION:
							cancelSelection();
							return;
						default:
							return;
					}
				} else if(selectedFile.exists() && getDialogType() == SAVE_DIALOG){
					int result = JOptionPane.showConfirmDialog(this, "같은 이름의 파일이 존재합니다. 덮어씌우겠습니까?", "Existing file", JOptionPane.YES_NO_CANCEL_OPTION);
					switch(result){
						case JOptionPane.YES_OPTION:
							super.approveSelection();
							return;
						case JOptionPane.CANCEL_OPTION:
							cancelSelection();
							return;
						default:
							return;
					}
				}
				super.approveSelection();
			}
		};
		chooser.setFileFilter(new FileNameExtensionFilter("txt", "txt"));
		countCheckSet.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sb.delete(0, sb.length());
				sb.append(counterCheckField.getText());
				// An empty or non-numeric field throws here; the goal then falls back to 0 and
				// nothing is logged.
				try{
					check = Integer.parseInt(sb.toString());
				}catch(NumberFormatException e1){
					countStatusLabel.setText("숫자를 설정하세요.");
					countCheckLabel.setText("0");
					counterCheckField.setText("");
					check = 0;
					sb.delete(0, sb.length());
					return;
				}
				// After a successful parse the buffer still holds the typed text, so the label
				// shows it as entered, e.g. "007" while check becomes 7.
				countCheckLabel.setText(sb.length() != 0 ? sb.toString() : "0");
				sb.delete(0, sb.length());
				sb.append("목표 카운터 설정 : ").append(getCheck());
				countStatusLabel.setText(sb.toString());
				counterCheckField.setText("");
				sb.delete(0, sb.length());
				sb.append("Goal : ").append(getCheck());
				listAppend();
			}
		});
		
		countPlus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// There is no upper bound, so incrementing past Integer.MAX_VALUE wraps to a
				// negative count.
				count++;
				countLabel.setText(String.valueOf(count));
				// The goal test runs after the increment. For example, goal 5 and count 4 give
				// count 5, the reached message and the log text "Count +1 , Count reached".
				countStatusLabel.setText(getCount() == getCheck() ? "목표치에 도달했습니다." : "카운트 1 증가하였습니다.");
				sb.append("Count +1 ").append(getCount() == getCheck() ? ", Count reached" : "");
				listAppend();
			}
		});
		
		countMinus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The count floors at 0, so pressing -1 at 0 keeps 0 and still logs an entry.
				count = count > 0 ? count - 1 : 0;
				countLabel.setText(String.valueOf(count));
				// The zero test comes before the goal test, so with goal 0 and count 1 the new
				// count 0 reports the zero message, not the goal one.
				countStatusLabel.setText(getCount() == 0 ? "이미 카운트가 0입니다." : (getCount() == getCheck() ? "목표치에 도달하였습니다." : "카운트 1 감소하였습니다."));
				sb.append("Count -1 ").append(getCount() == 0 ? ", Count is 0" : (getCount() == getCheck() ? ", Count reached" : ""));
				listAppend();
			}
		});
		
		countReset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the count is reset; the goal keeps its value.
				count = 0;
				countLabel.setText(String.valueOf(count));
				countStatusLabel.setText("카운터가 초기화되었습니다.");
				sb.append("Counter Reset");
				listAppend();
			}
		});
		
		clearCountLog.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sb.delete(0, sb.length());
				nowTime.setTimeInMillis(System.currentTimeMillis());
				countStatusLabel.setText("로그 기록을 초기화하였습니다.");
				// The model is emptied before the "Log Clear" entry is added, so that entry is the
				// only one left.
				listModel.clear();
				sb.append("Log Clear");
				listAppend();
			}
		});
		
		saveCountLog.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chooser.setEnabled(true);
				if(chooser.showSaveDialog(countLogList) == JFileChooser.APPROVE_OPTION){
					FileWriter fw = null;
					boolean saved = false;
					try{
						// The path is built in the shared buffer and then moved to filePath, so
						// the buffer is free to carry the status prefix.
						sb.append(chooser.getSelectedFile());
						// .txt is added unless the chosen name already ends in it: "run.txt" stays
						// "run.txt", "run" becomes "run.txt" and "run.md" becomes "run.md.txt".
						if(!chooser.getSelectedFile().getName().endsWith(".txt")){
							sb.append(".txt");
						}
						filePath.append(sb);
						sb.delete(0, sb.length());
						// FileWriter replaces any existing content of the file, and each list
						// entry becomes one line ending in "\n".
						fw = new FileWriter(filePath.toString());
						int len = listModel.getSize();
						for(int i=0; i<len; i++){
							fw.append(listModel.getElementAt(i)).append("\n");
						}
						sb.append("로그 저장 : ");
						saved = true;
					} catch(IOException e1){
						e1.printStackTrace();
						sb.append("로그 저장 실패 : ");
					} finally{
						// The writer is closed here whether or not writing failed.
						if(fw != null){
							try {
								fw.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						chooser.setEnabled(false);
					}
					// The Korean prefix goes to the status label and the English one to the log;
					// both end with the same path.
					sb.append(filePath);
					countStatusLabel.setText(sb.toString());
					sb.delete(0, sb.length());
					sb.append(saved ? "Log Saved : " : "Log Save Failed : ").append(filePath);
					listAppend();
					filePath.delete(0, filePath.length());
				}
			}
		});
		
		loadCountLog.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chooser.setEnabled(true);
				if(chooser.showOpenDialog(countLogList) == JFileChooser.APPROVE_OPTION){
					FileReader fr = null;
					BufferedReader br = null;
					boolean loaded = false;
					try{
						sb.append(chooser.getSelectedFile());
						// A chosen file that exists is read as it is; another name is read as the .txt
						// file that Save.. makes from it.
						if(!chooser.getSelectedFile().exists() && !chooser.getSelectedFile().getName().endsWith(".txt")){
							sb.append(".txt");
						}
						filePath.append(sb);
						sb.delete(0, sb.length());
						fr = new FileReader(filePath.toString());
						br = new BufferedReader(fr);
						// Each line read is appended after the current entries; the list is not
						// cleared first, so loading adds to the log in place.
						for(line = null; (line = br.readLine()) != null; listModel.addElement(line));
						loaded = true;
					} catch(IOException e1){
						e1.printStackTrace();
						sb.append("로그 불러오기 실패 : ");
					} finally{
						// Both readers are closed here whether or not reading failed.
						if(br != null){
							try {
								br.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						if(fr != null){
							try {
								fr.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						chooser.setEnabled(false);
					}
					sb.append(filePath);
					countStatusLabel.setText(sb.toString());
					sb.delete(0, sb.length());
					sb.append(loaded ? "Log Loaded : " : "Log Load Failed : ").append(filePath);
					listAppend();
					filePath.delete(0, filePath.length());
				}
			}
		});
		
		// The first entry is logged only once all listeners are attached.
		sb.append("Program Start");
		listAppend();
	}
	
	// 현재 시각을 붙여 로그 목록에 추가하고 버퍼를 비움
	private void listAppend(){
		// Stamps the entry with the time of this call, written in Date.toString form after " > ".
		nowTime.setTimeInMillis(System.currentTimeMillis());
		sb.append(" > ").append(nowTime.getTime());
		listModel.addElement(sb.toString());
		sb.delete(0, sb.length());
		// Scrolls so the newest entry, at index size - 1, is visible.
		countLogList.ensureIndexIsVisible(countLogList.getModel().getSize() - 1);
	}
	
	public int getCount(){
		return count;
	}
	
	public int getCheck(){
		return check;
	}
	
	/**
	 * Changes only the field; the count label is refreshed by the next +1, -1 or Reset, not here.
	 */
	public void setCount(int count){
		this.count = count;
	}
	
	/**
	 * Changes only the goal field; its label is updated only by the Set button.
	 */
	public void setCheck(int check){
		this.check = check;
	}
}

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

// 一般设置对话框
class FontChooserDialog extends Dialog implements ItemListener,ActionListener{
	public boolean confirmed = false;  // 是否被确认
	public Font selectedFont;          // 用户选择的字体
	Client client;
	Choice fontChoice;
	TextField	preview;
	Choice sizeChoice;
	Button okButton,cancelButton;
	Checkbox checkbox;
	Button extraButton;
	public boolean checked=true;

	private int mode = 0; 
	private ResourceBundle messages;
	public String language;
	private Locale locale;
	
	// 一般设置画板对象
	public FontChooserDialog( Frame frame, boolean modal, Client c, boolean checked,int firstSize,String firstFont,int mode){
		super( frame, modal);
		this.checked=checked;
		this.mode=mode;
		
		//选择语言版本
		if (mode==0) {
			language = decryptString("");
		} else if (mode==1) {
			language = decryptString("");
		} else if (mode==2) {
			language = decryptString("");
		}
		
		locale = new Locale(language,"","");
		messages = ResourceBundle.getBundle(decryptString("\010I|l4.Rrm\024(Dn"),locale);
		
		String fonts[] = this.getToolkit().getFontList();
		Dimension screenSize = this.getToolkit().getScreenSize();
		this.setLayout(null);
		
	    resize(insets().left +insets().right + 250, insets().top +insets().bottom + 300);
	    
		// 字体类型选择项
		fontChoice = new Choice();
		fontChoice.setBounds(insets().left + 12, insets().top + 30, 160, 25);
		this.add(fontChoice);
		
		// 字体预览区域
		preview = new TextField( messages.getString( decryptString("\004qBl\036?~X`\007&Qq}")) );
		preview.setBounds( insets().left + 60, insets().top + 70, 130, 60);
		preview.setBackground( Color.white);
		preview.setForeground( Color.black);
		preview.setEditable( false);
		this.add( preview);
		
		// 字体大小选择项
		sizeChoice = new Choice();
		sizeChoice.setBounds(insets().left + 180, insets().top + 30, 50, 23);
		sizeChoice.setBackground(Color.white);
		this.add(sizeChoice);

		checkbox = new Checkbox(messages.getString( decryptString("\004qB{\016 ~N}\024=DoU\025,")), checked);
		checkbox.setBounds(insets().left + 40, insets().top + 180, 250, 23);
		this.add(checkbox);
		
		// 确定按钮
		okButton = new Button();
		okButton.setLabel( messages.getString( decryptString("\004qBz\022%~Rs")));
		okButton.setBounds( insets().left + 35, insets().top + 220, 75, 24);
		this.add(okButton);
		
		// 取消按钮
		cancelButton = new Button();
		cancelButton.setLabel( messages.getString( decryptString("\004qBz\022%~^y\010(Dq")));
		cancelButton.setBounds(insets().left +130, insets().top + 220, 75, 24);
		this.add(cancelButton);
		
		setTitle( messages.getString( decryptString("\004qBL\017?Mx")));
		setLocation((screenSize.width - (insets().left +insets().right + 250)) / 2,
				(screenSize.height - (insets().top +insets().bottom + 300)) / 2);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				selectedFont = null;
				dispose();
			}
		});
		checkbox.addItemListener(this);
		fontChoice.addItemListener(this);
		sizeChoice.addItemListener(this);
		checkbox.addItemListener(this);
		
		// 添加字体到字体选择项
		for( int i = 0; i < fonts.length; i++)
			fontChoice.addItem( fonts[i]);
		// 默认字体
		fontChoice.select( firstFont);
		preview.setFont( new Font( firstFont, Font.PLAIN, firstSize));

		// 添加选择的字体大小
		for( int i = 8; i < 22; i += 2) {
			sizeChoice.addItem("" + i);
		}
		
		try {
			sizeChoice.select("" + firstSize);
		} catch (IllegalArgumentException ex) {
			// 忽略
		}
	}

	// 创建选择的字体
	private Font buildSelectedFont() {
		int fontSize;
		
		try {
			fontSize = Integer.parseInt( sizeChoice.getSelectedItem());
		} catch ( NumberFormatException ex) {
			fontSize = 12;
		}
		selectedFont = new Font(
			fontChoice.getItem( fontChoice.getSelectedIndex() >= 0 ? fontChoice.getSelectedIndex(): 0),
			Font.PLAIN, fontSize);
		
		return selectedFont;
	}

	// 动作处理事件
	public void actionPerformed( ActionEvent ev) {
		Object obj = ev.getSource();
		
		if (obj == okButton) {
			confirmed = true;
			selectedFont = buildSelectedFont();
			this.dispose();
		} else if( obj == cancelButton) {
			selectedFont = null;
			this.dispose();
		}
	}

	// 进行选择改变事件处理
	public void itemStateChanged(ItemEvent e) {
		 Object obj = e.getSource();
		 if( obj == fontChoice) {
			 preview.setFont( buildSelectedFont());
		 } else if( obj == sizeChoice) {
			 preview.setFont( buildSelectedFont());
		 } else if( obj == checkbox) {
			 checked= checkbox.getState();
		 }
	}
	
	// 字符串解码函数 
	private static String decryptString(String encrypted) {
		StringBuffer decrypt = new StringBuffer(encrypted);
	
		for (int i = 0; i < encrypted.length(); i++) {
			char xorChar;
			
			switch (i % 5) {
			case(0) : xorChar = 'K'; break;
			case(1) : xorChar = '!'; break;
			case(2) : xorChar = '\u001d'; break;
			case(3) : xorChar = '\u0018'; break;
			case(4) : xorChar = 'f'; break;
			default : xorChar = '\u0000'; break;
			}
			decrypt.setCharAt(i, (char)(encrypted.charAt(i) ^ xorChar));
		}
		
		return decrypt.toString();
	}
}

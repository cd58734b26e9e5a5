import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.util.Locale;
import java.util.ResourceBundle;

public class UserRegistrationFrame extends Frame	{
	private Label titleLabel;
	private TextField nameField;
	private Checkbox AgreeCheckbox;
	private TextField passwordField;
	private TextField confirmField;
	private Label passwordLabel;
	private Label confirmLabel;
	private Button cancelButton;
	private Button okButton;
	private boolean agreed;
	private String password;
	private String name;
	private Client client;
	private Font font;
	
	private int mode = 0; 
	private ResourceBundle messages;
	public String language;
	private Locale locale;
	
	public UserRegistrationFrame(Client c,int mode)	{
		super( decryptString(""));
		client = c;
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
		messages = ResourceBundle.getBundle(decryptString("\027%8B@1>6C`7(*"),locale);
		
		font = new Font(client.fontName, Font.BOLD, 12);
	    Dimension screenSize = this.getToolkit().getScreenSize();
	    this.setForeground(Color.black);
	    this.setBackground(Color.lightGray);
	    this.setFont( font );
	    this.setLayout( null );
	    // 添加用户登录选项 
	    titleLabel = new Label( messages.getString( decryptString("\025\003\013i~6!\006d}; \027W\1771")), 1);
	    titleLabel.setFont( font );
	    nameField = new TextField(20);
	    nameField.setForeground(Color.black);
	    nameField.setBackground(Color.white);
	    nameField.setFont( font );
	    AgreeCheckbox = new Checkbox( messages.getString( decryptString("\025\003\013iq<&;Yj\013:0Bz\004,*E")));
	    AgreeCheckbox.setBackground(Color.lightGray);
	    AgreeCheckbox.setFont( font );
	    passwordField = new TextField(10);
	    passwordField.setForeground(Color.black);
	    passwordField.setBackground(Color.white);
	    passwordField.setFont( font );
	    confirmField = new TextField(10);
	    confirmField.setForeground(Color.black);
	    confirmField.setBackground(Color.white);
	    confirmField.setFont( font );
	    passwordLabel = new Label( messages.getString( decryptString("\025\003\013i~6!\006fs'>.Y`0")), 0);
	    passwordLabel.setFont( font );
	    confirmLabel = new Label( messages.getString( decryptString("\025\003\013i~6!\006wu5$7")), 0);
	    confirmLabel.setFont( font );
	    cancelButton = new Button( messages.getString( decryptString("\025\003\013ip #\006us:.<Z")));
	    cancelButton.setFont( font );
	    okButton = new Button( messages.getString( decryptString("\025\003\013ip #\006yy")));
	    okButton.setFont( font );
	    titleLabel.reshape(15, 31, 82, 19);
	    passwordLabel.reshape(29, 89, 63, 19);
	    confirmLabel.reshape(31, 125, 51, 19);
	    cancelButton.reshape(68, 177, 75, 25);
	    okButton.reshape(159, 177, 75, 25);
	    nameField.reshape(100, 26, 121, 30);
	    AgreeCheckbox.reshape(104, 55, 112, 17);
	    passwordField.reshape(102, 85, 121, 30);
	    confirmField.reshape(101, 121, 121, 30);
	    resize(329, 274);
	    this.add( nameField );
	    this.add( AgreeCheckbox );
	    this.add( passwordField );
	    this.add( confirmField );
	    this.add( titleLabel );
	    this.add( okButton );
	    this.add( cancelButton );
	    this.add( confirmLabel );
	    this.add( passwordLabel );
	    this.pack();
	    setTitle( messages.getString( decryptString("\025\003\013iF=95S")));
	    this.setLocation((screenSize.width - 380) / 2,
				(screenSize.height - 130) / 2);

		this.show();
	}
	
	// 事件处理
	public boolean handleEvent(Event evt) {
		if(evt.id == Event.WINDOW_DESTROY && evt.target == this) {
            this.cancel(evt.target);
        } else
		if(evt.id == Event.ACTION_EVENT && evt.target == cancelButton) {
            this.cancel(evt.target);
        } else
		if(evt.id == Event.ACTION_EVENT && evt.target == okButton) {
            this.submit(evt.target);
        }
        return super.handleEvent(evt);
	}

	public void cancel(Object source)	{
		this.dispose();
	}
	
	public void submit(Object source)	{
		 int length;
		 this.agreed = AgreeCheckbox.getState();
		 this.name = nameField.getText();
		 if( name.startsWith( " ") && name.endsWith( " ")){
		     this.name = "";
		 }
		 length = name.length();
		 // 用户名称不能超过 20 个字符串
		 if( length > 20){
		     this.name = name.substring( 0, 20);
		 }
		 // 判断是否同意
		 if( !agreed){
		 	 this.password = decryptString("");
		 }
		 // 确认密码
		 else if( confirmField.getText().equals( passwordField.getText())){
		 	 this.password = passwordField.getText();
		 	 // 密码不超过 10 个字符串
		 	 length = password.length();
		 	 if( length > 10){
		 	 	this.password = password.substring( 0, 10);
		 	 }
		 	 if( password.length() < 1){
		 	 	this.password = decryptString("");
		 	 }
		 }
		 else{
		 	this.password = decryptString("");
		 }
		 if( this.name != null && !this.name.equals("")){
		 	client.sendChat( decryptString("{#<A`;\"4\026") + this.name + "|" 
		     				+ this.agreed + "|" + this.password);
		 }
		 this.dispose();
	}
	
	// 字符串解码函数 
	private static String decryptString(String encrypted) {
		StringBuffer decrypt = new StringBuffer(encrypted);
	
		for (int i = 0; i < encrypted.length(); i++) {
			char xorChar;
			
			switch (i % 5) {
			case(0) : xorChar = 'T'; break;
			case(1) : xorChar = 'M'; break;
			case(2) : xorChar = 'Y'; break;
			case(3) : xorChar = '6'; break;
			case(4) : xorChar = '\u0012'; break;
			default : xorChar = '\u0000'; break;
			}
			decrypt.setCharAt(i, (char)(encrypted.charAt(i) ^ xorChar));
		}
		
		return decrypt.toString();
	}
}

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;

// 消息框对象 
public class MessageFrame extends Frame{
	// 标题字符串
	private String title = decryptString("");
	// 副标题字符串
	private String subtitle = decryptString("");

	// 消息框构造函数
	public MessageFrame( String from, String title, String subTitle) {
		super( decryptString("1{r\021B"));
		// 校验传入的标识，不符则退出程序
		if (!from.equals(decryptString(""))) {
			System.exit(1);
		}

		this.title = title;
		this.subtitle = subTitle;

		Dimension screenSize = this.getToolkit().getScreenSize();

		this.setForeground(Color.black);
		this.setBackground(Color.white);
		this.resize(400, 150);
		this.setResizable(false);

		this.pack();
		
		this.setLocation((screenSize.width - 400) / 2,(screenSize.height - 150) / 2);
		this.show();
	}

	// 该对话框被请求重画时，框内容的绘制操作
	public void paint(Graphics g) {
		int	spacing		= 2;
		int	offset		= 20;
		FontMetrics fontMetrics = getFontMetrics(getFont());
		int baseline	= fontMetrics.getHeight();
		String text;
		
		text = decryptString("") + title;
		// 绘制标题字符串
		g.drawString(text,
			(size().width - fontMetrics.stringWidth(text)) / 2,
			insets().top + offset);

		text = decryptString("");
		// 绘制第二行字符串
		g.drawString(text,
			(size().width - fontMetrics.
						stringWidth(text)) / 2,
			insets().top + spacing + baseline + offset);

		// 绘制副标题字符串
		text = decryptString("") + subtitle;
		g.drawString( text,
			(size().width - fontMetrics.stringWidth(text)) / 2,
			insets().top + 2 * (spacing + baseline) + offset);

	}

	// 事件处理：关闭窗口或点击鼠标时隐藏
	public boolean handleEvent(Event evt) {
		switch (evt.id){
		case Event.WINDOW_DESTROY:
		case Event.MOUSE_DOWN:
			this.hide();
		}

		return super.handleEvent(evt);
	}

	// 返回预定义的该对话框的大小
	public Dimension preferredSize(){
		return new Dimension(380,130);
	}

	// 字符串解码函数 
	private static String decryptString( String encrypted) {
		StringBuffer decrypt = new StringBuffer(encrypted);
	
		for (int i = 0; i < encrypted.length(); i++) {
			char xorChar;
			
			switch (i % 5) {
			case(0) : xorChar = 'p'; break;
			case(1) : xorChar = '\u0019'; break;
			case(2) : xorChar = '\u001d'; break;
			case(3) : xorChar = 'd'; break;
			case(4) : xorChar = '6'; break;
			default : xorChar = '\u0000'; break;
			}
			decrypt.setCharAt(i, (char)(encrypted.charAt(i) ^ xorChar));
		}
		
		return decrypt.toString();
	}
}

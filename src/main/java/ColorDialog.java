/*
 * Lets the user set a colour with three sliders from 0 to 255, each paired with a text field, and
 * shows it in a preview canvas. Moving any slider rewrites all three fields and the preview, and
 * Enter in a field moves its slider and redraws. OK stores the preview's background in result and
 * closes, while Cancel or closing the window only closes.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

// Picks a message colour from its red, green and blue parts; result stays
// null unless OK is pressed.
class ColorDialog extends Dialog implements ActionListener, AdjustmentListener {
    public Scrollbar redScroll, greenScroll, blueScroll;
    public TextField redField, greenField, blueField;
    public Component preview;
    public Object result;
    Button okButton, cancelButton;

    ColorDialog(Frame owner, boolean modal, int mode) {
        super(owner, modal);
        ResourceBundle messages = ResourceBundle.getBundle("ChatResources");
        setTitle(messages.getString("CCS_Title"));
        // Three rows of slider and field, so part adds components in pairs and the fields land at
        // indices 1, 3 and 5.
        Panel parts = new Panel(new GridLayout(3, 2, 4, 4));
        redScroll = part(parts);
        redField = (TextField)parts.getComponent(1);
        greenScroll = part(parts);
        greenField = (TextField)parts.getComponent(3);
        blueScroll = part(parts);
        blueField = (TextField)parts.getComponent(5);
        preview = new Canvas();
        preview.setSize(60, 30);
        okButton = new Button(messages.getString("CCS_btn_Ok"));
        okButton.addActionListener(this);
        cancelButton = new Button(messages.getString("CCS_btn_Cancel"));
        cancelButton.addActionListener(this);
        Panel buttons = new Panel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        add(BorderLayout.NORTH, parts);
        add(BorderLayout.CENTER, preview);
        add(BorderLayout.SOUTH, buttons);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        setSize(300, 220);
    }

    Scrollbar part(Panel parts) {
        // Value 0, visible amount 1 and maximum 256 give slider values from 0 to 255.
        Scrollbar bar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 256);
        bar.addAdjustmentListener(this);
        TextField field = new TextField("0", 3);
        field.addActionListener(this);
        parts.add(bar);
        parts.add(field);
        return bar;
    }

    void showColor() {
        preview.setBackground(new Color(redScroll.getValue(), greenScroll.getValue(), blueScroll.getValue()));
        preview.repaint();
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        redField.setText(String.valueOf(redScroll.getValue()));
        greenField.setText(String.valueOf(greenScroll.getValue()));
        blueField.setText(String.valueOf(blueScroll.getValue()));
        showColor();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof TextField) {
            TextField field = (TextField)e.getSource();
            // Enter in a field selects the slider beside it.
            Scrollbar bar = field == redField ? redScroll : field == greenField ? greenScroll : blueScroll;
            try {
                // Scrollbar.setValue keeps the value inside the range, so 300 becomes 255; text
                // that is not a number leaves the slider as it was.
                bar.setValue(Integer.parseInt(field.getText().trim()));
            } catch (NumberFormatException ex) {
            }
            // Rewriting the field with the slider's value replaces out-of-range or unreadable
            // input.
            field.setText(String.valueOf(bar.getValue()));
            showColor();
            return;
        }
        if (e.getSource() == okButton) {
            // The preview's background holds the colour last shown by showColor.
            result = preview.getBackground();
        }
        dispose();
    }
}

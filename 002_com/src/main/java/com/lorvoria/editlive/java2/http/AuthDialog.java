/*
 * Shows a modal dialog that asks for a username and password, plus a domain when NTLM is
 * requested, for one realm. The constructor lays out the fields and pre-fills them from registry
 * entries whose keys are built from the realm and the operating-system user. showDialog() adds or
 * removes the domain row and blocks until the dialog closes. If the user confirmed, it then either
 * stores or deletes those entries, depending on the remember checkbox. Passwords are saved
 * DES-encrypted in 8-byte blocks, written as comma-separated signed decimal bytes.
 */
package com.lorvoria.editlive.java2.http;

import com.lorvoria.apache.commons.httpclient.LorvoriaDES;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.registry.AbstractRegistry;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class AuthDialog extends JDialog {

    /**
     * Used only for debug messages when reading, writing or removing registry entries fails.
     */
    private static final Log log = LogFactory.getLog(AuthDialog.class.getName());

    // DES key used to encrypt remembered passwords
    private static byte[] VAL = {(byte) 0, (byte) 0, (byte) 0, (byte) 0,
                                 (byte) 0, (byte) 0, (byte) 0, (byte) 0};

    /**
     * The cipher is keyed once in the constructor and shared by encrypt() and decrypt(), so a
     * stored password can only be read back with the same key.
     */
    private LorvoriaDES des = new LorvoriaDES();

    /**
     * Realm is the first part of every registry key, in the form realm:osUser:field.
     */
    private String realm = "";
    /**
     * Set to true only by the OK action and reset to false before each display, so after
     * showDialog() returns it tells whether the user confirmed.
     */
    private boolean okay = false;

    private JTextField username = JComponentFactory.createTextField(12);
    private JTextField password = new JPasswordField(12);
    /**
     * The domain field is placed in the layout only by showDialog(true).
     */
    private JTextField domain = JComponentFactory.createTextField(12);

    private JLabel domainLabel = new JLabel(Languages.getString(303),
                                            SwingConstants.LEFT);


    private JButton ok = new JButton(Languages.getString(200));
    private JButton cancel = new JButton(Languages.getString(29));

    private JLabel message = new JLabel("", SwingConstants.LEFT);

    /**
     * Holds the remember row above the OK/Cancel row and is always the last grid row.
     */
    private JPanel buttons = new JPanel();

    private JCheckBox remember = new JCheckBox(Languages.getString(319));

    /**
     * Shared by the Cancel button and the Escape key; it closes the dialog without setting okay,
     * so the dialog reports that the user did not confirm.
     */
    private ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
            dispose();
        }
    };

    public AuthDialog(JFrame parent, String message, String realm) {
        super(parent, Languages.getString(107), true);
        // The key must be set before retrievePassword() is called at the end of the constructor,
        // because that call decrypts the stored password.
        this.des.setKey(VAL);
        this.realm = realm;

        UIUtils.registerEscape(this, cancelListener);

        JPanel contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(15, 15, 10, 15));
        setContentPane(contentPane);

        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints con = new GridBagConstraints();
        // REMAINDER makes the message span the whole first row; each later label/field pair uses
        // RELATIVE and then REMAINDER, which puts the label in the first column and lets the field
        // take the rest of the row.
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 1.0;
        con.weighty = 0.0;
        con.insets.bottom = 4;
        con.fill = GridBagConstraints.BOTH;
        this.message.setText(message);
        getContentPane().add(this.message, con);
        
        con.gridwidth = GridBagConstraints.RELATIVE;
        con.weighty = 0.0;
        con.weightx = 0.0;
        getContentPane().add(new JLabel(Languages.getString(254),
                                        SwingConstants.LEFT), con);
        con.weightx = 1.0;
        con.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(username, con);
        
        con.gridwidth = GridBagConstraints.RELATIVE;
        con.weightx = 0.0;
        getContentPane().add(new JLabel(Languages.getString(205),
                                        SwingConstants.LEFT), con);
        con.weightx = 1.0;
        con.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(password, con);
        
        // Text fields fire an action when Enter is pressed, so pressing Enter in either field acts
        // like clicking OK.
        ActionListener okAction = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                okay = true;
                dispose();
            }
        };
        ok.addActionListener(okAction);
        username.addActionListener(okAction);
        password.addActionListener(okAction);

        cancel.addActionListener(cancelListener);

        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING));
        p.add(remember);
        buttons.add(p);
        
        JPanel okCancel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        UIUtils.setButtonPrefSize(ok,cancel);
        // When the vendor check matches, Cancel is placed before OK; otherwise OK comes first. In
        // both cases a 12-pixel strut separates the two buttons.
        if (System.getProperty("java.vm.vendor").toLowerCase().indexOf("apple") >= 0) {
            okCancel.add(cancel);
            okCancel.add(Box.createHorizontalStrut(12));
            okCancel.add(ok);
        } else {
            okCancel.add(ok);
            okCancel.add(Box.createHorizontalStrut(12));
            okCancel.add(cancel);
        }
        buttons.add(okCancel);

        con.gridwidth = GridBagConstraints.REMAINDER;
        // gridheight REMAINDER makes the buttons panel the last row of the grid.
        con.gridheight = GridBagConstraints.REMAINDER;
        con.insets.bottom = 0;
        getContentPane().add(buttons,con);

        okay = false;

        pack();
        UIUtils.positionDialog(this);

        // Runs after the fields exist; each stored entry that is found fills its field and ticks
        // remember.
        retrievePassword();
        setNames();
    }

    public void setNames() {
        username.setName("username");
        password.setName("password");
        domain.setName("domain");
        domainLabel.setName("domainLabel");
        ok.setName("ok");
        cancel.setName("cancel");
        message.setName("message");
        buttons.setName("buttons");
        remember.setName("remember");
    }


    /**
     * Each getter reads the live field text, so the values reflect what was typed once
     * showDialog() returns.
     */
    public String getUsername() {
        return username.getText();
    }

    public String getPassword() {
        return password.getText();
    }

    public String getDomain() {
        return domain.getText();
    }

    public boolean okay() {
        return okay;
    }

    public void setMessage(String message) {
        this.message.setText(message);
    }

    /**
     * Pre-fills the fields. A non-empty username makes showDialog() put focus on the password
     * field.
     */
    public void setContents(String username,
                            String password,
                            String domain) {
        this.username.setText(username);
        this.password.setText(password);
        this.domain.setText(domain);
    }

    /**
     * With ntlm true, the domain row is added and the buttons panel is added again. Because AWT
     * removes a component from its container before re-adding it, the buttons move below the
     * domain row. With ntlm false, removing components that are not present has no effect.
     */
    public void showDialog(boolean ntlm) {
        if (ntlm) {

            GridBagConstraints con = new GridBagConstraints();
            con.fill = GridBagConstraints.BOTH;
            con.weighty = 0.0;
            con.gridheight = GridBagConstraints.RELATIVE;

            con.gridwidth = GridBagConstraints.RELATIVE;
            con.weightx = 0.0;
            con.insets.bottom = 4;
            getContentPane().add(domainLabel, con);

            con.gridwidth = GridBagConstraints.REMAINDER;
            con.weightx = 1.0;
            getContentPane().add(domain, con);

            con.gridwidth = GridBagConstraints.REMAINDER;
            con.gridheight = GridBagConstraints.REMAINDER;
            con.insets.bottom = 0;
            getContentPane().add(buttons, con);
        } else {
            getContentPane().remove(domainLabel);
            getContentPane().remove(this.domain);
        }

        ok.setDefaultCapable(true);
        getRootPane().setDefaultButton(ok);

        okay = false;
        // A username that is already filled, either from the registry or from setContents(), means
        // the user most likely only needs to type the password.
        if (!username.getText().equals("")) {
            password.requestFocus();
        }
        pack();

        // The dialog is modal, so this call blocks until OK, Cancel or Escape disposes it; the
        // code below then sees the final okay value.
        super.show();

        // The registry changes only on OK: ticked stores all three values, unticked deletes them.
        // Cancel leaves stored entries untouched.
        if (okay()) {
            if (remember.isSelected()) {
                storePassword();
            } else {
                forgetPassword();
            }
        }
    }

    /**
     * For realm "intranet" and OS user "jo", the keys are intranet:jo:password,
     * intranet:jo:username and intranet:jo:domain. Only the password is encrypted. Any failure is
     * logged, and writes that already succeeded stay in place.
     */
    private void storePassword() {
        try {
            String user = System.getProperty("user.name");
            AbstractRegistry reg = EditorCommandHandler.getRegistry();
            reg.addProperty(realm + ":" + user + ":password",
                            encrypt(password.getText()));
            reg.addProperty(realm + ":" + user + ":username",
                            username.getText());
            reg.addProperty(realm + ":" + user + ":domain",
                            domain.getText());
        } catch (Exception ex) {
            log.debug("Could not store authentication credentials.", ex);
        }
    }

    /**
     * Reverses bytesToString(): "12,-3,0" becomes {12, -3, 0}, and an empty string gives an empty
     * array. A token that is not a byte makes parseByte throw to the caller.
     */
    private byte[] stringToBytes(String val) {
        StringTokenizer st = new StringTokenizer(val,",");
        byte[] result = new byte[st.countTokens()];
        for (int i = 0; i < result.length; i++) {
            String token = st.nextToken();
            result[i] = Byte.parseByte(token);
        }
        return result;
    }

    /**
     * Writes each byte as a signed decimal, joined by commas with no trailing comma; for example,
     * {-1, 16} becomes "-1,16".
     */
    private String bytesToString(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            result.append(Byte.toString(bytes[i]));
            if (i + 1 < bytes.length) {
                result.append(",");
            }
        }
        return result.toString();
    }

    /**
     * The UTF-8 bytes are cut into 8-byte blocks, and the last block is padded with zero bytes.
     * All eight slots of b are rewritten on each pass, so no bytes from the previous block remain.
     * A 10-byte password gives two blocks, and their cipher bytes are joined with commas into one
     * list. An empty password skips the loop and returns "".
     */
    private String encrypt(String val) throws Exception {
        byte[] b = new byte[8];
        byte[] all = val.getBytes("UTF-8");
        byte filler = (byte) 0x00;
        String result = "";
        int pos = 0;
        while (pos < all.length) {
            for (int i = 0; i < b.length; i++) {
                if (pos + i < all.length) {
                    b[i] = all[pos + i];
                } else {
                    b[i] = filler;
                }
            }
            pos += b.length;
            byte[] tmp = des.encrypt(b);
            if (!result.equals("")) {
                result += ",";
            }
            result += bytesToString(tmp);
        }
        return result;
    }

    /**
     * Reads the number list back in groups of 8, decrypts each group and drops its trailing zero
     * bytes, which removes the padding added by encrypt(). For example, "abc" was stored as abc
     * plus five zero bytes and comes back as "abc".
     */
    private String decrypt(String val) throws Exception {
        byte[] all = stringToBytes(val);
        byte[] b = new byte[8];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < all.length) {
            for (int i = 0; i < b.length; i++) {
                b[i] = all[pos + i];
            }
            pos += b.length;
            byte[] tmp = des.decrypt(b);

            // There may be trailing zeros, and we want to remove them.
            int count = tmp.length;
            while (count > 0 && tmp[count - 1] == (byte) 0x00) {
                count--;
            }

            // Now we need to create a conversion to string buffer that doesn't
            // include any extra null values
            byte[] tmp2 = new byte[count];
            for (int i = 0; i < count; i++) {
                tmp2[i] = tmp[i];
            }

            bytes.write(tmp2);
        }
        // Decoded once, so a character whose bytes span two blocks stays whole.
        String strResult = new String(bytes.toByteArray(), "UTF-8");
        // Trailing spaces are trimmed after decoding, so a password stored as "pw  " is returned
        // as "pw".
        while (strResult.endsWith(" ")) {
            strResult = strResult.substring(0, strResult.length() - 1);
        }
        return strResult;
    }

    /**
     * Each of the three keys is checked on its own, and finding any of them ticks remember. A
     * single try covers all three, so if decrypting the password fails, the username and domain
     * are not loaded.
     */
    private void retrievePassword() {
        try {
            String user = System.getProperty("user.name");
            AbstractRegistry reg = EditorCommandHandler.getRegistry();

            if (reg.contains(realm + ":" + user + ":password")) {
                this.password.setText(decrypt(reg.getProperty(realm + ":" + user + ":password")));
                remember.setSelected(true);
            }

            if (reg.contains(realm + ":" + user + ":username")) {
                this.username.setText(reg.getProperty(realm + ":" + user + ":username"));
                remember.setSelected(true);
            }

            if (reg.contains(realm + ":" + user + ":domain")) {
                this.domain.setText(reg.getProperty(realm + ":" + user + ":domain"));
                remember.setSelected(true);
            }
        } catch (Exception ex) {
            log.debug("Could not retrieve authentication credentials.", ex);
        }
    }

    /**
     * Removes all three entries for this realm and OS user; a failure is only logged.
     */
    private void forgetPassword() {
        try {
            String user = System.getProperty("user.name");
            AbstractRegistry reg = EditorCommandHandler.getRegistry();
            reg.removeProperty(realm + ":" + user + ":password");
            reg.removeProperty(realm + ":" + user + ":username");
            reg.removeProperty(realm + ":" + user + ":domain");
        } catch (Exception ex) {
            log.debug("Failed to foret authentication credentials.", ex);
        }
    }

}

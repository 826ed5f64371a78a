package com.lorvoria.editlive.java2;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.license.License;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.guiutils.JComponentFactory;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class AboutDialog extends JDialog
{
    private static final Log log = LogFactory.getLog(AboutDialog.class);

    JLabel jIconLabel = new JLabel();
    JLabel JCompNameLabel = new JLabel();
    JButton jOKButton = JComponentFactory.createButton("jOKButton");
    JLabel lblLicenseMsg = new JLabel();
    JLabel lblCopyright = new JLabel();
    JLabel lblRights = new JLabel();
    JLabel lblProduct = new JLabel();
    JLabel lblVersion = new JLabel();
    JLabel lblOrganisation = new JLabel();
    JLabel lblDomain = new JLabel();
    JLabel lblEnterpriseEdition = new JLabel();

    JScrollPane jScroll = JComponentFactory.createScrollPane("jScroll");
    JTextArea txtAcknowledge = JComponentFactory.createTextArea("txtAcknowledge");

    /**
     * Shared by the OK button and the registerEscape call, so both paths close the dialog the same
     * way.
     */
    private ActionListener okListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            jOKButton_actionPerformed(e);
        }
    };

    /**
     * May be null; jbInit then shows the unlicensed texts instead of organisation and domain.
     */
    private License _license;

    public AboutDialog(Frame parent, String productName, License license)
    {
        super(parent);
        _license = license;
        // Any exception from jbInit is only printed, so the dialog can still be shown with
        // whatever parts were set up before the failure.
        try
        {
            jbInit(productName);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit(String productName)
      {
        UIUtils.registerEscape(this, okListener);

        // Closing through the window frame disposes the dialog, matching what the OK handler does.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setModal( true );
        setResizable( false );
        // Fixed at 284 by 407 pixels; with resizing off, the GridBag weights below only share out
        // this fixed area.
        setSize( new Dimension( 284, 407 ) );

        // The logo is looked up relative to this class's package; any exception while building the
        // icon is logged and the label stays without an icon.
        try
        {
            URL iconURL = getClass().getResource("images/Large_Logo.png");
            ImageIcon elIcon = new ImageIcon(iconURL);

            jIconLabel.setIcon(elIcon);
        }
        catch (Exception lEx)
        {
            log.error("Error Loading EditLive! Icon", lEx);
        }
        // This null layout is replaced by a GridBagLayout before any component is added, so the
        // later call is the one in effect.
        getContentPane().setLayout(null);
        setForeground(Color.white);
        // String 274 is formatted with the product name passed to the constructor.
        setTitle( Languages.getString( 274, productName ) );


        UIUtils.setComponentOrientation( jScroll );
        // Adding the text area to the viewport makes it the scroll pane's view; horizontal
        // scrolling is off because the line wrapping set below fits the text to the width.
        jScroll.getViewport().add( txtAcknowledge );
        jScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        txtAcknowledge.setEditable(false);

        txtAcknowledge.setText("This product includes code " +
                "licensed from RSA Security, Inc.\n\n" +
                "Some portions licensed from IBM are available at http://oss.software.ibm.com/icu4j/\n\n" +
                "This product includes software developed by the Apache Software Foundation (http://www.apache.org/).\n" +
                "This software includes software licensed under the Apache License, Version 2.0 (http://www.apache.org/licenses/LICENSE-2.0).\n\n" +
                "Contains spell checking software from Bralevan Software Inc.\n" +
                "The Sentry Spelling-Checker Engine Copyright © 2000 Bralevan Software Inc.\n\n" +
                "Some portions of this product are from:\n" +
                "Quaqua Look And Feel © 2003-2006\n" +
                "Alex Example, 1 Sample Street, Exampletown, XX-0000, Exampleland\n"+
                "http://www.laf-author.example/\n"+
                "alex.example@mail.example\n"+
                "All Rights Reserved.\n"+
                "Used under the Modified BSD License\r\n"+
                "Redistribution and use in source and binary forms, with or without modification, are permitted provided that the following conditions are met:\r\n"+
                "\r\n"+
                "Redistributions of source code must retain the above copyright notice, this list of conditions and the following disclaimer. \r\n"+
                "Redistributions in binary form must reproduce the above copyright notice, this list of conditions and the following disclaimer in the documentation and/or other materials provided with the distribution. \r\n"+
                "The name of the author may not be used to endorse or promote products derived from this software without specific prior written permission. \r\n"+
                "THIS SOFTWARE IS PROVIDED BY THE AUTHOR ``AS IS'' AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL THE AUTHOR BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.\n" +
                "Some portions of this software are from:\n" +
                "The Sun Java Tutorial\n\n"+
                "Copyright© 1995-2006 Sun Microsystems, Inc., 4150 Network Circle,\n" +
                "Santa Clara, California 95054, U.S.A. All rights reserved.\n\n"+
                "Copyright (c) 2006 Sam Sample <sam.sample@mail.example>\n"+
                "All rights reserved.\n\n"+
                "Redistribution and use in source and binary forms, with or without modification, "+
                "are permitted provided that the following conditions are met:\n"+
                "Redistribution of source code must retain the above copyright notice, this list of conditions and the following disclaimer.\n"+
                "Redistribution in binary form must reproduce the above copyright notice, this list of conditions and the following disclaimer in the documentation and/or other materials provided with the distribution.\n"+
                "Neither the name of Sun Microsystems, Inc. or the names of contributors may be used to endorse or promote products derived from this software without specific prior written permission.\n"+
                "This software is provided \"AS IS,\" without a warranty of any kind. "+
                "ALL EXPRESS OR IMPLIED CONDITIONS, REPRESENTATIONS AND WARRANTIES, "+
                "INCLUDING ANY IMPLIED WARRANTY OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE OR NON-INFRINGEMENT, ARE HEREBY EXCLUDED. "+
                "SUN MICROSYSTEMS, INC. (\"SUN\") AND ITS LICENSORS SHALL NOT BE LIABLE FOR ANY DAMAGES SUFFERED BY LICENSEE AS A RESULT OF "+
                "USING, MODIFYING OR DISTRIBUTING THIS SOFTWARE OR ITS DERIVATIVES. IN NO EVENT WILL SUN OR ITS LICENSORS BE LIABLE FOR ANY LOST "+
                "REVENUE, PROFIT OR DATA, OR FOR DIRECT, INDIRECT, SPECIAL, CONSEQUENTIAL, INCIDENTAL OR PUNITIVE DAMAGES, HOWEVER CAUSED AND REGARDLESS "+
                "OF THE THEORY OF LIABILITY, ARISING OUT OF THE USE OF OR INABILITY TO USE THIS SOFTWARE, EVEN IF SUN HAS BEEN ADVISED OF THE POSSIBILITY "+
                "OF SUCH DAMAGES.\n"+
                "You acknowledge that this software is not designed, licensed or intended for use in the design, construction, operation or maintenance "+
                "of any nuclear facility.\n\n" +

                "The Lorvoria EditLive! software is subject to certain export restrictions of the United States Government. "
                    + "If you are (a) in a country to which export from the United States is restricted for anti-terrorism reasons, "
                    + "or a national of any such country, wherever located, (b) in a country to which the "
                    + "United States has embargoed or restricted the export of goods or services, or a national of any such country, "
                    + "wherever located, or (c) a person or entity who has been prohibited from participating in United States export transactions "
                    + "by any agency of the United States Government, then you may not install, download, access, use, or license the Software. "
                    + "By accepting this License, you warrant and represent to Lorvoria Corporation that (1) you do not match the criteria "
                    + "set forth in (a), (b), or (c) above, (2) that you will not export or re-export the Software to any country, person, "
                    + "or entity subject to U.S. export restrictions, including those persons and entities that match the criteria set forth "
                    + "in (a), (b), or (c) above, and (3) that neither the United States Bureau of Industry and Security, nor any other U.S. federal "
                    + "agency, has suspended, revoked, or denied your export privileges.");

        // Caret at 0 keeps the scroll view at the top of the long text after setText.
        txtAcknowledge.setCaretPosition(0);
        txtAcknowledge.setEnabled(true);
        // The area stays enabled but not editable, and the disabled colour is set to the normal
        // foreground so the text looks the same in either state.
        txtAcknowledge.setDisabledTextColor(txtAcknowledge.getForeground());
        txtAcknowledge.setWrapStyleWord(true);
        txtAcknowledge.setLineWrap(true);
        // Style 0 is Font.PLAIN; the product label below uses style 1, Font.BOLD.
        txtAcknowledge.setFont(new Font("Serif", 0, 10));

        jScroll.setPreferredSize(new Dimension(338,86));

        jOKButton.setText( Languages.getString( 200 ) );
        jOKButton.addActionListener(okListener);
        UIUtils.setButtonPrefSize(jOKButton);

        lblProduct.setFont(new Font("SansSerif", 1, 14));
        lblProduct.setText(productName);
        lblVersion.setFont(new Font("SansSerif", 0, 10));
        // String 255 is formatted with a fixed version literal and centred under the product name.
        lblVersion.setText( Languages.getString( 255, "6.7.5.27" ) );
        lblVersion.setHorizontalAlignment(SwingConstants.CENTER);

        lblLicenseMsg.setFont(new Font("SansSerif", 0, 11));
        lblLicenseMsg.setHorizontalAlignment(SwingConstants.LEADING);
        lblLicenseMsg.setHorizontalTextPosition(SwingConstants.LEADING);
        // Starts at 252; the branches below may replace it with 1539, 1540 or 1541, and the result
        // is inserted into string 1538 for the enterprise-edition label.
        int entEditionLangNum = 252;
        if (_license != null)
        {
            lblLicenseMsg.setText(Languages.getString(248));
            lblOrganisation.setText(_license.getOrganization());
            lblDomain.setText(_license.getDomain());

            final boolean trialStarted = _license.hasEnterpriseEditionTrialStarted();
            final boolean includesEnterpriseEdition = _license.includesEnterpriseEdition( false );

            // With a license there are four cases: edition included and no trial gives 1539; trial
            // started with the edition included gives 1540; trial started without the edition
            // keeps 252; neither gives 1541.
            if(includesEnterpriseEdition && trialStarted == false ) {
              entEditionLangNum = 1539;
            }
            else if(trialStarted) {
              // Trial started.
              if(includesEnterpriseEdition ) {
                // trial started, includes edition
                entEditionLangNum = 1540;
              }
            } else {
              entEditionLangNum = 1541;
            }
        }
        else
        {
            // Without a license the message uses 280, the organisation line shows string 252, the
            // domain is blank, and the enterprise label uses 1540.
            lblLicenseMsg.setText(Languages.getString(280));
            lblOrganisation.setText(Languages.getString(252));
            lblDomain.setText("");


            entEditionLangNum = 1540;
        }
        // Nested lookup: the chosen string is fetched first and passed as the argument of string
        // 1538, so with no license this shows string 1538 filled with string 1540.
        lblEnterpriseEdition.setText( Languages.getString( 1538, Languages.getString( entEditionLangNum ) ) );


        lblLicenseMsg.setVerticalAlignment(SwingConstants.TOP);
        lblLicenseMsg.setVerticalTextPosition(SwingConstants.TOP);
        lblCopyright.setFont(new Font("SansSerif", 0, 10));
        lblCopyright.setHorizontalAlignment(SwingConstants.CENTER);
        lblCopyright.setHorizontalTextPosition(SwingConstants.CENTER);
        lblCopyright.setText(Languages.getString(49));
        lblCopyright.setVerticalAlignment(SwingConstants.TOP);
        lblCopyright.setVerticalTextPosition(SwingConstants.TOP);
        lblRights.setVerticalTextPosition(SwingConstants.TOP);
        lblRights.setVerticalAlignment(SwingConstants.TOP);
        lblRights.setText(Languages.getString(16));
        lblRights.setHorizontalTextPosition(SwingConstants.CENTER);
        lblRights.setFont(new Font("SansSerif", 0, 10));
        lblRights.setHorizontalAlignment(SwingConstants.CENTER);
        lblRights.setVerticalTextPosition(SwingConstants.TOP);

        jOKButton.setDefaultCapable(true);

        // As the root pane's default button, OK can be triggered with Enter as well as by
        // clicking.
        getRootPane().setDefaultButton(jOKButton);

        getContentPane().setLayout(new GridBagLayout());

        // One constraints object is reused for every add, so each setting carries over to later
        // components until it is changed again.
        GridBagConstraints constraints = new GridBagConstraints();

        // REMAINDER puts each component on its own row, giving a single column.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(20,20,0,20);
        getContentPane().add( jIconLabel, constraints );

        constraints.insets = new Insets(14,20,0,20);
        getContentPane().add( lblProduct, constraints );

        constraints.insets = new Insets(6,20,0,20);
        getContentPane().add( lblVersion, constraints );

        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets( 14, 20, 0, 20 );
        getContentPane().add( lblLicenseMsg, constraints );

        constraints.insets = new Insets( 4, 20, 0, 20 );
        // Domain is placed above organisation, the reverse of the order in which their texts are
        // set.
        getContentPane().add( lblDomain, constraints );
        getContentPane().add( lblOrganisation, constraints );
        getContentPane().add( lblEnterpriseEdition, constraints );

        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets( 14, 20, 0, 20 );
        getContentPane().add( lblCopyright, constraints );

        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets( 4, 20, 0, 20 );
        getContentPane().add( lblRights, constraints );

        // Only the scroll pane gets weight and BOTH fill, so it takes whatever space the fixed
        // dialog size leaves over.
        constraints.insets = new Insets( 14, 20, 0, 20 );
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        getContentPane().add( jScroll, constraints );

        // Width, weights and fill are reset so the OK button keeps its preferred size, centred,
        // with a 20-pixel bottom margin.
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(14,20,20,20);
        getContentPane().add( jOKButton, constraints );

        // Focus is requested during construction, and show requests it again.
        jOKButton.grabFocus();
    }

    public void show()
    {
        super.show();
        jOKButton.grabFocus();
        UIUtils.positionDialog( this );
    }

    /**
     * Hiding ends the modal display, and dispose then releases the window's native resources.
     */
    void jOKButton_actionPerformed(ActionEvent e) {
        setVisible( false );
        dispose();
    }
}

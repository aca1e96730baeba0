/*
 * Swing editor for syntax-colouring descriptors, each a .prop file in the LIB_PATH directory that
 * is loaded into the shared Properties object prop. Selecting a descriptor reads its file into
 * prop and fills the widgets, and edits made in the widgets are written straight into prop. Those
 * keys are either global (ignoreCase, tokenMatchIni, tokenMatchEnd, info) or per token group as
 * "<kind>_<group>", using currentTokens. Disk changes happen only through Save, New and Delete.
 * The Test tab builds an ScEditorKit from prop, and the Property file tab shows prop as text and
 * parses it back when that tab is left. initComponents must run before initComponentsCustom, and
 * initProperties after both, as main does.
 */
import com.japisoft.sc.ScEditorKit;
import com.japisoft.sc.ScPredefinedToken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Form extends JFrame
{
    /**
     * Scroll pane and editor of the Property file tab, created in initComponentsCustom; while that
     * tab is shown, the editor holds prop as editable text.
     */
    private JScrollPane propertyFileSp;
    private JEditorPane propertyFileEp;

    /**
     * initComponents must come first, because initComponentsCustom adds to LanguageTbp and
     * ButtonsPnl, which exist only afterwards. No descriptor is loaded here, so prop stays null
     * until initProperties is called.
     */
    public Form()
    {
        initComponents();
        initComponentsCustom();
    }

    private void initComponentsCustom()
    {
        // Editor keykit assignation
        { propertyFileSp = new JScrollPane(propertyFileEp = new JEditorPane());
          // Added after Descriptor (0) and Test (1), this tab gets index 2, the value
          // selectionPanel tests for.
          LanguageTbp.addTab("Property file", propertyFileSp);
          try {
              // The ScEditorKit constructor that takes a file name declares FileNotFoundException;
              // if it is thrown, the trace is printed and the pane keeps its default kit.
              propertyFileEp.setEditorKit(
                      new ScEditorKit("property.prop"));
          } catch (FileNotFoundException e) {
              e.printStackTrace();
          }
        }

        {
          // Placed with absolute bounds because the content pane has a null layout, just below the
          // descriptor panel, which ends at y 520. It shows the descriptor's info text or a hint
          // for the focused field.
          help = new JLabel("...");
          help.setBounds(10, 530, 200, 15);
          getContentPane().add(help);

          { info = new JButton("info");
            // info joins New, Delete and Save in the header's button row.
            ButtonsPnl.add( info );
            info.addActionListener(
                new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent ae) {
                            info();
                    }
                }
            );
          }

        }

    }

    private void info()
    {
        // Without a loaded descriptor there is nowhere to keep the text.
        if (prop==null)
            return;

        // The dialog starts with the current info value. Cancelling returns null and leaves both
        // the label and prop unchanged, and new text stays only in prop until Save writes it.
        String s=JOptionPane.showInputDialog("Information ?", prop.getProperty("info"));
        if (s!=null) {
            help.setText(s);
            prop.setProperty("info", s);
        }

    }

    /**
     * Builds every widget, wires each listener to a Form method and places the components by
     * absolute bounds; the data-bearing models are filled later by initProperties and
     * selectDescriptor.
     */
    private void initComponents() {
        titleLbl = new JLabel();
        headerPnl = new JPanel();
        descriptorsScp = new JScrollPane();
        descriptorsLst = new JList<>();
        ButtonsPnl = new JPanel();
        newBtn = new JButton();
        deleteBtn = new JButton();
        saveBtn = new JButton();
        descriptorPnl = new JPanel();
        LanguageTbp = new JTabbedPane();
        filePnl = new JPanel();
        CstPnl = new JPanel();
        upperCaseCkb = new JCheckBox();
        jLabel1 = new JLabel();
        iniDelTxf = new JTextField();
        jLabel2 = new JLabel();
        endDelTxf = new JTextField();
        tokensCb = new JComboBox<>();
        addTokensBtn = new JButton();
        delTokensBtn = new JButton();
        tokensScp = new JScrollPane();
        tokensLst = new JList<>();
        jLabel3 = new JLabel();
        tokensNameTxf = new JTextField();
        jLabel4 = new JLabel();
        typeCbb = new JComboBox<>();
        jLabel5 = new JLabel();
        tokenTxf = new JTextField();
        addTokenBtn = new JButton();
        removeTokenBtn = new JButton();
        colorBtn = new JButton();
        underlineChkb = new JCheckBox();
        borderCkb = new JCheckBox();
        ignoreDelimitersCkb = new JCheckBox();
        tstPnl = new JPanel();
        jScrollPane1 = new JScrollPane();
        jEditorPane1 = new JEditorPane();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();

        // With a null layout, every child added below needs its own setBounds; no layout manager
        // sizes anything.
        getContentPane().setLayout(null);

        setTitle("Modeling");
        addWindowListener(new ExitOnCloseAdapter(this));

        titleLbl.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 18));
        titleLbl.setText("Language Modeling");
        getContentPane().add(titleLbl);
        titleLbl.setBounds(160, 0, 190, 24);

        headerPnl.setLayout(new BorderLayout());

        headerPnl.setBorder(new TitledBorder("List of Descriptors"));
        // Each change of selection reloads prop from the chosen file, so unsaved edits to the
        // previous descriptor are discarded.
        descriptorsLst.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                descriptorSelection(evt);
            }
        });

        descriptorsScp.setViewportView(descriptorsLst);

        headerPnl.add(descriptorsScp, BorderLayout.CENTER);

        ButtonsPnl.setLayout(new BoxLayout(ButtonsPnl, BoxLayout.X_AXIS));

        newBtn.setText("New");
        newBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newBtnActionPerformed(evt);
            }
        });

        ButtonsPnl.add(newBtn);

        deleteBtn.setText("Delete");
        deleteBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteBtnActionPerformed(evt);
            }
        });

        ButtonsPnl.add(deleteBtn);

        saveBtn.setText("Save");
        saveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveBtnActionPerformed(evt);
            }
        });

        ButtonsPnl.add(saveBtn);

        headerPnl.add(ButtonsPnl, BorderLayout.SOUTH);

        getContentPane().add(headerPnl);
        headerPnl.setBounds(10, 40, 460, 100);

        descriptorPnl.setLayout(new BorderLayout());
        descriptorPnl.setBorder(new TitledBorder("Language"));

        // Tab changes keep prop in step with the Test and Property file tabs; see selectionPanel.
        LanguageTbp.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                selectionPanel(evt);
            }
        });

        filePnl.setLayout(null);

        CstPnl.setLayout(null);
        CstPnl.setBorder(new TitledBorder("Properties"));
        upperCaseCkb.setText("Lower/UpperCase");
        // An item listener, unlike the action listeners on the other check boxes, so it also fires
        // when selectDescriptor sets the box from the file.
        upperCaseCkb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                lowerUpperCaseChange(evt);
            }
        });

        CstPnl.add(upperCaseCkb);
        upperCaseCkb.setBounds(10, 30, 127, 24);

        jLabel1.setText("Match ini delimiters");
        CstPnl.add(jLabel1);
        jLabel1.setBounds(10, 60, 130, 20);

        // The text is stored on every key release, with no Enter needed.
        iniDelTxf.addKeyListener(new IniDelimitersKeyAdapter(this));

        CstPnl.add(iniDelTxf);
        iniDelTxf.setBounds(10, 80, 200, 20);

        jLabel2.setText("Match end delimiters");
        CstPnl.add(jLabel2);
        jLabel2.setBounds(230, 60, 140, 16);

        endDelTxf.addKeyListener(new EndDelimitersKeyAdapter(this));

        CstPnl.add(endDelTxf);
        endDelTxf.setBounds(230, 80, 190, 20);

        // Choosing a group loads its tokens and flags and makes it currentTokens.
        tokensCb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                tokensCbSelection(evt);
            }
        });

        CstPnl.add(tokensCb);
        tokensCb.setBounds(140, 30, 160, 25);

        addTokensBtn.setText("+");
        addTokensBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addTokensBtnActionPerformed(evt);
            }
        });

        CstPnl.add(addTokensBtn);
        addTokensBtn.setBounds(310, 30, 50, 26);

        delTokensBtn.setText("-");
        delTokensBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                delTokensBtnActionPerformed(evt);
            }
        });

        CstPnl.add(delTokensBtn);
        delTokensBtn.setBounds(370, 30, 50, 26);

        tokensScp.setPreferredSize(new Dimension(50, 50));
        tokensLst.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                tokenSelection(evt);
            }
        });

        tokensScp.setViewportView(tokensLst);

        CstPnl.add(tokensScp);
        tokensScp.setBounds(10, 150, 410, 70);

        jLabel3.setText("Tokens");
        CstPnl.add(jLabel3);
        jLabel3.setBounds(10, 100, 50, 16);

        // Enter renames the current group through updateTokensName.
        tokensNameTxf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tokensNameTxfActionPerformed(evt);
            }
        });
        tokensNameTxf.addFocusListener(new TokensNameFocusAdapter(this));
        tokensNameTxf.addKeyListener(new TokensNameKeyAdapter(this));

        CstPnl.add(tokensNameTxf);
        tokensNameTxf.setBounds(10, 120, 200, 20);

        jLabel4.setText("Type");
        CstPnl.add(jLabel4);
        jLabel4.setBounds(230, 100, 27, 16);

        // The item order must match TYPE_DEFAULT, TYPE_COLLECTION and TYPE_DELIMITER, because
        // rebuildTokenLst and loadTokenDescription work with the index.
        typeCbb.setModel(new DefaultComboBoxModel<>(new String[] {"Token", "Collection", "Delimiter"}));
        CstPnl.add(typeCbb);
        typeCbb.setBounds(230, 120, 190, 25);

        jLabel5.setText("Token");
        CstPnl.add(jLabel5);
        jLabel5.setBounds(10, 240, 35, 16);

        // Enter writes the field into the selected token and rebuilds the group's token property.
        tokenTxf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                tokenTxfActionPerformed(evt);
            }
        });
        tokenTxf.addFocusListener(new TokenTxfFocusAdapter(this));
        tokenTxf.addKeyListener(new TokenTxfKeyAdapter(this));

        CstPnl.add(tokenTxf);
        tokenTxf.setBounds(50, 240, 120, 20);

        addTokenBtn.setText("add Token");
        addTokenBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addTokenBtnActionPerformed(evt);
            }
        });

        CstPnl.add(addTokenBtn);
        addTokenBtn.setBounds(190, 240, 100, 26);

        removeTokenBtn.setText("remove Token");
        removeTokenBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeTokenBtnActionPerformed(evt);
            }
        });

        CstPnl.add(removeTokenBtn);
        removeTokenBtn.setBounds(300, 240, 115, 26);

        colorBtn.setText("Color");
        colorBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                colorBtnActionPerformed(evt);
            }
        });

        CstPnl.add(colorBtn);
        colorBtn.setBounds(10, 270, 64, 26);

        underlineChkb.setText("Underline");
        underlineChkb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                underlineChkbActionPerformed(evt);
            }
        });

        CstPnl.add(underlineChkb);
        underlineChkb.setBounds(100, 270, 79, 24);

        borderCkb.setText("Border");
        borderCkb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                borderCkbActionPerformed(evt);
            }
        });

        CstPnl.add(borderCkb);
        borderCkb.setBounds(210, 270, 64, 24);

        ignoreDelimitersCkb.setText("Ignore delimiters");
        ignoreDelimitersCkb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ignoreDelimitersCkbActionPerformed(evt);
            }
        });

        CstPnl.add(ignoreDelimitersCkb);
        ignoreDelimitersCkb.setBounds(300, 270, 121, 24);

        filePnl.add(CstPnl);
        CstPnl.setBounds(10, 10, 430, 440);

        LanguageTbp.addTab("Descriptor", filePnl);

        tstPnl.setLayout(new BorderLayout());

        jScrollPane1.setViewportView(jEditorPane1);

        tstPnl.add(jScrollPane1, BorderLayout.CENTER);

        LanguageTbp.addTab("Test", tstPnl);

        descriptorPnl.add(LanguageTbp, BorderLayout.CENTER);

        getContentPane().add(descriptorPnl);
        descriptorPnl.setBounds(10, 140, 470, 380);

        jLabel6.setFont(new Font("Dialog", Font.BOLD, 10));
        jLabel6.setText("1.0");
        getContentPane().add(jLabel6);
        jLabel6.setBounds(340, 10, 41, 20);

        jLabel7.setFont(new Font("Dialog", Font.ITALIC, 10));
        jLabel7.setText("http://www.syntaxtool.example");
        getContentPane().add(jLabel7);
        jLabel7.setBounds(10, 10, 120, 14);

        pack();
    }

    /**
     * Empty: tokenTxf changes take effect only when Enter triggers tokenTxfActionPerformed.
     */
    final void tokenTxfKeyTyped(KeyEvent event) {
    }

    /**
     * Empty, so a group name that was typed but not confirmed with Enter is left unapplied when
     * focus moves on.
     */
    final void tokensNameTxfFocusLost(FocusEvent event) {
    }

    private void tokensNameTxfActionPerformed(ActionEvent event) {
        updateTokensName();
    }

    /**
     * Empty, so leaving tokenTxf without pressing Enter stores nothing.
     */
    final void tokenTxfFocusLost(FocusEvent event) {
    }

    private void tokenTxfActionPerformed(ActionEvent event) {
        // With no token selected there is nothing to replace, and the text is not added as a new
        // entry.
        int selectedIndex = tokensLst.getSelectedIndex();
        if (selectedIndex == -1) {
            return;
        }
        DefaultListModel model = (DefaultListModel) tokensLst.getModel();
        // The list model is edited first, and rebuildTokenLst then re-serialises every entry into
        // token_<currentTokens>, so the stored value is rebuilt as a whole rather than patched.
        model.set(selectedIndex, tokenTxf.getText());
        rebuildTokenLst();

    }

    /**
     * Tab index seen on the previous call while a descriptor was loaded, and -1 until then; it
     * tells selectionPanel when the Property file tab (index 2) is being left.
     */
    private int lastTab = -1;

    private void selectionPanel(ChangeEvent event)
    {
        // Before any descriptor is loaded, nothing is synced and lastTab is not updated.
        if (prop != null) {

            // Basculement de l'editeur
            if (lastTab == 2 && LanguageTbp.getSelectedIndex() != lastTab) {
                // Leaving the Property file tab parses the edited text back into prop, emptied
                // first so that a key deleted from the text is gone from prop too.
                try {
                    StringReader reader = new StringReader(propertyFileEp.getText());
                    prop.clear();
                    prop.load(reader);
                    reader.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // This runs after the parse-back above, so switching straight from Property file to
            // Test shows the rules from the edited text.
            if (LanguageTbp.getSelectedIndex() == 1) {
                // A new kit is built on every visit to Test, so edits made on the Descriptor tab
                // since the last visit take effect.
                ScEditorKit ek = new ScEditorKit();
                ek.setSyntaxColorDescriptor(prop);
                jEditorPane1.setEditorKit(ek);
            } else
            if (LanguageTbp.getSelectedIndex() == 2) {
                try {
                    // prop is written in Properties file format, with a timestamp comment and in
                    // no fixed key order, and shown for editing; the text is read back only when
                    // the tab is left.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    prop.store(baos, null);
                    propertyFileEp.setText(baos.toString());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            lastTab = LanguageTbp.getSelectedIndex();
        }
    }

    /**
     * Writes prop over the file in LIB_PATH named by the selected list entry; with no selection,
     * nothing is written.
     */
    private void saveBtnActionPerformed(java.awt.event.ActionEvent evt)
    {
        String s=(String) descriptorsLst.getSelectedValue();
        if (s!=null) {
            File f=new File(LIB_PATH, s);
            try {
                FileOutputStream fos=new FileOutputStream(f);
                // Text typed in the Property file tab reaches prop only when that tab is left, so
                // it is saved only after a tab switch. Errors are printed, not shown.
                prop.save(fos, null);
                fos.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void deleteBtnActionPerformed(java.awt.event.ActionEvent evt) {
        String s=(String) descriptorsLst.getSelectedValue();
        if (s==null)
            return;
        // Only a Yes answer deletes, and the file is removed from disk at once, without waiting
        // for Save.
        if (JOptionPane.showConfirmDialog(this, "Delete "+s+" ?", "Delete "+s+" ?",
                JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
            File f=new File(LIB_PATH, s);
            // initProperties then relists the directory and loads whichever descriptor comes
            // first, replacing prop.
            f.delete();
            initProperties();
        }
    }

    /**
     * Creates "<name>.prop" seeded with one group, myTokens, holding word1. It then reloads the
     * list and selects the new file, which reloads it from disk. A write failure is shown, and
     * cancelling the name changes nothing.
     */
    private void newBtnActionPerformed(java.awt.event.ActionEvent evt) {
        String s=JOptionPane.showInputDialog(this, "Choose a name");
        if (s!=null) {
            prop=new Properties();
            prop.setProperty("token_myTokens", "word1");
            try {
                // The .prop suffix is added here so the new file passes the filter in
                // initProperties.
                FileOutputStream fos=new FileOutputStream(new File(LIB_PATH, s+".prop"));
                prop.save(fos, null);
                fos.close();
            } catch (Throwable t) {
                JOptionPane.showMessageDialog(this, t.getMessage());
            }
            initProperties();
            // If the write failed, the name is not in the list and nothing gets selected, so prop
            // remains whichever descriptor initProperties loaded.
            descriptorsLst.setSelectedValue(s+".prop", true);
        }
    }

    /**
     * Per-group flags are stored under "<flag>_<group>", using the current group name
     * currentTokens, as "true" or "false".
     */
    private void ignoreDelimitersCkbActionPerformed(ActionEvent event) {
        // Example: with the box ticked, group kw gets ignoreTokenMatch_kw=true.
        prop.setProperty(
                "ignoreTokenMatch_"+currentTokens,
                ((JCheckBox)event.getSource()).isSelected()+"");
    }

    private void borderCkbActionPerformed(ActionEvent event) {
        prop.setProperty(
                "border_"+currentTokens,
                ((JCheckBox)event.getSource()).isSelected()+"");
    }

    private void underlineChkbActionPerformed(ActionEvent event) {
        prop.setProperty(
                "underline_"+currentTokens,
                ((JCheckBox)event.getSource()).isSelected()+"");
    }

    private void colorBtnActionPerformed(ActionEvent event) {
        // The chooser opens on the button's current foreground, which loadTokenDescription set to
        // the group's colour; cancelling returns null and changes nothing.
        Color c=JColorChooser.showDialog(this, "Select a color", colorBtn.getForeground());
        if (c!=null) {
            colorBtn.setForeground(c);
            // Stored as r:g:b, so Color(255, 128, 0) becomes 255:128:0, which getColor reads back.
            prop.setProperty(
                    "color_"+currentTokens,
                    formatColor(c));
            // The token list is drawn in the group's colour as a preview.
            tokensLst.setForeground(c);
        }
    }

    private String formatColor(Color c)
    {
        // Alpha is dropped; only red, green and blue are written.
        return c.getRed()+":"+c.getGreen()+":"+c.getBlue();
    }

    private void delTokensBtnActionPerformed(ActionEvent event) {
        String tokens=tokensCb.getSelectedItem()+"";
        // All of the group's keys are removed before its combo entry. Removing the selected entry
        // moves the selection, which loads another group through tokensCbSelection.
        deleteTokens(tokens);
        DefaultComboBoxModel model=(DefaultComboBoxModel) tokensCb.getModel();
        model.removeElement(tokens);
    }

    /**
     * The new group is seeded with "yourToken", the same placeholder loadTokenDescription uses
     * when a group has no token key. Selecting it fires tokensCbSelection, which loads it and
     * makes it current.
     */
    private void addTokensBtnActionPerformed(ActionEvent event) {
        String tokens=JOptionPane.showInputDialog(this, "Your tokens group");
        if (null == tokens)
            return;
        DefaultComboBoxModel model=(DefaultComboBoxModel) tokensCb.getModel();
        model.addElement(tokens);
        prop.setProperty("token_"+tokens, "yourToken");
        tokensCb.setSelectedItem(tokens);
    }

    private void deleteTokens(String tokens)
    {
        // Matching keys are collected first and removed only after the enumeration ends, so prop
        // is not changed while it is being enumerated.
        Vector v=new Vector();

        Enumeration enm=prop.keys();
        while ( enm.hasMoreElements() ) {
            String key=(String) enm.nextElement();
            // The keys of group kw (token_kw, color_kw, underline_kw, border_kw and
            // ignoreTokenMatch_kw) all end in _kw.
            if ( key.endsWith("_"+tokens) )
                v.addElement(key);
        }

        for (int i=0; i<v.size(); i++) {
            prop.remove( v.elementAt(i) );
        }
    }

    private void addTokenBtnActionPerformed(ActionEvent event) {
        String token=tokenTxf.getText();
        if (null == token)
            return;

        // The list receives getValidToken's result rather than the raw text, and that same value
        // is then selected.
        String s = ScPredefinedToken.getValidToken(token);

        DefaultListModel model=(DefaultListModel) tokensLst.getModel();
        model.addElement(s);
        // rebuildTokenLst stores the whole list, new entry included, under token_<currentTokens>.
        rebuildTokenLst();
        tokensLst.setSelectedValue(s, true);

    }

    /**
     * Serialises the list into the form loadTokenDescription parses, with each entry passed
     * through getValidToken. Entries t1 and t2 give t1:t2 for Token, (t1;t2) for Collection and
     * [t1;t2] for Delimiter, and an empty list gives an empty string, () or []. The type used is
     * whatever typeCbb shows at the time of the rebuild.
     */
    private void rebuildTokenLst()
    {
        DefaultListModel model=(DefaultListModel) tokensLst.getModel();
        String separator = ":";
        String prefix = "";
        String suffix = "";

        if (typeCbb.getSelectedIndex()==TYPE_COLLECTION) {
            separator=";";
            prefix="(";
            suffix=")";
        } else
        if (typeCbb.getSelectedIndex() == TYPE_DELIMITER) {
            separator=";";
            prefix="[";
            suffix="]";
        }

        StringBuffer sb=new StringBuffer();
        sb.append(prefix);

        for (int i=0; i<model.getSize(); i++) {

            if (i>0)
                sb.append(separator);
            sb.append(ScPredefinedToken.getValidToken(model.getElementAt(i)+""));

        }
        sb.append(suffix);
        System.out.println(">>"+sb.toString());
        prop.setProperty("token_"+currentTokens, sb.toString());

    }

    private void lowerUpperCaseChange(ItemEvent event) {
        // Stored as true or false; selectDescriptor reads it back with false as the default.
        prop.setProperty("ignoreCase", ((JCheckBox)event.getSource()).isSelected()+"");
    }

    /**
     * Runs on each key released in endDelTxf and stores the field text as is under tokenMatchEnd.
     */
    final void updateMatchEndDelimiters(KeyEvent event) {
        prop.setProperty("tokenMatchEnd", ((JTextField)event.getSource()).getText());
    }

    /**
     * Mirror of updateMatchEndDelimiters for iniDelTxf, storing the raw text under tokenMatchIni.
     */
    final void updateMatchIniDelimiters(KeyEvent event) {
        prop.setProperty("tokenMatchIni", ((JTextField)event.getSource()).getText());
    }

    /**
     * Renames the current group. Removing the selected combo entry moves the selection and fires
     * tokensCbSelection for another group. The final setSelectedItem makes the renamed group
     * current again, now at the end of the combo.
     */
    private void updateTokensName()
    {
        // The combo index is read before anything changes, because removing the entry below shifts
        // the selection.
        String tokenName=tokensNameTxf.getText();
        int idx=tokensCb.getSelectedIndex();
        // Keys are renamed first, while currentTokens still holds the old name, and
        // replaceTokensName then sets currentTokens to the new one.
        replaceTokensName( tokenName );
        DefaultComboBoxModel model=(DefaultComboBoxModel) tokensCb.getModel();
        model.removeElementAt(idx);
        model.addElement(tokenName);
        tokensCb.setSelectedItem(tokenName);
    }

    private void tokenSelection(ListSelectionEvent event) {

        // Clicking a token copies it into tokenTxf, where Enter writes an edited value back.
        String s=tokensLst.getSelectedValue()+"";
        tokenTxf.setText(s);

    }

    /**
     * The group under whose name the flag, colour and token handlers write; it is null until a
     * group is selected and is set only by tokensCbSelection and replaceTokensName.
     */
    private String currentTokens=null;

    private void tokensCbSelection(ItemEvent event) {
        // The event's state is not checked, so both the deselect and the select event of one
        // change run this, and each loads the newly selected group.
        String tokens=tokensCb.getSelectedItem()+"";
        loadTokenDescription( tokens );
        // Set after loading, since loadTokenDescription reads only its argument, not
        // currentTokens.
        currentTokens=tokens;
    }

    // Met a jour le nom des tokens passe en parametre
    private void replaceTokensName(String newName)
    {
        // Each key of the current group is copied to the new name, keeping everything up to the
        // first underscore. Renaming kw to key turns token_kw into token_key and
        // ignoreTokenMatch_kw into ignoreTokenMatch_key.
        Vector v=new Vector();

        Enumeration enm=prop.keys();
        while ( enm.hasMoreElements() ) {

            String key=(String) enm.nextElement();

            if (key.endsWith("_"+currentTokens)) {

                int idx=key.indexOf("_");
                prop.setProperty(
                        key.substring(0, idx+1)+newName,
                        prop.getProperty(key));

                // The same name keeps its keys.
                if (!newName.equals(currentTokens))
                    v.addElement(key);
            }
        }

        // The old keys are removed only after the scan has finished.
        for (int i=0; i<v.size(); i++) {
            prop.remove( v.elementAt(i) );
        }

        // From here on, callers see the new name as current; updateTokensName relies on this.
        currentTokens=newName;

    }

    /**
     * Indices into typeCbb's items: Token, Collection and Delimiter.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_COLLECTION = 1;
    private static final int TYPE_DELIMITER = 2;

    private void loadTokenDescription(String tokens)
    {
        // A group without a token key is shown as a Token group holding yourToken.
        String desc=prop.getProperty("token_"+tokens, "yourToken");

        String str=desc;
        String separator=":";

        tokensNameTxf.setText(tokens);

        // Brackets mark a Delimiter group and parentheses a Collection group, both split on
        // semicolons; any other value is a Token group split on colons. For example, [a;b] gives a
        // and b as Delimiter, and a:b gives the same tokens as Token.
        if (desc.startsWith("[") && desc.endsWith("]")) {
            str=desc.substring(1, desc.length()-1);
            typeCbb.setSelectedIndex(TYPE_DELIMITER);
            separator=";";
        } else
        if (desc.startsWith("(") && desc.endsWith(")") ) {
            str=desc.substring(1, desc.length()-1);
            typeCbb.setSelectedIndex(TYPE_COLLECTION);
            separator=";";
        }
        else
            typeCbb.setSelectedIndex(TYPE_DEFAULT);

        // StringTokenizer skips empty pieces, so a::b yields two tokens and [] yields none.
        StringTokenizer st=new StringTokenizer(str, separator);

        // A new model replaces the old one, so no tokens from the previous group remain in the
        // list.
        DefaultListModel model=new DefaultListModel();
        tokensLst.setModel(model);
        while (st.hasMoreTokens())
            model.addElement(st.nextToken());

        // Flags are unticked when their key is absent; only the exact text true ticks them.
        underlineChkb.setSelected("true".equals(
                prop.getProperty("underline_"+tokens)));
        borderCkb.setSelected("true".equals(
                prop.getProperty("border_"+tokens)));

        // The colour is applied to both the button and the list, matching what
        // colorBtnActionPerformed sets.
        Color c=getColor(prop.getProperty("color_"+tokens));
        colorBtn.setForeground(c);
        tokensLst.setForeground(c);

        ignoreDelimitersCkb.setSelected("true".equals(
                prop.getProperty("ignoreTokenMatch_"+tokens)));

    }

    /**
     * Accepts a lowercase name of a Color constant or "r:g:b" as written by formatColor; null or an
     * empty string gives black. Any other string with fewer than three parts or non-numeric parts
     * throws, and the Color constructor rejects components outside 0-255.
     */
    private Color getColor(String s)
    {
        // Names are matched exactly and case-sensitively, so Blue is not taken as a named colour.
        if ("black".equals(s))
            return Color.BLACK;
        if ("blue".equals(s))
            return Color.BLUE;
        if ("cyan".equals(s))
            return Color.CYAN;
        if ("dark_gray".equals(s))
            return Color.DARK_GRAY;
        if ("gray".equals(s))
            return Color.GRAY;
        if ("green".equals(s))
            return Color.GREEN;
        if ("light_gray".equals(s))
            return Color.LIGHT_GRAY;
        if ("magenta".equals(s))
            return Color.MAGENTA;
        if ("orange".equals(s))
            return Color.ORANGE;
        if ("pink".equals(s))
            return Color.PINK;
        if ("red".equals(s))
            return Color.RED;
        if ("white".equals(s))
            return Color.WHITE;

        if (s!=null) {
            StringTokenizer st=new StringTokenizer(s, ":");
            if (st.hasMoreTokens()) {
                // Example: 0:128:255 gives Color(0, 128, 255), and any parts after the third are
                // ignored.
                return new Color(Integer.parseInt(st.nextToken()),
                                 Integer.parseInt(st.nextToken()),
                                 Integer.parseInt(st.nextToken()));
            }
        }

        return Color.BLACK;
    }

    /**
     * If the file cannot be read, prop has already been replaced by selectDescriptor while the
     * widgets keep their old values; the error is only printed.
     */
    private void descriptorSelection(javax.swing.event.ListSelectionEvent evt) {
        try {
            selectDescriptor(descriptorsLst.getSelectedIndex());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void removeTokenBtnActionPerformed(ActionEvent event) {
        // With nothing selected there is nothing to remove.
        if (tokensLst.getSelectedIndex() == -1)
            return;
        DefaultListModel model=(DefaultListModel) tokensLst.getModel();
        model.remove( tokensLst.getSelectedIndex() );
        // The group's token property is rebuilt from the remaining entries.
        rebuildTokenLst();
    }

    final void exitForm(WindowEvent event) {
        // Exits at once, so edits not written with Save are lost.
        System.exit(0);
    }

    /**
     * Widgets created in initComponents and placed with absolute bounds. The models of
     * descriptorsLst, tokensCb and tokensLst are replaced at run time by initProperties,
     * selectDescriptor and loadTokenDescription.
     */
    private JPanel ButtonsPnl;
    private JPanel CstPnl;
    private JTabbedPane LanguageTbp;
    private JButton addTokenBtn;
    private JButton addTokensBtn;
    private JCheckBox borderCkb;
    private JButton colorBtn;
    private JButton delTokensBtn;
    private JButton deleteBtn;
    private JPanel descriptorPnl;
    private JList descriptorsLst;
    private JScrollPane descriptorsScp;
    private JTextField endDelTxf;
    private JPanel filePnl;
    private JPanel headerPnl;
    private JCheckBox ignoreDelimitersCkb;
    private JTextField iniDelTxf;
    private JEditorPane jEditorPane1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JScrollPane jScrollPane1;
    private JButton newBtn;
    private JButton removeTokenBtn;
    private JButton saveBtn;
    private JLabel titleLbl;
    private JTextField tokenTxf;
    private JComboBox tokensCb;
    private JList tokensLst;
    private JTextField tokensNameTxf;
    private JScrollPane tokensScp;
    private JPanel tstPnl;
    private JComboBox typeCbb;
    private JCheckBox underlineChkb;
    private JCheckBox upperCaseCkb;
    private JButton info;
    /**
     * Package-private so the focus adapters can show and clear hints; it also displays the
     * descriptor's info text.
     */
    JLabel help;

    /**
     * Directory that holds the .prop descriptors.
     */
    static File LIB_PATH;

    static {
        // The syntaxcolor.libpath system property must be set, because new File(null) throws
        // NullPointerException and Form then cannot be initialised.
        String s=System.getProperty("syntaxcolor.libpath");
        LIB_PATH = new File(s);
    }

    /**
     * The loaded descriptor that every edit writes into. It is null until selectDescriptor first
     * runs and is replaced by a new object on each load, and only info and selectionPanel check it
     * for null.
     */
    Properties prop;    // Propriete associees a une syntaxe

    private void initProperties()
    {
        // LIB_PATH must be a readable directory, since list returns null otherwise and s.length
        // would throw; entries come in whatever order File.list returns.
        String s[]=LIB_PATH.list();
        // A new model drops the previous listing, and only names ending in .prop are added.
        descriptorsLst.setModel(new DefaultListModel());
        for (int i=0; i<s.length; i++)
            if (s[i].endsWith(".prop"))
                ((DefaultListModel)descriptorsLst.getModel() ).addElement(s[i]);

        try {
            // Loads the first listed file without selecting it in the list, so Save, which needs a
            // selected name, writes nothing until a descriptor is clicked. An empty directory
            // leaves prop as it was.
            selectDescriptor( 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void selectDescriptor(int idx )
        throws Throwable
    {
        // With no descriptors listed, the call does nothing; an idx outside the list throws from
        // getElementAt.
        if (descriptorsLst.getModel().getSize()==0)
            return;

        // A fresh object on each load, so no keys from the previous descriptor carry over.
        prop=new Properties();
        FileInputStream fis=new FileInputStream(
                new File(LIB_PATH, descriptorsLst.getModel().getElementAt(idx)+""));
        try {
            prop.load(fis);
        } finally {
            fis.close();
        }

        // Absent keys give null, which leaves the label or field empty.
        help.setText(prop.getProperty("info"));

        upperCaseCkb.setSelected("true".equals(
                prop.getProperty("ignoreCase", "false")));
        iniDelTxf.setText(
                prop.getProperty("tokenMatchIni"));
        endDelTxf.setText(
                prop.getProperty("tokenMatchEnd"));

        // Rempli tokensCb avec la liste des tokens
        DefaultComboBoxModel model=new DefaultComboBoxModel();
        tokensCb.setModel(model);

        Enumeration enm = prop.keys();
        while (enm.hasMoreElements()) {

            String key=(String) enm.nextElement();
            // Each token_<group> key names one group, so token_myTokens adds myTokens; groups
            // appear in prop's hash order, not file order.
            if ( key.startsWith("token_") )
                model.addElement( key.substring(6) );

        }

        // Selecting the first group loads it through tokensCbSelection; a descriptor with no
        // token_ keys leaves the group fields as they were.
        if (model.getSize() > 0)
            tokensCb.setSelectedIndex(0);

        // selectionPanel ignores the null event and refreshes whichever tab is showing for the new
        // prop. If that is the Property file tab, lastTab already equals it, so the old
        // descriptor's text is regenerated rather than parsed into the new one.
        selectionPanel( null );
    }

    public static void main(String args[]) {

            // Construction builds only the widgets; initProperties then lists LIB_PATH and loads
            // the first descriptor.
            Form f=new Form();
            f.initProperties();

            // The size set here replaces the one from pack and fits the absolutely placed widgets.
            f.setBounds(10, 10, 490, 580);
            f.setVisible(true);
    }
}

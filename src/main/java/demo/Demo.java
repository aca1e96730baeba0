/*
 * Frame for picking a syntax coloring descriptor and loading a text file to view under it. At
 * startup the combo box is filled with the .prop names found in the directory named by the sc.path
 * system property. One listener serves both the combo and the load button. Choosing a name reads
 * that descriptor into the shared ScEditorKit and repaints; the button puts a chosen file's text
 * into the pane.
 */
package demo;

import com.japisoft.sc.ScEditorKit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class Demo
			extends JFrame
			implements ActionListener {

	private ScEditorKit sc;
	JEditorPane ep;

	public Demo() {
		setTitle( "Choose a syntax" );
		initUI();
		setSize( new Dimension( 400 , 400 ) );
		setVisible( true );
	}

	private JComboBox cb;

	private void buildCombo(JComboBox box , String path) {
		// With sc.path unset the path becomes empty, and new File("") does not exist, so the list
		// holds only "?".
		if ( path == null ) {
			path = "";
		}
		File f = new File( path );
		if ( !f.exists() ) {
			box.addItem( "?" );
		} else {
			String names[] = f.list();
			// list() gives null when the path names a plain file or cannot be read.
			if ( names == null ) {
				box.addItem( "No properties ??" );
			} else {
				for (int i = 0; i < names.length; i++) {
					String s = names[i];
					if ( s.endsWith( ".prop" ) ) {
						// Cuts at the last dot, so "java.prop" lists as "java"; the chosen entry
						// is later turned back into a ".prop" file name.
						int pos = s.lastIndexOf( "." );
						if ( pos > -1 ) {
							s = s.substring( 0 , pos );
						}
						box.addItem( s );
					}
				}
			}
		}
	}

	private void initUI() {
		ep = new JEditorPane();
		ep.setEditorKit( sc = new ScEditorKit() );
		getContentPane().add( new JScrollPane( ep ) );
		JToolBar bar = new JToolBar();
		cb = new JComboBox();
		buildCombo( cb , System.getProperty( "sc.path" ) );
		cb.addActionListener( this );
		JButton b = new JButton( "Load sample File..." );
		b.addActionListener( this );
		bar.add( cb );
		bar.add( b );
		getContentPane().add( bar , BorderLayout.NORTH );
	}

	public void actionPerformed(ActionEvent actionEvent) {
		try {
			// Sources are told apart by type: the load button is the only JButton, so any other
			// source is treated as the combo.
			if ( actionEvent.getSource() instanceof JButton ) {
				JFileChooser fc = new JFileChooser( new File( System.getProperty( "user.dir" ) ) );
				if ( fc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
					File f = fc.getSelectedFile();
					// The buffer is sized to the file length and decoded with the platform default
					// charset.
					byte buf[] = new byte[ (int) f.length() ];
					FileInputStream fis = new FileInputStream( f );
					fis.read( buf );
					fis.close();
					ep.setText( new String( buf ) );
				}
			} else {
				String v = (String) cb.getSelectedItem();
				// Selecting "java" with sc.path set to /x reads /x/java.prop; with sc.path unset
				// the parent is null and java.prop resolves against the working directory.
				sc.readSyntaxColorDescriptor(
						new File(
								System.getProperty( "sc.path" ),
								v + ".prop" ).toString() );
				// Repainting redraws the existing text with the newly loaded colors.
				ep.repaint();
			}
		} catch( Throwable t ) {
			t.printStackTrace();
			JOptionPane.showMessageDialog( this, t.getMessage() );
		}
	}

	public static void main(String[] args) {
		new Demo();
	}
}

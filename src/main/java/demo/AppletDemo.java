/*
 * Applet hosting a scrolling editor pane driven by ScEditorKit; at construction it loads syntax
 * colors from the java.prop class resource and shows a dialog if that fails.
 */
package demo;

import com.japisoft.sc.ScEditorKit;

import javax.swing.JApplet;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class AppletDemo extends JApplet {

	public AppletDemo() {
		initUI();
	}

	private ScEditorKit kit = null;

	private void initUI() {
		JEditorPane ep = new JEditorPane();
		getContentPane().add( new JScrollPane( ep ) );
		ep.setEditorKit( kit = new ScEditorKit() );
		try {
			// getResource resolves the name against this class's package, so java.prop must sit
			// beside AppletDemo.
			kit.readSyntaxColorDescriptor( getClass().getResource( "java.prop" ) );
		} catch( Throwable t ) {
			JOptionPane.showMessageDialog(
					this,
					"Can't load java.prop : " + t.getMessage()
					);
		}
	}

}

/*
 * Entry point as an applet or as a standalone program. It builds a ClusterViewer backed by a
 * RemoteLayoutProvider for the webDotUrl parameter, and adds a button that shows the viewer frame
 * again. init reads the parameter, creates the viewer, lays out the content pane and shows the
 * viewer once. main supplies the parameter through an AppletStub and then calls init and start.
 */
package lanvavan;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

public final class LanvaVanApplet extends JApplet {
	/**
	 * Parameter name read by init and answered by the stub in main.
	 */
	private static final String PARMETER_WEBDOTURL = "webDotUrl";
	private ClusterViewer clusterViewer;

	public String getAppletInfo() {
		return "LanvaVan 2.0\n\n" + "By Alex Sample and Jordan Example\n"
				+ "Example University.";
	}

	public String[][] getParameterInfo() {
		return new String[][] { { PARMETER_WEBDOTURL, "Url",
				"Url of the web-dot script which provides dot functionality via http." } };
	}

	public void init() {
		// This is null when the parameter is missing, and new URL(null) then throws
		// MalformedURLException, so clusterViewer stays null.
		String webDotUrlSpec = getParameter(PARMETER_WEBDOTURL);

		try {
			clusterViewer = new ClusterViewer(new RemoteLayoutProvider(
					new URL(webDotUrlSpec)));
		} catch (MalformedURLException e) {
			System.err.println("Applet paremter webDotUrl is malformed");
			e.printStackTrace();
		}

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		Button showFrameButton = new Button("Show main LanvaVan frame");

		showFrameButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showClusterViewer();
			}
		});

		contentPane.add(showFrameButton);
		// The viewer is shown at once; the button brings it back after the frame is closed.
		showClusterViewer();
	}

	public static void main(final String[] args) {
		LanvaVanApplet applet = new LanvaVanApplet();

		// Outside a browser main stands in for the applet host: webDotUrl is the first argument.
		applet.setStub(new AppletStub() {
			public String getParameter(String name) {
				return PARMETER_WEBDOTURL.equals(name) && args.length > 0 ? args[0] : null;
			}

			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		// Calls init and then start, the order an applet host uses.
		applet.init();
		applet.start();
	}

	/**
	 * With no viewer, after a missing or malformed webDotUrl, there is nothing to show.
	 */
	private void showClusterViewer() {
		if (clusterViewer != null)
			clusterViewer.setVisible(true);
	}
}

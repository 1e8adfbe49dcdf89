import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Starts the game: the canvas runs every screen of it

public class GameMIDlet extends MIDlet {

	protected void startApp()
	{
		Display display = Display.getDisplay(this);
		if(display.getCurrent() == null) display.setCurrent(new GameCanvas(display));
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
